/*
 * Key-only event, so the value stays null, with a public, mutable enabled flag.
 */
package unnamed;

public class KeyEnabledEvent extends KeyValueEvent {
    public boolean enabled = false;

    public KeyEnabledEvent(String key, boolean enabled) {
        super(key);
        this.enabled = enabled;
    }
}
