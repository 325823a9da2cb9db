package unnamed;

import com.wellatro.news.event.IBaseEvent;

/**
 * Posted when the user's channel groups were updated on the server.
 */
public class GroupUpdatedEvent implements IBaseEvent {
}
