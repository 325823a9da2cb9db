/*
 * Loads recommended videos for one head video and keeps the list as the head, then the
 * recommendations, then an Integer state marker (1 after a successful parse, 0 on failure). start
 * calls fetchData, which calls AccountApi. On success, loadRecommendations parses the entries on
 * an IO thread and calls addItems on the main thread. addItems rebuilds both the presenter's items
 * and the inherited newsList, then pushes them to the view. markViewed counts distinct viewed
 * positions, which reportViewed uses to limit what it sends.
 */
package unnamed;

import android.text.TextUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImmersiveVideoPresenter extends DataSource implements ImmersiveContract.ImmersivePresenter {
    private final ImmersiveContract.ImmersiveView view;
    public int index;

    private NewsItem headVideo;
    private List<Object> items;

    private boolean loaded = false;
    private int viewedCount = 0;
    private ArrayList<Integer> reportedPositions = null;

    /**
     * The head video is placed in both lists at once, so the view has something to show before
     * recommendations arrive.
     */
    public ImmersiveVideoPresenter(String channelId, String channelName, String docId, String channelType,
                                   ImmersiveContract.ImmersiveView view, NewsItem headVideo) {
        super(channelId,channelName,docId,channelType);
        this.view = view;
        this.headVideo = headVideo;
        items = new ArrayList<>();
        items.add(headVideo);
        this.newsList.add(headVideo);
    }

    @Override
    public void start() {
        fetchData(0, 0, false);
    }

    @Override
    public List<Object> getListItems() {
        return items;
    }

    @Override
    public NewsItem getItem(int position) {
        return items.get(position) instanceof NewsItem ? (NewsItem) items.get(position) : null;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Base-class load callbacks are not used; the list is built only through addItems.
     */
    @Override
    public void onNewsLoaded(BaseCallback callback, ArrayList<NewsItem> newsItems) {
        // do nothing
    }

    @Override
    protected void fetchData(int firstRowKey, int dir, boolean forward) {
        // Nothing is requested unless the head is a VideoItem, so in that case loaded stays false.
        loaded = false;
        if (headVideo instanceof VideoItem) {
            AccountApi.requestRecommendVideos(((VideoItem) headVideo).videoUrl, headVideo.docId, ((VideoItem) headVideo).videoType != 0, new AccountApi.DnsCallback() {
                @Override
                public void onSuccess(int status, JSONObject response) {
                    JSONArray recos = response.optJSONArray("recommend_video");
                    // A missing or empty array adds nothing, so the list stays head-only with no
                    // state marker.
                    loadRecommendations(recos);
                    // This flag turns true as soon as the response arrives, before the parsed
                    // items reach the view.
                    loaded = true;
                    viewedCount = 0;
                    if (reportedPositions == null) {
                        reportedPositions = new ArrayList<>();
                    }
                    // Viewing counts restart with each new recommendation batch.
                    reportedPositions.clear();
                }

                @Override
                public void onError(int error) {
                    addItems(null, 0);
                }
            }, "immersive");
        }
    }

    private void loadRecommendations(final JSONArray value) {
        if (value != null && value.length() > 0) {

            // Emits indices 0 to length−1, parses each entry, and collects the results into one
            // list. Any JSONException or parse failure goes to the error consumer, which shows the
            // state-0 marker.
            Flowable.range(0, value.length()).map(new Function<Integer, NewsItem>() {
                @Override
                public NewsItem apply(Integer idx) throws Exception {
                    JSONObject content = value.getJSONObject(idx);
                    return DocumentParser.parse(content);
                }
            }).toList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<NewsItem>>() {
                @Override
                public void accept(List<NewsItem> newsItems) throws Exception {
                    addItems(newsItems, 1);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    addItems(null, 0);
                }
            });
        }
    }

    @Override
    public void markViewed(int position) {
        // Position 0 (the head) and the Integer marker are never counted. Before the first
        // successful load reportedPositions is null, so nothing is counted. Marking 2, 2, 3 gives
        // viewedCount 2.
        if (position != 0 && items.get(position) instanceof NewsItem) {
            if (reportedPositions != null && !reportedPositions.contains(position)) {
                viewedCount++;
                reportedPositions.add(position);
            }
        }
    }

    /**
     * Rebuilds from scratch each time; the parameter shadows the field, and null gives just the
     * head plus the marker.
     */
    private void addItems(List<NewsItem> items, int nextState) {
        this.items.clear();
        this.items.add(headVideo);
        this.newsList.clear();
        this.newsList.add(headVideo);
        if (items != null) {
            for (NewsItem item : items) {
                this.items.add(item);
                this.newsList.add(item);
            }
        }
        // The marker is autoboxed to Integer, which the adapter maps to its tip row.
        this.items.add(nextState);
        view.updateData(this.items);
    }

    @Override
    public void reportViewed() {
        try {
            JSONArray ids = new JSONArray();
            String firstId = null;
            for (int i = 1; i < items.size(); i++) {
                // Only indices up to and including viewedCount are sent, so with viewedCount 3 at
                // most indices 1 to 3 go out.
                if (i <= viewedCount && items.get(i) instanceof NewsItem) {
                    NewsItem item = (NewsItem) items.get(i);
                    if (TextUtils.isEmpty(firstId)) {
                        // The first reported NewsItem supplies the impression id, even if it is
                        // not a video.
                        firstId = item.impId;
                    }
                    // Only VideoItems enter the payload, each with its list index as a string.
                    if (item instanceof VideoItem) {
                        JSONObject o = new JSONObject();
                        o.put("docid", item.docId);
                        o.put("pos", String.valueOf(i));
                        ids.put(o);
                    }
                }
            }
            // Dispatched even when nothing was viewed, with an empty array and a null first id.
            ActionReporter reporter = new ActionReporter(null);
            reporter.setReportData(TimeFormatter.currentTime(), firstId, headVideo.docId, ids,
                            "video_live", "immersiveVideoFeed", "video-immersive");
            reporter.dispatch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportEvent(String cvrId, String eventType) {
        KuaishouFeedbackRequest request = new KuaishouFeedbackRequest(null);
        // Always sent as a click event, with the given ids passed through.
        request.sendEvent(cvrId, "EVENT_CLICK", eventType);
    }

}
