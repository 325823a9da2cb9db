/*
 * Builds GET URLs for the best, infinite best, hot and per-channel news lists and sends each
 * through the inherited request, then parses the reply in onSuccess into channelNews. Each builder
 * adds the same field list and common parameters. Only the path, the refresh value, infinite and
 * channel_id differ. The parsed list lives in one shared field, so getChannelNews returns
 * whichever reply was parsed last and stays null until one is.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds news-list URLs for the best, hot and per-channel feeds and parses the "result" array into
 * channelNews.
 */
public class SyncChannelNewsListRequest extends HttpTextTask {
    static final String TAG6 = SyncChannelNewsListRequest.class.getSimpleName();
    /**
     * Null until a reply is parsed; it is replaced only on code 41 or when a "result" array is
     * present.
     */
    ArrayList<NewsItem2> channelNews = null;

    public ArrayList<NewsItem2> getChannelNews() {
        return channelNews;
    }

    /**
     * start goes into cstart and count into cend unchanged, so the caller decides what cend means.
     */
    public boolean requestBestChannelNews(int start, int count) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("http://a1.newsfeed.example/Website/").append("channel/news-list-for-best-channel");
        // cstart is the first parameter and begins with "?", while every later parameter begins
        // with "&".
        urlBuilder.append("?cstart=" + start);
        urlBuilder.append("&cend=" + count);
        // fields is repeated once per field name, so the server receives a multi-valued parameter
        // listing docid, date, image and the rest.
        urlBuilder.append("&fields=docid&fields=date&fields=image&fields=image_urls&fields=like&fields=source&fields=title&fields=url&fields=comment_count&image_list=true&offline=true");
        // The one-shot best-channel request sends refresh=-1; the infinite variant sends
        // refresh=-2 with infinite=true.
        urlBuilder.append("&refresh=-1");
        appendCommonParams(urlBuilder);

        String request = urlBuilder.toString();
        LogUtils.v(TAG6, "url:\n" + request);
        // The boolean comes from the inherited request; the list itself is set only by onSuccess.
        return request(request);
    }

    /**
     * Builds the same path and field list as the one-shot best request, passing start and count
     * through unchanged.
     */
    public boolean requestInfiniteBestChannelNews(int start, int count) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("http://a1.newsfeed.example/Website/").append("channel/news-list-for-best-channel");
        urlBuilder.append("?cstart=" + start);
        urlBuilder.append("&cend=" + count);
        urlBuilder.append("&fields=docid&fields=date&fields=image&fields=image_urls&fields=like&fields=source&fields=title&fields=url&fields=comment_count&image_list=true&offline=true");
        urlBuilder.append("&refresh=-2");
        urlBuilder.append("&infinite=true");
        appendCommonParams(urlBuilder);

        String request = urlBuilder.toString();
        LogUtils.v(TAG6, "url:\n" + request);
        return request(request);
    }

    /**
     * Follows the same pattern against the hot-channel path, with refresh=-1.
     */
    public boolean requestHotChannelNews(int start, int count) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("http://a1.newsfeed.example/Website/").append("channel/news-list-for-hot-channel");
        urlBuilder.append("?cstart=" + start);
        urlBuilder.append("&cend=" + count);
        urlBuilder.append("&fields=docid&fields=date&fields=image&fields=image_urls&fields=like&fields=source&fields=title&fields=url&fields=comment_count&image_list=true&offline=true");
        urlBuilder.append("&refresh=-1");
        appendCommonParams(urlBuilder);

        String request = urlBuilder.toString();
        LogUtils.v(TAG6, "url:\n" + request);
        return request(request);
    }

    /**
     * The only builder that sends a channel_id, placed after cend and before the field list.
     */
    public boolean requestChannelNews(int start, int count, String channelId) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("http://a1.newsfeed.example/Website/").append("channel/news-list-for-channel");
        urlBuilder.append("?cstart=" + start);
        urlBuilder.append("&cend=" + count);
        // channelId is appended without encoding, so a null id is sent as the text "null".
        urlBuilder.append("&channel_id=" + channelId);
        urlBuilder.append("&fields=docid&fields=date&fields=image&fields=image_urls&fields=like&fields=source&fields=title&fields=url&fields=comment_count&image_list=true&offline=true");
        urlBuilder.append("&refresh=-1");
        appendCommonParams(urlBuilder);

        String request = urlBuilder.toString();
        LogUtils.v(TAG6, "url:\n" + request);
        return request(request);
    }


    @Override
    protected void onSuccess(JSONObject json) {
        // A null reply changes nothing, so channelNews keeps its previous value.
        if (json != null) {
            try {
                // Code 41 yields an empty list and skips parsing; a missing "code" only logs and
                // falls through to the "result" parse.
                if (json.getInt("code") == 41) {
                    channelNews = new ArrayList<NewsItem2>();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.w(TAG6, "parse get channel news list json result failed");
            }
            try {
                JSONArray jsons = json.getJSONArray("result");
                // The list is created after getJSONArray succeeds, so a missing "result" leaves
                // channelNews as it was, possibly null.
                channelNews = new ArrayList<NewsItem2>();
                for (int i = 0; i < jsons.length(); i++) {
                    // DocumentParser chooses the item type. An entry that is not an object gives
                    // null from optJSONObject, and that null is handed to the parser.
                    NewsItem item = DocumentParser.parse(jsons.optJSONObject(i));
                    // Only NewsItem2 entries are kept; other parsed types and nulls are dropped.
                    if (item != null && item instanceof NewsItem2) {
                        channelNews.add((NewsItem2) item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.w(TAG6, "parse get channel news list json result failed");
            }
        }
    }

    /**
     * Shared by every request builder here; it must run after the first parameter, since it starts
     * each pair with "&".
     */
    private void appendCommonParams(StringBuilder urlBuilder) {
        // Every request carries the same app id, protocol version and platform. version is sent as
        // the text 020124 with its leading zero, and cv is read from AppChannelUtil on each call.
        urlBuilder.append("&appid=YOUR_APP_ID");
        urlBuilder.append("&version=020124");
        urlBuilder.append("&platform=1");
        urlBuilder.append("&cv=" + AppChannelUtil.getAppVersion());
    }
}
