/*
 * Forwards to FontScaleUtil. adjustForFontScale and scaleTextSize make the same call under two
 * names, and unscaleFont forwards to its namesake.
 */
package unnamed;

/**
 * Text sizes corrected for the user's font scale (see FontScaleUtil).
 */
public class DisplayUtil {

    public static float adjustForFontScale(float size) {
        return FontScaleUtil.adjustForFontScale(size);
    }

    public static float scaleTextSize(float size) {
        return FontScaleUtil.adjustForFontScale(size);
    }

    public static float unscaleFont(float size) {
        return FontScaleUtil.unscaleFont(size);
    }
}
