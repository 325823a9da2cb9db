package unnamed;

import java.io.Serializable;

/**
 * A picture card (contentType 1) of the picture list.
 */
public class ImageInfo extends NewsItem2 implements Serializable {
}
