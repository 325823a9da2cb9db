package unnamed;

import java.io.Serializable;

public class ImageSize implements Serializable {
}
