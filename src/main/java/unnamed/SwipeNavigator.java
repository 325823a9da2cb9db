package unnamed;

/**
 * A page whose documents the user moves between by swiping.
 */
public interface SwipeNavigator {
}
