package com.ixrotor.android.Ruet.util;

public final class MiscUtil {
    private MiscUtil() {
    }

    /**
     * The log tag of a class: its simple name.
     */
    public static String getTag(Class<?> clazz) {
        return clazz.getSimpleName();
    }
}
