package edu.gallavan.studiokit.util.image;

import android.content.Context;

/**
 * Converts density-independent pixels to the screen's pixels.
 */
public class PixelUtil {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
