/*
 * A plain serializable record with public fields and no logic; other code fills the channel, the
 * article list and the counters.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A followed media account with its latest articles and how many are new since updateTime.
 */
public class WeMediaItem extends NewsItem2 implements Serializable {
    public ChannelInfo2 channel;
    public ArrayList<ArticleItem2> articles = new ArrayList<ArticleItem2>();
    public long updateTime;
    public long timestamp;
    public int newCount;
    public int videoDuration;
}
