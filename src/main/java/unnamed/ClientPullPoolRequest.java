/*
 * Fetches pull messages for the signed-in user and turns each entry of the reply's "result" array
 * into a NewsItem with its source id, doc id, title and date.
 */
package unnamed;

import android.os.Build;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientPullPoolRequest extends ApiRequest {
    /**
     * Stays null until a reply with a "result" array is parsed, so callers must handle null.
     */
    private ArrayList<NewsItem> pullMessages = null;

    public ClientPullPoolRequest(RequestCallback callback) {
        super(callback);

        request = new BaseRequest("push/get-client-pull-pool");
        apiName = "get-client-pull-pool";

        request.putParam("userid", GlobalDataCache.getInstance().getAccount().userId);
        request.putParam("platform", 1);
        request.putParam("appid", "design");
        request.putParam("device", Build.DEVICE);
    }

    @Override
    protected void parseResponse(JSONObject json) {
        if (json != null) {
            try {
                // getJSONArray throws when "result" is missing; the exception is caught below and
                // leaves pullMessages null, while an exception on a later element leaves the list
                // partly filled.
                JSONArray arrays = json.getJSONArray("result");
                if (arrays != null) {
                    // The list is sized a little above the entry count.
                    pullMessages = new ArrayList<>(arrays.length() + 5);
                    for (int i = 0; i < arrays.length(); i++) {
                        JSONObject iter = arrays.getJSONObject(i);
                        if (iter != null) {
                            NewsItem newsItem = new NewsItem();
                            newsItem.fromId = iter.optString("fromId");
                            newsItem.docId = iter.optString("docid");
                            newsItem.title = iter.optString("title");
                            newsItem.date = iter.optString("date");
                            pullMessages.add(newsItem);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<NewsItem> getPullMessages() {
        return pullMessages;
    }
}
