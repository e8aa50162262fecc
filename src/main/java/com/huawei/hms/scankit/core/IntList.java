/*
 * Tallies how often each int is added. toArray returns every value whose tally equals the highest,
 * in HashMap iteration order. getConfidence returns a value's tally, or null if it was never
 * added.
 */
package com.huawei.hms.scankit.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Counts votes for values; {@link #toArray()} gives the values with the most votes.
 */
final class IntList {
    private final Map<Integer, Integer> votes = new HashMap<>();

    void add(int value) {
        Integer count = votes.get(value);
        votes.put(value, count == null ? 1 : count + 1);
    }

    int[] toArray() {
        // Starting at -1 lets the first entry always win; no votes give an empty array, and adds
        // of 5, 5, 7, 7, 9 give 5 and 7 in either order.
        int max = -1;
        List<Integer> result = new ArrayList<>();
        for (Map.Entry<Integer, Integer> entry : votes.entrySet()) {
            if (entry.getValue() > max) {
                max = entry.getValue();
                result.clear();
                result.add(entry.getKey());
            } else if (entry.getValue() == max) {
                result.add(entry.getKey());
            }
        }
        int[] array = new int[result.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = result.get(i);
        }
        return array;
    }

    Integer getConfidence(int value) {
        return votes.get(value);
    }
}
