/*
 * Scales a bitmap so its longer side equals the requested size while keeping its aspect ratio; a
 * size of zero or less returns the input bitmap itself.
 */
package work.paybox.paybox_android.model;

import android.graphics.Bitmap;

/**
 * Manages bitmap operations.
 */
public class BitmapManager {

    public static Bitmap resizeBitmap(Bitmap bitmap, int size) {
        if (size > 0) {
            float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
            float newWidth;
            float newHeight;

            // Portrait case: height becomes size, so 200x400 at size 100 gives 50x100, with
            // fractions truncated by the int casts.
            if (ratio < 1.0f) {
                newHeight = size;
                newWidth = ratio * newHeight;
            } else {
                newWidth = size;
                newHeight = newWidth / ratio;
            }

            return Bitmap.createScaledBitmap(bitmap,
                    (int) newWidth, (int) newHeight, true);
        } else {
            return bitmap;
        }
    }
}
