/*
 * Adds post fields to ArticleItem2 as plain public state, with no parsing here. isLive is a field,
 * unlike VideoItem, where live is read through isLive().
 */
package unnamed;

import java.io.Serializable;

/**
 * A weibo-style post card (text, author, thumbs) that may carry a live video.
 */
public class VideoLiveItem extends ArticleItem2 implements Serializable {
    public String text;
    public String userName;
    public String profileImageUrl;
    public ChannelInfo2 authorChannel;
    public String reportSource;
    public int thumbCount;
    public int total;
    public boolean expanded;
    public boolean isLive;
}
