package unnamed;

import java.io.Serializable;

/**
 * A two-sided vote (PK) document with the votes of each side.
 */
public class PKItem extends NewsItem2 implements Serializable {
    public int leftCount;
    public int rightCount;
}
