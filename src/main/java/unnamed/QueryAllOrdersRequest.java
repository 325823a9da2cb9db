/*
 * Loads the signed-in user's purchase records and keeps only the complete ones. Each entry of the
 * reply's "info" array becomes an AudioArticle, with title, summary and cover read from its
 * "detail_info" object. An entry is kept in records only when every needed field is filled and its
 * state is 2. Success or failure is forwarded to the OrderCallback.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryAllOrdersRequest extends PayOrderRequest {
    private final String tag = QueryAllOrdersRequest.class.getSimpleName();
    private OrderCallback<QueryAllOrdersRequest> callback;

    /**
     * Filled during parseResponse; it stays empty if the reply lacks an "info" array.
     */
    List<AudioArticle> records = new ArrayList<AudioArticle>();

    public QueryAllOrdersRequest(OrderCallback<QueryAllOrdersRequest> callback) {
        super(OrderAction.QUERY_ALL_ORDER);

        this.callback = callback;

        request.putParam("userid", GlobalDataCache.getInstance().getAccount().userId);
        request.putParam("cp_number", "ifeng_fm");
    }

    @Override
    protected void parseResponse(JSONObject json) {
        if (json != null) {
            // The raw reply is saved only for non-null json, so response stays null otherwise.
            super.parseResponse(json);

            try {
                // getJSONArray throws when "info" is missing; the catch below logs it, and records
                // keeps whatever was already added.
                JSONArray arrays = json.getJSONArray("info");
                for (int i = 0; i < arrays.length(); i++) {
                    JSONObject iter = arrays.optJSONObject(i);
                    if (iter != null) {
                        AudioArticle newsItem = new AudioArticle();
                        newsItem.docId = iter.optString("docid");
                        newsItem.updateTime = iter.optString("update_time");
                        newsItem.audioSrc = "ifeng_fm";
                        newsItem.state = iter.optInt("state");
                        // A price of 3.5 becomes "3.5元"; a price of zero or less becomes an empty
                        // string, which the filter below then rejects.
                        double price = iter.optDouble("price");
                        if (price <= 0) {
                            newsItem.price = "";
                        } else {
                            newsItem.price = (price + "") + "元";
                        }

                        JSONObject detailInfo = iter.optJSONObject("detail_info");
                        if (detailInfo != null) {
                            newsItem.coverUrl = detailInfo.optString("img180_240");
                            newsItem.title = detailInfo.optString("programName");
                            newsItem.summary = detailInfo.optString("programDetails");
                        }
                        // 保存信息完整的商品记录
                        if (!TextUtils.isEmpty(newsItem.docId) && !TextUtils.isEmpty(newsItem.audioSrc)
                                && !TextUtils.isEmpty(newsItem.updateTime) && !TextUtils.isEmpty(newsItem.price)
                                && !TextUtils.isEmpty(newsItem.title) && !TextUtils.isEmpty(newsItem.summary)
                                && !TextUtils.isEmpty(newsItem.coverUrl) && newsItem.state == 2
                                && !TextUtils.equals(newsItem.updateTime, "null")
                        ) {
                            // The literal string "null" in update_time counts as missing, so such
                            // entries are skipped as well.
                            records.add(newsItem);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.w(tag, "parse get purchase record list json result failed");
            }
        }
    }

    @Override
    protected void onFailure(int errorCode, String message) {
        if (callback != null) {
            callback.onFailure(this, errorCode, message);
        }
    }

    @Override
    protected void onSuccess() {
        if (callback != null) {
            callback.onSuccess(this, response);
        }
    }

    public List<AudioArticle> getRecords() {
        return records;
    }
}
