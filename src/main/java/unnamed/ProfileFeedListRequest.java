/*
 * Requests one page of a user's activity and parses it into a UserProfile, a mixed list of
 * JokeFeedItem and CommentFeedItem in server order, a has-more flag and the timestamp cursor for
 * the next page.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileFeedListRequest extends ApiRequest {
    private List items = new ArrayList();
    private boolean hasMore;
    private UserProfile userInfo;
    private long lastTs;
    private boolean initialized = false;

    public ProfileFeedListRequest(RequestCallback callback) {
        super(callback);
        this.request = new BaseRequest("user/get-activity");
        this.apiName = "get-activity";
    }

    public void setPageParams(String userKey, long ts) {
        request.putParam("utk", userKey);
        // ts is the cursor from the previous page's response; NetworkProfileFeedSource sends 0 for
        // the first page.
        request.putParam("last_ts", ts);
    }

    @Override
    protected void parseResponse(JSONObject jsonData) {
        if (jsonData == null) {
            return;
        }
        this.userInfo = UserProfile.fromJson(jsonData.optJSONObject("user_info"));
        JSONArray rootArray = jsonData.optJSONArray("result");
        if (rootArray != null) {
            int len = rootArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = rootArray.optJSONObject(i);
                // Entries with any other ctype are skipped; jokes are added as parsed, comments
                // only if isVisibleComment keeps them.
                String ctype = jsonObject.optString("ctype");
                if ("joke".equals(ctype)) {
                    JokeFeedItem item = JokeFeedItem.fromJson(jsonObject);
                    items.add(item);
                } else if ("comment".equals(ctype)) {
                    CommentFeedItem item = CommentFeedItem.fromJson(jsonObject);
                    if (isVisibleComment(item)) {
                        items.add(item);
                    }
                }
            }
        }
        // A missing has_more ends paging; a missing ts yields -1.
        this.hasMore = jsonData.optBoolean("has_more", false);
        this.lastTs = jsonData.optLong("ts", -1);
    }

    /**
     * Drops null items and replies whose reply_info is missing or whose id differs from the reply
     * field; the ctype check always passes for items from the comment branch. Example: reply equal
     * to replyInfo.commentId is kept; replyInfo null drops it; an empty reply is always kept.
     */
    private boolean isVisibleComment(CommentFeedItem item) {
        if (item == null) {
            return false;
        }
        if ("comment".equals(item.ctype) && !TextUtils.isEmpty(item.reply)) {
            if (item.replyInfo == null || !item.reply.equals(item.replyInfo.commentId)) {
                return false;
            }
            return true;
        }
        return true;
    }

    public UserProfile getUserInfo() {
        return userInfo;
    }

    public List getItems() {
        return items;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public long getLastTs() {
        return lastTs;
    }
}
