package unnamed;

/**
 * Exposes whether a floating view is currently shown.
 */
public interface FloatViewStatus {

  boolean isShowing();
}
