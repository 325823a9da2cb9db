/*
 * Reads the display metrics from the system Resources and caches them; every getter works from the
 * cache.
 */
package unnamed;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and density, read from the display metrics; dp values are converted to pixels,
 * rounded to the nearest pixel.
 */
public class ScreenUtil {
    /**
     * Filled lazily by getMetrics or by init; later display changes are picked up only when init
     * is called again.
     */
    private static DisplayMetrics metrics;

    public static void init() {
        // System resources describe the default display, not any configuration the app has
        // overridden.
        metrics = Resources.getSystem().getDisplayMetrics();
    }

    private static DisplayMetrics getMetrics() {
        if (metrics == null) {
            init();
        }
        return metrics;
    }

    public static float getDensity() {
        return getMetrics().density;
    }

    public static float getDisplayDensity() {
        return getDensity();
    }

    public static float getDefaultScale() {
        return getDensity();
    }

    public static float getDensityScale() {
        return getDensity();
    }

    public static float getScaleFactor() {
        return getDensity();
    }

    public static float getFontScale() {
        return getDensity();
    }

    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    public static int getWidth() {
        return getScreenWidth();
    }

    public static int getHeight() {
        return getScreenHeight();
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before truncating rounds positive values: 3 dp at density 2.75 gives 8.25 +
        // 0.5, truncated to 8. A negative value moves toward zero instead: -3 dp at density 2
        // gives -5.5, truncated to -5.
        return (int) (dp * getDensity() + 0.5f);
    }

    public static int dp2px(float dp) {
        return dip2px(dp);
    }

    public static int dipToPx(float dp) {
        return dip2px(dp);
    }

    public static int dpToPx(float dp) {
        return dip2px(dp);
    }

    public static int dp(float dp) {
        return dip2px(dp);
    }
}
