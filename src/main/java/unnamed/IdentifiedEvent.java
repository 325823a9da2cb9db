/*
 * Abstract base for events tied to a string identifier; the "-1" initializer never survives
 * because the only constructor overwrites it, so a null argument yields null.
 */
package unnamed;

import com.wellatro.news.event.IBaseEvent;

public abstract class IdentifiedEvent implements IBaseEvent {
    private String identifier = "-1";

    protected IdentifiedEvent(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
