/*
 * Parses color strings without throwing and tints drawables through the support library's
 * DrawableCompat wrapper.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public class ColorUtils {
    private static final String TAG = ColorUtils.class.getSimpleName();

    /**
     * Any parse failure is logged and returns -1, which is also the int value of opaque white
     * "#FFFFFFFF".
     */
    public static int parseColorSafe(String colorString) {
        int color = -1;
        try {
            color = Color.parseColor(colorString);
        } catch (Exception e) {
            LogUtils.e2(TAG, "Color cannot parse:" + colorString);
        }
        return color;
    }

    /**
     * The tint is set on the wrapper that wrap returns, so the returned drawable is the one that
     * carries it.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }
}
