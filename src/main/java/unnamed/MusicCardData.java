/*
 * Song fields added to NewsItem; MusicCard.parseItem fills album.
 */
package unnamed;

import java.io.Serializable;

/**
 * One song of a music card.
 */
public class MusicCardData extends NewsItem implements Serializable {
    public String album;
    public String reportData;
}
