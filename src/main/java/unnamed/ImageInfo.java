package unnamed;

import java.io.Serializable;

public class ImageInfo extends NewsItem2 implements Serializable {
}
