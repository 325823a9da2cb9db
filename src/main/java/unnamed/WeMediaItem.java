package unnamed;

import java.io.Serializable;

public class WeMediaItem extends NewsItem2 implements Serializable {
}
