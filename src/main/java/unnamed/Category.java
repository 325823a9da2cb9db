package unnamed;

import java.io.Serializable;

public class Category implements Serializable {
}
