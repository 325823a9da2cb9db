/*
 * Builds a content request URL from a list of document ids and fixed query parameters, then sends
 * it through the inherited request method. When onSuccess receives a JSON object, it rebuilds the
 * documents list from that object's "documents" array, and getDocuments returns that list.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentDocumentRequest extends HttpTextTask {
    /**
     * Stays null until onSuccess gets a non-null JSON object; after that it is replaced by a fresh
     * list on each such call.
     */
    ArrayList<NewsItem> documents = null;

    public ArrayList<NewsItem> getDocuments() {
        return documents;
    }

    public boolean requestDocuments(String[] ids) {
        boolean success = false;
        // A null ids array sends nothing and returns false.
        if (ids != null) {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append("http://a1.newsfeed.example/Website/").append("contents/content").append("?bottom_channels=true").append("&docid=");
            // ids are joined until the first empty one
            for (int i = 0; i < ids.length; i++) {
                if (TextUtils.isEmpty(ids[i])) break;
                urlBuilder.append(ids[i]);
                // A comma is added only when a non-null entry follows; for {"a","b",null} the id
                // part becomes "a,b", because the null entry gets no comma before it and then ends
                // the loop at the isEmpty check.
                if (i < ids.length - 1 && ids[i + 1] != null) {
                    urlBuilder.append(",");
                }
            }
            urlBuilder.append("&offline_download=true");
            urlBuilder.append("&related_docs=true");
            urlBuilder.append("&appid=YOUR_APP_ID");
            urlBuilder.append("&version=020124");
            urlBuilder.append("&platform=1");
            urlBuilder.append("&cv=" + AppChannelUtil.getAppVersion());

            String request = urlBuilder.toString();
            LogUtils.v(TAG, "url:\n" + request);
            // Whatever the inherited request call returns becomes this method's result.
            success = request(request);
        }
        return success;
    }

    @Override
    protected void onSuccess(JSONObject json) {
        if (json != null) {
            documents = new ArrayList<>();
            try {
                // A missing "documents" key throws JSONException, which is caught below and leaves
                // documents as an empty list.
                JSONArray jsonarray = json.getJSONArray("documents");
                if (jsonarray != null && jsonarray.length() >= 1) {
                    NewsItem item;
                    for (int i = 0; i < jsonarray.length(); i++) {
                        // Entries for which parse returns null are skipped, so the list can be
                        // shorter than the array.
                        item = NewsItem2.parse(jsonarray.getJSONObject(i));
                        if (item != null) {
                            documents.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
