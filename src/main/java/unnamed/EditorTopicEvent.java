/*
 * Marker event with no data, usable wherever an IBaseAdEvent is accepted.
 */
package unnamed;

import com.wellatro.ad.ui.event.IBaseAdEvent;

public class EditorTopicEvent implements IBaseAdEvent {
}
