package unnamed;

import java.io.Serializable;

public class PreloadItem {
}
