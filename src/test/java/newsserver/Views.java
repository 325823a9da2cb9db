/*
 * Static helpers that let the screen tests walk a view tree depth first, find, click and read
 * views, and reach list rows the way a user would. find, findAll and hasText recurse through
 * ViewGroup children in child index order. click and tap refuse a click, or route it, the way a
 * touch would reach the view. row and tap share the private layOut, which drains the main looper
 * and forces a measure and layout pass of the whole window, so that child positions match the
 * screen before any row is read.
 */
package newsserver;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** View lookups the screen tests share. */
public final class Views {
    private Views() {
    }

    /** The first view of this class under v, v itself included; null when there is none. */
    public static <T> T find(View v, Class<T> cls) {
        // This check comes before descending, so a match on v itself wins over any match among its
        // children; the search is pre-order, child index 0 first.
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // The recursion returns at the first non-null result, so later siblings are never
                // visited.
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every view of this class under v, v itself included, in layout order (none looked for inside one found). */
    public static <T> List<T> findAll(View v, Class<T> cls) {
        List<T> found = new ArrayList<>();
        // The else keeps a found view's own children out of the result: findAll(root,
        // ViewGroup.class) on a layout returns only [root].
        if (cls.isInstance(v)) {
            found.add(cls.cast(v));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) v).getChildAt(i), cls));
            }
        }
        return found;
    }

    /** Clicks v as a user taps it: it must be shown on screen first. */
    public static void click(View v) {
        // performClick alone would also fire on hidden views; isShown fails as well when any
        // ancestor is not visible, so a tap inside a gone parent fails the test.
        if (!v.isShown()) {
            throw new AssertionError("not shown, so no user can tap it: " + v);
        }
        v.performClick();
    }

    /** Whether a TextView under v, v itself included, shows exactly this text. */
    public static boolean hasText(View v, String text) {
        // The whole text is compared after toString, so a partial match does not count and styled
        // text matches by its characters.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The pager's page titles from the given page on (1: past a group's own first tab). */
    public static List<String> titles(ViewPager pager, int from) {
        List<String> titles = new ArrayList<>();
        // With count 4 and from 1 this gives the titles of pages 1, 2 and 3; with from at or past
        // the count the list is empty.
        for (int i = from; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    /**
     * The row that the list shows at this position (its headers counted), as a user sees it: the
     * window laid out as a frame does, the list scrolled to the row first when it is not wholly on
     * screen.
     */
    public static View row(android.widget.AdapterView<?> list, int position) {
        layOut(list);
        // A list's children hold only the visible rows, so the child index is the position minus
        // the first visible position: with rows 3 to 8 shown, position 5 is child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // A missing row, a position above the first visible one (a negative index) or a row cut
        // off by the top or bottom edge makes the list scroll to it and lay out again before the
        // lookup is repeated.
        if (row == null || position < list.getFirstVisiblePosition()
                || row.getTop() < 0 || row.getBottom() > list.getHeight()) {
            list.setSelection(position);
            layOut(list);
            row = list.getChildAt(position - list.getFirstVisiblePosition());
        }
        // This check is looser than the one above: it accepts a partly visible row and fails only
        // when the row is not shown or lies wholly outside the list, and the message gives the
        // size and visible range.
        if (row == null || !row.isShown() || row.getBottom() < 0 || row.getTop() > list.getHeight()) {
            throw new AssertionError("row " + position + " is not on screen: " + list + ", "
                    + list.getWidth() + "x" + list.getHeight() + ", rows " + list.getFirstVisiblePosition()
                    + "-" + list.getLastVisiblePosition() + " of " + list.getCount());
        }
        return row;
    }

    /**
     * Taps the row shown at this position as a touch reaches it: a row that takes clicks itself
     * gets the click, else the list's item click with the adapter's id.
     */
    public static void tap(android.widget.AdapterView<?> list, int position) {
        View row = row(list, position);
        // A clickable row takes the touch itself, so the list's item click listener is reached
        // only when the row does not.
        if (row.isClickable()) {
            row.performClick();
        } else {
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
    }

    /** Runs the main looper, then measures and lays out v's window at its size, as a frame does. */
    private static void layOut(View v) {
        // Idling first runs posted work such as adapter changes, so the layout pass sees the
        // current data.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = v.getRootView();
        // EXACTLY at the window's current size keeps that size, and only its children are measured
        // and placed again.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
    }
}
