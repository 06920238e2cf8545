/*
 * Shows a short-lived message popup. onCreateView reads the text from the "msg" argument and sets
 * a transparent dim on the dialog window. It then returns a full-size RelativeLayout that wraps a
 * ToastLayoutView, and starts a 2000 ms CountDownTimer that dismisses the fragment. The popup also
 * closes when the orientation moves away from SDKConst.mOrientation or when multi-window mode
 * begins. onDestroy cancels the timer and reports to the callback given through setCallBack, if
 * one was set.
 */
package com.quadavio.platform.hgsdk.view.toast;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.contants.SDKConst;

public class ToastFragment extends BaseFragment {
    /**
     * Starts empty and is replaced by the "msg" argument, which can be null if the bundle lacks
     * that key. ToastLayoutView treats null and empty alike.
     */
    private String msg = "";
    private static final long SHORT_DURATION_TIMEOUT = 2000L;
    private RelativeLayout rlRoot;
    private RelativeLayout.LayoutParams rlpRoot;
    private CountDownTimer mTimer;
    /**
     * Optional and set through setCallBack. It is invoked from onDestroy with code 0 and null
     * data.
     */
    private HGSDKFragmentResultCallback fragmentResultCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            msg = bundle.getString("msg");
        }
        // getDialog is null when the fragment has no dialog, and then the window is left as it is.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // A dimAmount of 0 leaves the screen behind the popup undimmed, so only the grey
                // box is visible.
                params.dimAmount = 0f;
                window.setAttributes(params);
            }
        }
        rlRoot = new RelativeLayout(getActivity());
        rlpRoot = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(rlpRoot);
        ToastLayoutView toastLayoutView = new ToastLayoutView(getActivity(), msg);
        rlRoot.addView(toastLayoutView);
        // onTick is empty even though it fires every 10 ms; only onFinish matters, and it
        // dismisses after 2000 ms. dismissAllowingStateLoss lets it close even after the host has
        // saved its state.
        mTimer = new CountDownTimer(SHORT_DURATION_TIMEOUT, 10) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                dismissAllowingStateLoss();
            }
        };
        mTimer.start();
        return rlRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onFinish from calling dismissAllowingStateLoss once the fragment is
        // already destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // This runs however the popup ended, whether by timer, rotation or multi-window.
        if (fragmentResultCallback != null) {
            fragmentResultCallback.onFragmentResult(0, null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // For example, if portrait is recorded and the device turns to landscape, the popup closes
        // instead of being laid out again.
        if (newConfig.orientation != SDKConst.mOrientation) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only entering multi-window mode dismisses the popup; leaving it does nothing.
        if (isInMultiWindowMode) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Replaces any earlier callback. Passing null means onDestroy notifies nobody.
     */
    public void setCallBack(HGSDKFragmentResultCallback callBack) {
        this.fragmentResultCallback = callBack;
    }
}
