/*
 * Data-less base event that MessageEvent and TextEvent extend with a string.
 */
package unnamed;

import com.wellatro.news.event.IBaseEvent;

public class SignalEvent implements IBaseEvent {
}
