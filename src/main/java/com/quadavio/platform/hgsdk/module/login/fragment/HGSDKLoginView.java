/*
 * Builds the SDK's login dialog body entirely in code: a fixed top bar with return, logo and close
 * areas, plus one swappable content page for quick login with a recent-account list, SMS-code
 * login or account-password login. The root column always holds the top bar at index 0 and the
 * current page at index 1, and refreshView replaces index 1 with a freshly built page while
 * reporting a login status and a page-exposure event. Text typed into the phone, code, account and
 * password inputs is copied into fields by watchers, and each page builder reads those fields back
 * to prefill its inputs. Every size is a fraction of the root width or height, so the root's
 * layout params must be set before any builder runs.
 */
package com.quadavio.platform.hgsdk.module.login.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.module.login.OneLoginManager;
import com.quadavio.platform.hgsdk.statistic.EventPageTracker;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.statistic.LoginStatus;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.WidgetUtils;

import java.lang.ref.WeakReference;

/**
 * Fills its parent and centres the root column with CENTER_IN_PARENT. Apart from the agreement and
 * password-visibility toggles, the buttons built here get only resource ids and no listeners.
 */
public class HGSDKLoginView extends RelativeLayout {
    /**
     * Vertical column with the top bar at index 0 and the active page at index 1. refreshView and
     * getRecentLoginItemView both read it, and only an init call makes it non-null.
     */
    private LinearLayout mRootView = null;
    private Context mContext;
    /**
     * Root size shared with the page builders, which scale widths, heights and margins from it.
     * Only the four-argument constructor's init sets it, and refreshView passes it to every page
     * it builds.
     */
    private RelativeLayout.LayoutParams mRootViewLp;
    //各登录页面之间保留的输入内容
    private String mPhone;
    /**
     * Together with mPhone above, these fields are written only by the text watchers, always with
     * trimmed text. Each page build reads them back to prefill its inputs. They are null until
     * first written, and clean() sets them to empty strings rather than null.
     */
    private String mCode;
    private String mAccount;
    private String mPass;
    /**
     * Page code last requested: 1 quick login, 2 SMS code, 3 password. refreshView stores it even
     * when no case matched, so getViewState reports the requested value rather than the page on
     * screen.
     */
    private int viewState;
    /**
     * These are static, so every instance uses the pixel sizes from the most recent four-argument
     * init (14, 12 and 10 sp). The one-argument init never assigns them and uses whatever values
     * are already there, or zero if none were ever set.
     */
    private static int textSizeL;
    private static int textSizeS;
    private static int textSizeM;

    //协议区域点击计数，用于切换勾选状态
    private int mIndex = 0;
    /**
     * Adapter for the quick-login page's ListView. The one-argument constructor leaves it null,
     * and a ListView given a null adapter simply shows no rows.
     */
    private HGSDKLoginFragment.CacheAccountListAdapter cacheAccountListAdapter;
    /**
     * A weak reference, so this view does not keep the dialog fragment reachable. get() returns
     * null once the fragment has been collected, and that null is passed straight to the QR code
     * helper.
     */
    private WeakReference<DialogFragment> mDialogFragmentRef;

    /**
     * visibility selects the first page (1 quick, 2 code, 3 password). The adapter and the
     * fragment reference are stored before init because init builds the first page right away, and
     * the quick-login page reads the adapter field while building its list.
     */
    public HGSDKLoginView(Context context, DialogFragment dialogFragment, int visibility, HGSDKLoginFragment.CacheAccountListAdapter cacheAccountListAdapter) {
        super(context);
        mContext = context;
        mDialogFragmentRef = new WeakReference<>(dialogFragment);
        this.cacheAccountListAdapter = cacheAccountListAdapter;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(layoutParams);
        init(mContext, visibility);
    }

    /**
     * Only the stored copies change, so inputs already on screen keep their text. The next page
     * built from these empty values shows no prefill, because every prefill branch tests the field
     * with TextUtils.isEmpty.
     */
    public void clean() {
        mPhone = "";
        mCode = "";
        mAccount = "";
        mPass = "";
    }

    /**
     * Swaps the content page for the one coded by visibility. It returns early unless init has
     * built the root, so calling it on a half-built view is a no-op.
     */
    public void refreshView(int visibility) {
        if (mRootView == null || mContext == null) {
            return;
        }
        //保留index=0的topView，替换index=1的内容页面
        mRootView.removeViewAt(1);
        // 1: 快速登录, 2: 验证码登录, 3: 密码登录
        switch (visibility) {
            case 1:
                // Each case reports its own fixed pair of values to LoginStatus before building
                // the page. The pair differs per page and is not derived from visibility, so when
                // a page is added or renumbered, update the status pair along with the case.
                LoginStatus.INSTANCE.updateStatus(2, 0);
                mRootView.addView(getAutoLoginView(mContext, mRootViewLp), 1);
                EventPageTracker.pushPage("quickLogin");
                // The exposure event is built after pushPage, so getLastPage reads the page stack
                // with the new page already pushed. Swapping these two calls changes the value
                // recorded as fromPage.
                EventProperty.obtain("hg_ui_quickLogin_exposure").page("quickLogin").fromPage(EventPageTracker.getLastPage()).track();
                break;
            case 2:
                LoginStatus.INSTANCE.updateStatus(1, 1);
                mRootView.addView(getAuthCodeLoginView(mContext, mRootViewLp), 1);
                EventPageTracker.pushPage("login");
                EventProperty.obtain("hg_ui_login_exposure").page("login").fromPage(EventPageTracker.getLastPage()).track();
                break;
            case 3:
                LoginStatus.INSTANCE.updateStatus(1, 2);
                mRootView.addView(getPasswordLoginView(mContext, mRootViewLp), 1);
                EventPageTracker.pushPage("password");
                EventProperty.obtain("hg_ui_password_exposure").page("password").fromPage(EventPageTracker.getLastPage()).track();
                break;
        }
        viewState = visibility;
        // Asks for a fresh measure and draw of this view after the child swap, so the new page is
        // laid out at the root's size.
        requestLayout();
        invalidate();
    }

    public int getViewState() {
        return viewState;
    }

    /**
     * Builds a view fixed on the quick-login page with no adapter and no dialog fragment
     * reference. mDialogFragmentRef and mRootViewLp stay null, and the static text sizes are not
     * computed.
     */
    public HGSDKLoginView(Context context) {
        super(context);
        mContext = context;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(layoutParams);
        init(mContext);
    }

