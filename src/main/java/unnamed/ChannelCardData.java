package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A channel recommended with a headline and pictures; cardStyle picks the picture layout.
 */
public class ChannelCardData extends NewsItem implements Serializable {
    public String headline;
    public String cardStyle;
    public ArrayList<String> imageUrls = new ArrayList<String>();
    public ChannelInfo2 channelInfo = new ChannelInfo2();
}
