package unnamed;

import java.io.Serializable;

/**
 * A gallery shown as a picture gallery card.
 */
public class PictureGalleryItem extends GalleryItem implements Serializable {
}
