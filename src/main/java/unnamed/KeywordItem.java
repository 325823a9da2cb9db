package unnamed;

import java.io.Serializable;

public class KeywordItem implements Serializable {
}
