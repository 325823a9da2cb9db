/*
 * Resolves the skin the user picked from a stored preference and exposes its colour resources.
 * getCurrentSkin is the core of it: it reads the stored skin id and matches it case-insensitively
 * against ThemeColor. When nothing matches, it falls back to BLUE and writes BLUE back; the colour
 * and id getters all read through it. getAvailableSkins lists the skins for a picker and hides the
 * new-year skin unless the special-skin flag is on. resetDefaultSkin clears that flag and moves a
 * user on the new-year skin to BLUE, posting a ColorEvent so listeners can repaint.
 */
package unnamed;

import com.wellatro.news.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FeedPreloader {
    /**
     * Passed to getSkinTypeId on every read and also used as BLUE's skin id.
     */
    public static String skinKeyPref = "blue";
    public static String logTag = "SkinLoaderUtil";
    public static String newYearSkinId = "newYear";

    /** Colour resource of the highlighted tab and channel texts in the current skin. */
    public static int getHighlightTextColor() {
        return getCurrentSkin().getResources().getTextColor();
    }

    public static int getHighlightColorRes() {
        return getHighlightTextColor();
    }

    public static int getTabColorRes() {
        return getHighlightTextColor();
    }

    /** Colour resource of the top bar behind the channel strip. */
    public static int getBgColorRes() {
        return R.color.navi_top_bg;
    }

    /** True when the user picked a skin other than the default one. */
    public static boolean isSkinEnabled() {
        return getCurrentSkin() != ThemeColor.BLUE;
    }

    public static int getCurrentTextColor() {
        ThemeColor color = getCurrentSkin();
        return color.getResources().getTextColor();
    }

    public static String getCurrentSkinId() {
        ThemeColor color = getCurrentSkin();
        return color.getDisplayName();
    }

    public static List<ThemeColor> getAvailableSkins() {
        ThemeColor[] arrayOfColorScheme = ThemeColor.values();
        int length = arrayOfColorScheme.length;
        List<ThemeColor> skins = new ArrayList();
        for(int i = 0; i < length; i++) {
            ThemeColor colorScheme = arrayOfColorScheme[i];
            // A skin whose id is the new-year id is listed only while the special-skin flag is on;
            // every other skin is always listed, in values() order.
            if((GlobalPreference.getInstance().isSpecialSkinEnable())
                    || (!newYearSkinId.equalsIgnoreCase(colorScheme.getSkinId()))) {
                skins.add(colorScheme);
            }
        }

        return skins;
    }

    public static boolean hasPendingSkin() {
        // The result is discarded, but the call still resets an unmatched stored id to BLUE.
        getCurrentSkin();
        return false;
    }

    public static void resetDefaultSkin() {
        BadgeState.getInstance().isEnableFestivalSkin();
        BadgeState.getInstance().getFestivalSkinStartTime();
        BadgeState.getInstance().getFestivalSkinEndTime();
        TimeFormatter.convertTime(System.currentTimeMillis());
        // Clearing the flag hides the new-year skin from getAvailableSkins from now on.
        GlobalPreference.getInstance().setSpecialSkinEnable(false);
        String skinId = GlobalPreference.getInstance().getSkinTypeId(skinKeyPref);
        // Only a user on the new-year skin is moved: the stored id becomes BLUE, a ColorEvent
        // tells listeners to repaint, and the switch is reported as automatic.
        if (FeedPreloader.newYearSkinId.equalsIgnoreCase(skinId)) {
            GlobalPreference.getInstance().setSkinTypeId(ThemeColor.BLUE.getSkinId());
            EventBus.getDefault().post(new ColorEvent(ThemeColor.BLUE));
            ReportTracker.reportEvent(null, "autoChangedSkinId", ThemeColor.BLUE.getSkinId());
        }
    }

    /**
     * Never returns null. Example: a stored id of "RED" matches RED through equalsIgnoreCase,
     * while an id such as "purple" matches nothing, so BLUE is stored and returned and later reads
     * find BLUE directly.
     */
    public static ThemeColor getCurrentSkin() {
        String skinKey = GlobalPreference.getInstance().getSkinTypeId(skinKeyPref);
        ThemeColor[] arrayOfColorScheme = ThemeColor.values();
        int length = arrayOfColorScheme.length;
        for(int i = 0; i < length; i++) {
            ThemeColor colorScheme = arrayOfColorScheme[i];
            if(colorScheme.getSkinId().equalsIgnoreCase(skinKey)) {
                return colorScheme;
            }
        }

        GlobalPreference.getInstance().setSkinTypeId(ThemeColor.BLUE.getSkinId());
        return ThemeColor.BLUE;
    }
}
