/*
 * Builds the root view for the web dialog: a full-size container for the page and, unless the
 * loading style is NONE, a translucent bottom strip and a loading animation view inside it. The
 * fragment finds these children by id, slides the two loading layers away when loading ends, and
 * then adds the WebView to the same container.
 */
package com.quadavio.webviewcore.webviewapp;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.quadavio.webviewcore.Constants;
import com.quadavio.webviewcore.R;
import com.quadavio.webviewcore.utils.DisplayUtils;

public class WebViewAppLayout extends RelativeLayout {
    /**
     * The page container always gets webview_app_layout; the two loading children get the ids that
     * the fragment's exit animation targets.
     */
    public WebViewAppLayout(Context context, final int loadingStyle) {
        super(context);
        Animation alphaAnim = AnimationUtils.loadAnimation(getContext(), getContext().getResources().getIdentifier("hg_wv_dialog_enter", "anim", getContext().getPackageName()));
        // Keeps the views in the final state of the enter animation after it ends; both loading
        // views share this one animation instance.
        alphaAnim.setFillAfter(true);
        RelativeLayout webviewLayout = new RelativeLayout(context);
        webviewLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webviewLayout.setId(R.id.webview_app_layout);
        addView(webviewLayout);

        // 无加载动画时只保留网页容器
        if (loadingStyle == Constants.WebViewAppLoadingType.NONE) {
            return;
        }

        RelativeLayout animBgLayout = new RelativeLayout(context);
        animBgLayout.setBackgroundColor(Color.parseColor("#000000"));
        // mutate gives this view its own drawable state before the alpha of 180 out of 255 is set,
        // so the black strip is translucent.
        animBgLayout.getBackground().mutate().setAlpha(180);
        RelativeLayout.LayoutParams bgLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getTargetMove(context, 0.16));
        animBgLayout.setLayoutParams(bgLayoutParams);
        animBgLayout.setId(R.id.webview_app_animation_bg);
        bgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        animBgLayout.setAnimation(alphaAnim);
        webviewLayout.addView(animBgLayout);

        LoadingAnimationView drawView = new LoadingAnimationView(context, loadingStyle);
        RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(DisplayUtils.getTargetMove(context, 0.28), DisplayUtils.getTargetMove(context, 0.28));
        drawView.setLayoutParams(loadingLayoutParams);
        drawView.setId(R.id.webview_app_animation_content);
        loadingLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        loadingLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The negative bottom margin lets the square loading view extend past the bottom edge by
        // that amount.
        loadingLayoutParams.setMargins(0, 0, 0, -DisplayUtils.getTargetMove(context, 0.06));
        drawView.setAnimation(alphaAnim);
        webviewLayout.addView(drawView);
    }
}
