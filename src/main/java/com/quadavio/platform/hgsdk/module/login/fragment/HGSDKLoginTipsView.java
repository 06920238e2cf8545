/*
 * Shows a given styled tip text in a horizontally centred strip with the hg_sdk_login_tips_bg
 * background, placed near the top of a full-size centred layout. All sizes scale from the screen
 * width.
 */
package com.quadavio.platform.hgsdk.module.login.fragment;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;

/**
 * 登录提示视图
 */
public class HGSDKLoginTipsView extends RelativeLayout {
    /**
     * Adds no children; only the two-argument constructor builds the tip.
     */
    public HGSDKLoginTipsView(Context context) {
        super(context);
    }

    public HGSDKLoginTipsView(Context context, SpannableStringBuilder builder) {
        super(context);

        // -1 is MATCH_PARENT and rule 13 is CENTER_IN_PARENT.
        LayoutParams layoutParams = new LayoutParams(-1, -1);
        layoutParams.addRule(13);
        this.setLayoutParams(layoutParams);

        _init(context, builder);
    }

    private void _init(Context context, SpannableStringBuilder builder) {
        // 1.5% of the screen width: on a 1080 px screen it is 16, giving a 16 px text size, a 43
        // px strip height (16 * 2.7) and 32 px side margins for the text.
        int defaultDistance = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.015);

        RelativeLayout container = new RelativeLayout(context);
        LayoutParams containerLayoutParams = new LayoutParams(-2, (int) (defaultDistance * 2.7));
        LayoutParams layoutParams = new LayoutParams(ViewHelper.getWidth(context, 1.0f), ViewHelper.getHeight(context, 1.0f));
        // Only this width is used: the top margin is 2.5% of ViewHelper.getWidth(context, 1.0f).
        int topMargin = (int) (layoutParams.width * 0.025);
        containerLayoutParams.setMargins(0, topMargin, 0, 0);
        containerLayoutParams.addRule(14);
        container.setLayoutParams(containerLayoutParams);
        container.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_login_tips_bg"));

        TextView tipsTextView = new TextView(context);
        LayoutParams tipsLayoutParams = new LayoutParams(-2, -2);
        tipsLayoutParams.addRule(13);

        int horizontalMargin = defaultDistance * 2;
        tipsLayoutParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);

        tipsTextView.setLayoutParams(tipsLayoutParams);


        tipsTextView.setText(builder);
        tipsTextView.setTextColor(HGResource.getColor(context, "color_login_tips_text"));
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is raw pixels and ignores the user's
        // font scale.
        tipsTextView.setTextSize(0, (float) defaultDistance);
        container.addView(tipsTextView);

        addView(container);
    }
}
