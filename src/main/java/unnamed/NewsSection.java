package unnamed;

import java.io.Serializable;

public class NewsSection extends NewsItem implements Serializable {
}
