/*
 * Event carrying a theme color; the BLUE initializer is always overwritten by the constructor.
 */
package unnamed;

import com.wellatro.news.event.IBaseEvent;

public class ColorEvent implements IBaseEvent {
    ThemeColor color = ThemeColor.BLUE;

    public ColorEvent(ThemeColor color) {
        this.color = color;
    }
}
