/*
 * Contract for showing and removing a background mask on request.
 */
package unnamed;

public interface BgMaskController {
    void showBgMask();
    void removeBgMask();
}
