/*
 * Shows a short list of recommended channels for a search keyword and reports loading progress to
 * an optional listener. `loadChannel` sends a `RecommendChannelRequest` whose callback passes the
 * result to `setNewsData`. `setNewsData` trims and de-duplicates the channels, then hands them to
 * the adapter. `initAdapter` must run before any response arrives, because `setNewsData` writes to
 * `newsAdapter` without checking it. The listener first gets `onLoadingChanged(true)`, then
 * `onLoadingChanged(false)` and one `onLoadFinished` call.
 */
package com.wellatro.news.ui.newslist;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.ChannelInfo2;
import unnamed.RecommendChannelAdapter;
import unnamed.RecommendChannelRequest;
import unnamed.RequestCallback;
import unnamed.RequestResult;

public class RecommendChannelListView extends ListView {
  private boolean hasChannelData = false;
  /**
   * Static, so it caps the number of entries inspected for every instance at once.
   */
  public static int maxNewsCount = 3;
  private RecommendChannelAdapter newsAdapter;
  private StatusListener statusListener = null;

  /**
   * Callbacks for the load cycle; `isFailed` is true when no channels can be shown.
   */
  public interface StatusListener {
    void onLoadFinished(boolean isFailed);
    void onLoadingChanged(boolean bDoing);
  }

  public RecommendChannelListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public RecommendChannelListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RecommendChannelListView(Context context) {
    super(context, null);
  }

  public void initAdapter(Activity activity) {
    newsAdapter = new RecommendChannelAdapter(activity);
    setAdapter(newsAdapter);
  }

  public void setStatusListener(StatusListener l) {
    statusListener = l;
  }

  public void loadChannel(String keyword) {
    hasChannelData = false;

    // The request reports back through the shared `requestCallback` field.
    RecommendChannelRequest request = new RecommendChannelRequest(requestCallback);
    request.requestByKeyword(keyword);
    request.dispatch();
    // The loading notice is sent after `dispatch`, so a callback that completes synchronously
    // would report "not loading" before "loading".
    if (statusListener != null) {
      statusListener.onLoadingChanged(true);
    }
  }

  /**
   * An empty or null list counts as a failure and leaves the adapter's current contents unchanged.
   */
  public void setNewsData(List<ChannelInfo2> cards2) {
    if (statusListener != null) {
      statusListener.onLoadingChanged(false);
    }

    if (cards2 != null && cards2.size() > 0) {
      List<ChannelInfo2> newsList = new ArrayList<ChannelInfo2>();
      // skip entries whose id was already taken
      Set<Object> ids = new HashSet<Object>();
      // Only the first `maxNewsCount` entries are examined, and duplicates still use up a slot.
      // With ids A, A, B and a cap of 3, two channels are shown (A, B); with ids A, A, A, B only
      // one is shown.
      for (int i = 0; i < maxNewsCount && i < cards2.size(); i++) {
        ChannelInfo2 news = cards2.get(i);
        // Channels with a null id are always kept, even when several have a null id.
        if (null == news.channelId || !ids.contains(news.channelId)) {
          newsList.add(news);
          ids.add(news.channelId);
        }
      }

      newsAdapter.setChannels(newsList);
      newsAdapter.notifyDataSetChanged();

      if (statusListener != null) {
        statusListener.onLoadFinished(false);
      }
    } else {
      if (statusListener != null) {
        statusListener.onLoadFinished(true);
      }
    }
  }

  private RequestCallback requestCallback = new RequestCallback() {
    @Override
    public void onResponse(RequestResult result) {
      RecommendChannelRequest request = (RecommendChannelRequest) result;
      // Both the API status and the HTTP status must succeed; any other outcome goes through the
      // failure path.
      if (request.getApiStatus().isSuccessful() && request.getHttpStatus().isSuccessful()) {
        List<ChannelInfo2> dataList = request.getChannels();
        if (dataList != null) {
          hasChannelData = true;
          setNewsData(dataList);
        }
      } else {
        setNewsData(null);
      }
    }

    @Override
    public void onCancel() {
      // A cancelled request is reported to the listener like a failed one.
      setNewsData(null);
    }
  };
}
