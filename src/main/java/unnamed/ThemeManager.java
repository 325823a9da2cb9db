/*
 * A singleton facade with no state of its own: each call goes straight to NightModeManager, so
 * reading, refreshing and toggling the mode all act on the same shared setting.
 */
package unnamed;

/**
 * The app's view of the day/night theme, kept by NightModeManager.
 */
public class ThemeManager {
    private static final ThemeManager instance = new ThemeManager();

    public static ThemeManager getInstance() {
        return instance;
    }

    private ThemeManager() {
    }

    public boolean isNightMode() {
        return NightModeManager.getInstance().isNightMode();
    }

    /**
     * Reads the saved mode again, so a screen opened next shows it.
     */
    public void applyTheme() {
        NightModeManager.getInstance().refresh();
    }

    /**
     * Switches between day and night.
     */
    public void switchTheme() {
        // The toggle's changed-or-not result is dropped here; ThemeUtils.switchNightMode returns
        // it.
        NightModeManager.getInstance().toggle();
    }
}
