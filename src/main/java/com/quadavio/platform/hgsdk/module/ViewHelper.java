/*
 * Builds display-relative sizes, unit conversions and drawables for SDK views. Colours come from
 * HGResource lookups by name, so a missing colour resource silently becomes 0. The stroked white
 * shapes all size themselves from the view's layout-params height and delegate to getEditShape.
 * The bitmap helpers either rasterize a drawable at its intrinsic size or mask a bitmap with
 * rounded corners and optionally crop one side away so only half the corners stay rounded.
 */
package com.quadavio.platform.hgsdk.module;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.DisplayMetrics;
import android.view.View;

import com.quadavio.platform.hgsdk.utils.log.ULog;

public class ViewHelper {

    private static String TAG = "ViewHelper";

    public enum HalfType {
        LEFT, RIGHT, TOP, BOTTOM, ALL
    }

    /**
     * Multiplies the current display width by ratio and truncates; 0.8 on a 1080-pixel-wide
     * display gives 864.
     */
    public static int getWidth(Context context, float ratio) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int)(dm.widthPixels * ratio);
    }

    public static int getHeight(Context context, float ratio) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int)(dm.heightPixels * ratio);
    }

    /**
     * Divides by scaledDensity, which includes the user's font scale, and adds 0.5 so positive
     * values round to nearest: 44 px at 3.0 gives 14.67 + 0.5, which truncates to 15.
     */
    public static int pxToSp(Context context, float pxValue) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        final float fontScale = displayMetrics.scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * Same rounding as pxToSp but with plain density, so font scaling does not affect the result.
     */
    public static int px2dip(Context context,float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static ColorStateList getAccentTextColor(Context mContext) {

        // States are checked in order, so the pressed entry must come first; the {0} spec matches
        // any state and serves as the fallback colour.
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{0}},
                new int[]{
                        HGResource.getColor(mContext, "color_text_accent"),
                        HGResource.getColor(mContext, "color_FF4D4D4D")
                });
    }

    /**
     * Needs an explicit pixel height in the layout params: radius is half the height and stroke a
     * twentieth of that, so a 100-pixel view gets radius 50 and stroke 2, giving fully rounded
     * ends.
     */
    public static GradientDrawable whiteShapeGrayStrokeDrawable(Context mContext, View view) {
        return getEditShape((int) (view.getLayoutParams().height * 0.5) / 20, (int)(view.getLayoutParams().height * 0.5), HGResource.getColor(mContext, "color_EEEEEE"), HGResource.getColor(mContext, "color_FFFFFF"));
    }

    public static GradientDrawable whiteShapeBlackStrokeDrawable(Context mContext, View view) {
        return getEditShape((int)(view.getLayoutParams().height * 0.5) / 20, (int)(view.getLayoutParams().height * 0.5), HGResource.getColor(mContext, "color_000000"), HGResource.getColor(mContext, "color_FFFFFF"));
    }

    public static GradientDrawable whiteShapeRedStrokeDrawable(Context mContext, View view) {
        return getEditShape((int)(view.getLayoutParams().height * 0.5) / 20, (int)(view.getLayoutParams().height * 0.5), HGResource.getColor(mContext, "color_F96F68"), HGResource.getColor(mContext, "color_FFFFFF"));
    }

    public static GradientDrawable getEditShape(int strokeWidth, int radius, int strokeColor, int solidColor) {
        GradientDrawable mEditShape = new GradientDrawable();
        mEditShape.setShape(GradientDrawable.RECTANGLE);
        mEditShape.setStroke(strokeWidth, strokeColor);
        mEditShape.setCornerRadius(radius);
        mEditShape.setColor(solidColor);
        return mEditShape;
    }

    public static ShapeDrawable getBlackRoundDrawable(Context mContext, int radius) {
        ULog.d(TAG, "getRoundShape():cornerRadius:" + radius);
        // RoundRectShape reads x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the two top corners are rounded.
        float[] outerRadii = new float[8];
        outerRadii[0] = outerRadii[1] = radius;
        outerRadii[2] = outerRadii[3] = radius;
        outerRadii[4] = outerRadii[5] = 0;
        outerRadii[6] = outerRadii[7] = 0;

        ShapeDrawable drawable  = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));

        int blackColor = HGResource.getColor(mContext,"color_000000");

        drawable.getPaint().setColor(blackColor);

        // Bounds are fixed at 50 by 50 pixels until the caller sets new ones.
        Rect rect = new Rect();
        rect.top = 0;
        rect.left = 0;
        rect.bottom = rect.top + 50;
        rect.right = rect.left + 50;
        drawable.setBounds(rect);

        return drawable;

    }
    public static GradientDrawable getRoundDrawable(int radius, int color) {

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(color);
        shape.setCornerRadius(radius);
        return shape;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Opaque drawables get RGB_565 since no alpha is needed; others keep ARGB_8888. A drawable
        // with no intrinsic size reports -1, and createBitmap rejects non-positive sizes.
        Bitmap bitmap = Bitmap.createBitmap(drawable
                .getIntrinsicWidth(), drawable
                .getIntrinsicHeight(), drawable
                .getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);

        // Drawables paint into their bounds, so they are set to the bitmap's full size before
        // drawing.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());

        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * convert Bitmap to round corner
     *
     * @param bitmap        source Bitmap
     * @param cornerRadius  corner Radius
     * @param halfType      how Half
     * @return  Bitmap after Conversion
     */

    public static Bitmap getRoundCornerImage(Bitmap bitmap, int cornerRadius, HalfType halfType) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap roundedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundedImage);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // The anti-aliased rounded rectangle acts as a mask; with SRC_IN the source bitmap is then
        // kept only where the mask was drawn, so pixels outside the corners stay transparent.
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rect, paint);

        // Cropping cornerRadius pixels off one side removes that side's rounded corners. For a
        // 200x100 image with radius 20, LEFT keeps x 0 to 179 with the left corners still rounded,
        // RIGHT starts at x 20, and ALL returns the whole image. cornerRadius must be smaller than
        // the cropped dimension or createBitmap throws.
        switch (halfType) {
            case LEFT:
                return Bitmap.createBitmap(roundedImage, 0, 0, width - cornerRadius, height);
            case TOP:
                return Bitmap.createBitmap(roundedImage, 0, 0, width, height - cornerRadius);
            case RIGHT:
                return Bitmap.createBitmap(roundedImage, cornerRadius, 0, width - cornerRadius, height);
            case BOTTOM:
                return Bitmap.createBitmap(roundedImage, 0, cornerRadius, width, height - cornerRadius);
            default:
                return roundedImage;
        }
    }
}
