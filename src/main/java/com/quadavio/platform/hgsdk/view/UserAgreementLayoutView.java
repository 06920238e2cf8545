/*
 * Builds the agreement dialog's view tree in code. A vertical root holds a title bar (back area,
 * centered title, close area) and a body RelativeLayout. The body stacks an empty content layer, a
 * loading view, a hidden network-error view and, when one is given, a WebView. Sizes are fractions
 * of the reference width from ViewHelper.getWidth(context, 1), so the layout scales with that
 * value. The interactive views get R.id values that UserAgreementDialog looks up to attach
 * listeners and toggle visibility. Only the three-argument constructor builds the tree; addWebView
 * later appends the dialog's WebView to the body.
 */
package com.quadavio.platform.hgsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;

/**
 * 用户协议弹窗布局
 */
public class UserAgreementLayoutView extends RelativeLayout {

    //字号
    private static int textSizeL;
    /**
     * 中
     */
    private static int textSizeM;
    /**
     * Empty full-size bottom layer of the body. getContent exposes it so the dialog can show it
     * while loading and hide it once a page is displayed.
     */
    private RelativeLayout rlContent;
    /**
     * Stacking container for the body, in which later children draw on top. addWebView adds to it,
     * so _init must have run first.
     */
    private RelativeLayout bodyView;

    public UserAgreementLayoutView(Context context, String title, WebView wv) {
        super(context);
        _init(context, title, wv);
    }

    /**
     * Builds no children, so for such an instance getContent returns null and addWebView must not
     * be called.
     */
    public UserAgreementLayoutView(Context context) {
        super(context);
    }

    private void _init(Context context, String title, WebView wv) {
        LinearLayout llRoot = new LinearLayout(context);
        llRoot.setOrientation(LinearLayout.VERTICAL);
        // These params are never attached to a view; they only carry the reference width and
        // height that the fractions below are taken from.
        LinearLayout.LayoutParams layoutParams =
            new LinearLayout.LayoutParams(ViewHelper.getWidth(context, 1),
                ViewHelper.getHeight(context, 1));
        RelativeLayout.LayoutParams rootLp =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        llRoot.setLayoutParams(rootLp);
        llRoot.setBackgroundColor(HGResource.getColor(context, "color_F5F6FA"));
        // Text sizes are pixel counts truncated toward zero. For example, a reference width of
        // 1920 gives textSizeL 36 and textSizeM 28 (28.8 cut down). The fields are static, so each
        // _init overwrites them for every instance and for the helpers called after it.
        textSizeL = (int) (layoutParams.width * 0.019);
        textSizeM = (int) (layoutParams.width * 0.015);

//===============================================title================================================
        RelativeLayout rlTitle = new RelativeLayout(context);
        // The title bar height is 5% of the reference width, 96 px for a width of 1920.
        rlTitle.setLayoutParams(new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, (int) (layoutParams.width * 0.05)));
        rlTitle.setBackgroundColor(HGResource.getColor(context, "color_F5F6FA"));

        TextView tvTitle = new TextView(context);
        RelativeLayout.LayoutParams tvTitleLp =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvTitleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        tvTitle.setLayoutParams(tvTitleLp);
        tvTitle.setText(title);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        tvTitle.setTextColor(HGResource.getColor(context, "color_000000"));
        rlTitle.addView(tvTitle);

