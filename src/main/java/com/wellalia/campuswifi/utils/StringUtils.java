package com.wellalia.campuswifi.utils;

public final class StringUtils {

    private StringUtils() {
    }

    /** True for null, "" and white space only. */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
