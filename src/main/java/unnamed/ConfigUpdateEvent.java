package unnamed;

import com.wellatro.news.event.IBaseEvent;

/**
 * Posted when the app configuration from the server was updated.
 */
public class ConfigUpdateEvent implements IBaseEvent {
}
