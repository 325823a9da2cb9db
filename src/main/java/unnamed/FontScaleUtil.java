/*
 * Keeps process-wide font settings in static fields: the system font scale taken from display
 * metrics, and a font size level cached from PrefsStore. Until initFontScale runs, the scale stays
 * 1.0, so the adjust helpers return their input unchanged. The level maps to a body text size in
 * sp.
 */
package unnamed;

import android.util.DisplayMetrics;

public class FontScaleUtil {
    private static float fontScale = 1.0F;
    private static int fontSizeLevel = -1;

    public FontScaleUtil() {
    }

    public static void initFontScale() {
        DisplayMetrics metrics = CommonBusinessModule.getInstance()
                                                     .getApplication()
                                                     .getResources()
                                                     .getDisplayMetrics();
        // scaledDensity already includes the user's font scale, so dividing by density isolates
        // it; for example 3.3 / 3.0 gives 1.1.
        fontScale = metrics.scaledDensity / metrics.density;
    }

    public static float getFontScale() {
        return fontScale;
    }

    public static float adjustForFontScale(float value) {
        // Only corrects scales more than 0.2 away from 1. Example: a scale of 1.3 divides by 1.1.
        // A scale of 0.7 divides by (scale + 0.05), so 0.75.
        if(Math.abs(fontScale - 1.0F) > 0.2F) {
            value = fontScale < 1.0F?value / (fontScale + 0.05F):value / (fontScale - 0.2F);
        }

        return value;
    }

    /**
     * Same result as adjustForFontScale.
     */
    public static float getScaledFontSize(float value) {
        return adjustForFontScale(value);
    }

    /**
     * Undoes the scale for scales above 0.2; for example 17 at scale 1.3 gives about 13.08.
     */
    public static float unscaleFont(float value) {
        return fontScale > 0.2F?value / fontScale:value;
    }

    /**
     * Loaded once from PrefsStore; a missing or negative stored level becomes 1 and is written
     * back.
     */
    public static int getFontSizeLevel() {
        if(fontSizeLevel < 0) {
            fontSizeLevel = PrefsStore.getInt("font_size", -1);
        }

        if(fontSizeLevel < 0) {
            fontSizeLevel = 1;
            PrefsStore.putInt("font_size", fontSizeLevel);
        }

        return fontSizeLevel;
    }

    /**
     * Updates only the cache; nothing is written to PrefsStore here.
     */
    public static void setFontSizeLevel(int level) {
        fontSizeLevel = level;
    }

    /**
     * Levels 0 to 3 map to 15, 17, 19 and 21 sp; any other level falls to the default 17.
     */
    public static float getFontSizeSp() {
        float value;
        switch(getFontSizeLevel()) {
            case 0:
                value = 15.0F;
                break;
            case 1:
            default:
                value = 17.0F;
                break;
            case 2:
                value = 19.0F;
                break;
            case 3:
                value = 21.0F;
        }

        return value;
    }
}
