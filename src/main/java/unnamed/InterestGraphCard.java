package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An interest (person, topic) with its introduction and tabs to its channels.
 */
public class InterestGraphCard extends NewsItem implements Serializable {
    public String name;
    public String subscribers;
    public String introduction;
    public ArrayList<NavigationItem> tabs = new ArrayList<NavigationItem>();
}
