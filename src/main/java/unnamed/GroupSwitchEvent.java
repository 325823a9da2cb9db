package unnamed;

import com.wellatro.news.event.IBaseEvent;

/**
 * Posted when the user switched the group (bottom tab) the home screen shows.
 */
public class GroupSwitchEvent implements IBaseEvent {
}
