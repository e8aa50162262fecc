package com.igexin.base.util;

import java.security.SecureRandom;

/** Random numbers. */
public final class RandomUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomUtil() {
    }

    /** A random int in [0, bound). */
    public static int getRandomInt(int bound) {
        return RANDOM.nextInt(bound);
    }
}
