package unnamed;

import java.io.Serializable;

public class ItineraryCard extends NewsItem implements Serializable {
}
