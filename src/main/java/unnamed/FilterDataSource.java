package unnamed;

/**
 * The news of a keyword (source types 3 and 4), with the keyword channel's name, type and image
 * from the last response.
 */
public class FilterDataSource extends DataSource implements ChannelNewsApi.ChannelListener {
    public boolean bookable;
    private boolean searchMode;
    private String name;
    private String type;
    private String image;
    private String summary;
    private String shareUrl;
    private boolean followed;

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public String getName() {
        return name != null ? name : keyword;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public String getSummary() {
        return summary;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public boolean isFollowed() {
        return followed;
    }

    @Override
    protected void buildApi(ChannelNewsApi api, int start, int end, boolean refresh) {
        api.loadKeywordNews(null, groupFromId, channelId, null, null, keyword, null, start, end,
                true, true, refresh, searchMode, null, false, null);
        api.setListener(this);
    }

    /** The keyword channel's name, type and image, as the response gives them. */
    @Override
    public void onChannelLoaded(ChannelNewsApi api) {
        name = api.getChannelName();
        type = api.getChannelType();
        image = api.getChannelImage();
    }
}
