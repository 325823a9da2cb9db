/*
 * Concrete key-value event; the one-argument constructor leaves the value null.
 */
package unnamed;

public class DefaultKeyValueEvent extends KeyValueEvent {
    public DefaultKeyValueEvent(String key, String value) {
        super(key, value);
    }

    public DefaultKeyValueEvent(String key) {
        super(key);
    }
}
