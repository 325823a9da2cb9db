package unnamed;

import java.io.Serializable;

public class ContentCard extends NewsItem2 implements Serializable {
}
