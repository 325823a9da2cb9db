package unnamed;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Keeps a view offset by a top/left amount relative to the position it was laid out at.
 */
public class ViewOffsetHelper {

    private final View view;

    private int topOffset;
    private int leftOffset;

    private int initialTop;
    private int initialLeft;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }

    /**
     * Must be called after every layout pass, because layout resets the position and the stored
     * offsets must be reapplied.
     */
    public void onViewLayout() {
        // Now grab the intended top
        this.initialTop = this.view.getTop();
        this.initialLeft = this.view.getLeft();

        // And offset it as needed
        applyOffsets();
    }

    /**
     * Moves by the difference from the current displacement, so repeated calls are idempotent.
     * With initialTop 100, current top 130 and topOffset 20, the view moves by -10.
     */
    private void applyOffsets() {
        ViewCompat.offsetTopAndBottom(this.view, this.topOffset - (this.view.getTop() - this.initialTop));
        ViewCompat.offsetLeftAndRight(this.view, this.leftOffset - (this.view.getLeft() - this.initialLeft));
    }

    /**
     * Set the top and bottom offset for this {@link ViewOffsetHelper}'s view.
     *
     * @param offset the offset in px.
     * @return true if the offset has changed
     */
    public boolean setTopOffset(int offset) {
        if (this.topOffset != offset) {
            this.topOffset = offset;
            applyOffsets();
            return true;
        }
        return false;
    }

    /**
     * Set the left and right offset for this {@link ViewOffsetHelper}'s view.
     *
     * @param offset the offset in px.
     * @return true if the offset has changed
     */
    public boolean setLeftOffset(int offset) {
        if (this.leftOffset != offset) {
            this.leftOffset = offset;
            applyOffsets();
            return true;
        }
        return false;
    }

    public int getTopOffset() {
        return this.topOffset;
    }

    public int getInitialTop() {
        return this.initialTop;
    }

}
