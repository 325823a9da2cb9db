/*
 * Deprecated event holding two public mutable strings, both null until assigned.
 */
package unnamed;

import com.wellatro.news.event.IBaseEvent;

@Deprecated
public class LegacyPairEvent implements IBaseEvent {
    public String primary;
    public String secondary;
}
