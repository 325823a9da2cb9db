/*
 * Computes a descendant view's bounds in an ancestor's coordinate space. The helper used is picked
 * once, in the static initializer, from the SDK level.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

public class ViewRectUtils {
    static void offsetDescendantRect(ViewGroup group, View child, Rect rect) {
        impl.offsetRect(group, child, rect);
    }

    public static void getDescendantRect(ViewGroup parent, View descendant, Rect out) {
        // The rect starts as the descendant's own size at the origin, for example 0,0 to 100,40,
        // and is then shifted into the parent's coordinates.
        out.set(0, 0, descendant.getWidth(), descendant.getHeight());
        offsetDescendantRect(parent, descendant, out);
    }

    interface Impl {
        void offsetRect(ViewGroup group, View view, android.graphics.Rect rect);
    }

    static class LegacyImpl implements Impl {
        @Override
        public void offsetRect(ViewGroup group, View view, Rect rect) {
            group.offsetDescendantRectToMyCoords(view, rect);
            // On older platforms the descendant's own scroll offset is added after the ancestor
            // offset.
            rect.offset(view.getScrollX(), view.getScrollY());
        }
    }

    static class Api11Impl implements Impl {
        @Override
        public void offsetRect(ViewGroup group, View view, Rect rect) {
            ViewGroupRectHelper.offsetDescendantRect(group, view, rect);
        }
    }

    private static Impl impl;
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            impl = new Api11Impl();
        } else {
            impl = new LegacyImpl();
        }
    }
}
