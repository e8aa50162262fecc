package com.huawei.hms.utils;

/** Argument checks. */
public class Checker {
    /** @throws IllegalArgumentException when the value is null */
    public static <T> T checkNonNull(T value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    /** @throws IllegalStateException when the value is null */
    public static <T> T assertNonNull(T value, String message) {
        if (value == null) {
            throw new IllegalStateException(message);
        }
        return value;
    }
}
