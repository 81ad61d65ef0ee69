package com.mad.tihh.mixtapes.utils;

import java.util.Random;

public final class RandomUtils {
    private static final Random RANDOM = new Random();

    private RandomUtils() {}

    /**
     * Both bounds are included: randomInt(0, 1) gives 0 or 1.
     */
    public static int randomInt(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }
}