    /**
     * Lighter setup used only by the one-argument constructor. The root is sized as in the other
     * init, but its params stay in a local rather than mRootViewLp, and there are no focus flags,
     * text sizes, status updates or tracking calls.
     */
    private void init(Context context) {
        mRootView = new LinearLayout(context);
        mRootView.setOrientation(LinearLayout.VERTICAL);
        mRootView.setId(R.id.hg_login_view_layout_background_view);
        mRootView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_round_bg"));
        RelativeLayout.LayoutParams param;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the base is 41% of the screen height, otherwise 41% of the screen width,
            // and the height is the width divided by 1.08. If the helper returns 984 px, the root
            // is 984 wide and (int)(984 / 1.08) = 911 high.
            param = new RelativeLayout.LayoutParams(ViewHelper.getHeight(context, 0.41f), (int) (ViewHelper.getHeight(context, 0.41f) / 1.08));
        } else {
            param = new RelativeLayout.LayoutParams(ViewHelper.getWidth(context, 0.41f), (int) (ViewHelper.getWidth(context, 0.41f) / 1.08));
        }
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRootView.setLayoutParams(param);
        // The top bar is added before the page so the page lands at index 1. It must also come
        // after setLayoutParams, because getTopView copies its width from the column's params.
        mRootView.addView(getTopView(context, mRootView));
        viewState = 1;
        mRootView.addView(getAutoLoginView(context, param));
        addView(mRootView);
    }

    /**
     * Full setup used by the four-argument constructor. It creates the focusable root and stores
     * its size in mRootViewLp, computes the shared text sizes, adds the top bar and then the first
     * page, reporting status and exposure the same way refreshView does.
     */
    private void init(Context context, int visibility) {
        mRootView = new LinearLayout(context);
        mRootView.setId(R.id.hg_login_view_layout_background_view);
        mRootView.setOrientation(LinearLayout.VERTICAL);
        mRootView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_round_bg"));
        // Lets the root column itself take focus, in touch mode as well, so focus can rest on the
        // container instead of landing on one of the page's edit fields.
        mRootView.setFocusable(true);
        mRootView.setFocusableInTouchMode(true);
        int width;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = ViewHelper.getHeight(context, 0.41f);
        } else {
            width = ViewHelper.getWidth(context, 0.41f);
        }
        // Uses float division, then truncation: a width of 984 gives (int)(984 / 1.08f) = 911. It
        // is kept in mRootViewLp because later page builds from refreshView size themselves from
        // it.
        mRootViewLp = new RelativeLayout.LayoutParams(width, (int) (width / 1.08f));
        mRootViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRootView.setLayoutParams(mRootViewLp);
        // set text size
        textSizeL = Utils.sp2Pixel(context, 14);
        // These sizes, and the one set on the line above, must be computed before any page is
        // built. The builders pass the static values to setTextSize in pixels, so moving these
        // lines later would give the first page stale or zero sizes.
        textSizeM = Utils.sp2Pixel(context, 12);
        textSizeS = Utils.sp2Pixel(context, 10);
        // The top bar goes in first so the switch below can insert the page at index 1. The bar
        // reads the root's width from mRootViewLp, which was attached to the root just above.
        mRootView.addView(getTopView(context, mRootView));
        // 1: 快速登录, 2: 验证码登录, 3: 密码登录
        switch (visibility) {
            // This switch mirrors the one in refreshView, without the removal. A change to one
            // page's status pair, page name or event name must be made in both places, or the
            // first page and later switches will report different values.
            case 1:
                LoginStatus.INSTANCE.updateStatus(2, 0);
                mRootView.addView(getAutoLoginView(mContext, mRootViewLp), 1);
                EventPageTracker.pushPage("quickLogin");
                EventProperty.obtain("hg_ui_quickLogin_exposure").page("quickLogin").fromPage(EventPageTracker.getLastPage()).track();
                break;
            case 2:
                LoginStatus.INSTANCE.updateStatus(1, 1);
                mRootView.addView(getAuthCodeLoginView(mContext, mRootViewLp), 1);
                EventPageTracker.pushPage("login");
                EventProperty.obtain("hg_ui_login_exposure").page("login").fromPage(EventPageTracker.getLastPage()).track();
                break;
            case 3:
                LoginStatus.INSTANCE.updateStatus(1, 2);
                mRootView.addView(getPasswordLoginView(mContext, mRootViewLp), 1);
                EventPageTracker.pushPage("password");
                EventProperty.obtain("hg_ui_password_exposure").page("password").fromPage(EventPageTracker.getLastPage()).track();
                break;
        }
        viewState = visibility;
        // The root is attached to this view last, once the top bar and first page exist, so the
        // first layout pass sees the complete tree.
        addView(mRootView);
    }

    /**
     * Builds the fixed header: a return area on the left, a centred logo and a close area on the
     * right. The header width is copied from the passed column's layout params, so the column must
     * already have params when this is called.
     */
    private RelativeLayout getTopView(final Context context, LinearLayout mRootView) {
        RelativeLayout topView = new RelativeLayout(context);
        // The height is 155 units scaled through HGResource.getDisplaySize, and the width equals
        // the root width.
        topView.setLayoutParams(new LayoutParams(mRootView.getLayoutParams().width, HGResource.getDisplaySize(context, 155)));
        topView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_top_small"));

        RelativeLayout buttonReturn = new RelativeLayout(context);

        ImageView buttonReturnIcon = new ImageView(context);
        buttonReturnIcon.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_return"));
        RelativeLayout.LayoutParams buttonReturnIconLayoutParams
                = new RelativeLayout.LayoutParams(HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
        buttonReturnIconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        buttonReturnIcon.setLayoutParams(buttonReturnIconLayoutParams);

        // Each side area takes 20% of the header width at full header height, a larger touch
        // target than the 56-unit icon centred inside it. A 984 px header gives (int)(196.8) = 196
        // px.
        RelativeLayout.LayoutParams buttonReturnLayoutParams = new RelativeLayout.LayoutParams((int) (topView.getLayoutParams().width * 0.2), topView.getLayoutParams().height);
        buttonReturnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonReturnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        buttonReturnLayoutParams.setMargins(0, 0, 0, 0);
        buttonReturn.setLayoutParams(buttonReturnLayoutParams);
        // The return and close areas get no listener in this class; their ids, set here and on the
        // close area below, are the only handles to them.
        buttonReturn.setId(R.id.hg_login_view_button_return);
        buttonReturn.addView(buttonReturnIcon);
        topView.addView(buttonReturn);

        ImageView logo = new ImageView(context);
        logo.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_logo"));
        // The logo's aspect ratio is fixed from the header width, 23.8% by 12.7%. A 984 px header
        // gives (int)234.19 = 234 by (int)124.97 = 124 px.
        RelativeLayout.LayoutParams logoLayoutParams
                = new RelativeLayout.LayoutParams((int) (topView.getLayoutParams().width * 0.238), (int) (topView.getLayoutParams().width * 0.127));
        logoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        logoLayoutParams.setMargins(0, 0, 0, 0);
        logo.setLayoutParams(logoLayoutParams);

        topView.addView(logo);

        RelativeLayout buttonCancel = new RelativeLayout(context);
        ImageView buttonCancelIcon = new ImageView(context);
        buttonCancelIcon.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_close"));
        RelativeLayout.LayoutParams buttonCancelIconLayoutParams
                = new RelativeLayout.LayoutParams(HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
        buttonCancelIconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        buttonCancelIcon.setLayoutParams(buttonCancelIconLayoutParams);

        RelativeLayout.LayoutParams buttonCancelLayoutParams = new RelativeLayout.LayoutParams((int) (topView.getLayoutParams().width * 0.2), topView.getLayoutParams().height);
        buttonCancelLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonCancelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonCancelLayoutParams.setMargins(0, 0, 0, 0);
        buttonCancel.setLayoutParams(buttonCancelLayoutParams);
        buttonCancel.setId(R.id.hg_login_view_button_cancel);
        buttonCancel.addView(buttonCancelIcon);
        topView.addView(buttonCancel);
        return topView;
    }

    /**
     * Places a square QR image, 6.25% of the screen width per side, in the page's top-right
     * corner. If WidgetUtils returns null, nothing is added and the page shows no code. The
     * fragment may already be gone, in which case null is passed to the helper.
     */
    private void addQRCodeView(Context context, RelativeLayout backGroundView, String codeString) {
        int qrCodeWidth = ViewHelper.getWidth(context, 0.0625f);
        RelativeLayout.LayoutParams qrCodeParams = new RelativeLayout.LayoutParams(qrCodeWidth, qrCodeWidth);
        qrCodeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        qrCodeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ImageView qrCodeView = WidgetUtils.createQRCodeView(context, codeString, mDialogFragmentRef.get());
        if (qrCodeView != null) {
            backGroundView.addView(qrCodeView, qrCodeParams);
        }
    }

    /**
     * 快速登录页面，含最近登录账号列表
     * */
    private RelativeLayout getAutoLoginView(final Context context, RelativeLayout.LayoutParams mLayoutParams) {
        // Stacks two layers of equal width in one RelativeLayout: the login form, and an account
        // list added afterwards so it draws on top. The list starts invisible. Both layers use
        // 79.78% of the page width and a top margin of 13% of the root height, so the list opens
        // exactly over the form's account row. A 984 × 911 root gives width 785 and margin 118.
        RelativeLayout autoLoginViewBackground = new RelativeLayout(context);
        autoLoginViewBackground.setId(R.id.hg_login_view_layout_auto_login_view_background);
        autoLoginViewBackground.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));
        autoLoginViewBackground.setLayoutParams(new RelativeLayout.LayoutParams(mLayoutParams.width, LayoutParams.MATCH_PARENT));
        LinearLayout autoLoginView = new LinearLayout(context);
        RelativeLayout.LayoutParams autoLoginViewLayoutParams = new RelativeLayout.LayoutParams((int) (autoLoginViewBackground.getLayoutParams().width * 0.7978), LayoutParams.WRAP_CONTENT);
        autoLoginView.setOrientation(LinearLayout.VERTICAL);
        autoLoginView.setGravity(Gravity.CENTER);
        autoLoginViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        autoLoginViewLayoutParams.setMargins(0, (int) (mLayoutParams.height * 0.13), 0, 0);
        autoLoginView.setId(R.id.hg_login_view_layout_auto_login_view);
        autoLoginView.setLayoutParams(autoLoginViewLayoutParams);

        LinearLayout buttonOpenAccountList = new LinearLayout(context);
        buttonOpenAccountList.setOrientation(LinearLayout.HORIZONTAL);
        buttonOpenAccountList.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        // The account row is 12.5% of the root height (911 gives 113), the same height as the
        // list's close row, so the two rows line up when the list covers the form.
        LinearLayout.LayoutParams buttonOpenAccountListLayoutParams =
                new LinearLayout.LayoutParams(autoLoginView.getLayoutParams().width, (int) (mLayoutParams.height * 0.125));
        buttonOpenAccountListLayoutParams.setMargins(0, 0, 0, 0);
        buttonOpenAccountList.setLayoutParams(buttonOpenAccountListLayoutParams);
        buttonOpenAccountList.setId(R.id.hg_login_view_button_account_list);
        buttonOpenAccountList.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(context, buttonOpenAccountList));

        // This transparent drawable serves only as a leading gap: 5% of the row width (785 gives
        // 39 px), shown before the first child. The list's close row reuses the same instance, so
        // both rows indent identically.
        final GradientDrawable dividerDrawable = new GradientDrawable();
        dividerDrawable.setColor(Color.TRANSPARENT);
        dividerDrawable.setSize((int) (buttonOpenAccountList.getLayoutParams().width * 0.05), 0);
        buttonOpenAccountList.setDividerDrawable(dividerDrawable);
        buttonOpenAccountList.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING);


        ImageView openAccountListUserIcon = new ImageView(context);
        openAccountListUserIcon.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_user_default"));
        RelativeLayout.LayoutParams openAccountUserIconLayoutParams =
                new RelativeLayout.LayoutParams(HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
        openAccountUserIconLayoutParams.setMargins(0, 0, 0, 0);
        openAccountListUserIcon.setLayoutParams(openAccountUserIconLayoutParams);
        buttonOpenAccountList.addView(openAccountListUserIcon);

        LinearLayout userInfo = new LinearLayout(context);
        // RelativeLayout params inside a LinearLayout are converted when the view is added, so
        // only width, height and margins carry over. The width is 73% of the row (785 gives 573).
        RelativeLayout.LayoutParams userInfoLayoutParams = new RelativeLayout.LayoutParams((int) (buttonOpenAccountList.getLayoutParams().width * 0.73), LayoutParams.MATCH_PARENT);
        userInfo.setLayoutParams(userInfoLayoutParams);
        userInfo.setOrientation(LinearLayout.HORIZONTAL);

        TextView userPhone = new TextView(context);
        userPhone.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        userPhone.setMaxLines(1);
        userPhone.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        userPhone.setGravity(Gravity.CENTER_VERTICAL);
        // No text is set here, so the recent account shown in this row reaches it through this id.
        userPhone.setId(R.id.hg_login_view_text_view_recent_account);
        LinearLayout.LayoutParams userPhoneLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        userPhoneLayoutParams.setMargins(HGResource.getDisplaySize(context, 18), 0, 0, 0);
        userPhone.setLayoutParams(userPhoneLayoutParams);
        userInfo.addView(userPhone, userPhoneLayoutParams);

        TextView accountListRecentNotice = new TextView(context);
        accountListRecentNotice.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_text_last_bg"));
        accountListRecentNotice.setText(HGResource.getString(context, "hg_platform_recent"));
        accountListRecentNotice.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeS);
        accountListRecentNotice.setGravity(Gravity.CENTER);
        accountListRecentNotice.setId(R.id.hg_login_view_text_view_recent_login_notice);
        accountListRecentNotice.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        // The padding scales with the row width: 2% on the sides, 0.8% on top and 0.6% at the
        // bottom. A 785 px row gives 15, 6, 15 and 4 px.
        accountListRecentNotice.setPadding((int) (buttonOpenAccountList.getLayoutParams().width * 0.02), (int) (buttonOpenAccountList.getLayoutParams().width * 0.008),
                (int) (buttonOpenAccountList.getLayoutParams().width * 0.02), (int) (buttonOpenAccountList.getLayoutParams().width * 0.006));
        LinearLayout.LayoutParams accountListRecentNoticeLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The left margin is 1% of the row width (785 gives 7). The 8-unit bottom margin lifts the
        // badge slightly relative to the vertically centred account text.
        accountListRecentNoticeLayoutParams.setMargins((int) (buttonOpenAccountList.getLayoutParams().width * 0.01),
                 0, 0, HGResource.getDisplaySize(context, 8));
        accountListRecentNoticeLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        userInfo.addView(accountListRecentNotice, accountListRecentNoticeLayoutParams);
        buttonOpenAccountList.addView(userInfo);

        ImageView openAccountListArrow = new ImageView(context);
        LinearLayout.LayoutParams openAccountListArrowLayoutParams =
                new LinearLayout.LayoutParams(HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
        openAccountListArrowLayoutParams.setMargins(0, 0, 0, 0);
        openAccountListArrowLayoutParams.gravity = Gravity.CENTER_VERTICAL|Gravity.END;
        openAccountListArrow.setLayoutParams(openAccountListArrowLayoutParams);
        openAccountListArrow.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_down_default"));
        buttonOpenAccountList.addView(openAccountListArrow);
        autoLoginView.addView(buttonOpenAccountList);

        // Transparent gap of 7.5% of the root height (911 gives 68) between the account row and
        // the login button.
        ImageView autoLoginSpace = new ImageView(context);
        autoLoginSpace.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (mLayoutParams.height * 0.075)));
        autoLoginSpace.setBackgroundColor(Color.TRANSPARENT);
        autoLoginView.addView(autoLoginSpace);
        Button autoLoginButton = new Button(context);
        autoLoginButton.setText(HGResource.getString(context, "hg_platform_login"));
        // A null state-list animator removes the default press elevation animation, so the button
        // stays flat over its background image.
        autoLoginButton.setStateListAnimator(null);
        autoLoginButton.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        autoLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        autoLoginButton.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams autoLoginButtonLayoutParams = new RelativeLayout.LayoutParams(autoLoginView.getLayoutParams().width, (int) (mLayoutParams.height * 0.125));
        autoLoginButtonLayoutParams.setMargins(0, 0, 0, 0);
        autoLoginButton.setLayoutParams(autoLoginButtonLayoutParams);
        autoLoginButton.setPadding(0, 0, 0, 0);
        autoLoginButton.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_black_ok"));
        autoLoginButton.setId(R.id.hg_login_view_button_auto_login);
        autoLoginView.addView(autoLoginButton);

        TextView otherLoginButton = new TextView(context);
        otherLoginButton.setGravity(Gravity.CENTER);
        otherLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        otherLoginButton.setText(HGResource.getString(context, "hg_platform_login_with_other_account"));
        otherLoginButton.setTextColor(ViewHelper.getAccentTextColor(context));
        // Half the form width, with a quarter on each side, centres the link: 785 gives 392 wide
        // and 196 on each side, 784 in total after truncation.
        LinearLayout.LayoutParams otherLoginButtonLayoutParams = new LinearLayout.LayoutParams(autoLoginView.getLayoutParams().width / 2, LayoutParams.WRAP_CONTENT);
        otherLoginButtonLayoutParams.setMargins(autoLoginView.getLayoutParams().width / 4, 0, autoLoginView.getLayoutParams().width / 4, 0);
        // The vertical padding of 3.5% of the root height (911 gives 31 px above and below)
        // enlarges the tap area without moving the text off centre.
        otherLoginButton.setPadding(0, (int) (mLayoutParams.height * 0.035), 0, (int) (mLayoutParams.height * 0.035));
        otherLoginButton.setId(R.id.hg_login_view_button_other_login);
        autoLoginView.addView(otherLoginButton, otherLoginButtonLayoutParams);

        autoLoginViewBackground.addView(autoLoginView);

        RelativeLayout accountListView = new RelativeLayout(context);
        // The list is 48.75% of the root height (911 gives 444). Its width and top margin repeat
        // the form's, so it overlays the form exactly.
        RelativeLayout.LayoutParams accountListViewLayoutParams =
                new RelativeLayout.LayoutParams((int) (autoLoginViewBackground.getLayoutParams().width * 0.7978), (int) (mLayoutParams.height * 0.4875));
        accountListViewLayoutParams.setMargins(0, (int) (mLayoutParams.height * 0.13), 0, 0);
        accountListViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        accountListView.setLayoutParams(accountListViewLayoutParams);
        // Starts hidden, and nothing in this class shows it. It is reached through its id below.
        accountListView.setVisibility(RelativeLayout.INVISIBLE);
        accountListView.setId(R.id.hg_login_view_layout_account_list_view);

        LinearLayout accountListSubView = new LinearLayout(context);
        accountListSubView.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams accountListSubViewLayoutParams = new RelativeLayout.LayoutParams((int) (autoLoginViewBackground.getLayoutParams().width * 0.7978), LayoutParams.WRAP_CONTENT);
        accountListSubViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        accountListSubViewLayoutParams.setMargins(0, 0, 0, 0);
        accountListSubView.setLayoutParams(accountListSubViewLayoutParams);
        // The background comes from ViewHelper.getEditShape. Its second argument is 6.25% of the
        // list height (444 gives 27), and the border and fill colours are looked up by name.
        accountListSubView.setBackground(ViewHelper.getEditShape(2, (int) (accountListView.getLayoutParams().height * 0.0625), HGResource.getColor(context, "color_EEEEEE"), HGResource.getColor(context, "color_FFFFFF")));
        accountListSubView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        final GradientDrawable horizontalDrawable = new GradientDrawable();
        horizontalDrawable.setColor(HGResource.getColor(context, "color_EEEEEE"));
        // The drawable's height is 2 px. The column draws it between the close row and the list,
        // and the ListView below reuses the same instance between items.
        horizontalDrawable.setSize(accountListSubView.getWidth(), 2);
        accountListSubView.setDividerDrawable(horizontalDrawable);

        LinearLayout buttonCloseAccountList = new LinearLayout(context);
        LinearLayout.LayoutParams buttonCloseAccountListLayoutParams =
                new LinearLayout.LayoutParams(accountListSubView.getLayoutParams().width, (int) (mLayoutParams.height * 0.125));
        buttonCloseAccountList.setLayoutParams(buttonCloseAccountListLayoutParams);
        buttonCloseAccountList.setOrientation(LinearLayout.HORIZONTAL);
        buttonCloseAccountList.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        buttonCloseAccountList.setId(R.id.hg_login_view_button_account_list_dismiss);
        // Shares the open row's leading-gap drawable, so the close row's content starts at the
        // same x as the row it covers.
        buttonCloseAccountList.setDividerDrawable(dividerDrawable);
        buttonCloseAccountList.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING);

        ImageView closeAccountListUserIcon = new ImageView(context);
        closeAccountListUserIcon.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_user_default"));
        RelativeLayout.LayoutParams closeAccountListUserIconLayoutParams =
                new RelativeLayout.LayoutParams(HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
        closeAccountListUserIconLayoutParams.setMargins(0, 0, 0, 0);
        closeAccountListUserIcon.setLayoutParams(closeAccountListUserIconLayoutParams);
        buttonCloseAccountList.addView(closeAccountListUserIcon);

        LinearLayout accountListUserInfo = new LinearLayout(context);
        // Sized from the open row's width, which equals this row's width, so the account text and
        // badge sit in the same place in both rows.
        RelativeLayout.LayoutParams accountListUserInfoLayoutParams =
                new RelativeLayout.LayoutParams((int) (buttonOpenAccountList.getLayoutParams().width * 0.73), LayoutParams.MATCH_PARENT);
        accountListUserInfo.setLayoutParams(accountListUserInfoLayoutParams);
        accountListUserInfo.setOrientation(LinearLayout.HORIZONTAL);
        buttonCloseAccountList.addView(accountListUserInfo);

        TextView accountListRecentPhone = new TextView(context);
        accountListRecentPhone.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        accountListRecentPhone.setMaxLines(1);
        accountListRecentPhone.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        accountListRecentPhone.setGravity(Gravity.CENTER_VERTICAL);
        accountListRecentPhone.setId(R.id.hg_login_view_text_view_account_list_recent_text);
        LinearLayout.LayoutParams accountListRecentPhoneLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        accountListRecentPhoneLayoutParams.setMargins(HGResource.getDisplaySize(context, 18), 0, 0, 0);
        accountListUserInfo.addView(accountListRecentPhone, accountListRecentPhoneLayoutParams);

        TextView accountListRecentText = new TextView(context);
        accountListRecentText.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_text_last_bg"));
        accountListRecentText.setText(HGResource.getString(context, "hg_platform_recent"));
        accountListRecentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeS);
        accountListRecentText.setGravity(Gravity.CENTER);
        accountListRecentText.setId(R.id.hg_login_view_text_view_account_list_recent_login_notice);
        accountListRecentText.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        accountListRecentText.setPadding((int) (buttonOpenAccountList.getLayoutParams().width * 0.02), (int) (buttonOpenAccountList.getLayoutParams().width * 0.008),
                (int) (buttonOpenAccountList.getLayoutParams().width * 0.02), (int) (buttonOpenAccountList.getLayoutParams().width * 0.006));
        LinearLayout.LayoutParams accountListRecentTextLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        accountListRecentTextLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        accountListRecentTextLayoutParams.setMargins((int) (buttonOpenAccountList.getLayoutParams().width * 0.01), 0, 0, HGResource.getDisplaySize(context, 8));
        accountListUserInfo.addView(accountListRecentText, accountListRecentTextLayoutParams);

        ImageView closeAccountListArrow = new ImageView(context);
        LinearLayout.LayoutParams closeAccountListArrowLayoutParams =
                new LinearLayout.LayoutParams(HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
        closeAccountListArrowLayoutParams.setMargins(0, 0, 0, 0);
        closeAccountListArrowLayoutParams.gravity = Gravity.CENTER_VERTICAL|Gravity.END;
        closeAccountListArrow.setLayoutParams(closeAccountListArrowLayoutParams);
        // The up arrow mirrors the open row's down arrow. Together with the same icon, text sizes
        // and badge, this makes the close row look like the open row when the list drops over it.
        closeAccountListArrow.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_up_default"));
        buttonCloseAccountList.addView(closeAccountListArrow);
        accountListSubView.addView(buttonCloseAccountList);

        // Built with mContext instead of the context argument. Every call to this builder in the
        // class passes mContext anyway, so the two are the same object.
        ListView cacheAccountListView = new ListView(mContext);
        cacheAccountListView.setCacheColorHint(Color.TRANSPARENT);
        // Rows come from the adapter given to the constructor. getRecentLoginItemView builds rows
        // at 79.78% of the root width, the same width as this list.
        cacheAccountListView.setAdapter(cacheAccountListAdapter);
        cacheAccountListView.setDivider(horizontalDrawable);
        cacheAccountListView.setBackgroundColor(Color.TRANSPARENT);
        accountListSubView.addView(cacheAccountListView);
        accountListView.addView(accountListSubView);
        autoLoginViewBackground.addView(accountListView);
        return autoLoginViewBackground;
    }

    /**
     * 验证码登录页面
     * */
    private RelativeLayout getAuthCodeLoginView(Context context, RelativeLayout.LayoutParams layoutParams) {
        // Builds the SMS-code page: a corner QR image, a top-aligned column with the phone row,
        // the code row with its send button, the agreement row and the confirm button, then an
        // invisible agreement tap area and the alternative login links below the column.
        RelativeLayout background = new RelativeLayout(context);
        background.setId(R.id.hg_login_view_layout_auth_code_login_view_background);
        background.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));
        background.setLayoutParams(new RelativeLayout.LayoutParams(layoutParams.width, LayoutParams.MATCH_PARENT));
        // Added before the column, so the column, drawn later, sits above it wherever the two
        // overlap.
        addQRCodeView(context, background, "auth code");

        LinearLayout authCodeLoginView = new LinearLayout(context);
        authCodeLoginView.setId(R.id.hg_login_view_layout_auth_code_login_view);
        RelativeLayout.LayoutParams authCodeLoginViewLayoutParams =
                new RelativeLayout.LayoutParams((int) (background.getLayoutParams().width * 0.7978), LayoutParams.WRAP_CONTENT);
        authCodeLoginView.setOrientation(LinearLayout.VERTICAL);
        authCodeLoginViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        authCodeLoginViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        authCodeLoginView.setGravity(Gravity.CENTER);
        authCodeLoginViewLayoutParams.setMargins(0, 0, 0, 0);
        authCodeLoginView.setLayoutParams(authCodeLoginViewLayoutParams);

        LinearLayout editPhoneLayout = new LinearLayout(context);
        editPhoneLayout.setOrientation(LinearLayout.HORIZONTAL);
        editPhoneLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams editPhoneLayoutLayoutParams =
                new LinearLayout.LayoutParams(authCodeLoginView.getLayoutParams().width, HGResource.getDisplaySize(context, 90));
        // A 56-unit top margin separates the phone row from the top of the page, since the column
        // itself is aligned to the parent top with no margin.
        editPhoneLayoutLayoutParams.setMargins(0, HGResource.getDisplaySize(context, 56), 0, 0);
        editPhoneLayout.setLayoutParams(editPhoneLayoutLayoutParams);
        editPhoneLayout.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(context, editPhoneLayout));
        editPhoneLayout.setId(R.id.hg_login_view_layout_edit_phone_view);

        ImageView userInputSpace = new ImageView(context);
        userInputSpace.setLayoutParams(new RelativeLayout.LayoutParams((int) (editPhoneLayout.getLayoutParams().width * 0.05), LayoutParams.MATCH_PARENT));
        userInputSpace.setBackgroundColor(Color.TRANSPARENT);
        editPhoneLayout.addView(userInputSpace);

        ImageView userIcon = new ImageView(context);
        userIcon.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_user_default"));
        userIcon.setId(R.id.hg_login_view_image_view_icon_edit_phone);
        RelativeLayout.LayoutParams userIconLayoutParams
                = new RelativeLayout.LayoutParams(HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
        userIcon.setLayoutParams(userIconLayoutParams);
        editPhoneLayout.addView(userIcon);

        EditText userInputNumberText = new EditText(context);
        userInputNumberText.setHint(HGResource.getString(context, "hg_platform_input_phone_number"));
        userInputNumberText.setHintTextColor(HGResource.getColor(context, "color_9B9B9B"));
        userInputNumberText.setInputType(InputType.TYPE_CLASS_NUMBER);
        userInputNumberText.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        userInputNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        userInputNumberText.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        userInputNumberText.setBackground(null);
        userInputNumberText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // LengthFilter caps the phone field at 11 characters. Longer typed or pasted input is cut
        // to fit.
        InputFilter[] filters = {new InputFilter.LengthFilter(11)};
        userInputNumberText.setFilters(filters);
        LinearLayout.LayoutParams userInputNumberTextLayoutParams = new LinearLayout.LayoutParams((int) (editPhoneLayout.getLayoutParams().width * 0.7), LayoutParams.MATCH_PARENT);
        userInputNumberText.setPadding(HGResource.getDisplaySize(context, 8), 0, 0, 0);
        userInputNumberText.setLayoutParams(userInputNumberTextLayoutParams);
        userInputNumberText.setId(R.id.hg_login_view_edit_text_input_phone_number);
        editPhoneLayout.addView(userInputNumberText);
        // Prefill rule: a stored account is shown only when Utils.isPhoneAccount accepts it;
        // otherwise the stored phone is cleared and the field stays empty. With no stored account,
        // a non-empty stored phone is shown. For example, mAccount "user_a", if rejected, leaves
        // the field empty and mPhone "". A null mPhone ends up as "" unless an accepted account is
        // shown.
        if (!TextUtils.isEmpty(mAccount)) {
            if (Utils.isPhoneAccount(mAccount)) {
                userInputNumberText.setText(mAccount);
            } else {
                mPhone = "";
            }
        } else {
            if (!TextUtils.isEmpty(mPhone)) {
                userInputNumberText.setText(mPhone);
            } else {
                mPhone = "";
            }
        }
        // Attached after the prefill so setText does not trigger it. Showing mAccount therefore
        // leaves mPhone unchanged until the user edits. afterTextChanged stores trimmed text, so a
        // field of only spaces is saved as empty.
        userInputNumberText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mPhone = s.toString().trim();
            }
        });

        RelativeLayout editPhoneSubLayout = new RelativeLayout(context);
        // The clear area takes 16% of the row width, so the icon of 56 units centred inside it has
        // a wider touch target.
        editPhoneSubLayout.setLayoutParams(new RelativeLayout.LayoutParams((int)(editPhoneLayout.getLayoutParams().width * 0.16), LayoutParams.MATCH_PARENT));

        ImageView userClearButton = new ImageView(context);
        RelativeLayout.LayoutParams userClearButtonLayoutParams
                = new RelativeLayout.LayoutParams(HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
        userClearButtonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        userClearButton.setLayoutParams(userClearButtonLayoutParams);
        userClearButton.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_clean"));

        editPhoneSubLayout.addView(userClearButton);
        // This clear area gets no listener here; its id is the only handle to it.
        editPhoneSubLayout.setId(R.id.hg_login_view_button_clean_input_phone);
        editPhoneLayout.addView(editPhoneSubLayout);
        authCodeLoginView.addView(editPhoneLayout);

        LinearLayout editAuthCodeLayout = new LinearLayout(context);
        editAuthCodeLayout.setOrientation(LinearLayout.HORIZONTAL);
        editAuthCodeLayout.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams editAuthCodeLayoutLayoutParams =
                new LinearLayout.LayoutParams(authCodeLoginView.getLayoutParams().width, HGResource.getDisplaySize(context, 90));
        editAuthCodeLayoutLayoutParams.setMargins(0, HGResource.getDisplaySize(context, 30), 0, 0);
        editAuthCodeLayout.setLayoutParams(editAuthCodeLayoutLayoutParams);
        editAuthCodeLayout.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(context, editAuthCodeLayout));
        editAuthCodeLayout.setId(R.id.hg_login_view_layout_edit_auth_code_view);

        ImageView authCodeSpace = new ImageView(context);
        // Uses the phone row's width, which equals this row's width, so both rows indent their
        // icons by the same 5%.
        authCodeSpace.setLayoutParams(new RelativeLayout.LayoutParams((int) (editPhoneLayout.getLayoutParams().width * 0.05), LayoutParams.MATCH_PARENT));
        authCodeSpace.setBackgroundColor(Color.TRANSPARENT);
        editAuthCodeLayout.addView(authCodeSpace);

        ImageView userPasswordIcon = new ImageView(context);
        userPasswordIcon.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_password_default"));
        userPasswordIcon.setId(R.id.hg_login_view_image_view_icon_edit_auth_code);
        RelativeLayout.LayoutParams userPasswordIconLayoutParams
                = new RelativeLayout.LayoutParams(HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
        userPasswordIcon.setLayoutParams(userPasswordIconLayoutParams);
        editAuthCodeLayout.addView(userPasswordIcon);

        EditText inputAuthCodeText = new EditText(context);
        inputAuthCodeText.setHint(HGResource.getString(context, "hg_platform_input_auth_code"));
        inputAuthCodeText.setHintTextColor(HGResource.getColor(context, "color_9B9B9B"));
        inputAuthCodeText.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputAuthCodeText.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        inputAuthCodeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        inputAuthCodeText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputAuthCodeText.setBackground(null);
        // The code field accepts at most 6 characters.
        InputFilter[] authFilters = {new InputFilter.LengthFilter(6)};
        inputAuthCodeText.setFilters(authFilters);
        LinearLayout.LayoutParams inputAuthCodeTextLayoutParams = new LinearLayout.LayoutParams((int) (editPhoneLayout.getLayoutParams().width * 0.5), LayoutParams.MATCH_PARENT);
        inputAuthCodeTextLayoutParams.setMargins(0, 0, 0, 0);
        inputAuthCodeText.setLayoutParams(inputAuthCodeTextLayoutParams);
        inputAuthCodeText.setPadding(HGResource.getDisplaySize(context, 8), 0, 0, 0);
        inputAuthCodeText.setId(R.id.hg_login_view_edit_text_input_auth_code);
        editAuthCodeLayout.addView(inputAuthCodeText);
        // Only a non-empty stored code is restored. The watcher is attached afterwards, so
        // restoring does not rewrite mCode.
        if (!TextUtils.isEmpty(mCode)) {
            inputAuthCodeText.setText(mCode);
        }
        inputAuthCodeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mCode = s.toString().trim();
            }
        });


        // A 2 px wide separator, 35% of the row height, drawn between the code input and the send
        // button.
        RelativeLayout.LayoutParams editAuthCodeButtonDividerLayoutParams =
                new RelativeLayout.LayoutParams(2, (int) (editAuthCodeLayout.getLayoutParams().height * 0.35));
        editAuthCodeButtonDividerLayoutParams.setMargins(0, 0, 0, 0);
        ImageView editAuthCodeButtonDivider = new ImageView(context);
        editAuthCodeButtonDivider.setBackground(ViewHelper.getRoundDrawable(2, HGResource.getColor(context, "color_login_authcode_line")));
        editAuthCodeButtonDivider.setLayoutParams(editAuthCodeButtonDividerLayoutParams);
        editAuthCodeLayout.addView(editAuthCodeButtonDivider);

        TextView getAuthCodeButton = new TextView(context);
        getAuthCodeButton.setBackground(null);
        getAuthCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        getAuthCodeButton.setText(HGResource.getString(context, "hg_platform_send_auth_code"));
        getAuthCodeButton.setGravity(Gravity.CENTER);
        getAuthCodeButton.setTextColor(ViewHelper.getAccentTextColor(context));
        // As the last child of a horizontal LinearLayout, MATCH_PARENT takes whatever width the
        // earlier children leave, so the send button fills the end of the row.
        RelativeLayout.LayoutParams getAuthCodeButtonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        getAuthCodeButtonLayoutParams.setMargins(0, 0, 0, 0);
        getAuthCodeButton.setLayoutParams(getAuthCodeButtonLayoutParams);
        getAuthCodeButton.setId(R.id.hg_login_view_button_send_auth_code);
        editAuthCodeLayout.addView(getAuthCodeButton);
        authCodeLoginView.addView(editAuthCodeLayout);

        ImageView autoCodeSpace = new ImageView(context);
        autoCodeSpace.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, HGResource.getDisplaySize(context, 46)));
        autoCodeSpace.setBackgroundColor(Color.TRANSPARENT);
        authCodeLoginView.addView(autoCodeSpace);

        // The agreement row's checkbox is looked up by id right after the row is built, so the tap
        // area below can toggle it.
        RelativeLayout checkAgreement = getUserAgreementView(context, authCodeLoginView);
        authCodeLoginView.addView(checkAgreement);
        final CheckBox checkBox = checkAgreement.findViewById(R.id.hg_login_view_check_box_check_agreement);

        RelativeLayout userAgreementContainView = new RelativeLayout(context);
        // Empty tap area of 30% by 16% of the root width, pushed down 32% of the root width from
        // the page top. It has no alignment rules, so it sits at the left. With 984 px it is 295 ×
        // 157 at y 314. It is added after the column, so it receives touches where they overlap.
        RelativeLayout.LayoutParams agreementLp = new RelativeLayout.LayoutParams((int) (layoutParams.width * 0.30), (int) (layoutParams.width * 0.16));
        agreementLp.setMargins(0, (int) (layoutParams.width * 0.32), 0, 0);
        // The counter is reset on every page build. Both pages' tap areas share it, and only its
        // parity is read.
        mIndex = 0;
        userAgreementContainView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An even count checks the box and an odd count unchecks it, so taps 1, 2 and 3
                // set checked, unchecked and checked. The counter never reads the box, so tapping
                // the checkbox directly does not change what the next tap here will set.
                if (0 == (mIndex % 2)) {
                    if (checkBox != null) {
                        checkBox.setChecked(true);
                    }
                } else {
                    if (checkBox != null) {
                        checkBox.setChecked(false);
                    }
                }
                mIndex++;
            }
        });

        Button authCodeLoginButton = new Button(context);
        authCodeLoginButton.setStateListAnimator(null);
        authCodeLoginButton.setText(HGResource.getString(context, "hg_platform_register_login"));
        authCodeLoginButton.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        authCodeLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        authCodeLoginButton.setGravity(Gravity.CENTER);
        authCodeLoginButton.setPadding(0, 0, 0, 0);
        // The confirm button is 12.5% of the root height (911 gives 113), the same height as the
        // quick-login button.
        RelativeLayout.LayoutParams authCodeLoginButtonLayoutParams = new RelativeLayout.LayoutParams(authCodeLoginView.getLayoutParams().width, (int) (layoutParams.height * 0.125));
        authCodeLoginButtonLayoutParams.setMargins(0, HGResource.getDisplaySize(context, 16), 0, 0);
        authCodeLoginButton.setLayoutParams(authCodeLoginButtonLayoutParams);
        authCodeLoginButton.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_btn_confirm"));
        authCodeLoginButton.setId(R.id.hg_login_view_button_auth_login);
        authCodeLoginView.addView(authCodeLoginButton);

        background.addView(authCodeLoginView);
        background.addView(userAgreementContainView, agreementLp);
        // Added last, with a BELOW rule on the column's id. The column must therefore stay in this
        // same RelativeLayout and keep that id.
        background.addView(getOtherLoginView(context));
        return background;
    }

    /**
     * 验证码登录页下方的其他登录方式：TapTap 已初始化时使用图标样式，否则使用文字样式
     * */
    private View getOtherLoginView(Context context) {
        // Chooses the style from a global flag each time a code page is built. Changing the flag
        // affects only pages built afterwards.
        if (SDKConst.isTapTapInit) {
            return getIconOtherLoginView(context);
        }
        return getTextOtherLoginView(context);
    }

    /** 授权页：登录面板（图标样式） */
    private View getIconOtherLoginView(Context context) {
        // Adds a divider strip, then a row of three icon-and-label buttons. The one-login and
        // password buttons use the same ids as in the text style, so lookups by id work with
        // either style. This style always shows the one-login button and does not consult
        // OneLoginManager.
        LinearLayout root = new LinearLayout(context);
        LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        root.setOrientation(LinearLayout.VERTICAL);
        rootParams.setMargins(0, HGResource.getDisplaySize(context,48), 0, HGResource.getDisplaySize(context, 24));
        rootParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootParams.addRule(RelativeLayout.BELOW, R.id.hg_login_view_layout_auth_code_login_view);
        root.setLayoutParams(rootParams);

        View divider = new View(context);
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, HGResource.getDisplaySize(context, 20)));
        divider.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_other_login_divider"));
        root.addView(divider);

        LinearLayout thirdPartyLoginLayout = new LinearLayout(context);
        LayoutParams thirdPartyLoginLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        thirdPartyLoginLayoutParams.setMargins(HGResource.getDisplaySize(context,86), HGResource.getDisplaySize(context,8), HGResource.getDisplaySize(context,86), 0);
        thirdPartyLoginLayout.setLayoutParams(thirdPartyLoginLayoutParams);
        root.addView(thirdPartyLoginLayout);

        LinearLayout oneLoginButton = new LinearLayout(context);
        oneLoginButton.setId(R.id.hg_login_view_button_one_login);
        thirdPartyLoginLayout.addView(oneLoginButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        ImageView oneLoginIcon = new ImageView(context);
        oneLoginIcon.setId(R.id.hg_login_view_icon_one_login);
        oneLoginIcon.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_onelogin"));
        LinearLayout.LayoutParams oneLoginIconParams = new LinearLayout.LayoutParams(HGResource.getDisplaySize(context,60), HGResource.getDisplaySize(context,60));
        oneLoginIcon.setLayoutParams(oneLoginIconParams);
        oneLoginButton.addView(oneLoginIcon);

        TextView oneLoginText = new TextView(context);
        oneLoginText.setId(R.id.hg_login_view_text_one_login);
        oneLoginText.setBackground(null);
        oneLoginText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 13));
        oneLoginText.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        oneLoginText.setText(HGResource.getString(context, "hg_platform_self_phone_login_simple"));
        oneLoginText.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        LinearLayout.LayoutParams oneLoginTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        oneLoginTextParams.gravity = Gravity.CENTER_VERTICAL;
        oneLoginTextParams.setMargins(HGResource.getDisplaySize(context,8),0,0,0);
        oneLoginText.setLayoutParams(oneLoginTextParams);
        oneLoginButton.addView(oneLoginText);

        // The two spaces of weight 1 split the leftover row width equally. This pins the first
        // button to the start and the last to the end, with the middle button between them.
        Space space = new Space(context);
        LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        spaceParams.weight = 1;
        thirdPartyLoginLayout.addView(space, spaceParams);

        LinearLayout tapLoginButton = new LinearLayout(context);
        tapLoginButton.setId(R.id.hg_login_view_button_tap_login);
        thirdPartyLoginLayout.addView(tapLoginButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        ImageView tapLoginIcon = new ImageView(context);
        tapLoginIcon.setId(R.id.hg_login_view_icon_tap_login);
        tapLoginIcon.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_taptap_login"));
        LinearLayout.LayoutParams tapLoginIconParams = new LinearLayout.LayoutParams(HGResource.getDisplaySize(context,60), HGResource.getDisplaySize(context,60));
        tapLoginIcon.setLayoutParams(tapLoginIconParams);
        tapLoginButton.addView(tapLoginIcon);

        TextView tapLogin = new TextView(context);
        tapLogin.setId(R.id.hg_login_view_text_tap_login);
        tapLogin.setBackground(null);
        tapLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 13));
        tapLogin.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        tapLogin.setText(HGResource.getString(context, "hg_platform_taptap_login"));
        tapLogin.setTextColor(ViewHelper.getAccentTextColor(context));
        LinearLayout.LayoutParams tapLoginTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tapLoginTextParams.gravity = Gravity.CENTER_VERTICAL;
        tapLoginTextParams.setMargins(HGResource.getDisplaySize(context,8),0,0,0);
        tapLogin.setLayoutParams(tapLoginTextParams);
        tapLoginButton.addView(tapLogin);

        Space space2 = new Space(context);
        LinearLayout.LayoutParams space2Params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        space2Params.weight = 1;
        thirdPartyLoginLayout.addView(space2, space2Params);

        LinearLayout usePasswordButton = new LinearLayout(context);
        usePasswordButton.setId(R.id.hg_login_view_button_use_password_login);
        thirdPartyLoginLayout.addView(usePasswordButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        ImageView usePasswordIcon = new ImageView(context);
        usePasswordIcon.setId(R.id.hg_login_view_icon_use_password_login);
        usePasswordIcon.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_password_login"));
        LinearLayout.LayoutParams usePasswordIconParams = new LinearLayout.LayoutParams(HGResource.getDisplaySize(context,60), HGResource.getDisplaySize(context,60));
        usePasswordIcon.setLayoutParams(usePasswordIconParams);
        usePasswordButton.addView(usePasswordIcon);

        TextView usePassword = new TextView(context);
        usePassword.setId(R.id.hg_login_view_text_use_password_login);
        usePassword.setBackground(null);
        usePassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 13));
        usePassword.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        usePassword.setText(HGResource.getString(context, "hg_platform_login_with_password"));
        usePassword.setTextColor(ViewHelper.getAccentTextColor(context));
        LinearLayout.LayoutParams userPasswordTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        userPasswordTextParams.gravity = Gravity.CENTER_VERTICAL;
        userPasswordTextParams.setMargins(HGResource.getDisplaySize(context,8),0,0,0);
        usePassword.setLayoutParams(userPasswordTextParams);
        usePasswordButton.addView(usePassword);

        return root;
    }

    /** 授权页：登录面板（纯文字样式） */
    private View getTextOtherLoginView(Context context) {
        LinearLayout otherLoginViewBackground = new LinearLayout(context);
        // When one-login is disabled, its link is GONE, no spacer is added and the row centres its
        // only visible child, the password link. Otherwise the link sits at the start and a
        // weighted spacer pushes the password link to the end.
        boolean oneLoginDisable = OneLoginManager.getInstance().isOneLoginDisable();
        otherLoginViewBackground.setGravity(oneLoginDisable ? Gravity.CENTER_HORIZONTAL : Gravity.NO_GRAVITY);
        LayoutParams otherLoginViewLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int margin16 = HGResource.getDisplaySize(context, 16);
        otherLoginViewLp.setMargins(HGResource.getDisplaySize(context, 84), margin16, HGResource.getDisplaySize(context, 84), HGResource.getDisplaySize(context, 38));
        otherLoginViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        otherLoginViewLp.addRule(RelativeLayout.BELOW, R.id.hg_login_view_layout_auth_code_login_view);
        otherLoginViewBackground.setLayoutParams(otherLoginViewLp);

        // 文字登录：本机号码登录
        TextView otherLoginButton = new TextView(context);
        otherLoginButton.setId(R.id.hg_login_view_button_one_login);
        otherLoginButton.setBackground(null);
        otherLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        otherLoginButton.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        otherLoginButton.setText(HGResource.getString(context, "hg_platform_self_phone_login"));
        otherLoginButton.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        int visibility = oneLoginDisable ? View.GONE : View.VISIBLE;
        otherLoginButton.setVisibility(visibility);
        otherLoginViewBackground.addView(otherLoginButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // 增加View撑开
        if (!oneLoginDisable) {
            Space space = new Space(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            params.weight = 1;
            otherLoginViewBackground.addView(space, params);
        }

        // 文字登录：密码登录
        TextView usePasswordButton = new TextView(context);
        usePasswordButton.setId(R.id.hg_login_view_button_use_password_login);
        usePasswordButton.setBackground(null);
        usePasswordButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        usePasswordButton.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
        usePasswordButton.setText(HGResource.getString(context, "hg_platform_login_with_password"));
        usePasswordButton.setTextColor(ViewHelper.getAccentTextColor(context));
        LinearLayout.LayoutParams usePasswordButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        usePasswordButton.setLayoutParams(usePasswordButtonParams);
        otherLoginViewBackground.addView(usePasswordButton, usePasswordButtonParams);

        return otherLoginViewBackground;
    }

    /**
     * Builds the account-password page: an account row, a password row with a show/hide toggle,
     * the agreement row, the login button, and the same invisible agreement tap area as the code
     * page. No QR image or alternative login links are added here.
     */
    private RelativeLayout getPasswordLoginView(Context context, RelativeLayout.LayoutParams layoutParams) {
        RelativeLayout passwordLoginViewBackground = new RelativeLayout(context);
        passwordLoginViewBackground.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));
        RelativeLayout.LayoutParams passwordLoginViewBackgroundLayoutParams = new RelativeLayout.LayoutParams(layoutParams.width, LayoutParams.MATCH_PARENT);
        passwordLoginViewBackground.setId(R.id.hg_login_view_layout_password_login_view_background);
        passwordLoginViewBackground.setLayoutParams(passwordLoginViewBackgroundLayoutParams);
        LinearLayout passwordLoginView = new LinearLayout(context);
        RelativeLayout.LayoutParams passwordLoginViewLayoutParams = new RelativeLayout.LayoutParams((int) (passwordLoginViewBackground.getLayoutParams().width * 0.7978), LayoutParams.WRAP_CONTENT);
        passwordLoginView.setOrientation(LinearLayout.VERTICAL);
        passwordLoginView.setGravity(Gravity.CENTER);
        passwordLoginViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        passwordLoginViewLayoutParams.setMargins(0, 0, 0, 0);
        passwordLoginView.setLayoutParams(passwordLoginViewLayoutParams);

        View userInputSpace = new View(context);
        // LayoutParams resolves to RelativeLayout's nested class through inheritance. The column
        // converts it when the view is added and keeps the 56-unit height as top spacing.
        userInputSpace.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, HGResource.getDisplaySize(context, 56)));
        userInputSpace.setBackgroundColor(Color.TRANSPARENT);
        passwordLoginView.addView(userInputSpace);

        LinearLayout editAccountLayout = new LinearLayout(context);
        editAccountLayout.setOrientation(LinearLayout.HORIZONTAL);
        editAccountLayout.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams editAccounLayoutLayoutParams =
                new LinearLayout.LayoutParams(passwordLoginView.getLayoutParams().width, HGResource.getDisplaySize(context, 90));
        editAccounLayoutLayoutParams.setMargins(0, 0, 0, 0);
        editAccountLayout.setLayoutParams(editAccounLayoutLayoutParams);
        editAccountLayout.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(context, editAccountLayout));
        editAccountLayout.setId(R.id.hg_login_view_layout_edit_account_view);
        ImageView userInputSpace1 = new ImageView(context);
        userInputSpace1.setLayoutParams(new RelativeLayout.LayoutParams((int) (editAccountLayout.getLayoutParams().width * 0.05), LayoutParams.MATCH_PARENT));
        userInputSpace1.setBackgroundColor(Color.TRANSPARENT);
        editAccountLayout.addView(userInputSpace1);

        ImageView userIcon1 = new ImageView(context);
        userIcon1.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_user_default"));
        userIcon1.setId(R.id.hg_login_view_image_view_icon_edit_account);
        RelativeLayout.LayoutParams userIconLayoutParams1
                = new RelativeLayout.LayoutParams(HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
        userIcon1.setLayoutParams(userIconLayoutParams1);
        editAccountLayout.addView(userIcon1);

        EditText inputAccountText = new EditText(context);
        inputAccountText.setHint(HGResource.getString(context, "hg_platform_input_account"));
        inputAccountText.setHintTextColor(HGResource.getColor(context, "color_9B9B9B"));
        inputAccountText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        inputAccountText.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        inputAccountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        inputAccountText.setBackground(null);
        // InputText caps the account at 128 UTF-16 characters and never splits a surrogate pair.
        InputFilter[] accountFilters = {new InputText(128)};
        inputAccountText.setFilters(accountFilters);
        LinearLayout.LayoutParams inputAccountTextLayoutParams = new LinearLayout.LayoutParams((int) (editAccountLayout.getLayoutParams().width * 0.7), LayoutParams.MATCH_PARENT);
        inputAccountText.setLayoutParams(inputAccountTextLayoutParams);
        inputAccountText.setPadding(HGResource.getDisplaySize(context, 8), 0, 0, 0);
        inputAccountText.setId(R.id.hg_login_view_edit_text_input_account);
        inputAccountText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editAccountLayout.addView(inputAccountText);
        // A stored phone takes priority over a stored account and is copied into mAccount, so a
        // number typed on the code page appears here and counts as the account even before any
        // edit. For example, mPhone "12345" and mAccount "user_a" give the field "12345" and
        // mAccount "12345".
        if (!TextUtils.isEmpty(mPhone)) {
            inputAccountText.setText(mPhone);
            mAccount = mPhone;
        } else if (!TextUtils.isEmpty(mAccount)) {
            inputAccountText.setText(mAccount);
        }
        // Attached after the prefill, so setText does not fire it. From here on, only user edits
        // update mAccount.
        inputAccountText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mAccount = s.toString().trim();
            }
        });


        RelativeLayout editAccountSubLayout = new RelativeLayout(context);
        editAccountSubLayout.setLayoutParams(new RelativeLayout.LayoutParams((int)(editAccountLayout.getLayoutParams().width * 0.16), LayoutParams.MATCH_PARENT));

        ImageView accountClearButton = new ImageView(context);
        RelativeLayout.LayoutParams accountClearButtonLayoutParams
                = new RelativeLayout.LayoutParams(HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
        accountClearButtonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        accountClearButton.setLayoutParams(accountClearButtonLayoutParams);
        accountClearButton.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_clean"));

        editAccountSubLayout.addView(accountClearButton);
        editAccountSubLayout.setId(R.id.hg_login_view_button_clean_input_account);
        editAccountLayout.addView(editAccountSubLayout);
        passwordLoginView.addView(editAccountLayout);

        View accountPasswordSpace = new View(context);
        accountPasswordSpace.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, HGResource.getDisplaySize(context, 30)));
        accountPasswordSpace.setBackgroundColor(Color.TRANSPARENT);
        passwordLoginView.addView(accountPasswordSpace);

        LinearLayout editPasswordLayout = new LinearLayout(context);
        editPasswordLayout.setOrientation(LinearLayout.HORIZONTAL);
        editPasswordLayout.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams editPasswordLayoutLayoutParams =
                new LinearLayout.LayoutParams(passwordLoginView.getLayoutParams().width, HGResource.getDisplaySize(context, 90));
        editPasswordLayoutLayoutParams.setMargins(0, 0, 0, 0);
        editPasswordLayout.setLayoutParams(editPasswordLayoutLayoutParams);
        editPasswordLayout.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(context, editPasswordLayout));
        editPasswordLayout.setId(R.id.hg_login_view_layout_edit_password_view);
        ImageView userInputSpace2 = new ImageView(context);
        userInputSpace2.setLayoutParams(new RelativeLayout.LayoutParams((int) (editAccountLayout.getLayoutParams().width * 0.05), LayoutParams.MATCH_PARENT));
        userInputSpace2.setBackgroundColor(Color.TRANSPARENT);
        editPasswordLayout.addView(userInputSpace2);

        ImageView userIcon2 = new ImageView(context);
        userIcon2.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_password_default"));
        userIcon2.setId(R.id.hg_login_view_image_view_icon_edit_password);
        RelativeLayout.LayoutParams userIconLayoutParams2
                = new RelativeLayout.LayoutParams(HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
        userIcon2.setLayoutParams(userIconLayoutParams2);
        editPasswordLayout.addView(userIcon2);

        EditText inputPasswordText = new EditText(context);
        inputPasswordText.setHint(HGResource.getString(context, "hg_platform_input_password"));
        InputFilter[] passwordFilters = {new InputText(128)};
        inputPasswordText.setFilters(passwordFilters);
        inputPasswordText.setHintTextColor(HGResource.getColor(context, "color_9B9B9B"));
        // Masked input. The toggle below switches between this type and the visible-password
        // variation, and both keep the text class.
        inputPasswordText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputPasswordText.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        inputPasswordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        inputPasswordText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputPasswordText.setBackground(null);
        inputPasswordText.setMaxLines(1);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams((int) (editPasswordLayout.getLayoutParams().width * 0.7), LayoutParams.MATCH_PARENT);
        inputPasswordText.setPadding(HGResource.getDisplaySize(context, 8), 0, 0, 0);
        inputPasswordText.setLayoutParams(layoutParams1);
        inputPasswordText.setId(R.id.hg_login_view_edit_text_input_password);
        editPasswordLayout.addView(inputPasswordText);
        // Only a non-empty stored password is restored. The watcher is attached later, so
        // restoring does not rewrite mPass.
        if (!TextUtils.isEmpty(mPass)) {
            inputPasswordText.setText(mPass);
        }

        CheckBox showHidePasswordCheckBox = new CheckBox(context);
        // Set before any listener is attached, so no callback fires. The branch below then decides
        // the real starting state.
        showHidePasswordCheckBox.setChecked(true);
        showHidePasswordCheckBox.setButtonDrawable(null);
        showHidePasswordCheckBox.setGravity(Gravity.CENTER);
        // With the type set above (text class plus password variation), the value does not equal
        // the bare password variation. The else branch therefore runs, and the box starts
        // unchecked with the default icon while the text is masked.
        if (inputPasswordText.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            showHidePasswordCheckBox.setChecked(true);
            showHidePasswordCheckBox.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_hide_sel"));
        } else {
            showHidePasswordCheckBox.setChecked(false);
            showHidePasswordCheckBox.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_hide_default"));
        }
        showHidePasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means the text is visible. After each type change the cursor is placed
                // at the end, so typing continues after the last character.
                if (isChecked) {
                    inputPasswordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    buttonView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_hide_sel"));
                    inputPasswordText.setSelection(inputPasswordText.getText().length());
                } else {
                    inputPasswordText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showHidePasswordCheckBox.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_hide_default"));
                    inputPasswordText.setSelection(inputPasswordText.getText().length());
                }
            }
        });

        RelativeLayout.LayoutParams passwordShowLayoutParams = new RelativeLayout.LayoutParams(HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
        passwordShowLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        passwordShowLayoutParams.setMargins(0, 0, 0, 0);
        showHidePasswordCheckBox.setLayoutParams(passwordShowLayoutParams);
        inputPasswordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mPass = s.toString().trim();
            }
        });

        // The whole 16% area flips the checkbox's state, which runs the listener above. Taps
        // anywhere in the area therefore toggle visibility, not only taps on the icon.
        RelativeLayout editAccountViewUserClearButtonSubLayout2 = new RelativeLayout(context);
        editAccountViewUserClearButtonSubLayout2.setLayoutParams(new RelativeLayout.LayoutParams((int)(editPasswordLayout.getLayoutParams().width * 0.16), LayoutParams.MATCH_PARENT));
        editAccountViewUserClearButtonSubLayout2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showHidePasswordCheckBox.setChecked(!showHidePasswordCheckBox.isChecked());
            }
        });

        editAccountViewUserClearButtonSubLayout2.addView(showHidePasswordCheckBox);
        editPasswordLayout.addView(editAccountViewUserClearButtonSubLayout2);
        passwordLoginView.addView(editPasswordLayout);

        View agreeMentSpace = new View(context);
        agreeMentSpace.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, HGResource.getDisplaySize(context, 46)));
        agreeMentSpace.setBackgroundColor(Color.TRANSPARENT);
        passwordLoginView.addView(agreeMentSpace);
        RelativeLayout checkAgreement = getUserAgreementView(context, passwordLoginView);
        passwordLoginView.addView(checkAgreement);
        final CheckBox checkBox = checkAgreement.findViewById(R.id.hg_login_view_check_box_check_agreement);

        RelativeLayout userAgreementContainView = new RelativeLayout(context);
        // The same invisible tap area as on the code page, with the same sizes, and the same
        // shared counter reset to 0.
        RelativeLayout.LayoutParams agreementLp = new RelativeLayout.LayoutParams((int) (layoutParams.width * 0.30), (int) (layoutParams.width * 0.16));
        agreementLp.setMargins(0, (int) (layoutParams.width * 0.32), 0, 0);
        mIndex = 0;
        userAgreementContainView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (0 == (mIndex % 2)) {
                    if (checkBox != null) {
                        checkBox.setChecked(true);
                    }
                } else {
                    if (checkBox != null) {
                        checkBox.setChecked(false);
                    }
                }
                mIndex++;
            }
        });

        View passwordSpace = new View(context);
        passwordSpace.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, HGResource.getDisplaySize(context, 18)));
        passwordSpace.setBackgroundColor(Color.TRANSPARENT);
        passwordLoginView.addView(passwordSpace);

        Button passwordLoginButton = new Button(context);
        passwordLoginButton.setId(R.id.hg_login_view_button_password_login);
        passwordLoginButton.setStateListAnimator(null);
        passwordLoginButton.setText(HGResource.getString(context, "hg_platform_login"));
        passwordLoginButton.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        passwordLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        passwordLoginButton.setGravity(Gravity.CENTER);
        passwordLoginButton.setPadding(0, 0, 0, 0);
        // Full column width at 90 units high. The 94-unit bottom margin keeps space below the
        // button inside the wrap-content column.
        RelativeLayout.LayoutParams passwordLoginButtonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, HGResource.getDisplaySize(context, 90));
        passwordLoginButtonLayoutParams.setMargins(0, 0, 0, HGResource.getDisplaySize(context, 94));
        passwordLoginButton.setLayoutParams(passwordLoginButtonLayoutParams);
        passwordLoginButton.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_btn_confirm"));
        passwordLoginView.addView(passwordLoginButton);

        passwordLoginViewBackground.addView(passwordLoginView);
        // Added after the column, so this tap area receives touches over the agreement row where
        // the two overlap.
        passwordLoginViewBackground.addView(userAgreementContainView, agreementLp);
        return passwordLoginViewBackground;
    }

    /**
     * Builds the centred agreement row: a checkbox with no button drawable and a fixed background
     * icon, followed by the agreement text. The checkbox starts checked, and both page builders
     * find it through its id.
     */
    private RelativeLayout getUserAgreementView(Context context, LinearLayout authCodeLoginView) {
        RelativeLayout bootomBar = new RelativeLayout(context);
        RelativeLayout.LayoutParams bootomBarLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bootomBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bootomBarLayoutParams.setMargins(0, 0, 0, 0);
        bootomBar.setLayoutParams(bootomBarLayoutParams);

        LinearLayout agreementLayout = new LinearLayout(context);
        agreementLayout.setOrientation(LinearLayout.HORIZONTAL);
        agreementLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams agreementLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        agreementLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        agreementLayoutParams.setMargins(0, 0, 0, 0);
        agreementLayout.setLayoutParams(agreementLayoutParams);
        CheckBox checkAgreement = new CheckBox(context);
        checkAgreement.setChecked(true);
        checkAgreement.setButtonDrawable(null);
        checkAgreement.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_radio_default"));
        LinearLayout.LayoutParams checkAgreementLayoutParams = new LinearLayout.LayoutParams(HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
        checkAgreementLayoutParams.gravity = Gravity.TOP;
        // The checkbox's 8 px right margin, and the text's 9 px top margin below, are raw pixels,
        // unlike the other spacing, which is scaled through HGResource.getDisplaySize.
        checkAgreementLayoutParams.setMargins(0, 0, 8, 0);
        checkAgreement.setLayoutParams(checkAgreementLayoutParams);
        checkAgreement.setId(R.id.hg_login_view_check_box_check_agreement);
        agreementLayout.addView(checkAgreement);

        TextView userAgreementText = new TextView(context);
        RelativeLayout.LayoutParams userAgreementTextLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        userAgreementTextLayoutParams.setMargins(0, 9, 0, 0);
        userAgreementText.setLayoutParams(userAgreementTextLayoutParams);
        userAgreementText.setText(HGResource.getString(context, "hg_platform_read_agreement"));
        userAgreementText.setTextColor(HGResource.getColor(context, "color_9B9B9B"));
        userAgreementText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeS);
        // A 1.2 line-spacing multiplier spreads wrapped agreement lines apart, and a transparent
        // highlight colour hides the highlight shown on text presses.
        userAgreementText.setLineSpacing(0f, 1.2f);
        userAgreementText.setHighlightColor(Color.TRANSPARENT);
        userAgreementText.setId(R.id.hg_login_view_text_view_user_agreement);
        agreementLayout.addView(userAgreementText);

        bootomBar.addView(agreementLayout);
        return bootomBar;
    }

    // 用于AccountList列表项生成
    public LinearLayout getRecentLoginItemView(String phone, String lastTime, boolean showRecentNotice) {
        // Builds one row of the account list. mRootView must already exist, since every size comes
        // from its width: the row is 79.78% of it, matching the list, and 21.6% of that tall. A
        // 984 px root gives 785 × 169 (785.0352 × 0.216 = 169.57, truncated).
        LinearLayout phoneView = new LinearLayout(mContext);
        phoneView.setOrientation(LinearLayout.HORIZONTAL);
        phoneView.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams((int) (mRootView.getLayoutParams().width * 0.7978), (int) ((mRootView.getLayoutParams().width * 0.7978) * 0.216));
        phoneView.setLayoutParams(layoutParams);
        phoneView.setId(R.id.hg_login_view_text_view_account_list_phone);

        RelativeLayout backgroundLayout = new RelativeLayout(mContext);
        LinearLayout.LayoutParams backgroundLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        phoneView.addView(backgroundLayout, backgroundLayoutParams);
        LinearLayout selectedBackground = new LinearLayout(mContext);
        RelativeLayout.LayoutParams selectedBackgroundLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) ((mRootView.getLayoutParams().width * 0.7978) * 0.12));
        selectedBackgroundLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // A negative left margin of 5% of the row width (785 gives −39) offsets the row's 39 px
        // leading gap, so this layer reaches the row's left edge while the content stays indented.
        // Its height is 12% of the row width (94 px).
        selectedBackgroundLayoutParams.setMargins(-(int) (phoneView.getLayoutParams().width * 0.05), 0, (int) (phoneView.getLayoutParams().width * 0.05), 0);
        backgroundLayout.addView(selectedBackground, selectedBackgroundLayoutParams);

        LinearLayout fore = new LinearLayout(mContext);
        fore.setOrientation(LinearLayout.HORIZONTAL);
        fore.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams forgroundLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backgroundLayout.addView(fore,forgroundLayoutParams);

        final GradientDrawable horizontalDrawable = new GradientDrawable();
        horizontalDrawable.setColor(Color.TRANSPARENT);
        horizontalDrawable.setSize((int) (phoneView.getLayoutParams().width * 0.05), 0);
        phoneView.setDividerDrawable(horizontalDrawable);
        phoneView.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING);

        ImageView userIcon = new ImageView(mContext);
        userIcon.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_icon_user_default"));
        RelativeLayout.LayoutParams userIconLayoutParams =
                new RelativeLayout.LayoutParams(HGResource.getDisplaySize(mContext, 56), HGResource.getDisplaySize(mContext, 56));
        userIconLayoutParams.setMargins(0, 0, 0, 0);
        fore.addView(userIcon, userIconLayoutParams);

        RelativeLayout cacheAccountRecentBackground = new RelativeLayout(mContext);
        cacheAccountRecentBackground.setLayoutParams(new RelativeLayout.LayoutParams((int) (phoneView.getLayoutParams().width * 0.73), LayoutParams.MATCH_PARENT));
        LinearLayout userInfoRecentPhone = new LinearLayout(mContext);
        RelativeLayout.LayoutParams userInfoRecentPhoneLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        userInfoRecentPhoneLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        userInfoRecentPhoneLayoutParams.setMargins(HGResource.getDisplaySize(mContext, 18), 0, 0, 0);
        userInfoRecentPhone.setLayoutParams(userInfoRecentPhoneLayoutParams);
        userInfoRecentPhone.setOrientation(LinearLayout.VERTICAL);

        LinearLayout userInfoPhoneLine = new LinearLayout(mContext);
        userInfoPhoneLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        userInfoPhoneLine.setOrientation(LinearLayout.HORIZONTAL);

        TextView userInfoPhone = new TextView(mContext);
        userInfoPhone.setText(phone);
        userInfoPhone.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        userInfoPhone.setGravity(Gravity.BOTTOM);
        userInfoPhone.setTextColor(HGResource.getColor(mContext, "color_4D4D4D"));
        // The phone line and the time line below are each half the row height (169 gives 84). The
        // phone text is bottom-aligned and the time top-aligned, so the two meet at the middle.
        LinearLayout.LayoutParams userInfoPhoneLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (phoneView.getLayoutParams().height * 0.50));
        userInfoPhone.setLayoutParams(userInfoPhoneLayoutParams);
        userInfoPhoneLine.addView(userInfoPhone);


        TextView recentLogin = new TextView(mContext);
        recentLogin.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_text_last_bg"));
        recentLogin.setText(HGResource.getString(mContext, "hg_platform_recent"));
        recentLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeS);
        recentLogin.setGravity(Gravity.CENTER);
        recentLogin.setTextColor(HGResource.getColor(mContext, "color_FFFFFF"));
        recentLogin.setPadding((int) (phoneView.getLayoutParams().width * 0.02), (int) (phoneView.getLayoutParams().width * 0.008), (int) (phoneView.getLayoutParams().width * 0.02), (int) (phoneView.getLayoutParams().width * 0.006));
        // GONE rather than INVISIBLE, so the badge takes no space in rows that are not the most
        // recent.
        if (!showRecentNotice) {
            recentLogin.setVisibility(GONE);
        }
        LinearLayout.LayoutParams recentLoginLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        recentLoginLayoutParams.setMargins((int) (phoneView.getLayoutParams().width * 0.01), HGResource.getDisplaySize(mContext, 5), 0, 0);
        recentLoginLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        userInfoPhoneLine.addView(recentLogin,recentLoginLayoutParams);

        userInfoRecentPhone.addView(userInfoPhoneLine);
        TextView lastLoginView = new TextView(mContext);
        String lastString = HGResource.getString(mContext, "hg_platform_recent_login");
        // A null or empty lastTime leaves the line blank. The exact value "--:--:--" shows the
        // label alone, and anything else shows the label, a space and the text from
        // Utils.countLoginTime.
        if (!TextUtils.isEmpty(lastTime)) {
            if (lastTime.equals("--:--:--")) {
                lastLoginView.setText(lastString);
            } else {
                lastString = lastString + " " + Utils.countLoginTime(mContext, lastTime);
                lastLoginView.setText(lastString);
            }
        }
        lastLoginView.setTextColor(HGResource.getColor(mContext, "color_9B9B9B"));
        lastLoginView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeS);
        LinearLayout.LayoutParams lastLoginViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (phoneView.getLayoutParams().height * 0.50));
        // The top margin is 3.3% of the row height (169 gives 5 px) between the phone line and the
        // time line.
        lastLoginViewLayoutParams.setMargins(0, (int) (phoneView.getLayoutParams().height * 0.033), 0, 0);
        lastLoginView.setLayoutParams(lastLoginViewLayoutParams);
        lastLoginView.setGravity(Gravity.TOP);
        userInfoRecentPhone.addView(lastLoginView);

        cacheAccountRecentBackground.addView(userInfoRecentPhone);
        fore.addView(cacheAccountRecentBackground);

        ImageView deleteButton = new ImageView(mContext);
        RelativeLayout.LayoutParams deleteButtonLayoutParams =
                new RelativeLayout.LayoutParams(HGResource.getDisplaySize(mContext, 56), HGResource.getDisplaySize(mContext, 56));
        deleteButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        deleteButton.setLayoutParams(deleteButtonLayoutParams);
        deleteButton.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_icon_delete"));

        RelativeLayout deleteButtonSubLayout = new RelativeLayout(mContext);
        deleteButtonSubLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The delete area fills the rest of the row, and its id is the only handle to it, since no
        // listener is set here.
        deleteButtonSubLayout.setId(R.id.hg_login_view_button_account_list_delete);
        deleteButtonSubLayout.addView(deleteButton);
        fore.addView(deleteButtonSubLayout);

        return phoneView;
    }

    /**
     * Length cap counted in UTF-16 characters of the text that would result. When input must be
     * cut, it never leaves the high half of a surrogate pair without its low half.
     */
    private static class InputText implements InputFilter {
        private final int max;

        public InputText(int max) {
            this.max = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // keep is how many new characters still fit: max minus the length of dest after the
            // replaced range (dend − dstart) is removed. With max 128, dest 126 long and 5
            // characters inserted with nothing replaced, keep = 2.
            int keep = max - (dest.length() - (dend - dstart));
            // No room is left, so the insertion is rejected by returning an empty replacement.
            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                // All of the new text fits. Returning null tells the framework to accept source
                // unchanged.
                return null; // keep original
            } else {
                // Turns the count into an end index in source, then steps back one when the last
                // kept character is a high surrogate, so its pair is dropped whole. If that leaves
                // nothing, as when keep was 1 and the only character is a high surrogate, an empty
                // replacement is returned.
                keep += start;
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                return source.subSequence(start, keep);
            }
        }
    }
}
