package unnamed;

import java.io.Serializable;

public enum ImageFormat {
    JPEG, PNG, GIF, THUMBNAIL;
}
