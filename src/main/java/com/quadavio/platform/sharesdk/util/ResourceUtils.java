/*
 * Looks up app resources by name at runtime instead of through compiled R constants, always within
 * the context's own package name. Most lookups go through the three-argument getResourceId, which
 * calls Resources.getIdentifier with a resource type; getIdentifier returns 0 when nothing
 * matches. Styleable and style values are instead read by reflection over the nested classes of
 * that package's R class, and those lookups return -1 or null when missing. The single instance is
 * created lazily through a holder class.
 */
package com.quadavio.platform.sharesdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Field;

public class ResourceUtils {


    /**
     * The JVM initializes this holder only on the first getInstance call, and class initialization
     * makes that creation happen once even across threads.
     */
    private static class Holder {
        private static final ResourceUtils INSTANCE = new ResourceUtils();
    }

    private ResourceUtils() {

    }

    public static ResourceUtils getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns 0 when no resource of that type and name exists, and callers pass that 0 on
     * unchecked.
     */
    protected int getResourceId(Context context, String className, String resName) {
        Resources resource = context.getResources();
        String packageName = context.getPackageName();
        return resource.getIdentifier(resName, className, packageName);
    }

    /**
     * An unknown key gives id 0, and getString then throws Resources.NotFoundException.
     */
    public String getString(Context context, String key) {
        return context.getResources().getString(getStringId(context, key));
    }

    /**
     * The args fill the format specifiers in the string resource, as in String.format.
     */
    public String getString(Context context, String key, Object[] args) {
        return context.getResources().getString(getStringId(context, key), args);
    }

    public int getStringId(Context context, String key) {
        return getResourceId(context, "string", key);
    }

    /**
     * Resolves the id by name in the app package, then searches only within the given layout; the
     * result is null if no view there has that id.
     */
    public View findViewByName(Context context, View layout, String viewName) {
        return layout.findViewById(getResourceId(context, "id", viewName));
    }

    public int getDimenId(Context context, String key) {
        return getResourceId(context, "dimen", key);
    }

    public int getColorId(Context context, String key) {
        return getResourceId(context, "color", key);
    }

    public int getDrawableId(Context context, String key) {
        return getResourceId(context, "drawable", key);
    }

    /**
     * An unknown key gives id 0, which makes getDrawable throw Resources.NotFoundException.
     */
    public Drawable getDrawable(Context context, String key) {
        return context.getResources().getDrawable(getDrawableId(context, key));
    }

    public int getThemeId(Context context, String key) {
        return getResourceId(context, "style", key);
    }

    public int getLayoutId(Context context, String key) {
        return getResourceId(context, "layout", key);
    }

    /**
     * This public two-argument overload always uses the "id" type; the protected three-argument
     * form takes the type explicitly.
     */
    public int getResourceId(Context context, String key) {
        return getResourceId(context, "id", key);
    }

    public int getArrayId(Context context, String key) {
        return getResourceId(context, "array", key);
    }

    /**
     * Loads packageName.R, finds the nested class whose simple name equals type, then reads the
     * public static field named name (static, hence get(null)). The outer break stops at the first
     * matching nested class even if that class has no such field. The result is null when the
     * class or field is missing, and any reflection error is printed and also gives null.
     */
    private Object getResourceById(Context context, String name, String type) {
        Object o = null;
        String clsName = context.getPackageName() + ".R";
        try {
            Class cls = Class.forName(clsName);
            Class[] clss = cls.getClasses();
            for (Class c : clss) {
                if (c.getSimpleName().equals(type)) {
                    Field[] fields = c.getFields();
                    for (Field f : fields) {
                        if (f.getName().equals(name)) {
                            o = f.get(null);
                            break;
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Styleable groups are int[] fields; naming a styleable index field instead makes the cast
     * throw ClassCastException.
     */
    public int[] getStyleableArray(Context context, String name) {
        Object o = getResourceById(context, name, "styleable");
        if (o != null) {
            return (int[]) o;
        } else {
            return null;
        }
    }

    /**
     * Styleable attribute indexes are int fields; a missing name gives -1, unlike the 0 returned
     * by the getIdentifier lookups.
     */
    public int getStyleable(Context context, String name) {
        Integer id = (Integer) getResourceById(context, name, "styleable");
        if (id != null) {
            return (int) id;
        } else {
            return -1;
        }
    }

    /**
     * Reads the style id from R by reflection and returns -1 when it is missing, whereas
     * getThemeId uses getIdentifier and returns 0.
     */
    public int getStyle(Context context, String name) {
        Integer id = (Integer) getResourceById(context, name, "style");
        if (id != null) {
            return (int) id;
        } else {
            return -1;
        }
    }

    /**
     * Returns the resource id of the integer entry, not its value.
     */
    public int getInteger(Context context, String key) {
        return getResourceId(context, "integer", key);
    }


    /**
     * Same lookup as getResourceId(context, "anim", key), written out inline.
     */
    public int getAnimId (Context context, String key) {
        Resources resource = context.getResources();
        String packageName = context.getPackageName();
        return resource.getIdentifier(key, "anim", packageName);
    }

}
