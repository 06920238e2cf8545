// Stand-in for EasyFloat (com.lzf.easyfloat; not the library's code): only the members this project calls.
// A float window shown on the current activity: the layout is added to the activity's content
// frame at the given spot and can be dragged within the border.
package com.lzf.easyfloat;

import android.animation.Animator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnDisplayHeight;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.interfaces.OnInvokeView;

import java.util.HashMap;
import java.util.Map;

public final class EasyFloat {
    private static final Map<String, Builder> SHOWN = new HashMap<>();

    private EasyFloat() {}

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static void updateFloat(String tag, int x, int y) {
        Builder b = SHOWN.get(tag);
        if (b != null && b.frame != null) b.moveTo(x, y);
    }

    /**
     * force is ignored and the view is removed at once either way; EasyFloat plays the exit
     * animation unless force is true.
     */
    public static void dismiss(String tag, boolean force) {
        Builder b = SHOWN.remove(tag);
        if (b == null || b.frame == null) return;
        ViewGroup parent = (ViewGroup) b.frame.getParent();
        if (parent != null) parent.removeView(b.frame);
        if (b.callbacks != null) b.callbacks.dismiss();
    }

    public static final class Builder {
        private final Activity activity;
        private int layoutId;
        private OnInvokeView invokeView;
        private String tag = "default";
        private int x;
        private int y;
        /**
         * With no setBorder call, dragging here has no bound, while EasyFloat keeps the window on
         * the screen by default.
         */
        private int left = Integer.MIN_VALUE, top = Integer.MIN_VALUE, right = Integer.MAX_VALUE, bottom = Integer.MAX_VALUE;
        private boolean dragEnable;
        private OnFloatCallbacks callbacks;
        private FrameLayout frame;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLayout(int layoutId, OnInvokeView invokeView) {
            this.layoutId = layoutId;
            this.invokeView = invokeView;
            return this;
        }

        public Builder setTag(String tag) { this.tag = tag; return this; }

        /**
         * The animator is ignored, so the window appears and goes at once; EasyFloat runs its
         * enter and exit animation.
         */
        public Builder setAnimator(Animator animator) { return this; }

        public Builder setShowPattern(ShowPattern pattern) { return this; }

        public Builder setSidePattern(SidePattern pattern) { return this; }

        public Builder setLocation(int x, int y) { this.x = x; this.y = y; return this; }

        public Builder setDisplayHeight(OnDisplayHeight displayHeight) { return this; }

        public Builder setImmersionStatusBar(boolean immersion) { return this; }

        public Builder setBorder(int left, int top, int right, int bottom) {
            this.left = left; this.top = top; this.right = right; this.bottom = bottom;
            return this;
        }

        public Builder setDragEnable(boolean enable) { this.dragEnable = enable; return this; }

        public Builder registerCallbacks(OnFloatCallbacks callbacks) { this.callbacks = callbacks; return this; }

        public void show() {
            if (SHOWN.containsKey(tag)) {
                if (callbacks != null) callbacks.createdResult(false, "Tag already exists", null);
                return;
            }
            frame = new DragFrame();
            View content = LayoutInflater.from(activity).inflate(layoutId, frame, false);
            frame.addView(content);
            ViewGroup root = activity.findViewById(android.R.id.content);
            root.addView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            SHOWN.put(tag, this);
            moveTo(x, y);
            if (invokeView != null) invokeView.invoke(content);
            if (callbacks != null) {
                callbacks.createdResult(true, null, content);
                callbacks.show(content);
            }
        }

        void moveTo(int x, int y) {
            this.x = x;
            this.y = y;
            frame.setTranslationX(x);
            frame.setTranslationY(y);
        }

        /** Moves with the finger once a touch has gone past the touch slop. */
        private final class DragFrame extends FrameLayout {
            private final int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
            private float downX, downY;
            private int startX, startY;
            private boolean dragging;

            DragFrame() {
                super(activity);
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                track(ev);
                return dragging;
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                track(ev);
                return true;
            }

            private void track(MotionEvent ev) {
                View content = getChildCount() > 0 ? getChildAt(0) : this;
                if (callbacks != null) callbacks.touchEvent(content, ev);
                switch (ev.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = ev.getRawX(); downY = ev.getRawY(); startX = x; startY = y; dragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = ev.getRawX() - downX, dy = ev.getRawY() - downY;
                        if (!dragEnable || (!dragging && Math.hypot(dx, dy) < slop)) break;
                        dragging = true;
                        int w = getWidth(), h = getHeight();
                        moveTo(Math.max(left, Math.min(right - w, startX + (int) dx)), Math.max(top, Math.min(bottom - h, startY + (int) dy)));
                        if (callbacks != null) callbacks.drag(content, ev);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (dragging && callbacks != null) callbacks.dragEnd(content);
                        dragging = false;
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
