/*
 * Event carrying a single label string, set at construction and exposed read-only; null is
 * accepted.
 */
package unnamed;

import com.wellatro.news.event.IBaseEvent;

public class LabelEvent implements IBaseEvent {
    private String label;

    public LabelEvent(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
