/*
 * Hosts the loading indicator as a dialog fragment that the user cannot cancel, and closes it when
 * the activity receives the dismiss_loading_<package> broadcast sent by LoadingDialog.dismiss().
 * onCreateView makes the dialog window transparent and undimmed and fills it with a
 * LoadingLayoutView. onResume registers the receiver once per attach, and onDetach unregisters it
 * and clears the field so that the next attach registers it again.
 */
package com.quadavio.platform.hgsdk.view.loading;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.quadavio.platform.hgsdk.base.BaseFragment;

public class LoadingFragment extends BaseFragment {

    private RelativeLayout rlRoot;
    private RelativeLayout.LayoutParams rlpRoot;
    protected BroadcastReceiver loading_broadcast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        // Arguments are optional; LoadingDialog sets none, so this line is logged only for callers
        // that supply a from value.
        Bundle args = getArguments();
        if (null != args) {
            log("LoadingFragment onCreateView from:" + args.getString("from"));
        }
        Dialog dialog = getDialog();
        if (null != dialog) {
            // With both touch-outside and back cancellation turned off, the dismiss broadcast is
            // the way the dialog closes.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            if (null != window) {
                // A BitmapDrawable with no bitmap draws nothing, so it replaces the default dialog
                // background and only the rounded box shows.
                window.setBackgroundDrawable(new BitmapDrawable());
                WindowManager.LayoutParams wmlp = window.getAttributes();
                // A dim amount of zero leaves the screen behind the loading box undarkened.
                wmlp.dimAmount = 0;
                window.setAttributes(wmlp);
            }
        }

        /** create the loading view **/
        rlRoot = new RelativeLayout(getActivity());
        rlpRoot = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(rlpRoot);

        LoadingLayoutView loadingLayoutView = new LoadingLayoutView(getActivity());
        RelativeLayout.LayoutParams rlpLoading = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlRoot.addView(loadingLayoutView, rlpLoading);

        return rlRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A receiver is built on the first resume after attach and removed in onDetach, so a
        // dismiss broadcast sent while the fragment is stopped is still received.
        if (loading_broadcast != null) {
            // The receiver is already registered for this attach, so a repeated resume only calls
            // hideUI().
            hideUI();
            return;
        }
        loading_broadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    // The action is rebuilt from the receiving context's package so that it
                    // matches the one LoadingDialog builds from its activity.
                    if (action.equals("dismiss_loading_"+context.getPackageName())) {
                        // Dismissing while allowing state loss lets the broadcast close the dialog
                        // even after the activity has saved its state.
                        dismissAllowingStateLoss();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        if(getActivity()!=null){
            intentFilter.addAction("dismiss_loading_"+getActivity().getPackageName());
            /** - Android 13 起 registerReceiver 需指定导出标志，这里做兼容处理 - **/
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
                getActivity().registerReceiver(loading_broadcast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(loading_broadcast, intentFilter);
            }
        }
        hideUI();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The field is nulled after unregistering, so a resume after a new attach registers the
        // receiver with the new activity. Failures are only logged.
        if(getActivity()!=null){
            try {
                if (loading_broadcast != null) {
                    getActivity().unregisterReceiver(loading_broadcast);
                    loading_broadcast = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
