/*
 * Spinner view. Attaching it to a window starts an endless one-second rotation at constant speed,
 * and detaching clears the animation. Because this is a view animation, it turns everything the
 * view draws, including its background.
 */
package com.quadavio.webviewcore.miniwebview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Loading icon of the mini web view: its background spins while it is attached.
 */
public class MiniLoadingView extends View {

    public MiniLoadingView(Context context) {
        super(context);
    }

    public MiniLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The pivot is at half the view's own width and height, so it spins in place.
        RotateAnimation rotate = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        startAnimation(rotate);
    }

    @Override
    protected void onDetachedFromWindow() {
        clearAnimation();
        super.onDetachedFromWindow();
    }
}
