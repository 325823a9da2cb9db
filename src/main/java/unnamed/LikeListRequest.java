/*
 * Fetches a page of liked articles from interact/get-like, set up with a last timestamp, page
 * size, document type, preload flag and field list. parseResponse builds a new list of
 * ArticleItems marked as liked and keeps the returned ts for the next page. It also records a
 * favorite-list refresh when the total is positive.
 */
package unnamed;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeListRequest extends ApiRequest {
    private long ts;
    LinkedList<ArticleItem> items = null;
    private int total = 0;

    public LikeListRequest(RequestCallback r) {
        super(r);
        request = new BaseRequest("interact/get-like");
        apiName = "get-like";
    }

    public long getTs() {
        return ts;
    }

    public LinkedList<ArticleItem> getItems() {
        return items;
    }

    public void configure(long ts, int qty, String docType, boolean useTs, int dType) {
        request.putParam("last_ts", ts);
        request.putParam("count", qty);
        request.putParam("doc_type", docType);
        // The fields value embeds extra fields= pairs, so several fields travel in one parameter.
        request.putParam("fields","title&fields=source&fields=date&fields=image&fields=comment_count&fields=like&fields=url");
        request.putParam("preload", useTs);
        if (NewsItem.isSupportedDtype(dType)) {
            request.putParam("dtype", dType);
        }
    }

    @Override
    protected void parseResponse(JSONObject data) {
        if (data != null) {
            // A new list replaces any earlier one; the list stays null when data is null.
            items = new LinkedList<>();
            try {
                total = JsonHelper.getJsonInt(data, "total", 0);
                // ts defaults to 0 when absent, and callers read it through getTs to fetch the
                // next page.
                ts = JsonHelper.getJsonLong(data, "ts", 0);

                // getJSONArray throws when result is missing. That exception is caught below,
                // leaving the list empty while total and ts are already set.
                JSONArray resultAry = data.getJSONArray("result");
                if (resultAry != null) {
                    for (int i = 0; i < resultAry.length(); i++) {
                        ArticleItem item = ArticleItem.parse(resultAry.getJSONObject(i));
                        // Entries that ArticleItem.parse rejects are skipped.
                        if (item != null) {
                            item.liked = true;
                            items.add(item);
                        }
                    }
                }
                if (total > 0) {
                    RefreshTimeUtil.markRefreshed(RefreshTimeUtil.RefreshType.FAVORITE_LIST);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
