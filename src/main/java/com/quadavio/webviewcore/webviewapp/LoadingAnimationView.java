/*
 * Builds a loading indicator from a named layout holding two image views, the basic view and the
 * max view, and animates the max view according to the chosen type. Both views are resized from
 * sizes stored in their tags and centred in this layout before the animation starts. The rotate
 * type turns the max view from onDraw, driven by a timer. The scale type runs an endless
 * grow-and-fade animation. clearAnimation stops the timer.
 */
package com.quadavio.webviewcore.webviewapp;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quadavio.webviewcore.Constants;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.DisplayUtils;
import com.quadavio.webviewcore.utils.ResourceUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingAnimationView extends RelativeLayout {
    ImageView imMax;
    ImageView imBasic;
    private int loadingAnimType;
    private Timer animTimer;

    public LoadingAnimationView(Context context, int loadingAnimType) {
        super(context);
        this.loadingAnimType = loadingAnimType;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ResourceUtils.getInstance().getLayoutId(context, "hg_wv_loading_layout_ef"), this);
        if (view != null) {
            int basicId = ResourceUtils.getInstance().getResourceId(context, "hg_wv_load_ak_base");
            int maxId = ResourceUtils.getInstance().getResourceId(context, "hg_wv_load_ak_max");
            // getResourceId returns 0 for a missing id, so the views are looked up only when both
            // names resolve; otherwise imBasic and imMax stay null.
            if (basicId != 0 && maxId != 0) {
                imBasic = view.findViewById(basicId);
                // A null size leaves the view's inflated layout parameters untouched. Otherwise
                // both tag values are converted to pixels by DisplayUtils.getTargetMove.
                double[] basicViewSize = DisplayUtils.getViewSizeFromTag(imBasic);
                if (basicViewSize != null) {
                    int widthInPx = DisplayUtils.getTargetMove(context, basicViewSize[0]);
                    int heightInPx = DisplayUtils.getTargetMove(context, basicViewSize[1]);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthInPx, heightInPx);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    ULog.d("basic: " + params.width + ", " + params.height);
                    imBasic.setLayoutParams(params);
                }
                imMax = view.findViewById(maxId);
                double[] maxViewSize = DisplayUtils.getViewSizeFromTag(imMax);
                if (maxViewSize != null) {
                    int widthInPx = DisplayUtils.getTargetMove(context, maxViewSize[0]);
                    int heightInPx = DisplayUtils.getTargetMove(context, maxViewSize[1]);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthInPx, heightInPx);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    ULog.d("max: " + params.width + ", " + params.height);
                    imMax.setLayoutParams(params);
                }
            }
        }
        // 1: rotate, 2: scale
        switch (loadingAnimType) {
            case Constants.WebViewAppLoadingType.ROTATE:
                setRotateAnim();
                break;
            case Constants.WebViewAppLoadingType.SCALE:
                setScaleAnim();
                break;
            default:
                break;
        }
    }

    private void setRotateAnim() {
        // A ViewGroup skips onDraw by default. Clearing this flag lets invalidation reach the
        // onDraw override that advances the rotation.
        setWillNotDraw(false);
        animTimer = new Timer();
        // Timer runs tasks on its own background thread, so it calls postInvalidate rather than
        // invalidate. With no initial delay and a 200 ms period, the max view turns a quarter
        // every 200 ms, a full turn in 800 ms.
        animTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                postInvalidate();
            }
        }, 0, 200);
    }

    private void setScaleAnim() {
        AnimationSet animationSet = new AnimationSet(true);
        // Scales from 1x to 3.5x about the view's centre while fading from opaque to transparent.
        // Each repeat lasts the 667 ms set on the AnimationSet.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1f, 3.5f,
                1f, 3.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        scaleAnimation.setRepeatCount(Animation.INFINITE);//Repeat
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setRepeatCount(Animation.INFINITE);

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(667);
        imMax.startAnimation(animationSet);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Adds 90 degrees on each draw and wraps to 0 at 360, so the rotation cycles 0, 90, 180,
        // 270, 0. For example, 270 + 90 = 360 becomes 0.
        int startAngle = (int) imMax.getRotation() + 90;
        if (startAngle >= 360) {
            startAngle = 0;
        }
        imMax.setRotation(startAngle);
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        if (animTimer != null) {
            // Cancelling ends the timer thread, and nulling the field lets a second call skip this
            // step.
            animTimer.cancel();
            animTimer = null;
        }
    }
}
