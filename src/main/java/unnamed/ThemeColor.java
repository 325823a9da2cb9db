/*
 * Lists the built-in skins, each with a stored id, a display name, a preview URL and a
 * SkinResource. The skin id is what the preference stores and FeedPreloader matches
 * case-insensitively. All skins share the same tab icons and differ only in profile background,
 * circle background and text colour.
 */
package unnamed;

import com.wellatro.news.R;

public enum ThemeColor {
    /**
     * BLUE is the fallback skin; its id is FeedPreloader.skinKeyPref. getAvailableSkins iterates
     * values(), so the declaration order here is the order shown in the picker.
     */
    BLUE(FeedPreloader.skinKeyPref, "官方蓝", SkinResource.blueUrl,
            R.drawable.skin_profile_image_bg, R.drawable.skin_circle_bg, R.color.skin_default_color),
    RED("red", "中国红", SkinResource.redUrl, R.drawable.skin_profile_image_red_bg,
            R.drawable.skin_circle_red_bg, R.color.skin_red),
    GREEN("green", "翡翠绿", SkinResource.greenUrl, R.drawable.skin_profile_image_green_bg,
            R.drawable.skin_circle_green_bg, R.color.skin_green),
    ORANGE("orange", "太阳橙", SkinResource.orangeUrl, R.drawable.skin_profile_image_orange_bg,
            R.drawable.skin_circle_orange_bg, R.color.skin_orange),
    DEEP_BLUE("deepBlue", "海军蓝", SkinResource.darkBlueUrl,
            R.drawable.skin_profile_image_deep_blue_bg, R.drawable.skin_circle_deepblue_bg, R.color.skin_deep_blue);

    private SkinResource resources;

    private String displayName;
    private String previewUrl;
    private String skinId;

    ThemeColor(String skinId, String displayName, String previewUrl, int profileBg, int circleBackground, int textColor){
        this.skinId = skinId;
        this.displayName = displayName;
        this.previewUrl = previewUrl;
        // The profile tab icons are passed a second time for the backup arguments.
        this.resources = new SkinResource(R.drawable.tab_home, R.drawable.tab_home_h, R.drawable.tab_refresh_h,
                R.drawable.tab_video, R.drawable.tab_video_h,
                R.drawable.tab_follow, R.drawable.tab_follow_h,
                R.drawable.tab_profile, R.drawable.tab_profile_h, R.drawable.tab_profile, R.drawable.tab_profile_h, profileBg, circleBackground, textColor);
    }

    public String getDisplayName() { return displayName; }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public SkinResource getResources() {
        return resources;
    }

    public String getSkinId() { return skinId; }
}
