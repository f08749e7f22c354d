package com.galnotra.changepriceandprint3.common.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapDeleteNoUseSpaceUtil {

    /** The bitmap cut to the box around its non-white pixels (the barcode without its white margin). */
    public static Bitmap deleteNoUseWhiteSpace(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (pixels[y * w + x] != Color.WHITE) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }
}
