package com.huawei.hms.scankit.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds candidate code regions in a gray image (a learned model in the original): here the box around the pixels
 * darker than the image mean, with a quiet margin, as one unrotated region (type 0).
 */
public final class CodeDetector {
    public List<DetectedRegion> results = new ArrayList<>();

    public void detect(boolean multiple, byte[] gray, int width, int height, int scale, boolean newScan) {
        results = new ArrayList<>();
        if (gray == null || width <= 0 || height <= 0 || gray.length < width * height) {
            return;
        }
        long sum = 0;
        for (int i = 0; i < width * height; i++) {
            sum += gray[i] & 0xFF;
        }
        int mean = (int) (sum / ((long) width * height));
        int left = width;
        int top = height;
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((gray[y * width + x] & 0xFF) < mean) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < left || bottom < top) {
            return;
        }
        int margin = Math.max(2, Math.max(right - left, bottom - top) / 10);
        left = Math.max(0, left - margin);
        top = Math.max(0, top - margin);
        right = Math.min(width - 1, right + margin);
        bottom = Math.min(height - 1, bottom + margin);
        float boxWidth = right - left + 1;
        float boxHeight = bottom - top + 1;
        results.add(new DetectedRegion(0, left + boxWidth / 2, top + boxHeight / 2, boxWidth, boxHeight, 0));
    }
}
