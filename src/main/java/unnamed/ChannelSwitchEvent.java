/*
 * An immutable event with a single flag; the private constructor makes the shared Factory the only
 * way to build one.
 */
package unnamed;

import com.wellatro.news.event.IBaseEvent;

/**
 * Posted when the channel page shown changes; active is true for the page that became current.
 */
public class ChannelSwitchEvent implements IBaseEvent {
    public final boolean active;

    private ChannelSwitchEvent(boolean active) {
        this.active = active;
    }

    public static Factory getFactory() {
        return Factory.INSTANCE;
    }

    /** Makes the events. */
    public static class Factory {
        /**
         * Created once when the class loads; every getFactory call returns this same object.
         */
        static final Factory INSTANCE = new Factory();

        public ChannelSwitchEvent create(boolean active) {
            return new ChannelSwitchEvent(active);
        }
    }
}
