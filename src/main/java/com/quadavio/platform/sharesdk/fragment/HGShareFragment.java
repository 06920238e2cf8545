/*
 * Shows the share panel as a transparent full-screen dialog, launches the chosen platform's share
 * and reports the outcome to HGShare and its event log. The static factory sets the context, share
 * type and data on the instance and records which content parts exist, plus the image size and
 * text lengths, for later logs. The panel view leads to clickShare, which hands the data to each
 * platform whose ids include the tapped code. A success from a non-save platform sets hasShare,
 * and checkShareResult reports it only once hasPause also holds; close and onDestroy report a
 * cancel instead.
 */
package com.quadavio.platform.sharesdk.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quadavio.platform.sharesdk.HGShare;
import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.quadavio.platform.sharesdk.contacts.SDKConst;
import com.quadavio.platform.sharesdk.platform.BasePlatform;
import com.quadavio.platform.sharesdk.view.HGSDKShareView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Transparent full-screen share panel. It reports one result to HGShare: 0 after a share succeeds
 * and the user returns, 1 on close or when it is destroyed before reporting.
 */
public class HGShareFragment extends BaseFragment {

    private Context context;
    private String shareType;
    private HGShareData hgShareData;
    private HGSDKShareView hgsdkShareView;
    private RelativeLayout rlRoot;
    /**
     * Last toast shown; it is cancelled before the next one so messages do not stack.
     */
    private Toast toast;

    /**
     * Reset each time the view is built; hasPause turns true in onPause, after the platform's
     * screen or anything else covers the panel.
     */
    private boolean hasPause = false;
    private boolean hasShare = false;
    /**
     * Marks that a result has gone to HGShare, so onDestroy does not add a cancel afterwards.
     */
    private boolean hasCallback = false;
    /**
     * Last code passed to clickShare that matched a platform; 0 until then, and sent as the
     * channel in results and logs.
     */
    private int shareCode = 0;
    /**
     * -1 means no channel index, and the channel_index key is then left out of the logs.
     */
    private int shareIndex = 0;

    //分享日志
    private String[] shareData;
    /**
     * Image size in units of 1000 bytes; it stays 0 when no image path is set or the file does not
     * exist.
     */
    private float img_size = 0;
    private int title_length = 0;
    private int mainText_length = 0;


    /**
     * data must not be null, since its getters are called unconditionally.
     */
    public static HGShareFragment getHGShareFragment(
            Context context, String shareType, HGShareData data) {

        HGShareFragment fragment = new HGShareFragment();
        fragment.context = context;
        fragment.shareType = shareType;
        fragment.hgShareData = data;

        List<String> data_list = new ArrayList<>();

        if (!TextUtils.isEmpty(data.getImgPath())){
            File imgFile = new File(data.getImgPath());
            // "img" is still listed below when the file is missing, with img_size left at 0; a
            // 250,000-byte file gives 250.0.
            if (imgFile.exists()) {
                fragment.img_size = imgFile.length()/1000f;
            }
            data_list.add("img");
        }
        if (!TextUtils.isEmpty(data.getTitle())) {
            fragment.title_length = data.getTitle().length();
            data_list.add("title");
        }
        if (!TextUtils.isEmpty(data.getDesc())) {
            fragment.mainText_length = data.getDesc().length();
            data_list.add("maintext");
        }

        // Copies the list into an array; e.g. a title and a description but no image give
        // {"title", "maintext"}.
        fragment.shareData = new String[data_list.size()];
        for (int i = 0; i < data_list.size(); i++) {
            fragment.shareData[i] = data_list.get(i);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null transitions mean the fragment framework plays no enter or exit animation.
        this.setExitTransition(null);
        this.setEnterTransition(null);
        hasCallback = false;
        // Recreated by the system without the factory-set fields, so the panel cannot share.
        if (hgShareData == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called for the base window setup; its return value is discarded because this fragment
        // builds its own root.
        super.onCreateView(inflater, container, savedInstanceState);
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // No dimming behind the dialog, so with the transparent root only the share view
                // shows over the host activity.
                params.dimAmount = 0.0F;
                window.setAttributes(params);
            }
        }
        rlRoot = new RelativeLayout(getActivity());
        rlRoot.setBackgroundColor(0x00000000);
        RelativeLayout.LayoutParams rootParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(rootParam);

        hgsdkShareView = new HGSDKShareView(getActivity(), HGShare.getInstance().getEnablePlatformStr(), this);
        rlRoot.addView(hgsdkShareView);

        // Reset here rather than in onCreate, so a rebuilt view starts a new share cycle.
        hasPause = false;
        hasShare = false;
        if (HGShare.getInstance().getEventLog() != null) {
            HashMap<String, Object> params = new HashMap<>();
            HGShare.getInstance().getEventLog().trackGame(SDKConst.EVENT_LOG_EVENT_KEY.SECTION_VIEW, params);

        }
        return rlRoot;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Uses the host activity. getIdentifier returns 0 when the style is absent.
        dialog.getWindow().setWindowAnimations(getResources().getIdentifier("HGShareSDKDialogAnimation", "style", getActivity().getPackageName()));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("HGShare", "onResume");
        // On the first resume hasShare is false, so nothing happens; after a successful share and
        // a pause it dismisses and reports success.
        checkShareResult();
    }

