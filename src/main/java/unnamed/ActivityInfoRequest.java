/*
 * Fetches the current activity page descriptor from config/activity-version and pushes the parsed
 * id, count, url and name into the shared ActivityState singleton, which persists them.
 */
package unnamed;

import org.json.JSONObject;

public class ActivityInfoRequest extends ApiRequest {
    String activityUrl = null;
    int    activityId  = 0 ;
    int    activityCount = 0;
    String activityName = null;

    public ActivityInfoRequest(RequestCallback listener) {
        super(listener);
        request = new BaseRequest("config/activity-version");
        apiName = "activityInfo";
    }

    /**
     * Missing keys fall back to the opt defaults, an empty string for url and name and 0 for id
     * and num. An absent result object leaves ActivityState untouched.
     */
    @Override
    protected void parseResponse(JSONObject json) {
        RefreshTimeUtil.markRefreshed(RefreshTimeUtil.RefreshType.FETCH_MESSAGE_LIST);
        if (json != null) {
            JSONObject result = json.optJSONObject("result");
            if (result != null) {
                activityUrl = result.optString("url");
                activityName = result.optString("name");
                activityId = result.optInt("id");
                activityCount = result.optInt("num");
                ActivityState.getInstance().update(activityId, activityCount, activityUrl, activityName);
            }
        }
    }
}
