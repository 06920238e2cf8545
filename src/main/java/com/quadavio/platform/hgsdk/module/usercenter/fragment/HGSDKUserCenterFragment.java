/*
 * Builds a user-center dialog entirely in code: a title bar with a close button above a two-column
 * grid of action tiles. initData runs from onAttach and fills itemList from HGConfig switches
 * before onCreateView builds the views, so the grid's adapter finds the list ready. Each tile
 * takes its view id from its model and uses this fragment as its click listener, and
 * onNoDoubleClick branches on those ids to open sub-pages, confirmation dialogs, a scan page or an
 * agreement dialog. Sub-pages hide this fragment and show it again through a result callback,
 * while closing, logout, an orientation change, entering multi-window mode and an unexpected
 * finish each call close() on the UserCenterManager callback when one is set.
 */
package com.quadavio.platform.hgsdk.module.usercenter.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.ModuleManagement;
import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.config.HGConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.module.scan.ScanRouter;
import com.quadavio.platform.hgsdk.module.usercenter.UserCenterManager;
import com.quadavio.platform.hgsdk.module.usercenter.bean.UserCenterItemModel;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.view.UserAgreementDialog;
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog;
import com.quadavio.platform.hgsdk.view.tips.TipsDialog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The close button and every tile register this fragment as their click listener, and
 * onNoDoubleClick below branches on the ids those views are given.
 */
