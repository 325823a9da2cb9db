/*
 * Wraps setVisibility and visibility checks in a null guard, so a null view is never touched.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

/**
 * Visibility helpers; a null view is left alone.
 */
public class ViewUtils {

    /**
     * show and hide are aliases. hide uses GONE, so the view also gives up its layout space,
     * unlike setInvisible.
     */
    public static void show(View view) {
        setVisible(view);
    }

    public static void hide(View view) {
        setGone(view);
    }

    public static void setVisible(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void setInvisible(View view) {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public static void setGone(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Checks only this view's own flag, so a VISIBLE view inside a GONE parent still returns true;
     * isVisibleOnScreen handles that case.
     */
    public static boolean isViewVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * True when some part of the view is shown on the screen.
     */
    public static boolean isVisibleOnScreen(View view) {
        // isShown covers the ancestors' visibility, and getGlobalVisibleRect adds whether any part
        // is left after clipping to the window.
        return view != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }
}