    @Override
    public void onPause() {
        super.onPause();
        hasPause = true;
        Log.d("HGShare", "onPause");
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void clickShare(int shareCode, int shareIndex){
        super.clickShare(shareCode, shareIndex);
        if (HGShare.getInstance().getEventLog() != null) {
            HashMap<String, Object> params = new HashMap<>();
            HGShare.getInstance().getEventLog().track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_CHANNEL_START, params);

            HashMap<String, Object> paramsGame = new HashMap<>();
            paramsGame.put("share_channel", shareCode);
            if (shareIndex != -1) {
                paramsGame.put("channel_index", shareIndex);
            }
            HGShare.getInstance().getEventLog().trackGame(SDKConst.EVENT_LOG_EVENT_KEY.CLICK, paramsGame);
        }

        boolean validPlatform = false;
        // The loop does not stop at the first match: every platform whose ids contain the code
        // gets the share, and each match overwrites shareCode and shareIndex.
        for (BasePlatform platform : HGShare.getInstance().getBasePlatforms()) {
            if (platform.getPlatformId().contains(shareCode)) {
                validPlatform = true;
                hgShareData.setShareCode(shareCode);
                this.shareCode = shareCode;
                this.shareIndex = shareIndex;
                // The save platform gets its own callback that only toasts and logs; it never sets
                // hasShare, so a save leaves the panel open and reports nothing to HGShare.
                if (platform.getPlatformName().equals("save")){

                    platform.share(context, shareType, hgShareData, new HGShareApiCallback() {
                        @Override
                        public void result(int code, int chanelCode) {
                            int stringResId;
                            String defaultStr;
                            if (code == SDKConst.ShareApiResultCode.SUCCESS){
                                stringResId = context.getResources().getIdentifier(
                                        "hg_platform_share_string_save_success", "string", context.getPackageName());
                                defaultStr = "saveSuccess";
                            }else {
                                // A failure with channel code 1 is shown as a failed request, and
                                // any other channel code as a failed save.
                                if (chanelCode == 1) {
                                    stringResId = context.getResources().getIdentifier(
                                            "hg_platform_share_string_save_request_failed", "string", context.getPackageName());
                                    defaultStr = "requestFailed";
                                }else {
                                    stringResId = context.getResources().getIdentifier(
                                            "hg_platform_share_string_save_failed", "string", context.getPackageName());
                                    defaultStr = "saveFailed";
                                }

                            }
                            makeToast(stringResId, defaultStr);
                            if (HGShare.getInstance().getEventLog() != null) {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("share_c_code", String.valueOf(code));
                                // Logs the SAVE_PHOTO constant as the channel rather than
                                // shareCode.
                                params.put("share_channel", SDKConst.PLATFORM_CODE.SAVE_PHOTO);
                                params.put("share_channel_code", String.valueOf(chanelCode));
                                params.put("share_data_type", shareData);
                                params.put("img_size", img_size);
                                params.put("title_length", title_length);
                                params.put("maintext_length", mainText_length);
                                HGShare.getInstance().getEventLog().track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_CHANNEL_END, params);

                            }
                        }
                    });

                }else {

                    platform.share(context, shareType, hgShareData, hgShareApiCallback);

                }
            }
        }
        if (!validPlatform) {
            // With no matching platform, the internal callback gets PLATFORM_NOT_CONFIGURATION and
            // channel code 0, so it toasts and logs through its switch like any platform result.
            hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_NOT_CONFIGURATION, 0);
        }

    }

    @Override
    public void close() {
        // Dismisses first, then sets hasCallback so the later onDestroy skips its own cancel; the
        // code reported is 0 if no platform was ever matched.
        super.close();
        hasCallback = true;
        if (HGShare.getInstance().getEventLog() != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("status", SDKConst.ShareResultCode.CANCEL);
            HGShare.getInstance().getEventLog().trackGame(SDKConst.EVENT_LOG_EVENT_KEY.RESULT_RETURN, params);
        }
        HGShare.getInstance().shareResult(SDKConst.ShareResultCode.CANCEL, shareCode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroyed without an earlier report, so this counts as a cancel (1).
        if (!hasCallback) {
            hasCallback = true;
            if (HGShare.getInstance().getEventLog() != null) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("status", SDKConst.ShareResultCode.CANCEL);
                HGShare.getInstance().getEventLog().trackGame(SDKConst.EVENT_LOG_EVENT_KEY.RESULT_RETURN, params);
            }
            HGShare.getInstance().shareResult(SDKConst.ShareResultCode.CANCEL, shareCode);
        }
    }

    /**
     * Result handler for every non-save platform and for the no-platform case.
     */
    private final HGShareApiCallback hgShareApiCallback = new HGShareApiCallback() {
        @Override
        public void result(int code, int channelCode) {
            switch (code) {
                case SDKConst.ShareApiResultCode.SUCCESS:
                    // If the fragment is already paused, checkShareResult reports at once;
                    // otherwise the report waits for a pause followed by onResume.
                    hasShare = true;
                    checkShareResult();
                    break;
                case SDKConst.ShareApiResultCode.PLATFORM_NOT_INSTALL:
                    int stringResId = context.getResources().getIdentifier(
                            "hg_platform_share_string_share_not_install", "string", context.getPackageName());
                    makeToast(stringResId, "notInstall");
                    break;
                default:
                    stringResId = context.getResources().getIdentifier(
                            "hg_platform_share_string_share_failed", "string", context.getPackageName());
                    makeToast(stringResId, "shareFailed");
                    break;
            }

            if (HGShare.getInstance().getEventLog() != null) {
                HashMap<String, Object> params = new HashMap<>();
                // Logs the raw platform code, not a ShareResultCode, and runs for every outcome,
                // failures included.
                params.put("status", code);
                params.put("share_channel", shareCode);
                if (shareIndex != -1) {
                    params.put("channel_index", shareIndex);
                }
                HGShare.getInstance().getEventLog().trackGame(SDKConst.EVENT_LOG_EVENT_KEY.CHANNEL_RETURN, params);

                HashMap<String, Object> param2 = new HashMap<>();
                param2.put("share_c_code", String.valueOf(code));
                param2.put("share_channel", shareCode);
                param2.put("share_channel_code", String.valueOf(channelCode));
                param2.put("share_data_type", shareData);
                param2.put("img_size", img_size);
                param2.put("title_length", title_length);
                param2.put("maintext_length", mainText_length);

                HGShare.getInstance().getEventLog().track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_CHANNEL_END, param2);

            }
        }
    };

    /**
     * Posts to the UI thread so callbacks from other threads can show a toast; getActivity is used
     * directly, so the fragment must still be attached. A resource id of 0 (name not found) falls
     * back to defaultStr.
     */
    private synchronized void makeToast(int stringResId, String defaultStr) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                if (stringResId != 0) {
                    toast = Toast.makeText(context, stringResId, Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(context, defaultStr, Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        });
    }

    private void checkShareResult() {
        // Both must hold; e.g. a success arriving while the platform's screen is on top (hasPause
        // true) reports at once, while a success before any pause waits for the next resume.
        if (hasShare && hasPause) {
            hasCallback = true;

            // hasCallback was set just above, so the onDestroy that follows this dismissal adds no
            // cancel.
            dismissAllowingStateLoss();
            if (HGShare.getInstance().getEventLog() != null) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("status", SDKConst.ShareResultCode.SUCCESS);
                params.put("share_channel", shareCode);
                if (shareIndex != -1) {
                    params.put("channel_index", shareIndex);
                }
                HGShare.getInstance().getEventLog().trackGame(SDKConst.EVENT_LOG_EVENT_KEY.RESULT_RETURN, params);
            }
            HGShare.getInstance().shareResult(SDKConst.ShareResultCode.SUCCESS, shareCode);
        }
    }


}
