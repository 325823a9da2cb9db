/*
 * Computes where a descendant's rect lies in an ancestor's coordinates. offsetDescendantRect
 * builds one Matrix through offsetDescendantMatrix, then maps the rect through it and rounds the
 * result.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Maps a rect from a descendant's coordinates into a group's, through the position, scroll and
 * transformation (scale, rotation, translation) of every view on the way.
 */
public class ViewGroupRectHelper {

    /**
     * Rounds by adding 0.5 and truncating, so a left of 10.4 gives 10 and 10.6 gives 11. Under
     * rotation, mapRect yields the bounding box of the turned rect.
     */
    public static void offsetDescendantRect(ViewGroup group, View child, Rect rect) {
        Matrix matrix = new Matrix();
        offsetDescendantMatrix(group, child, matrix);
        RectF rectF = new RectF(rect);
        matrix.mapRect(rectF);
        rect.set((int) (rectF.left + 0.5f), (int) (rectF.top + 0.5f),
                (int) (rectF.right + 0.5f), (int) (rectF.bottom + 0.5f));
    }

    /**
     * Recurses to the outermost view below target first, so the outer transforms end up leftmost
     * in the matrix. Each level then appends the parent's negative scroll, the view's left and
     * top, and the view's own matrix, so a child-space point is transformed inner-first. target
     * must be an ancestor of view, or the walk runs up to the root.
     */
    private static void offsetDescendantMatrix(ViewParent target, View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        if (parent instanceof View && parent != target) {
            View parentView = (View) parent;
            offsetDescendantMatrix(target, parentView, matrix);
            matrix.preTranslate(-parentView.getScrollX(), -parentView.getScrollY());
        }
        matrix.preTranslate(view.getLeft(), view.getTop());
        if (!view.getMatrix().isIdentity()) {
            matrix.preConcat(view.getMatrix());
        }
    }
}
