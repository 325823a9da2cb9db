/*
 * Parses a user's id, key, names, avatar and intro from JSON; a null object gives null, and
 * missing keys give empty strings or 0.
 */
package unnamed;

import org.json.JSONObject;

public class UserProfile {
    public long userId;
    public String utk;
    public String nickname;
    public String avatarUrl;
    public String username;
    public String intro;

    private UserProfile() {

    }

    public static UserProfile fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        UserProfile user = new UserProfile();
        // Read as a long, so ids beyond the int range survive here.
        user.userId = json.optLong("userid");
        user.username = json.optString("username");
        user.nickname = json.optString("nickname");
        // The avatar URL comes from the profile key, as in JokeFeedItem.
        user.avatarUrl = json.optString("profile");
        user.intro = json.optString("intro");
        user.utk = json.optString("utk");

        return user;
    }
}
