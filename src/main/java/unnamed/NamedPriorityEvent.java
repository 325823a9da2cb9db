/*
 * Event bundling a name, an enabled flag and an integer priority; the flag and priority are final,
 * while the name stays public and reassignable.
 */
package unnamed;

import com.wellatro.news.event.IBaseEvent;

public class NamedPriorityEvent implements IBaseEvent {
    public String name;
    public final boolean enabled;
    public final int priority;

    public NamedPriorityEvent(final String name, final boolean enabled, final int priority) {
        this.name = name;
        this.enabled = enabled;
        this.priority = priority;
    }
}
