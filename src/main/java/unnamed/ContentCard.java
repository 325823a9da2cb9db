/*
 * A plain Serializable data card. Nothing here parses or checks values, so the 0-50 range of score
 * and the strings hold only what the code filling them puts in.
 */
package unnamed;

import java.io.Serializable;

/**
 * A paid audio album card: score (0-50), price and a short brief.
 */
public class ContentCard extends NewsItem2 implements Serializable {
    public String albumId;
    public String brief;
    public String detail;
    public String label;
    public String price;
    public String pageType;
    public int score;
}
