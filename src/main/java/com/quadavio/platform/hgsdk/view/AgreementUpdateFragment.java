/*
 * Builds, entirely in code, a dialog that tells the user the agreements have changed and asks them
 * to refuse or agree. onCreateView clears the window dim and creates a translucent full-screen
 * root. initData then collects one Item per agreement whose configured URL is non-empty, and
 * initView lays out a title bar, a tip text with a tappable highlighted phrase, one underlined row
 * per Item and two buttons. Tapping the phrase or a row opens a UserAgreementDialog with the
 * matching URL and an action code. Results reach the host through OnClickListener, and the dialog
 * closes itself on rotation away from SDKConst.mOrientation or on entering multi-window mode.
 */
package com.quadavio.platform.hgsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.config.HGConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.statistic.EventPageTracker;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.utils.MovementMethod;
import com.quadavio.platform.hgsdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AgreementUpdateFragment extends BaseFragment {

    /**
     * Keys stored on each Item. The row click maps them to action codes 1, 2 and 3, and they are
     * matched against the user's list of updated-agreement keys to decide whether a row shows the
     * update badge.
     */
    private static final String REGISTER = "register";
    private static final String PRIVACY = "privacy";
    private static final String CHILDREN_PRIVACY = "childrenPrivacy";

    /**************************************************************************
     *                        Fields
     **************************************************************************/

    // 按钮宽高比例
    private double buttonWidthCoefficient = 1.0;
    private double buttonHeightCoefficient = 1.0;
    // 标题文字大小
    private int textSizeL;
    // 按钮文字大小
    private int textSizeM;
    // 内容文字大小
    private int textSizeS;

    /**
     * Host callback, null until setClickListener is called. Both button handlers check it for
     * null, so button taps made before it is set reach no host code.
     */
    private OnClickListener mClickListener;
    /**
     * Filled by initData in a fixed order (user agreement, privacy, children's privacy). initView
     * creates one row per entry in that same order.
     */
    private List<Item> mList = new ArrayList<>();
    /**
     * The hosting activity, captured in onCreateView. Every string, colour, drawable and view
     * created in initData and initView goes through it.
     */
    private Context mContext;
    private RelativeLayout rlRoot;

    /**************************************************************************
     *                        Inner Class
     **************************************************************************/

    class Item {
        /**
         * Display name, agreement URL and one of the REGISTER, PRIVACY or CHILDREN_PRIVACY keys
         * for one row.
         */
        private String mName;
        private String mUrl;
        private String mKey;

        public String getName() {
            return mName;
        }

        public void setName(String mName) {
            this.mName = mName;
        }

        public String getUrl() {
            return mUrl;
        }

        public void setUrl(String mUrl) {
            this.mUrl = mUrl;
        }

        public String getKey() {
            return mKey;
        }

        public void setKey(String mKey) {
            this.mKey = mKey;
        }
    }

    /**************************************************************************
     *                        Lifecycle
     **************************************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // 除去dialog的默认背景色，默认的灰色背景由view实现
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.dimAmount = 0f;
                window.setAttributes(params);
            }
        }
        // Must be assigned before initData and initView run, because both resolve resources
        // through mContext.
        mContext = getActivity();
        rlRoot = new RelativeLayout(getActivity());
        rlRoot.setBackgroundColor(HGResource.getColor(mContext, "color_66000000"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(params);

        // initData has to come first, because initView builds its rows from whatever mList already
        // holds.
        initData();
        initView(rlRoot);

        return rlRoot;
    }

    @Override
    public String onDialogPageName() {
        // This page name is also sent as the source page to every UserAgreementDialog opened from
        // here, and as the page of the exposure event.
        return "privacyupdate";
    }

    @Override
    public void onDialogPageResume() {
        super.onDialogPageResume();
        // Fires each time the dialog page resumes, tagged with this page and with the last page
        // the tracker recorded.
        EventProperty.obtain("hg_c_PassTerm_exposure")
                .page(onDialogPageName())
                .fromPage(EventPageTracker.getLastPage())
                .track();
    }

    private void initData() {
        // Each agreement is added only when its URL is non-empty. For example, a configuration
        // with no children's privacy URL produces just two rows.
        if (!TextUtils.isEmpty(HGConfig.INSTANCE.getAgreementUrls().getRegister())) {
            Item item = new Item();
            item.setName(HGResource.getString(mContext, "hg_platform_user_agreement"));
            item.setUrl(HGConfig.INSTANCE.getAgreementUrls().getRegister());
            item.setKey(REGISTER);
            mList.add(item);
        }
        if (!TextUtils.isEmpty(HGConfig.INSTANCE.getAgreementUrls().getPrivacy())) {
            Item item = new Item();
            item.setName(HGResource.getString(mContext, "hg_platform_privacy_agreement"));
            item.setUrl(HGConfig.INSTANCE.getAgreementUrls().getPrivacy());
            item.setKey(PRIVACY);
            mList.add(item);
        }
        if (!TextUtils.isEmpty(HGConfig.INSTANCE.getAgreementUrls().getChildrenPrivacy())) {
            Item item = new Item();
            item.setName(HGResource.getString(mContext, "hg_platform_child_privacy_agreement"));
            item.setUrl(HGConfig.INSTANCE.getAgreementUrls().getChildrenPrivacy());
            item.setKey(CHILDREN_PRIVACY);
            mList.add(item);
        }
    }

    private void initView(RelativeLayout rl) {
        /*
          Background LinearLayout
         */
        LinearLayout llBackgroundView = new LinearLayout(mContext);
        llBackgroundView.setId(R.id.hg_dialog_view_background_view);
        llBackgroundView.setOrientation(LinearLayout.VERTICAL);
        llBackgroundView.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams rpBackgroundView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rpBackgroundView.addRule(RelativeLayout.CENTER_IN_PARENT);
        llBackgroundView.setLayoutParams(rpBackgroundView);
        rl.addView(llBackgroundView);

        // 获取最大边
        Math.max(mContext.getResources().getDisplayMetrics().widthPixels, mContext.getResources().getDisplayMetrics().heightPixels);
        // 标题文字大小
        textSizeL = Utils.sp2Pixel(mContext, 18);
        // 按钮文字大小
        textSizeM = Utils.sp2Pixel(mContext, 14);
        // 内容文字大小
        textSizeS = Utils.sp2Pixel(mContext, 10);

        // 对话框宽度
        int dialogWidth = 0;

        // The dialog width comes from the screen height in portrait and from the screen width in
        // landscape, both with a factor of 0.5.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialogWidth = ViewHelper.getHeight(mContext, 0.5F);
        } else {
            dialogWidth = ViewHelper.getWidth(mContext, 0.5F);
        }
        llBackgroundView.getLayoutParams().width = dialogWidth;
        // The width coefficient makes each button 42% of the dialog width, so 420 px for a 1000 px
        // dialog. Button heights come from a fixed display size of 90 instead.
        buttonWidthCoefficient = 0.42;
        buttonHeightCoefficient = 0.096;
        llBackgroundView.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_dialog_round_bg"));

        // dialog title background
        RelativeLayout rlTitle = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams rpTitle = new RelativeLayout.LayoutParams(llBackgroundView.getLayoutParams().width, (int) (llBackgroundView.getLayoutParams().width * 0.15));
        rlTitle.setLayoutParams(rpTitle);
        rlTitle.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_bg_top_middle"));

        // 标题
        TextView tvTitle = new TextView(mContext);
        RelativeLayout.LayoutParams rpTitleView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rpTitleView.addRule(RelativeLayout.CENTER_IN_PARENT);
        rpTitleView.setMargins(0, 0, 0, 0);
        tvTitle.setLayoutParams(rpTitleView);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        tvTitle.setMaxLines(1);
        tvTitle.setGravity(Gravity.CENTER);
        // 标题id
        tvTitle.setId(R.id.hg_dialog_view_text_view_title);
        tvTitle.setTextColor(HGResource.getColor(mContext, "color_FFFFFF"));
        String title = HGResource.getString(mContext, "hg_platform_agreement_update_title");
        tvTitle.setText(title);
        tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        rlTitle.addView(tvTitle);
        llBackgroundView.addView(rlTitle);

        LinearLayout llContentBg = new LinearLayout(mContext);
        llContentBg.setOrientation(LinearLayout.VERTICAL);
        llContentBg.setGravity(Gravity.CENTER_HORIZONTAL);
        llContentBg.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_dialog_bg_texture"));

        // The textured content area fills the rest of the dialog below the title bar and holds
        // both the body and the button bar.
        llBackgroundView.addView(llContentBg, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // body
        RelativeLayout rlContent = new RelativeLayout(mContext);
        LinearLayout.LayoutParams lpBody = new LinearLayout.LayoutParams((int) (llBackgroundView.getLayoutParams().width * 0.89), RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpBody.setMargins(HGResource.getDisplaySize(mContext, 56), HGResource.getDisplaySize(mContext, 44), HGResource.getDisplaySize(mContext, 56), 0);
        rlContent.setLayoutParams(lpBody);
        llContentBg.addView(rlContent);
        rlContent.setId(R.id.hg_dialog_view_layout_body_view);

        TextView tvTips = new TextView(mContext);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tipParams.setMargins(0, 0, 0, (int) (llBackgroundView.getLayoutParams().width * 0.03));
        tvTips.setId(4627);
        tvTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        tvTips.setLineSpacing(0, 1.2f);
        tvTips.setTextColor(HGResource.getColor(mContext, "color_4D4D4D"));
        tvTips.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        String tip = HGResource.getString(mContext, "hg_platform_agreement_update_tips");
        String tipFocus = HGResource.getString(mContext, "hg_platform_agreement_update_tips_focus");
        SpannableStringBuilder spannableTip = new SpannableStringBuilder(tip);
        // Precondition: the focus string must appear verbatim inside the tip string. Otherwise
        // start is -1, and the setSpan calls below throw IndexOutOfBoundsException.
        int start = tip.indexOf(tipFocus);
        int end = start + tipFocus.length();
        ClickableSpan hgSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Opens the overview only when Utils.isClickAllowed() returns true.
                if(!Utils.isClickAllowed()){
                    return;
                }
                // Opens the update-overview URL with action code 8. The agreement rows below use
                // codes 1 to 3.
                new UserAgreementDialog(mContext, HGResource.getString(mContext, "hg_platform_agreement_update_tips_focus_title"),
                        HGConfig.INSTANCE.getAgreementUrls().getUpdateOverview(), onDialogPageName(), 8
                ).show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // This override never calls super, so the default link colour and underline are
                // not applied; the ForegroundColorSpan and the bold StyleSpan alone decide how the
                // phrase looks. It also clears the tap highlight colour.
                tvTips.setHighlightColor(Color.TRANSPARENT);
            }
        };
        spannableTip.setSpan(new ForegroundColorSpan(HGResource.getColor(mContext, "color_text_accent")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 字体加粗
        spannableTip.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The clickable span is EXCLUSIVE_INCLUSIVE while the style spans are EXCLUSIVE_EXCLUSIVE.
        // The two differ only when text is inserted right after the phrase.
        spannableTip.setSpan(hgSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        tvTips.setText(spannableTip);
        // 设置不选中
        tvTips.setMovementMethod(new MovementMethod());

        LinearLayout llCheck = new LinearLayout(mContext);
        llCheck.setId(4883);
        // Each agreement row is 6% of the dialog width tall and 89% of it wide.
        int rowHeight = (int) (llBackgroundView.getLayoutParams().width * 0.06);
        RelativeLayout.LayoutParams lpRow = new RelativeLayout.LayoutParams((int) (llBackgroundView.getLayoutParams().width * 0.89), RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpRow.addRule(RelativeLayout.CENTER_HORIZONTAL);

        llCheck.setOrientation(LinearLayout.VERTICAL);
        rlContent.addView(llCheck, lpRow);
        // The tip is added before the loop, so it sits above the agreement rows in this vertical
        // layout.
        llCheck.addView(tvTips, tipParams);

        int count = mList.size();
        for (int i = 0; i < count; i++) {
            Item item = mList.get(i);
            RelativeLayout rlRow = new RelativeLayout(mContext);
            rlRow.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            llCheck.addView(rlRow, new RelativeLayout.LayoutParams((int) (llBackgroundView.getLayoutParams().width * 0.89), rowHeight));

            TextView tvRow = new TextView(mContext);
            tvRow.setTextColor(HGResource.getColor(mContext, "color_4D4D4D"));

            tvRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = item.mName;
                    // Drops the first and last character of the display name to form the dialog
                    // title, e.g. "[Terms]" becomes "Terms". Names must be at least two characters
                    // long, or substring throws StringIndexOutOfBoundsException.
                    name = name.substring(1, name.length() - 1);
                    int action = 0;
                    // initData sets one of the three constant keys on every Item, so rows built
                    // from mList always get action 1, 2 or 3.
                    switch (item.mKey) {
                        case "register":
                            action = 1;
                            break;
                        case "privacy":
                            action = 2;
                            break;
                        case "childrenPrivacy":
                            action = 3;
                            break;
                    }
                    // The name and action are computed before this check, but the dialog opens only
                    // when isClickAllowed() returns true.
                    if(!Utils.isClickAllowed()){
                        return;
                    }
                    new UserAgreementDialog(mContext, name, item.mUrl, onDialogPageName(), action
                    ).show();
                }
            });

            RelativeLayout.LayoutParams rpItemText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rpItemText.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rpItemText.addRule(RelativeLayout.CENTER_VERTICAL);
            tvRow.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
            tvRow.setText(new SpannableStringBuilder(item.mName));
            TextPaint tp = tvRow.getPaint();
            // setFlags replaces the whole flag set instead of adding to it, so the row text paint
            // is left with only the underline flag.
            tp.setFlags(Paint.UNDERLINE_TEXT_FLAG);
            rlRow.addView(tvRow, rpItemText);
            TextView tvNew = new TextView(mContext);

            RelativeLayout.LayoutParams rpNew = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rpNew.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rpNew.addRule(RelativeLayout.CENTER_VERTICAL);
            tvNew.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
            tvNew.setText(HGResource.getString(mContext, "hg_platform_agreement_update"));
            // The badge starts INVISIBLE rather than GONE, so it keeps its space on the right of
            // the row. It becomes visible only when this row's key is in the user's
            // updated-agreement list.
            tvNew.setVisibility(View.INVISIBLE);

            tvNew.setTextColor(HGResource.getColor(mContext, "color_text_accent"));
            rlRow.addView(tvNew, rpNew);

            // A linear scan of the user's updated-agreement keys. A null list leaves the badge
            // hidden, and the first match ends the scan.
            if (UserConfig.getInstance().getUserInfo().getListUpdateAgreement() != null) {
                for (int index = 0; index < UserConfig.getInstance().getUserInfo().getListUpdateAgreement().size(); index++) {
                    if (!TextUtils.isEmpty(item.mKey) && item.mKey.equals(UserConfig.getInstance().getUserInfo().getListUpdateAgreement().get(index))) {
                        tvNew.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
            ImageView ivLine = new ImageView(mContext);
            ivLine.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_shape_dotted_line"));
            RelativeLayout.LayoutParams rpLine = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (llBackgroundView.getLayoutParams().width * 0.008));
            rpLine.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            ivLine.setLayoutParams(rpLine);
            rlRow.addView(ivLine);
        }

        // button bar
        RelativeLayout rlButtons = new RelativeLayout(mContext);
        // The button bar has the same 89% width as the body, with side margins of 5% of the dialog
        // width each.
        RelativeLayout.LayoutParams lpBar = new RelativeLayout.LayoutParams((int) (llBackgroundView.getLayoutParams().width * 0.89), RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpBar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lpBar.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpBar.addRule(RelativeLayout.BELOW, R.id.hg_dialog_view_layout_body_view);
        lpBar.setMargins((int) (llBackgroundView.getLayoutParams().width * 0.05), HGResource.getDisplaySize(mContext, 36),
                (int) (llBackgroundView.getLayoutParams().width * 0.05), HGResource.getDisplaySize(mContext, 36));
        rlButtons.setLayoutParams(lpBar);
        llContentBg.addView(rlButtons);

        Button btnConfirm = new Button(mContext);

        btnConfirm.setTextColor(HGResource.getColor(mContext, "color_FFFFFF"));

        RelativeLayout.LayoutParams rpOk = new RelativeLayout.LayoutParams((int) (llBackgroundView.getLayoutParams().width * buttonWidthCoefficient), HGResource.getDisplaySize(mContext, 90));
        rpOk.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rpOk.setMargins(0, 0, 0, 0);
        btnConfirm.setLayoutParams(rpOk);
        btnConfirm.setPadding(0, 0, 0, 0);
        btnConfirm.setId(R.id.hg_dialog_view_button_confirm);
        btnConfirm.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_icon_btn_black_ok"));
        btnConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        btnConfirm.setGravity(Gravity.CENTER);
        String confirm = HGResource.getString(mContext, "hg_platform_read_and_agree");
        btnConfirm.setText(confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm does not dismiss the dialog. It passes this fragment to the listener,
                // which decides when to close it.
                if (mClickListener != null) {
                    mClickListener.onConfirmClick(AgreementUpdateFragment.this);
                }
            }
        });

        Button btnCancel = new Button(mContext);

        btnCancel.setTextColor(HGResource.getColor(mContext, "color_4D4D4D"));

        RelativeLayout.LayoutParams rpCancel = new RelativeLayout.LayoutParams((int) (llBackgroundView.getLayoutParams().width * buttonWidthCoefficient), HGResource.getDisplaySize(mContext, 90));

        rpCancel.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        btnCancel.setLayoutParams(rpCancel);
        // The margin goes onto the params object already attached to the button, so it still
        // applies at the first layout. It is 7% of the button's own height.
        rpCancel.setMargins((int) (btnCancel.getLayoutParams().height * 0.07), 0, 0, 0);
        btnCancel.setId(R.id.hg_dialog_view_button_cancel);
        btnCancel.setPadding(0, 0, 0, 0);
        btnCancel.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_icon_btn_gary_cancel"));
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);

        btnCancel.setGravity(Gravity.CENTER);

        // Removing the state list animators stops the buttons from lifting or casting a shadow
        // when pressed, so only their image backgrounds show.
        btnCancel.setStateListAnimator(null);
        btnConfirm.setStateListAnimator(null);


        String cancel = HGResource.getString(mContext, "hg_platform_refuse");
        btnCancel.setText(cancel);
        // Cancel and confirm sit at opposite ends of the bar through ALIGN_PARENT_LEFT and
        // ALIGN_PARENT_RIGHT. The order they are added in only affects which one draws on top if
        // they overlap.
        rlButtons.addView(btnCancel);

        rlButtons.addView(btnConfirm);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel dismisses the dialog first and then notifies the listener, unlike
                // confirm. dismissAllowingStateLoss avoids the IllegalStateException that a plain
                // dismiss can throw once the host has saved its state.
                dismissAllowingStateLoss();
                if (mClickListener != null) {
                    mClickListener.onCancelClick();
                }
            }
        });
    }

    /**************************************************************************
     *                        Callback
     **************************************************************************/

    public interface OnClickListener {
        /**
         * onConfirmClick receives the fragment so the host can close it. onCancelClick is called
         * after the fragment has already been dismissed.
         */
        void onCancelClick();
        void onConfirmClick(AgreementUpdateFragment dialogFragment);
    }

    /**************************************************************************
     *                        Public Functions
     **************************************************************************/

    /**
     * @param listener event callback
     */
    public void setClickListener(OnClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stays open when the new orientation equals SDKConst.mOrientation and closes on any other
        // orientation. The sizes from initView are computed once and are never rebuilt for the new
        // orientation.
        if (newConfig.orientation == SDKConst.mOrientation) {
            return;
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // 分屏时关闭弹窗
        if (isInMultiWindowMode) {
            // Leaving multi-window mode does nothing here, so a dialog closed on entering it is
            // not shown again by this code.
            dismissAllowingStateLoss();
        }
    }

}
