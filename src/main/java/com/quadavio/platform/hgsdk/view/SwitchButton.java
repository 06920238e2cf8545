/*
 * Draws a toggle entirely on the canvas. onMeasure sizes it from the thumb and its margins, and
 * onDraw paints a pill-shaped track and an oval thumb, taking both colours from the current
 * drawable state. Colour setters only repaint, while size and margin setters request a new layout.
 * The listener is also kept in a field, so setCheckedNoEvent can detach it and put it back around
 * a state change.
 */
package com.quadavio.platform.hgsdk.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.CompoundButton;

/**
 * A switch drawn in code: a rounded track coloured by state and a round thumb that sits on the
 * right when checked. A tap toggles it.
 */
public class SwitchButton extends CompoundButton {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private ColorStateList mBackColor = ColorStateList.valueOf(0xFFE1E1E2);
    private ColorStateList mThumbColor = ColorStateList.valueOf(0xFFFFFFFF);
    private int mThumbWidth;
    private int mThumbHeight;
    private int mMarginLeft, mMarginTop, mMarginRight, mMarginBottom;
    private OnCheckedChangeListener mListener;

    public SwitchButton(Context context) {
        super(context);
        setClickable(true);
        // With no background drawable, only the track painted in onDraw shows.
        setBackground(null);
        float density = context.getResources().getDisplayMetrics().density;
        // The thumb defaults to a 20 dp square. At density 2.0 that is 40 px, so with zero margins
        // the default size is 80 x 40 px.
        mThumbWidth = mThumbHeight = (int) (20 * density);
    }

    public void setBackColor(ColorStateList backColor) {
        mBackColor = backColor;
        invalidate();
    }

    public void setThumbColor(ColorStateList thumbColor) {
        mThumbColor = thumbColor;
        invalidate();
    }

    public void setThumbSize(int width, int height) {
        mThumbWidth = width;
        mThumbHeight = height;
        requestLayout();
    }

    public void setThumbMargin(int left, int top, int right, int bottom) {
        mMarginLeft = left;
        mMarginTop = top;
        mMarginRight = right;
        mMarginBottom = bottom;
        requestLayout();
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Kept here because the superclass field cannot be read back, and setCheckedNoEvent needs
        // it to restore the listener.
        mListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Sets the state without telling the listener.
     */
    public void setCheckedNoEvent(boolean checked) {
        // With the listener detached, setChecked fires no callback. Restoring mListener afterwards
        // keeps whichever listener was last set.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(mListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = mThumbHeight + mMarginTop + mMarginBottom;
        // The width holds two thumbs, so the thumb has room to move between sides. resolveSize
        // lets an exact or smaller parent spec override these sizes.
        int width = mThumbWidth * 2 + mMarginLeft + mMarginRight;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] state = getDrawableState();
        float w = getWidth();
        float h = getHeight();
        mPaint.setColor(mBackColor.getColorForState(state, mBackColor.getDefaultColor()));
        mRect.set(0, 0, w, h);
        // A corner radius of half the height makes both ends of the track fully round.
        canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
        // When checked, the thumb sits against the right margin; otherwise it sits against the
        // left margin. For example, width 80, thumb 40 and zero margins give left 40 when checked
        // and 0 when not.
        float left = isChecked() ? w - mMarginRight - mThumbWidth : mMarginLeft;
        mRect.set(left, mMarginTop, left + mThumbWidth, mMarginTop + mThumbHeight);
        mPaint.setColor(mThumbColor.getColorForState(state, mThumbColor.getDefaultColor()));
        canvas.drawOval(mRect, mPaint);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Repaints on every drawable state change, such as checked or pressed, so both
        // ColorStateLists are read again.
        invalidate();
    }
}
