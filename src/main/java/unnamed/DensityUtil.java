/*
 * Caches the display metrics in static fields so later reads need no Context. Until init runs,
 * density is 1.0 and both sizes are 0.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and density of the application's display, read once by init.
 */
public class DensityUtil {
    private static float density = 1.0f;
    private static int screenWidth;
    private static int screenHeight;

    /**
     * Call once with any Context before using the getters; a later call overwrites all three
     * values with the current metrics.
     */
    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static float getDensity() {
        return density;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }
}
