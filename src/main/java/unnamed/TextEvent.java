/*
 * Signal event carrying an immutable text string fixed at construction.
 */
package unnamed;

public class TextEvent extends SignalEvent {
    public final String text;

    public TextEvent(final String text) {
        this.text = text;
    }
}
