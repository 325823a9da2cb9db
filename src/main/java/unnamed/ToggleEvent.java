/*
 * Event carrying a private on/off boolean set by the constructor.
 */
package unnamed;

import com.wellatro.news.event.IBaseEvent;

public class ToggleEvent implements IBaseEvent {
    private boolean on = false;

    public ToggleEvent(boolean on) {
        this.on = on;
    }
}
