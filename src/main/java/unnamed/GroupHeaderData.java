/*
 * Carries a ChannelGroup as a serializable item alongside NewsItem rows.
 */
package unnamed;

import java.io.Serializable;

/**
 * The header row of a group's list: the group's channels above the news.
 */
public class GroupHeaderData extends NewsItem implements Serializable {
    public ChannelGroup group;
}
