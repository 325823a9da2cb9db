package unnamed;

import java.io.Serializable;

public class BaseItem implements Serializable {
}
