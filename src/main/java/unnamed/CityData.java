package unnamed;

import java.io.Serializable;

/**
 * A city activity card: a news item with where and when, and the city page.
 */
public class CityData extends NewsItem implements Serializable {
    public String newsTitle;
    public String newsImageUrl;
    public String timeTip;
    public String locationTip;
    public String linkUrl;
    public String cityUrl;
}
