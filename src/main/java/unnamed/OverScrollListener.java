/*
 * Callback receiving over-scroll reports for a view of type T, plus a velocity.
 */
package unnamed;

public interface OverScrollListener<T> {
    void onOverScrolled(T view, int dx, boolean clampedX, int scrollY, int scrollRange, int overScrollY);

    void velocity(int velocity);
}
