/*
 * An event with no data, posted on the event bus to trigger a listener.
 */
package unnamed;

public class LikeEvent {
    public LikeEvent() {
    }
}
