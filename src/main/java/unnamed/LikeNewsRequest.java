/*
 * Records a like on a document through "interact/like-news". The two setters fill the query either
 * from explicit values or from a NewsItem, and parseResponse reads the new count and uid and flags
 * favorites as changed. When the request is aborted with cacheEnabled set, the built URL is stored
 * with DocStore as a pending operation under the same endpoint name.
 */
package unnamed;

import android.text.TextUtils;

import com.wellatro.news.HipuApplication;

import org.json.JSONObject;

/**
 * Likes a document; cacheEnabled makes afterRequest queue the URL for replay.
 */
public class LikeNewsRequest extends ApiRequest {
  private String docId = null;
  int likeCount = 0;
  private String uid = null;
  
  public LikeNewsRequest(RequestCallback callback) {
    super(callback);
    request = new BaseRequest("interact/like-news");
    apiName = "like-news";
    cacheEnabled = true;
  }

  public int getLikeCount() {
    return likeCount;
  }
  
  public String getDocId() {
    return docId;
  }
  
  public void setLikeNewsParams(String docId, String channelId, int dtype, int data_type, boolean in_content, String topic_id, String log_meta, String impressionId) {
    this.docId = docId;
    request.putParam("docid", docId);
    if (!TextUtils.isEmpty(channelId))
      request.putParam("channel_id", channelId);
    // dtype is sent only for supported values, while the item-based setter sends it only for
    // JokeItem instances.
    if (NewsItem.isDtypeSupported(dtype))
      request.putParam("dtype", dtype);
    request.putParam("type", "doc");
    request.putParam("data_type", data_type);
    request.putParam("in_content", in_content);
    if (!TextUtils.isEmpty(topic_id))
      request.putParam("topic_id", topic_id);
    // log_meta is put even when it is empty here, unlike in the item-based setter.
    request.putParam("log_meta", log_meta);
    if (!TextUtils.isEmpty(impressionId)) {
      request.putParam("impid", impressionId);
    }
    // itemid repeats the document id.
    request.putParam("itemid", this.docId);
  }

  public void setLikeNewsDoc(NewsItem newsItem, String channelId, int data_type, boolean in_content, String topic_id, int titleSn) {
    this.docId = newsItem.docId;
    request.putParam("docid", this.docId);
    if (!TextUtils.isEmpty(channelId))
      request.putParam("channel_id", channelId);
    if (newsItem instanceof JokeItem) {
      request.putParam("dtype", ((JokeItem) newsItem).dtype);
    }
    request.putParam("type", "doc");
    request.putParam("data_type", data_type);
    request.putParam("in_content", in_content);
    // title_sn is sent only by this setter.
    request.putParam("title_sn", titleSn);
    if (!TextUtils.isEmpty(topic_id))
      request.putParam("topic_id", topic_id);
    if (!TextUtils.isEmpty(newsItem.logMeta)) {
      request.putParam("log_meta", newsItem.logMeta);
    }
    if (!TextUtils.isEmpty(newsItem.impressionId)) {
      request.putParam("impid", newsItem.impressionId);
    }
    request.putParam("itemid", this.docId);
  }
  
  public String getUid() {
    return uid;
  }
  
  @Override
  protected void parseResponse(JSONObject json) {
    // The flag is set before the null check, so it is raised even when no body was parsed.
    HipuApplication.sFavoriteChanged = true;
    if(json != null) {
      likeCount  = JsonHelper.getJsonInt(json, "like", 0);
      uid = JsonHelper.getJsonString(json, "uid");
    }
  }
  
  @Override
  protected void onAbort() {
    if (cacheEnabled) {
      String url = request.buildUrl();
      // The URL is built here from the current parameters, so it includes everything the setter
      // added.
      DocStore.addPendingOperationReplacing("interact/like-news", url, null, false);
    }
  }
}
