/*
 * Looks up the host app's resource IDs by name at runtime. This lets the SDK reference layouts,
 * strings, colors and other resources packaged under the app's own package instead of a compiled R
 * class. The seven typed getters all delegate to Resources.getIdentifier with KyzhSdk.Kyzhcontext,
 * so that context must be set before any call. The two styleable helpers instead read the app's
 * generated R class by reflection.
 */
package com.tellerel.sdk2.utils;

import com.tellerel.sdk2.init.KyzhSdk;

import java.lang.reflect.Field;

public class CPResourceUtil {

    /**
     * Returns 0 when no layout of that name exists, as getIdentifier does for every type here, so
     * callers must treat 0 as not found.
     */
    public static int getLayoutId(String name) {
        return KyzhSdk.Kyzhcontext.getResources().getIdentifier(name, "layout", KyzhSdk.Kyzhcontext.getPackageName());
    }

    public static int getStringId(String name) {
        return KyzhSdk.Kyzhcontext.getResources().getIdentifier(name, "string", KyzhSdk.Kyzhcontext.getPackageName());
    }

    public static int getDrawableId(String name) {
        return KyzhSdk.Kyzhcontext.getResources().getIdentifier(name, "drawable", KyzhSdk.Kyzhcontext.getPackageName());
    }

    public static int getStyleId(String name) {
        return KyzhSdk.Kyzhcontext.getResources().getIdentifier(name, "style", KyzhSdk.Kyzhcontext.getPackageName());
    }

    public static int getId(String name) {
        return KyzhSdk.Kyzhcontext.getResources().getIdentifier(name, "id", KyzhSdk.Kyzhcontext.getPackageName());
    }

    public static int getColorId(String name) {
        return KyzhSdk.Kyzhcontext.getResources().getIdentifier(name, "color", KyzhSdk.Kyzhcontext.getPackageName());
    }

    public static int getArrayId(String name) {
        return KyzhSdk.Kyzhcontext.getResources().getIdentifier(name, "array", KyzhSdk.Kyzhcontext.getPackageName());
    }

    public static int[] getStyleableIntArray(String name) {
        try {
            // Loads the nested styleable class of the app package's R by binary name: package
            // com.game gives com.game.R$styleable. Its public static fields are read with a null
            // receiver.
            Field[] declaredFields = Class.forName(KyzhSdk.Kyzhcontext.getPackageName() + ".R$styleable").getFields();
            for (Field field : declaredFields) {
                if (field.getName().equals(name)) {
                    return (int[]) field.get(null);
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // Reached when no field matches or the class or field cannot be read; the error is only
        // printed, so callers must handle null.
        return null;
    }

    public static int getStyleableFieldId(String name) {
        String rClass = KyzhSdk.Kyzhcontext.getPackageName() + ".R";

        //循环遍历出R下面的所有内部类并匹配，当匹配成功时取出字段的值
        try {
            // Scans every public nested class of R and reads fields only from the one whose simple
            // name is styleable.
            Class<?> clazzs[] = Class.forName(rClass).getClasses();
            for (Class<?> clazz : clazzs) {
                if (clazz.getSimpleName().equals("styleable")) {
                    Field[] declaredFields = clazz.getFields();
                    for (Field field : declaredFields) {
                        String entryName = field.getName();
                        if (entryName.equals(name)) {
                            if (field.get(null) != null) {
                                // A styleable int entry holds an attribute's index within its
                                // styleable array, not a resource ID.
                                return ((Integer) field.get(null)).intValue();
                            } else {
                                // Thrown inside the try, so it is caught below and the method
                                // falls through to return 0.
                                throw new NullPointerException("获取资源失败。");
                            }

                        }
                    }
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }

        return 0;
    }
}
