package unnamed;

import java.io.Serializable;

public class PictureCardData extends NewsItem2 implements Serializable {
}
