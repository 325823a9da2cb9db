/*
 * Holds a search-mode flag and three response values that the getters hand back: a location group
 * id, a location id and a channel. Each of the three reads null until it is filled.
 */
package unnamed;

/**
 * A channel list that can switch to a nearby location: the location ids and channel come with the
 * response.
 */
public class ExpandableDataSource extends DataSource {
    private boolean searchMode;
    private String locationGroupId;
    private String locationId;
    private ChannelInfo2 channelInfo;

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public String getLocationGroupId() {
        return locationGroupId;
    }

    public String getLocationId() {
        return locationId;
    }

    public ChannelInfo2 getChannelInfo() {
        return channelInfo;
    }
}
