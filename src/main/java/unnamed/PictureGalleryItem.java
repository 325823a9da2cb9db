package unnamed;

import java.io.Serializable;

public class PictureGalleryItem extends GalleryItem implements Serializable {
}
