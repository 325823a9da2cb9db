/*
 * Thin static entry points to NightModeManager, plus a recursive walker that pushes a theme into
 * every ThemeAware view of a hierarchy.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

/**
 * Night-mode helpers: switching the mode and re-theming a view tree.
 */
public class ThemeUtils {

    public static void init(Context context) {
        NightModeManager.getInstance().init(context);
    }

    /**
     * Calls setTheme on every ThemeAware view of the tree, the root first; with rootOnly the
     * children are left alone.
     */
    public static void applyTheme(View root, Resources.Theme theme, boolean rootOnly) {
        if (root == null) {
            return;
        }
        if (root instanceof ThemeAware) {
            ((ThemeAware) root).setTheme(theme);
        }
        // Groups that are not ThemeAware are still descended into, so themed views nested anywhere
        // below the root are reached; children are always visited with rootOnly false.
        if (!rootOnly && root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTheme(group.getChildAt(i), theme, false);
            }
        }
    }

    /**
     * ORs the given stable bits into one mask.
     */
    public static long toMask(long... keys) {
        // Null or no keys give 0; toMask(1, 2, 512) gives 515, the background, text color and
        // image bits together.
        long mask = 0;
        if (keys != null) {
            for (long key : keys) {
                mask |= key;
            }
        }
        return mask;
    }

    /**
     * Switches day/night; true when the mode changed.
     */
    public static boolean switchNightMode() {
        return NightModeManager.getInstance().toggle();
    }

    public static boolean toggleNightMode() {
        // Same call as switchNightMode, so it toggles the mode and returns whether it changed.
        return switchNightMode();
    }

    public static boolean canToggleNightMode() {
        return switchNightMode();
    }

    public static boolean isNightModeToggleEnabled() {
        return switchNightMode();
    }
}
