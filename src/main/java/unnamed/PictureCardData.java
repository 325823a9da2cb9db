package unnamed;

import java.io.Serializable;

/**
 * One picture card of a picture channel.
 */
public class PictureCardData extends NewsItem2 implements Serializable {
}
