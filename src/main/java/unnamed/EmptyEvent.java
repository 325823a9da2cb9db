/*
 * Event type with no fields, distinguished from others only by class.
 */
package unnamed;

import com.wellatro.news.event.IBaseEvent;

public class EmptyEvent implements IBaseEvent {
}
