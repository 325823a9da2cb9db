package unnamed;

import java.io.Serializable;

public class LiveSportsItem extends NewsItem implements Serializable {
}
