/*
 * Signal event subtype carrying a public, mutable message string.
 */
package unnamed;

public class MessageEvent extends SignalEvent {

    public String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