public class HGSDKUserCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created in onCreateView only if still null, but replaced by a fresh instance each time the
     * clean-session confirm runs; the request callback dismisses whichever instance the field
     * holds when the result arrives.
     */
    private LoadingDialog mLoadingDialog;

    /**
     * Pixel sizes converted from 16, 12 and 10 sp in initContentView. The title uses L, tile
     * titles use M and tile subtitles use S, so they must be set before any view that reads them
     * is built.
     */
    private int textSizeL, textSizeM, textSizeS;
    /**
     * Final list that initData clears and refills on every attach, so a second attach does not
     * duplicate entries. The grid adapter reads it directly on each getCount and getView call.
     */
    private final ArrayList<UserCenterItemModel> itemList = new ArrayList<>();

    /**
     * Root returned from onCreateView: a full-screen layout with a tinted background and the
     * content panel centred inside it.
     */
    private RelativeLayout rlRoot;


    /**
     * The framework recreates fragments through a public no-argument constructor, so this
     * constructor has to stay.
     */
    public HGSDKUserCenterFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fills itemList here, before onCreateView, so the adapter never sees an empty or
        // half-built list when the grid first measures.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Reuses an existing loading dialog across view re-creation instead of building a new one.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getActivity());
        }

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // A dimAmount of 0 turns off the dialog window's own dimming; the tint comes only
                // from rlRoot's background colour set below. The dialog and window checks skip
                // this when the fragment has no dialog window.
                layoutParams.dimAmount = 0;
                window.setAttributes(layoutParams);
            }
        }
        rlRoot = new RelativeLayout(getActivity());
        rlRoot.setBackgroundColor(HGResource.getColor(getActivity(), "color_66000000"));
        rlRoot.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rlRoot.addView(initContentView(getActivity()));
        return rlRoot;
    }

    /**
     * The order of additions is the order of the tiles, which the two-column grid fills row by
     * row. Account management and clean session always come first and logout is always present.
     * For example, with scan on, game manager and agreement off and customer service on, the list
     * is account, clean, scan, logout, service: five tiles in three rows, the last holding one
     * tile.
     */
    private void initData() {
        itemList.clear();
        itemList.add(new UserCenterItemModel(R.id.hg_user_center_layout_account_manage_view, "hg_sdk_icon_user_logout_default", "hg_platform_account_manage", "hg_platform_account_manage_tips", "hg_sdk_icon_more_default"));
        itemList.add(new UserCenterItemModel(R.id.hg_user_center_layout_clean_session_view, "hg_sdk_icon_user_clear_default", "hg_platform_clean_session", "hg_platform_notice_clean_other_device_session", "hg_sdk_icon_more_default"));
        // 扫描二维码
        if (HGConfig.INSTANCE.getAppConfig().getEnableScanCamera()) {
            log("scan item enable");
            itemList.add(new UserCenterItemModel(R.id.hg_user_center_layout_scan_login_view, "hg_sdk_icon_scan", "hg_platform_user_center_scan_title", "hg_platform_user_center_scan_sub_title", "hg_sdk_icon_more_default"));
        } else {
            log("scan item disable");
        }
        // 游戏管理
        if (!TextUtils.isEmpty(HGConfig.INSTANCE.getAgreementUrls().getGame()) || HGConfig.INSTANCE.getAppConfig().getEnableUnbindGrant() || HGConfig.INSTANCE.getAppConfig().getEnableGiftCode()) {
            log("game manager item enable");
            itemList.add(new UserCenterItemModel(R.id.hg_user_center_layout_delete_game_data_view, "hg_sdk_icon_game_manage", "hg_platform_manager_game", HGConfig.INSTANCE.getAppConfig().getEnableGiftCode() ? "hg_platform_notice_gift_code_and_game_manage" : "hg_platform_notice_careful_operation", "hg_sdk_icon_more_default"));
        } else {
            log("game manager item disable");
        }

        // 帐号约定
        if (HGConfig.INSTANCE.getAppConfig().getShowAccountAgreement()) {
            log("account agreement item enable");
            itemList.add(new UserCenterItemModel(R.id.hg_user_center_layout_open_account_agreement_view, "hg_sdk_icon_user_agreement", "hg_platform_user_center_user_agreement", "hg_platform_user_center_user_agreement_notice", "hg_sdk_icon_more_default"));
        } else {
            log("account agreement item disable");
        }

        // Added without a condition, after the optional agreement tile and before the optional
        // customer service tile.
        itemList.add(new UserCenterItemModel(R.id.hg_user_center_view_button_logout, "hg_sdk_icon_user_logout", "hg_platform_logout", "hg_platform_logout_notice", "hg_sdk_icon_more_default"));
        // 客服中心
        if (HGConfig.INSTANCE.getAppConfig().getShowCustomerService()) {
            log("customer service item enable");
            itemList.add(new UserCenterItemModel(R.id.hg_user_center_layout_contact_custom_service_view, "hg_sdk_icon_user_service_default", "hg_platform_contact_customer_service", "hg_platform_notice_contact_customer_service", "hg_sdk_icon_more_default"));
        } else {
            log("customer service item disable");
        }
    }

    /**
     * The panel size comes from the orientation at build time. Portrait uses the width
     * ViewHelper.getWidth gives for 0.7 and 1.09 times that as the height, so 1000 gives 1090.
     * Landscape uses the 0.84 width with integer height width*585/1436, so 1436 gives 585 and 1000
     * gives 407.
     */
    private View initContentView(Context context) {
        LinearLayout rlContent = new LinearLayout(context);
        rlContent.setOrientation(LinearLayout.VERTICAL);
        rlContent.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_usercenter_bg"));

        // These must be set before getTopView runs below, and before the adapter later calls
        // buildItemView.
        textSizeL = Utils.sp2Pixel(context, 16);
        textSizeM = Utils.sp2Pixel(context, 12);
        textSizeS = Utils.sp2Pixel(context, 10);

        // Read only while the view is built; a later rotation is handled by
        // onConfigurationChanged, which closes the page.
        int screenOrientation = context.getResources().getConfiguration().orientation;
        RelativeLayout.LayoutParams rlLayoutParams;
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            rlLayoutParams = new RelativeLayout.LayoutParams(
                    ViewHelper.getWidth(context, (float) 0.7),
                    (int) (ViewHelper.getWidth(context, (float) 0.7) * 1.09));
        } else {
            int width = ViewHelper.getWidth(context, (float) 0.84);
            rlLayoutParams = new RelativeLayout.LayoutParams(
                    width,
                    width * 585 / 1436);
        }
        rlLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlContent.setLayoutParams(rlLayoutParams);

        // Sized at 9% of the panel height, which needs the layout params assigned just above to be
        // present when getLayoutParams() is read.
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(Color.TRANSPARENT);
        divider.setSize(ViewGroup.LayoutParams.MATCH_PARENT, (int) (rlContent.getLayoutParams().height * 0.09));
        rlContent.setDividerDrawable(divider);

        // The title bar goes in first and the body second, so the bar sits above the grid in this
        // vertical panel.
        rlContent.addView(getTopView(context, rlContent));
        rlContent.addView(getBodyView(context, rlContent));
        return rlContent;
    }

    /**
     * The bar height is 9% of the panel width, not of its height. With a width of 1000 the bar is
     * 90 px high, the close button is (int)(90*0.42) = 37 px square, and its right margin is 20
     * px.
     */
    private RelativeLayout getTopView(Context context, LinearLayout rl) {
        int width = rl.getLayoutParams().width;
        int height = (int) (rl.getLayoutParams().width * 0.09);
        RelativeLayout rlTopView = new RelativeLayout(context);
        rlTopView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        RelativeLayout rlTopBG = new RelativeLayout(context);
        rlTopBG.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rlTopBG.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_top_big"));

        rlTopView.addView(rlTopBG);

        TextView tvTitle = new TextView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        tvTitle.setLayoutParams(layoutParams);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText(HGResource.getString(context, "hg_platform_user_center"));
        int colorFFFFFF = HGResource.getColor(context, "color_FFFFFF");
        tvTitle.setTextColor(colorFFFFFF);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        rlTopView.addView(tvTitle);

        Button closeBtn = new Button(context);
        // Reads the params set on rlTopView above, so those must be assigned before this line.
        RelativeLayout.LayoutParams layoutParamsCloseBtn = new RelativeLayout.LayoutParams((int) (rlTopView.getLayoutParams().height * 0.42), (int) (rlTopView.getLayoutParams().height * 0.42));
        layoutParamsCloseBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParamsCloseBtn.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParamsCloseBtn.setMargins(0, 0, (int) (rlTopView.getLayoutParams().width * 0.02), 0);
        closeBtn.setLayoutParams(layoutParamsCloseBtn);

        closeBtn.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_close"));

        // The close branch in onNoDoubleClick matches this id.
        closeBtn.setId(R.id.hg_user_center_view_button_close);
        closeBtn.setOnClickListener(this);
        rlTopView.addView(closeBtn);
        return rlTopView;
    }

    /**
     * Body under the title bar, holding the tile grid. The grid's size and margins are fixed dp
     * values and do not follow the panel size computed in initContentView.
     */
    private RelativeLayout getBodyView(Context context, LinearLayout rl) {
        RelativeLayout rlBodyView = new RelativeLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlBodyView.setLayoutParams(layoutParams);

        rlBodyView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));

        GridView gridView = new GridView(context);
        // Two columns, so the tiles from initData fill left then right on each row.
        gridView.setNumColumns(2);
        gridView.setHorizontalSpacing(dp(34));
        gridView.setGravity(Gravity.CENTER);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setVerticalSpacing(dp(36));
        gridView.setSelector(android.R.color.transparent);
        // Anonymous adapter that reads itemList live and uses the position as the item id.
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return itemList.size();
            }

            @Override
            public Object getItem(int position) {
                return itemList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is ignored, so every call builds a whole new tile from its model.
                return buildItemView(context, itemList.get(position));
            }
        });

        // Fixed height of dp(418), with side margins of dp(56) and a top margin of dp(48).
        RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(418));
        rlLayoutParams.setMargins(dp(56), dp(48), dp(56), 0);
        gridView.setLayoutParams(rlLayoutParams);
        rlBodyView.addView(gridView);
        return rlBodyView;
    }

    /**
     * Each tile is a horizontal row: a left icon, a weighted middle part holding the title, a
     * flexible space and a one-line subtitle, and a right icon. Its view id is the model's layout
     * id, and that id is the only thing onNoDoubleClick uses to choose the action.
     */
    private LinearLayout buildItemView(Context context, UserCenterItemModel model) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_account_manager_item"));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setId(model.getLayoutId());
        linearLayout.setOnClickListener(this);
        int padding = dp(16);
        int icon_size = dp(56);
        linearLayout.setPadding(padding, padding, padding, padding);
        linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView img = new ImageView(context);
        img.setLayoutParams(new RelativeLayout.LayoutParams(icon_size, icon_size));
        int leftIconResKey = HGResource.getDrawableId(context, model.getLeftIconResKey());
        img.setBackgroundResource(leftIconResKey);
        linearLayout.addView(img);

        LinearLayout llLayoutCenter = new LinearLayout(context);
        llLayoutCenter.setOrientation(LinearLayout.HORIZONTAL);
        // A width of 0 with weight 1 gives the middle part whatever room the two fixed-size icons
        // leave.
        LinearLayout.LayoutParams layoutLayoutCenterParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        llLayoutCenter.setLayoutParams(layoutLayoutCenterParams);
        linearLayout.addView(llLayoutCenter);

        TextView title = new TextView(context);
        title.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        title.setText(HGResource.getString(context, model.getTitleResKey()));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        int color000000 = HGResource.getColor(context, "color_000000");
        title.setTextColor(color000000);
        llLayoutCenter.addView(title);

        View spaceView = new Space(context);
        LinearLayout.LayoutParams layoutSpaceParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        // This weighted space pushes the subtitle to the right end of the middle part.
        llLayoutCenter.addView(spaceView, layoutSpaceParams);

        TextView subTitle = new TextView(context);
        subTitle.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // One line at most, so long subtitles cannot make one tile taller than the others.
        subTitle.setMaxLines(1);
        subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeS);
        subTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        int color9B9B9B = HGResource.getColor(context, "color_9B9B9B");
        subTitle.setTextColor(color9B9B9B);
        subTitle.setText(HGResource.getString(context, model.getSubTitleResKey()));
        llLayoutCenter.addView(subTitle);

        ImageView arrow = new ImageView(context);
        arrow.setLayoutParams(new RelativeLayout.LayoutParams(icon_size, icon_size));
        int rightIconResKey = HGResource.getDrawableId(context, model.getRightIconResKey());
        arrow.setBackgroundResource(rightIconResKey);
        linearLayout.addView(arrow);

        return linearLayout;
    }

    @Override
    public String onDialogPageName() {
        return "accountCenter";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides again on resume whenever the inherited isShow flag is false, so the fragment stays
        // hidden while a sub-page it opened is still up.
        if (!isShow) {
            hide();
        }
    }

    @Override
    public void onNoDoubleClick(View view) {
        // Branches on the id set on the close button and the tiles. Customer service is handled
        // inline, and any other id does nothing.
        int id = view.getId();
        if (id == R.id.hg_user_center_view_button_close) {
            finishActivity();
        } else if (id == R.id.hg_user_center_layout_scan_login_view) {
            openScanLoginPage();
        } else if (id == R.id.hg_user_center_layout_account_manage_view) {
            accountManager();
        } else if (id == R.id.hg_user_center_layout_clean_session_view) {
            cleanSession();
        } else if (id == R.id.hg_user_center_layout_delete_game_data_view) {
            gameManager();
        } else if (id == R.id.hg_user_center_layout_contact_custom_service_view) {
            UserCenterManager.getInstance().openCustomerService(ctx());
        } else if (id == R.id.hg_user_center_view_button_logout) {
            logout();
        } else if (id == R.id.hg_user_center_layout_open_account_agreement_view) {
            openAccountUrl();
        }
    }


    /**
     * 打开扫描登陆
     */
    private void openScanLoginPage() {
        // Passes "user_center", 4 and null to the scan router as given.
        ScanRouter.INSTANCE.showScanPage(
                getActivity(), "user_center", 4, null
        );
    }

    //游戏管理
    private void gameManager() {
        // Hides this fragment before showing the sub-page. The callback shows it again when the
        // sub-page reports any result; the code and bundle are ignored.
        hide();
        HGSDKUserCenterGameManagerFragment showFragment = new HGSDKUserCenterGameManagerFragment();
        showFragment.setFragmentCallback(new HGSDKFragmentResultCallback() {
            @Override
            public void onFragmentResult(int i, Bundle bundle) {
                show();
            }
        });
        Utils.showAndroidPackageFragmentWithStyle(getActivity(), showFragment, "user_center_game_manager_fragment");
    }


    //帐号管理
    private void accountManager() {
        // Same hide-then-show-on-result pattern as gameManager, for the account management page.
        hide();
        HGSDKUserCenterAccountManageFragment showFragment = new HGSDKUserCenterAccountManageFragment();
        showFragment.setFragmentCallback(new HGSDKFragmentResultCallback() {
            @Override
            public void onFragmentResult(int i, Bundle bundle) {
                show();
            }
        });
        Utils.showAndroidPackageFragmentWithStyle(getActivity(), showFragment, "user_center_account_manager_fragment");
    }


    //登出
    private void logout() {
        // Asks for confirmation first; cancel does nothing, and only confirm starts the logout
        // steps below.
        TipsDialog tipsDialog = new TipsDialog(
                getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.CONFIRM, false, false, 1, false);
        tipsDialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"));
        tipsDialog.setNoticeText(HGResource.getString(getActivity(), "hg_platform_confirm_logout"));
        tipsDialog.setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_yes"));
        tipsDialog.setCancelButtonText(HGResource.getString(getActivity(), "hg_platform_no"));
        tipsDialog.setClickListener(new TipsDialog.OnClickListener() {
            @Override
            public void onCancelClick() {
            }

            @Override
            public void onConfirmClick() {
                // On confirm, the fragment is dismissed first, then the user-center callback is
                // closed, then the event is tracked, and only then does the SDK log out.
                // dismissAllowingStateLoss allows the dismissal even after the activity's state is
                // saved, where a plain dismiss would throw.
                dismissAllowingStateLoss();
                if (UserCenterManager.getInstance().getUserCenterCallback() != null) {
                    UserCenterManager.getInstance().getUserCenterCallback().close();
                }
                Map<String, Object> statisticsParams = new HashMap<>();
                statisticsParams.put("logout_model", 2);
                EventLogManager.getInstance().track("hg_c_logout_notify", statisticsParams, "client");
                ModuleManagement.getInstance()._logout(getActivity(), false);
            }
        }).show();
    }

    private void finishActivity() {
        // Closes through the inherited close(), then tells the user-center callback, if one is
        // set, that the page is gone.
        close();
        if (UserCenterManager.getInstance().getUserCenterCallback() != null) {
            UserCenterManager.getInstance().getUserCenterCallback().close();
        }
    }

    private void openAccountUrl() {
        // The literal title is kept when the activity or its resources is null; otherwise the
        // localized string replaces it.
        String title = "协议内容";
        if (getActivity() != null && getActivity().getResources() != null) {
            title = HGResource.getString(getActivity(), "hg_platform_user_center_user_agreement");
        }

        // Opens the account agreement URL from HGConfig, passing "gameCenter" and 6 as given.
        final UserAgreementDialog dialog = new UserAgreementDialog(getActivity(), title, HGConfig.INSTANCE.getAgreementUrls().getAccount(), "gameCenter", 6);
        dialog.show();
    }


    //清除session
    private void cleanSession() {
        // Unlike the logout dialog, this one passes true as its last flag and also sets a main
        // title.
        TipsDialog tipsDialog = new TipsDialog(
                getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.CONFIRM, false, false, 1, true);
        tipsDialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"));
        tipsDialog.setNoticeText(HGResource.getString(getActivity(), "hg_platform_clean_session_notice"));
        tipsDialog.setMainTitle(HGResource.getString(getActivity(), "hg_platform_clean_session"));
        tipsDialog.setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"));
        tipsDialog.setCancelButtonText(HGResource.getString(getActivity(), "hg_platform_cancel"));
        tipsDialog.setClickListener(new TipsDialog.OnClickListener() {
            @Override
            public void onCancelClick() {
            }

            @Override
            public void onConfirmClick() {
                // Builds a new loading dialog on each confirm, overwriting the one from
                // onCreateView, so the callback below dismisses this instance.
                mLoadingDialog = new LoadingDialog(getActivity());
                mLoadingDialog.show();
                HGSDKUserCenterAction.getInstance().cleanSession(getActivity(), new HGSDKCallback() {
                    @Override
                    public void result(int errorCode, String jsonMsg) {
                        // The loading dialog is dismissed before any toast, whatever the outcome.
                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismiss();
                        }
                        // When errorCode is 0, jsonMsg is parsed. A status of 0 shows the success
                        // text, and any other status shows the server's "msg". For example,
                        // {"status":5,"msg":"x"} shows x. A missing status or msg throws
                        // JSONException, and then the failure text with "200" appended is shown.
                        if (errorCode == 0) {
                            try {
                                JSONObject object = new JSONObject(jsonMsg);
                                if (object.getInt("status") == 0) {
                                    ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_operation_success"));
                                } else if (object.getInt("status") == 100) {
                                    ToastManager.show(getActivity(), object.getString("msg"));
                                } else {
                                    ToastManager.show(getActivity(), object.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + "200");
                            }
                        } else if (errorCode == 100000) {
                            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_network_error") + jsonMsg);
                        } else {
                            // For any other code, jsonMsg must be an object whose "body" is itself
                            // a JSON string. Its "msg" is shown when present; if it is absent or
                            // the parse fails, the failure text plus the code is shown, so
                            // {"body":"{}"} with code 403 gives the text followed by 403.
                            String message;
                            try {
                                JSONObject result = new JSONObject(jsonMsg);
                                JSONObject body = new JSONObject(result.getString("body"));

                                if (body.has("msg")) {
                                    message = body.getString("msg");
                                } else {
                                    message = HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + errorCode;
                                }
                            } catch (JSONException exception) {
                                message = HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + errorCode;
                            }
                            ToastManager.show(getActivity(), message);
                        }
                    }
                });
            }
        }).show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The XOR is 0 only when the new orientation equals SDKConst.mOrientation. Portrait (1)
        // against landscape (2) gives 3, so the page closes.
        int orientation = (newConfig.orientation ^ SDKConst.mOrientation);
        if (orientation == 0) {
            return;
        }
        finishActivity();
    }


    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only entering multi-window mode closes the page; leaving it does nothing.
        if (isInMultiWindowMode) {
            finishActivity();
        }
    }

    @Override
    protected void notifyGameCallBackIfUnexpectedFinish(String message) {
        // After the base handling, the user-center callback is closed too, so the caller also
        // learns the page ended.
        super.notifyGameCallBackIfUnexpectedFinish(message);
        if (UserCenterManager.getInstance().getUserCenterCallback() != null) {
            UserCenterManager.getInstance().getUserCenterCallback().close();
        }
    }
}
