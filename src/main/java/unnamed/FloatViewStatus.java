package unnamed;

/**
 * Tells whether this is an empty stand-in (no real video, playlist, panel or presenter): the
 * Default* and Empty* implementations answer true.
 */
public interface FloatViewStatus {

  boolean isShowing();
}
