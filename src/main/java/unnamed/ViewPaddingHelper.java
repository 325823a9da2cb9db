/*
 * Enlarges a view's touch area by installing a TouchDelegate on its direct parent, built from the
 * view's hit rect grown on each side.
 */
package unnamed;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Enlarges a small view's touch area without changing its look: once its parent is laid out,
 * the parent gets a TouchDelegate with the view's bounds grown by the given amounts.
 */
public class ViewPaddingHelper {

    /**
     * Does nothing when the view has no parent, so it must be called after the view is attached.
     * The post defers reading the hit rect until queued layout has run, because bounds are not set
     * before layout. A parent holds only one TouchDelegate, so a later call for a sibling replaces
     * this one.
     */
    public static void setPadding(final View view, final int left, final int top, final int right, final int bottom) {
        final View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                rect.left -= left;
                rect.top -= top;
                rect.right += right;
                rect.bottom += bottom;
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }
}
