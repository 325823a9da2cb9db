/*
 * Sets type 55 on every instance; the VideoItem entries come from CountedNewsItem.
 */
package unnamed;

import java.io.Serializable;

/**
 * A list of videos (type 55) shown under a title header.
 */
public class VideoListCard extends CountedNewsItem<VideoItem> implements Serializable {
    {
        type = 55;
    }
}
