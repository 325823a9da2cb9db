/*
 * Every PKItem gets type 7 from its instance initializer; the fields hold each side's label and
 * vote count.
 */
package unnamed;

import java.io.Serializable;

/**
 * A two-sided vote (PK) document with the label and votes of each side.
 */
public class PKItem extends NewsItem2 implements Serializable {
    {
        type = 7;
    }

    public int yesCount;
    public int noCount;
    public String yesText;
    public String noText;
}
