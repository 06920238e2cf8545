/*
 * Looks up Android resource IDs by name at runtime through one shared instance. Most methods pass
 * a resource type such as "string", "layout" or "drawable" to Resources.getIdentifier in the app's
 * own package, which returns 0 when no resource matches. The string and drawable getters then turn
 * that ID into a value. The styleable and style getters instead read the generated R class by
 * reflection and report a failed lookup as null or -1.
 */
package com.quadavio.webviewcore.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Field;

public class ResourceUtils {

    /**
     * The nested holder delays creating the instance until getInstance first touches it. JVM class
     * initialization then makes that creation happen once, even across threads.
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
     * The section comes first here but second in getIdentifier. Callers pass a section such as
     * "color" and a key, and a key that is absent from the app package yields 0.
     */
    protected int getResourceId(Context context, String sectionName, String key) {
        return context.getResources().getIdentifier(key, sectionName, context.getPackageName());
    }

    public String getString(Context context, String key) {
        // A name that resolves to 0 makes Resources.getString throw Resources.NotFoundException
        // rather than return null.
        return context.getResources().getString(getStringId(context, key));
    }

    public String getString(Context context, String stringName, Object[] formatArgs) {
        return context.getResources().getString(getStringId(context, stringName), formatArgs);
    }

    public int getStringId(Context context, String name) {
        return getResourceId(context, "string", name);
    }

    public View findViewByName(Context context, View view, String name) {
        return view.findViewById(getResourceId(context, "id", name));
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

    public Drawable getDrawable(Context context, String name) {
        return context.getResources().getDrawable(getDrawableId(context, name));
    }

    public int getThemeId(Context context, String name) {
        return getResourceId(context, "style", name);
    }

    public int getLayoutId(Context context, String name) {
        return getResourceId(context, "layout", name);
    }

    /**
     * Unlike the three-argument overload, this one always searches the "id" type, so it finds view
     * IDs and not other resources.
     */
    public int getResourceId(Context context, String name) {
        return getResourceId(context, "id", name);
    }

    public int getArrayId(Context context, String name) {
        return getResourceId(context, "array", name);
    }

    /**
     * Loads <package>.R, picks the nested class whose simple name equals type, and returns the
     * value of the public static field named name. An unknown type or name yields null. Any
     * reflection failure, including a missing R class, is printed and also yields null.
     */
    private Object getResourceById(Context context, String name, String type) {
        Class<?> rClass;
        String className = null;
        try {
            className = context.getPackageName() + ".R";
            rClass = Class.forName(className);
            Class<?>[] classes = rClass.getClasses();
            Class<?> desireClass = null;

            for (Class<?> cls : classes) {
                if (cls.getSimpleName().equals(type)) {
                    desireClass = cls;
                    break;
                }
            }

            if (desireClass != null) {
                for (Field field : desireClass.getFields()) {
                    if (field.getName().equals(name)) {
                        return field.get(null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int[] getStyleableArray(Context context, String name) {
        return (int[]) getResourceById(context, name, "styleable");
    }

    public int getStyleable(Context context, String name) {
        // The Integer cast only fits entries that hold a single int. -1 means no entry with this
        // name was found.
        Integer id = (Integer) getResourceById(context, name, "styleable");
        if (id != null) {
            return id;
        }
        return -1;
    }

    public int getStyle(Context context, String name) {
        Integer id = (Integer) getResourceById(context, name, "style");
        if (id != null) {
            return id;
        }
        return -1;
    }

    public int getInteger(Context context, String name) {
        return getResourceId(context, "integer", name);
    }

    public int getAnimId(Context context, String id) {
        return context.getResources().getIdentifier(id, "anim", context.getPackageName());
    }
}
