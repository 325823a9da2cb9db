package unnamed;

import java.io.Serializable;

/**
 * A trip card: where and what.
 */
public class ItineraryCard extends NewsItem implements Serializable {
    public String text;
    public String location;
}
