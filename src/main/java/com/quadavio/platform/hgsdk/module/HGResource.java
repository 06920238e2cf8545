/*
 * Looks up Android resources by name at run time and turns scaled sizes into pixels. Every
 * name-based getter funnels into getResId, which asks the context's Resources for an identifier of
 * the given type in the context's own package. The value getters then load that identifier and
 * fall back to an empty string, 0 or null when the context is null or the lookup or load throws.
 * The size helpers scale a value against a 1920-unit reference, using either the live display
 * width or the stored SDKConst.mWidth.
 */
package com.quadavio.platform.hgsdk.module;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.quadavio.platform.hgsdk.contants.SDKConst;

/**
 * Function: resource manager
 **/
public class HGResource {

    public static final String TAG = "HGResource";

    public static final String DEF_TYPE_STRING = "string";
    public static final String DEF_TYPE_DIMEN = "dimen";
    public static final String DEF_TYPE_COLOR = "color";
    public static final String DEF_TYPE_DRAWABLE = "drawable";
    public static final String DEF_TYPE_STYLE = "style";
    public static final String DEF_TYPE_LAYOUT = "layout";
    public static final String DEF_TYPE_ID = "id";
    public static final String DEF_TYPE_ARRAY = "array";
    public static final String DEF_TYPE_INTEGER = "integer";
    public static final String DEF_TYPE_ANIM = "anim";
    public static final String DEF_TYPE_STYLEABLE = "styleable";

    /**
     * Denominator for both size helpers: a value is treated as a share of 1920 units.
     */
    public static final float STANDARD_SCREEN_HEIGHT = 1920;
    public static final float STANDARD_SCREEN_WIDTH = 1080;


    public static final float DIALOG_SCREEN_RATIO = 0.41f;
    public static final float DIALOG_WIDTH_HEIGHT_RATIO = 1.08f;

    public HGResource() {
    }

    /**
     * An unknown name yields identifier 0, and loading 0 throws, so a missing string comes back as
     * an empty string rather than an exception.
     */
    public static String getString(Context context, String resName) {
        if (context == null) {
            return "";
        }
        int id = getStringId(context, resName);
        try {
            return context.getResources().getString(id);
        } catch (Throwable t) {
            t.printStackTrace();
            return "";
        }
    }

    /**
     * Same lookup as the one-argument form, with format applied as String.format-style arguments
     * to the loaded text.
     */
    public static String getString(Context context, String resName, Object[] format) {
        if (context == null) {
            return "";
        }
        int id = getStringId(context, resName);
        try {
            return context.getResources().getString(id, format);
        } catch (Throwable t) {
            t.printStackTrace();
            return "";
        }
    }

    private static int getStringId(Context context, String resName) {
        return getResId(context, DEF_TYPE_STRING, resName);
    }

    public static int getDimenId(Context context, String resName) {
        if (context == null) {
            return 0;
        }
        return getResId(context, DEF_TYPE_DIMEN, resName);
    }

    private static int getColorId(Context context, String resName) {
        return getResId(context, DEF_TYPE_COLOR, resName);
    }

    /**
     * Returns 0 for a null context or a missing colour; callers receive 0 as a colour int, which
     * is fully transparent black.
     */
    public static int getColor(Context context, String resName) {
        if (context == null) {
            return 0;
        }
        int id = getColorId(context, resName);
        try {
            return context.getColor(id);
        } catch (Throwable t) {
            return 0;
        }
    }

    public static int getDrawableId(Context context, String resName) {
        if (context == null) {
            return 0;
        }
        return getResId(context, DEF_TYPE_DRAWABLE, resName);
    }

    /**
     * Returns null rather than throwing when the name is unknown, since loading identifier 0 fails
     * inside the try.
     */
    public static Drawable getDrawable(Context context, String resName) {
        if (context == null) {
            return null;
        }
        try {
            int id = getDrawableId(context, resName);
            return context.getResources().getDrawable(id);
        } catch (Throwable t) {
            return null;
        }
    }

    public static int getThemeId(Context context, String resName) {
        if (context == null) {
            return 0;
        }
        return getResId(context, DEF_TYPE_STYLE, resName);
    }

    public static int getLayoutId(Context context, String resName) {
        if (context == null) {
            return 0;
        }
        return getResId(context, DEF_TYPE_LAYOUT, resName);
    }

    public static int getId(Context context, String resName) {
        if (context == null) {
            return 0;
        }
        return getResId(context, DEF_TYPE_ID, resName);
    }

    public static int getArrayId(Context context, String resName) {
        if (context == null) {
            return 0;
        }
        return getResId(context, DEF_TYPE_ARRAY, resName);
    }

    public static int getInteger(Context context, String resName) {
        if (context == null) {
            return 0;
        }

        return getResId(context, DEF_TYPE_INTEGER, resName);
    }

    public static int getAnimId(Context context, String resName) {
        if (context == null) {
            return 0;
        }
        return getResId(context, DEF_TYPE_ANIM, resName);
    }

    public static int getStyle(Context context, String resName) {
        if (context == null) {
            return 0;
        }
        return getResId(context, DEF_TYPE_STYLE, resName);
    }

    /**
     * Searches only the context's package; getIdentifier gives 0 when no resource of that name and
     * type exists, and any exception also maps to 0, so callers can treat 0 as not found.
     */
    private static int getResId(Context context, String defType, String resName) {
        try {
            return context.getResources().getIdentifier(resName, defType, context.getPackageName());
        } catch (Throwable t) {
            return 0;
        }
    }

    public static int getDisplaySize(Context context, float patchValue) {
        if (context == null) {
            return 0;
        }
        // Scales patchValue by the display width over 1920, truncating toward zero; for example 96
        // on a 1080-pixel-wide display gives 96 / 1920 * 1080 = 54.
        return (int) ((patchValue / STANDARD_SCREEN_HEIGHT) * context.getResources().getDisplayMetrics().widthPixels);
    }

    /**
     * Same scaling as getDisplaySize but against SDKConst.mWidth, so it needs no context; while
     * that width is 0 the result is 0.
     */
    public static int getStableDisplaySize(float patchValue) {
        return (int) (patchValue / STANDARD_SCREEN_HEIGHT * SDKConst.mWidth);
    }


    public static int getMinEdge(Context context) {
        // Unlike the other helpers it has no null check, so the context must be non-null; the
        // shorter display side is returned regardless of orientation.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
    }

}
