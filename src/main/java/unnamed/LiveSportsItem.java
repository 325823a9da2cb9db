package unnamed;

import java.io.Serializable;

/**
 * A match with its teams and score, live or not.
 */
public class LiveSportsItem extends NewsItem implements Serializable {
    public static final int STATUS_UNSTART = 0;
    public static final int STATUS_UPCOMING = 1;
    public static final int STATUS_LIVE = 2;
    public static final int STATUS_FINISHED = 3;

    public String hostName;
    public String hostIcon;
    public int hostScore;
    public String guestName;
    public String guestIcon;
    public int guestScore;
    public int statusType;
    public String matchStatus;
    public String matchTime;
    public String comment;
    public String channel;
    public String reportType;
    public String sportsType;
}
