/*
 * Immutable event pairing an enabled flag with an animated flag; both are final public fields set
 * once at construction.
 */
package unnamed;

import com.wellatro.news.event.IBaseEvent;

public class EnabledAnimatedEvent implements IBaseEvent {
    public final boolean enabled;
    public final boolean animated;

    public EnabledAnimatedEvent(final boolean enabled, final boolean animated) {
        this.enabled = enabled;
        this.animated = animated;
    }
}
