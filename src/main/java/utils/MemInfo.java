package utils;

import android.graphics.Bitmap;

/**
 * Frees a bitmap's pixel memory, skipping a null bitmap or one already recycled.
 */
public class MemInfo {

    public static void bitmapRecycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
