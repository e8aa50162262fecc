package com.huawei.hms.scankit.util;

/**
 * Image rotation for the region detector (a native library in the original; plain Java here).
 */
public final class LoadOpencvJNIUtil {
    private LoadOpencvJNIUtil() {
    }

    /**
     * Rotates a gray image of srcW x srcH about its centre by angle degrees (and scale) into a dstW x dstH buffer,
     * the centres aligned; pixels from outside the source are white.
     */
    public static byte[] imageRotate(byte[] gray, int srcH, int srcW, int dstH, int dstW, float angle, double scale) {
        byte[] out = new byte[dstW * dstH];
        double rad = Math.toRadians(angle);
        double cos = Math.cos(rad) / scale;
        double sin = Math.sin(rad) / scale;
        double scx = srcW / 2.0;
        double scy = srcH / 2.0;
        double dcx = dstW / 2.0;
        double dcy = dstH / 2.0;
        for (int y = 0; y < dstH; y++) {
            for (int x = 0; x < dstW; x++) {
                double dx = x - dcx;
                double dy = y - dcy;
                int sx = (int) Math.round(scx + dx * cos - dy * sin);
                int sy = (int) Math.round(scy + dx * sin + dy * cos);
                out[y * dstW + x] = (sx >= 0 && sy >= 0 && sx < srcW && sy < srcH) ? gray[sy * srcW + sx] : (byte) 255;
            }
        }
        return out;
    }
}
