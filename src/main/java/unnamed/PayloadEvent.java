/*
 * Event wrapping a ChannelGroup payload in a public, reassignable field.
 */
package unnamed;

import com.wellatro.news.event.IBaseEvent;

public class PayloadEvent implements IBaseEvent {
    public ChannelGroup payload;

    public PayloadEvent(final ChannelGroup payload) {
        this.payload = payload;
    }
}
