/*
 * Maps an int back to the name of a static int field of ActionMethod or Page by scanning their
 * declared fields with reflection on every call.
 */
package com.wellatro.news.report.protoc;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The constant names of the report enums (ActionMethod, Page), for readable logs.
 */
public final class EnumNames {

    public static String fromActionMethod(int value) {
        return nameOf(ActionMethod.class, value);
    }

    public static String fromPage(int value) {
        return nameOf(Page.class, value);
    }

    /**
     * The name of the first int constant holding the value; the number itself when none does.
     */
    private static String nameOf(Class<?> holder, int value) {
        // Which of two equal constants wins depends on the order getDeclaredFields returns. A
        // value with no match, such as 999, gives "999".
        for (Field field : holder.getDeclaredFields()) {
            if (field.getType() == int.class && Modifier.isStatic(field.getModifiers())) {
                try {
                    if (field.getInt(null) == value) {
                        return field.getName();
                    }
                } catch (IllegalAccessException e) {
                    // not a readable constant
                }
            }
        }
        return String.valueOf(value);
    }
}
