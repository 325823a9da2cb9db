/*
 * Fetches recommended apps from data/friend-apps and turns the result array into a RecommendedApp
 * array for getApps.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendAppsRequest extends ApiRequest {
    /**
     * Starts as an empty array and is only ever replaced by another array, so getApps never
     * returns null, even when no result array was parsed.
     */
    private  RecommendedApp[] apps = new RecommendedApp[0];
    public FriendAppsRequest(RequestCallback listener) {
        super(listener);
        request = new BaseRequest("data/friend-apps");
        apiName = "friend-apps";
    }

    @Override
    protected void parseResponse(JSONObject json) {
        if (json != null) {
            try {
                JSONArray arr = json.optJSONArray("result");
                if (arr != null) {
                    // Sized to the whole JSON array, so slots whose entry parses to null stay
                    // null, and a JSONException part way leaves the later slots null too.
                    apps = new RecommendedApp[arr.length()];
                    for (int i = 0 ; i < arr.length(); i ++) {
                        RecommendedApp app = RecommendedApp.fromJson(arr.getJSONObject(i));
                        if (app != null) {
                            apps[i] = app;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public RecommendedApp[] getApps(){
        return apps;
    }
}
