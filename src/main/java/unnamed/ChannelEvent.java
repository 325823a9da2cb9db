package unnamed;

import com.wellatro.news.event.IBaseEvent;

/**
 * Posted when the user's channels changed and the channel strip should reload them.
 */
public class ChannelEvent implements IBaseEvent {
}
