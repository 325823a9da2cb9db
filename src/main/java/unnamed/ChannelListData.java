/*
 * A feed item that carries a list of recommended channels instead of article content.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A list of recommended channels; pinnedTop keeps it above the news.
 */
public class ChannelListData extends NewsItem implements Serializable {
    public ArrayList<ChannelInfo2> channels;
    public boolean pinnedTop;
}
