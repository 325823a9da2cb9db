/*
 * Implemented by views that can re-apply themed attributes: ThemeUtils walks the view tree calling
 * setTheme, and isAttrStable reports for one attribute bit whether the code-set value is kept.
 */
package unnamed;

import android.content.res.Resources;
import android.view.View;

/**
 * A view that re-reads its themed attributes when the day/night theme changes. Each themed
 * attribute has a bit (background 1, text color 2, text appearance 4, text 8, image 512, drawables
 * left 128 and right 256, hint color 4096); a stable bit keeps the value set by code.
 */
public interface ThemeAware {
    View getView();

    void setTheme(Resources.Theme theme);

    boolean isAttrStable(long key);
}
