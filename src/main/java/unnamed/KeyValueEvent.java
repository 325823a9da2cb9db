/*
 * Abstract base holding a string key and an optional string value, both set only by the
 * constructors. The one-argument constructor leaves value null, and neither constructor rejects
 * null.
 */
package unnamed;

import com.wellatro.news.event.IBaseEvent;

public abstract class KeyValueEvent implements IBaseEvent {
    private String key = null;
    private String value = null;

    public KeyValueEvent(String key) {
        this.key = key;
    }

    public KeyValueEvent(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
