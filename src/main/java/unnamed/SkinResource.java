/*
 * Holds one skin's drawable and colour resource ids for the tab icons, profile and circle
 * backgrounds and text colour, plus the preview image URLs of the built-in skins. ThemeColor
 * builds one instance per skin, and FeedPreloader reads getTextColor from the current skin's
 * instance. Fields are set once in the constructor and have no setters.
 */
package unnamed;

public class SkinResource {
    /**
     * ThemeColor passes one of these URLs to each skin as its previewUrl.
     */
    public static String darkBlueUrl = "http://s.skin.example/c/darkblue.png";
    public static String orangeUrl = "http://s.skin.example/c/orange.png";
    public static String greenUrl = "http://s.skin.example/c/green.png";
    public static String blueUrl = "http://s.skin.example/c/blue.png";
    public static String redUrl = "http://s.skin.example/c/red.png";
    public static String dataKey = "SkinLoaderData";
    private int homeIcon;
    private int homeIconSelected;
    private int refreshIconSelected;
    private int videoIcon;
    private int videoIconSelected;
    private int followIcon;
    private int followIconSelected;
    private int profileIcon;
    private int profileIconSelected;
    /**
     * The backup ids have no getters here, so nothing in this class exposes them.
     */
    private int profileIconBackup;
    private int profileIconSelectedBackup;
    private int profileBackground;
    private int circleBackground;
    private int textColor;

    /**
     * All arguments are positional ints, so swapping two still compiles; ThemeColor passes them in
     * this order.
     */
    public SkinResource(int homeIcon, int homeIconSelected, int refreshIconSelected,
                        int videoIcon, int videoIconSelected,
                        int followIcon, int followIconSelected,
                        int profileIcon, int profileIconSelected, int profileIconBackup,
                        int profileIconSelectedBackup, int profileBackground,
                        int circleBackground, int textColor) {
        this.homeIcon = homeIcon;
        this.homeIconSelected = homeIconSelected;
        this.refreshIconSelected = refreshIconSelected;
        this.videoIcon = videoIcon;
        this.videoIconSelected = videoIconSelected;
        this.followIcon = followIcon;
        this.followIconSelected = followIconSelected;
        this.profileIcon = profileIcon;
        this.profileIconSelected = profileIconSelected;
        // the backup fields take the primary profile icons; the backup arguments are not stored
        this.profileIconBackup = profileIcon;
        this.profileIconSelectedBackup = profileIconSelected;
        this.profileBackground = profileBackground;
        this.circleBackground = circleBackground;
        this.textColor = textColor;
    }

    public int getHomeIcon() { return homeIcon; }

    public int getHomeIconSelected() {
        return homeIconSelected;
    }

    public int getVideoIcon() {
        return videoIcon;
    }

    public int getVideoIconSelected() {
        return videoIconSelected;
    }

    public int getFollowIcon() {
        return followIcon;
    }

    public int getFollowIconSelected() {
        return followIconSelected;
    }

    public int getProfileIcon() {
        return profileIcon;
    }

    public int getProfileIconSelected() {
        return profileIconSelected;
    }

    public int getProfileBackground() {
        return profileBackground;
    }

    public int getCircleBackground() {
        return circleBackground;
    }

    /**
     * FeedPreloader returns this id as the highlight and current text colour of the chosen skin.
     */
    public int getTextColor() {
        return textColor;
    }

    public int getRefreshIconSelected() {
        return refreshIconSelected;
    }
}
