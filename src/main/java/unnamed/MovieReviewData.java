package unnamed;

import java.io.Serializable;

/**
 * A user's review of a film.
 */
public class MovieReviewData extends NewsItem implements Serializable {
    public String content;
    public String userName;
    public String avatarUrl;
}