        // Back tap target: 10% of the reference width wide and the full title height, at the left
        // edge by default. The dialog attaches its back handler by this id.
        RelativeLayout btnCancel = new RelativeLayout(context);
        RelativeLayout.LayoutParams btnBackLp =
            new RelativeLayout.LayoutParams((int) (layoutParams.width * 0.1),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        btnCancel.setLayoutParams(btnBackLp);
        btnCancel.setId(R.id.hg_user_agreement_dialog_view_button_cancel);
        rlTitle.addView(btnCancel);

        ImageView btnBack = new ImageView(context);
        RelativeLayout.LayoutParams btnBackViewLp =
            new RelativeLayout.LayoutParams(HGResource.getDisplaySize(context, 56),
                HGResource.getDisplaySize(context, 56));
        btnBackViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        int marginLeft = 0;
        btnBackViewLp.setMargins(marginLeft, 0, 0, 0);
        btnBack.setLayoutParams(btnBackViewLp);
        btnBack.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btnBack.setImageResource(
            HGResource.getDrawableId(context, "hg_sdk_icon_return_light"));
        btnCancel.addView(btnBack);

        RelativeLayout btnClose = new RelativeLayout(context);
        RelativeLayout.LayoutParams btnCloseLp =
            new RelativeLayout.LayoutParams((int) (layoutParams.width * 0.1),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Same size as the back area but pinned to the right edge; the dialog dismisses on taps
        // here.
        btnCloseLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnClose.setLayoutParams(btnCloseLp);
        btnClose.setId(R.id.hg_user_agreement_dialog_view_button_close);

        ImageView ivClose = new ImageView(context);
        RelativeLayout.LayoutParams btnCloseViewLp =
            new RelativeLayout.LayoutParams(HGResource.getDisplaySize(context, 56),
                HGResource.getDisplaySize(context, 56));
        btnCloseViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        btnCloseViewLp.setMargins(0, 0, 0, 0);
        ivClose.setLayoutParams(btnCloseViewLp);
        ivClose.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ivClose.setImageResource(
            HGResource.getDrawableId(context, "hg_sdk_icon_close_light"));
        btnClose.addView(ivClose);
        rlTitle.addView(btnClose);
        // Reads back the height set above, so the shadow depth is 10% of the title height: 9.6 px
        // for a 96 px bar.
        rlTitle.setElevation((float) (rlTitle.getLayoutParams().height * 0.1));
//===============================================title================================================
        llRoot.addView(rlTitle);
        bodyView = new RelativeLayout(context);

        bodyView.setLayoutParams(new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // loading view and error view
        rlContent = new RelativeLayout(context);
        RelativeLayout.LayoutParams rlContentParams =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Children stack in insertion order, so from bottom to top the body holds the content
        // layer, the loading view, the error view and then the WebView.
        bodyView.addView(rlContent, rlContentParams);

        LinearLayout llLoading = getLoadingView(context, layoutParams);
        bodyView.addView(llLoading);

        LinearLayout llNetWorkError = getNetworkErrorView(context, layoutParams);
        bodyView.addView(llNetWorkError);

        // UserAgreementDialog passes null here, because it creates the WebView only in show(),
        // after this constructor has run inside onCreate.
        if (wv != null) {
            bodyView.addView(wv);
        }

        llRoot.addView(bodyView);

        addView(llRoot);
    }

    public RelativeLayout getContent() {
        return rlContent;
    }

    /**
     * Visible from the start; the dialog hides it in onPageFinished. It lays out a spinner above a
     * bold loading label, centered within the full body.
     */
    private LinearLayout getLoadingView(
        Context context, LinearLayout.LayoutParams layoutParams) {
        LinearLayout loadingView = new LinearLayout(context);
        loadingView.setGravity(Gravity.CENTER);
        loadingView.setId(R.id.hg_user_agreement_layout_loading_view);
        loadingView.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams loadingParam =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        loadingParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(loadingParam);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.TRANSPARENT);
        // A transparent divider with zero width spaces the children. Its height is 1.9% of the
        // reference width, e.g. 36 px for 1920.
        shape.setSize(0, (int) (layoutParams.width * 0.019));
        loadingView.setDividerDrawable(shape);
        loadingView.setShowDividers(
            LinearLayout.SHOW_DIVIDER_MIDDLE);
        RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setInterpolator(new LinearInterpolator());
        ra.setDuration(1000);
        ra.setRepeatCount(Animation.INFINITE);
        // If the drawable is not an AnimationDrawable, the cast throws before the image is added
        // and only the label shows. If the drawable is null, the empty image is added and start()
        // throws. Either way the exception is caught and the view is still returned.
        try {
            AnimationDrawable ad = (AnimationDrawable) HGResource.getDrawable(
                context, "hg_sdk_loading_black");

            ImageView iv = new ImageView(context);
            // The spinner is a square 5.9% of the reference width on each side, e.g. 113 px for
            // 1920.
            LinearLayout.LayoutParams ivParams =
                new LinearLayout.LayoutParams((int) (layoutParams.width * 0.059),
                    (int) (layoutParams.width * 0.059));
            ivParams.gravity = Gravity.CENTER;
            iv.setImageDrawable(ad);
            iv.setLayoutParams(ivParams);
            loadingView.addView(iv);
            ad.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView tv = new TextView(context);
        RelativeLayout.LayoutParams tvParams =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        tv.setLayoutParams(tvParams);
        tv.setText(HGResource.getString(context, "hg_platform_is_loading"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        tv.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        loadingView.addView(tv);
        return loadingView;
    }

    /**
     * Starts INVISIBLE, sized to its content and centered in the body; the dialog shows it when a
     * load finishes with hasError set. It holds an error image, a retry hint and the refresh
     * button.
     */
    private LinearLayout getNetworkErrorView(
        Context context, LinearLayout.LayoutParams layoutParams) {
        LinearLayout llNetWorkError = new LinearLayout(context);
        llNetWorkError.setVisibility(View.INVISIBLE);
        llNetWorkError.setId(R.id.hg_user_agreement_layout_network_error);
        llNetWorkError.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams errorParams =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        errorParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        llNetWorkError.setLayoutParams(errorParams);

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.TRANSPARENT);
        shape.setSize(0, (int) (layoutParams.width * 0.019));
        llNetWorkError.setDividerDrawable(shape);
        llNetWorkError.setShowDividers(
            LinearLayout.SHOW_DIVIDER_MIDDLE);
        ImageView ivNetWork = new ImageView(context);
        LinearLayout.LayoutParams ivErrorParams =
            new LinearLayout.LayoutParams((int) (layoutParams.width * 0.33),
                (int) (layoutParams.width * 0.21));
        ivErrorParams.gravity = Gravity.CENTER;
        ivNetWork.setLayoutParams(ivErrorParams);
        ivNetWork.setBackgroundResource(
            HGResource.getDrawableId(context, "hg_sdk_network_error"));
        llNetWorkError.addView(ivNetWork);
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams tvParams =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tvParams.gravity = Gravity.CENTER;
        tv.setLayoutParams(tvParams);
        tv.setGravity(Gravity.CENTER);
        tv.setText(HGResource.getString(context, "hg_platform_please_reloading"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        tv.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        llNetWorkError.addView(tv);
        Button btnRefresh = new Button(context);
        // The button is 33% by 4.7% of the reference width, e.g. 633 by 90 px for 1920.
        btnRefresh.setLayoutParams(
            new RelativeLayout.LayoutParams((int) (layoutParams.width * 0.33),
                (int) (layoutParams.width * 0.047)));
        btnRefresh.setText(HGResource.getString(context, "hg_platform_refresh"));
        btnRefresh.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        // The dialog looks up this id to attach its reload handler.
        btnRefresh.setId(R.id.hg_user_agreement_dialog_view_button_refresh);
        btnRefresh.setGravity(Gravity.CENTER);
        btnRefresh.setPadding(0, 0, 0, 0);
        btnRefresh.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        btnRefresh.setBackgroundResource(
            HGResource.getDrawableId(context, "hg_sdk_icon_btn_black_ok"));
        // Clearing the state list animator removes the button's default press elevation change, so
        // it stays flat on its background drawable.
        btnRefresh.setStateListAnimator(null);
        llNetWorkError.addView(btnRefresh);
        return llNetWorkError;
    }

    /**
     * The WebView is appended last, so it draws above the loading and error views; null is
     * ignored.
     */
    public void addWebView(WebView wv) {
        if (wv != null) {
            bodyView.addView(wv);
        }
    }
}
