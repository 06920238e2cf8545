/*
 * Shows the user center's game-management panel as a dialog fragment. It builds a full-screen root
 * around an action view and sends taps on the close, agreement, delete-data and gift-code entries
 * to onNoDoubleClick, which picks the action by view id. Deleting game data first shows a
 * confirmation dialog with a checkbox whose bold link opens an agreement. Confirming runs
 * checkCanUnbindGrant, which shows a loading dialog and branches on the request code and then on
 * the JSON status. Both a successful check and the gift-code entry open a separate action fragment
 * and hide this panel; the panel is shown again when that fragment reports any result.
 */
package com.quadavio.platform.hgsdk.module.usercenter.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.config.HGConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;
import com.quadavio.platform.hgsdk.view.UserAgreementDialog;
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog;
import com.quadavio.platform.hgsdk.view.tips.TipsDialog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HGSDKUserCenterGameManagerFragment extends BaseFragment {
    /**
     * Set through setFragmentCallback and used only by the close button, which reports code 4 with
     * a null Bundle; if it was never set, closing just dismisses.
     */
    private HGSDKFragmentResultCallback mCallback;
    private RelativeLayout rlRoot;//根布局
    private LinearLayout bgView;//背景布局
    /**
     * A new dialog is created on every checkCanUnbindGrant call, and the response handler
     * dismisses whichever one this field holds when the response arrives.
     */
    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // getDialog() is null when the fragment is not shown as a dialog, so both the dialog and
        // its window are null-checked. The window dim is set to zero so that the only shading is
        // the background color set on rlRoot below.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.dimAmount =0.0f;
                window.setAttributes(lp);
            }
        }

        rlRoot = new RelativeLayout(getActivity());
        rlRoot.setBackgroundColor(HGResource.getColor(getActivity(),"color_66000000"));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(lp);

        // initView looks its ids up inside this view, so the view must be built before initView
        // runs.
        HGSDKUserCenterActionView view = new HGSDKUserCenterActionView(getActivity(), 4);
        rlRoot.addView(view);
        initView(view);
        return rlRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When isShow is false, hide() is called again here, so resuming does not bring back a
        // panel that was hidden while a child fragment was open.
        if(!isShow){
            hide();
        }
    }

    /**
     * Each lookup is null-checked, so a layout without one of these entries still builds. This
     * fragment is the click listener for all four entries.
     */
    private void initView(View v){
        bgView = v.findViewById(R.id.hg_user_center_action_layout_background_view);

        Button closeButton = v.findViewById(R.id.hg_user_center_action_view_button_close);
        if(closeButton != null) {
            closeButton.setOnClickListener(this);
        }
        LinearLayout gameAgreementView = v.findViewById(R.id.hg_user_center_game_manager_game_agreement);
        if(gameAgreementView != null) {
            gameAgreementView.setOnClickListener(this);
        }
        LinearLayout deleteGameDataView = v.findViewById(R.id.hg_user_center_game_manager_delete_game_data);
        if(deleteGameDataView != null) {
            deleteGameDataView.setOnClickListener(this);
        }

        LinearLayout giftCodeView = v.findViewById(R.id.hg_user_center_game_manager_gift_code);
        if(giftCodeView != null) {
            giftCodeView.setOnClickListener(this);
        }
    }

    /**
     * Must be set before the close button is tapped; otherwise no result is reported on close.
     */
    protected void setFragmentCallback(HGSDKFragmentResultCallback callback){
        mCallback = callback;
    }

    @Override
    public String onDialogPageName() {
        return "gameCenter";
    }

    @Override
    public void onNoDoubleClick(View v) {
        // Ids other than the four wired in initView are ignored.
        int id = v.getId();
        if (id == R.id.hg_user_center_action_view_button_close) {
            if(mCallback != null){
                mCallback.onFragmentResult(4,null);
            }
            dismissAllowingStateLoss();
        } else if (id == R.id.hg_user_center_game_manager_game_agreement) {
            openGameAgreementUrl();
        }else if (id == R.id.hg_user_center_game_manager_delete_game_data) {
            deleteGameData();
        }else if (id == R.id.hg_user_center_game_manager_gift_code) {
            // Mode 6 opens the gift-code action fragment and hides this panel until that fragment
            // reports back.
            getUserCenterActionView(6);
        }
    }

    private void openGameAgreementUrl(){
        // The agreement opens only when Utils.isClickAllowed() returns true. The link inside the
        // delete dialog uses the same guard.
        if (!Utils.isClickAllowed()) {
            return;
        }
        UserAgreementDialog dialog = new UserAgreementDialog(getActivity(),HGResource.getString(getActivity(),"hg_platform_user_center_user_agreement"),
                HGConfig.INSTANCE.getAgreementUrls().getGame(),"gameCenter", 7);
        dialog.show();
    }

    private void deleteGameData(){
        HashMap<String,Object> params = new HashMap<>();
        params.put("page", "gameCenter");
        // The click is tracked before any dialog appears, so it is logged even if the user then
        // cancels.
        EventLogManager.getInstance().track("hg_ui_accountCenter_click_deleteOpenid", params,"ui");
        String noticeStr = HGResource.getString(getActivity(),"hg_platform_delete_game_data_notice");
        String redStr = HGResource.getString(getActivity(),"hg_platform_delete_game_data_notice_red");
        String msgStr = HGResource.getString(getActivity(),"hg_platform_delete_game_data_agree");

        int redStart = msgStr.indexOf(redStr);

        SpannableStringBuilder style = new SpannableStringBuilder(msgStr);
        //设置可点击的 Span，并设置文字颜色
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (!Utils.isClickAllowed()) {
                    return;
                }
                UserAgreementDialog dialog = new UserAgreementDialog(getActivity(),HGResource.getString(getActivity(),"hg_platform_game_account_delete_agreement"),
                        HGConfig.INSTANCE.getAgreementUrls().getUnbind(),"deleteOpenid", 4);
                dialog.show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(HGResource.getColor(getActivity(),"color_text_accent"));
                ds.clearShadowLayer();
            }
        }, redStart,redStart+redStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The bold style covers the same range as the clickable span.
        style.setSpan(new StyleSpan(Typeface.BOLD), redStart, redStart+redStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TipsDialog tipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE,
                SDKConst.DialogButtonType.CONFIRM, true, false).setTitle(HGResource.getString(getActivity(),"hg_platform_delete_game_data"))
                .setNoticeText(noticeStr)
                .setCheckBoxText(style)
                .setNoticeOnLeft()
                .setToastMessage(HGResource.getString(getActivity(),"hg_platform_agree_delete_game_data_agreement"))
                .setConfirmButtonText(HGResource.getString(getActivity(),"hg_platform_confirm")) // 如果需要更改按钮文本，需要调用这个方法
                .setCancelButtonText(HGResource.getString(getActivity(),"hg_platform_cancel"))
                .setDialogCallBack((type, dialog) -> {
                    // On confirm the tips dialog is passed on and stays open during the request.
                    // Only a status of 0 dismisses it, so after a denial, an error or a toast the
                    // user can try again. Any other callback type closes it at once.
                    if(type == SDKConst.DialogCallBackType.YES){
                        checkCanUnbindGrant(dialog);
                    }else{
                        dialog.dismissAllowingStateLoss();
                    }
                });
        tipsDialog.show();
    }

    private void checkCanUnbindGrant(final DialogFragment dialog){
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        HGSDKUserCenterAction.getInstance().checkCanUnbindGrant(getActivity(), (code, response) -> {
            // The raw response is logged together with the code before any parsing.
            log("checkCanUnbindGrant code:" + code + " result:" + response);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // For code 0 the body must hold an int "status" and a string "msg". If either is
            // missing or the body is not JSON, the exception handler below shows the failure text
            // followed by "200".
            if (code == 0) {
                try {
                    JSONObject result = new JSONObject(response);
                    int status = result.getInt("status");
                    String msg = result.getString("msg");
                    if (status == 0) {
                        // 清理游戏数据
                        dialog.dismissAllowingStateLoss();
                        // Mode 3 opens the action fragment for clearing game data, after the
                        // confirmation dialog has been dismissed.
                        getUserCenterActionView(3);
                    } else if (status == 100) {
                        showRoleIdDeletingDeniedDialog(msg);
                    }else if (status == 3) {
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(),"hg_platform_token_expired"));
                    }else {
                        ToastManager.show(getActivity(), msg);
                    }
                } catch (Exception e) {
                    ULog.e(e.toString());
                    ToastManager.show(getActivity(), HGResource.getString(getActivity(),"hg_platform_request_failed_error_code")+"200");
                }
            } else if (code == 100000) {
                ToastManager.show(getActivity(), HGResource.getString(getActivity(),"hg_platform_network_error")+response);
            } else {
                // For any other code, the server's msg is used only when the body is JSON with
                // both "msg" and "status". Otherwise the failure text gets the code appended; for
                // example, code 502 with an HTML body toasts the failure text followed by "502".
                String msg;
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.has("msg") && result.has("status")) {
                        msg = result.getString("msg");
                    } else {
                        msg = HGResource.getString(getActivity(),"hg_platform_request_failed_error_code")+code;
                    }
                } catch (JSONException e) {
                    msg = HGResource.getString(getActivity(),"hg_platform_request_failed_error_code")+code;
                }
                ToastManager.show(getActivity(),msg);
            }
        });
    }
    private void showRoleIdDeletingDeniedDialog(String message){
        // Shows a single-confirm notice that carries the server's denial message.
        TipsDialog tipsDialog = new TipsDialog(getActivity(),SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS,
                false,false,3,false)
                .setTitle(HGResource.getString(getActivity(),"hg_platform_system_notice"))
                .setNoticeText(message)
                .setConfirmButtonText(HGResource.getString(getActivity(),"hg_platform_confirm"));
        tipsDialog.show();
    }

    /**
     * Returns without doing anything when the fragment has no activity. The child's callback
     * ignores its code and data and always calls show() on this panel.
     */
    private void getUserCenterActionView(int type){
        if (getActivity() == null) {
            return;
        }
        HGSDKUserCenterActionFragment hgsdkUserCenterActionFragment = new HGSDKUserCenterActionFragment();
        hgsdkUserCenterActionFragment.setFragmentCallback(new HGSDKFragmentResultCallback() {
            @Override
            public void onFragmentResult(int code, Bundle data) {
                HGSDKUserCenterGameManagerFragment.this.show();
            }
        });
        FragmentManager manager = getActivity().getFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        Bundle bundle = new Bundle();
        // The child fragment reads its mode from the "activityMode" argument.
        bundle.putInt("activityMode", type);
        hgsdkUserCenterActionFragment.setArguments(bundle);
        //自定义 入场-出场动画
        fragmentTransaction.setTransitionStyle(HGResource.getStyle(getActivity(),"HGSDKDialogAnimation"));
        fragmentTransaction.add(hgsdkUserCenterActionFragment,"user_center_action_fragment");
        // commitAllowingStateLoss lets the transaction commit even after the activity has saved
        // its state; hide() runs only after the child has been added.
        fragmentTransaction.commitAllowingStateLoss();
        hide();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a change to an orientation other than SDKConst.mOrientation closes the panel; a
        // change that matches it keeps the panel open.
        if(newConfig.orientation == SDKConst.mOrientation){
            return;
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Entering multi-window mode closes the panel, while leaving it has no effect.
        if(isInMultiWindowMode){
            dismissAllowingStateLoss();
        }
    }
}
