/*
 * Resolves Android resource IDs by name at runtime, trying the host app's package first and the
 * SDK's own R classes second, and yielding 0 (or null for styleable arrays) when neither has the
 * resource. The color, drawable, id and style getters share getResId, which uses
 * Resources.getIdentifier and falls back to reflection on the SDK R class. getLayoutId uses
 * getIdentifier with the host package only, and the styleable getters read R$styleable fields by
 * reflection.
 */
package com.bradalix.sdk.util;

import android.content.Context;
import android.util.Log;

public class MResource {

    private static final String COLOR = "color";
    private static final String DRAWABLE = "drawable";
    private static final String ID = "id";
    private static final String LAYOUT = "layout";
    private static final String SDK_PACKAGE_NAME = "com.bradalix.sdk";
    private static final String STYLE = "style";
    private static final String TAG = "com.bradalix.sdk.util.MResource";

    public static int getColorsId(Context context, String name) {
        return getResId(context, name, COLOR);
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, DRAWABLE);
    }

    public static int getId(Context context, String name) {
        return getResId(context, name, ID);
    }

    public static int getLayoutId(Context context, String name) {
        // Builds a fully qualified name such as "com.example.app:layout/main", so getIdentifier
        // needs no separate type or package; unlike getResId there is no SDK fallback here.
        String resName = context.getPackageName() + ":layout/" + name;
        int id = context.getResources().getIdentifier(resName, null, null);
        if (id == 0) {
            Log.e(TAG, "错误：" + id);
        }
        return id;
    }

    public static int getStyleId(Context context, String name) {
        return getResId(context, name, STYLE);
    }

    /**
     * Arrays are read by reflection because getIdentifier can only return single int IDs.
     */
    public static int[] getStyleableIntArray(Context context, String name) {
        int[] result = null;
        if (context == null) {
            return null;
        }
        try {
            // The field is static, so get(null) reads it without an instance; a missing class, a
            // missing field or a wrong type throws and triggers the SDK fallback.
            result = (int[]) Class.forName(context.getPackageName() + ".R$styleable").getDeclaredField(name).get(null);
        } catch (Throwable e) {
            // 应用包中找不到时，回退到SDK自身的R类
            try {
                result = (int[]) Class.forName("com.bradalix.sdk.R$styleable").getDeclaredField(name).get(null);
            } catch (Throwable e1) {
                Log.e(TAG, "StyleableIntArray Name:" + name);
            }
        }
        return result;
    }

    /**
     * Same two-step lookup as getStyleableIntArray but for int index fields, unboxed through
     * Integer; 0 when both lookups fail or the context is null.
     */
    public static int getStyleableIntArrayIndex(Context context, String name) {
        int result = 0;
        if (context == null) {
            return 0;
        }
        try {
            result = (Integer) Class.forName(context.getPackageName() + ".R$styleable").getDeclaredField(name).get(null);
        } catch (Throwable e) {
            // 应用包中找不到时，回退到SDK自身的R类
            try {
                result = (Integer) Class.forName("com.bradalix.sdk.R$styleable").getDeclaredField(name).get(null);
            } catch (Throwable e1) {
                Log.e(TAG, "StyleableIntArrayIndex Name:" + name);
            }
        }
        return result;
    }

    private static int getResId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource matches, which is what triggers the fallback.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            Log.e(TAG, context.getPackageName() + ".R." + type + "." + name);
            id = getResId(type, name);
        }
        return id;
    }

    // 通过反射从SDK自身的R类中查找资源ID
    private static int getResId(String type, String name) {
        int id;
        try {
            Class<?> rClass = Class.forName("com.bradalix.sdk.R$" + type);
            // getField sees only public fields, and getInt ignores its argument for a static
            // field.
            id = rClass.getField(name).getInt(rClass);
        } catch (Exception e) {
            Log.e(TAG, "缺少" + name + "文件!");
            id = 0;
        }
        return id;
    }
}
