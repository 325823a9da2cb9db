/*
 * Sends dislike feedback on a news item, on a news item inside a page, or on a set of users, and
 * ignores the response. Each dislike method fills its own parameters. Because caching is switched
 * on in the constructor, an aborted request is handed to DocStore as a pending operation built
 * from its full URL.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

public class DislikeNewsRequest extends ApiRequest
{
  String docId = null;

  public DislikeNewsRequest(RequestCallback callback)
  {
    super(callback);
    this.request = new BaseRequest("interact/dislike-news");
    this.apiName = "dislike-news";
    this.cacheEnabled = true;
  }

  /**
   * A reason of -1 leaves the reason parameter out; channel, topic and impid are sent only when
   * non-empty, while meta is always added.
   */
  public void dislikeNews(String docId, String channelId, int dataType, int reason, boolean inContent, String topicId, String meta, String impId)
  {
    this.docId = docId;
    this.request.putParam("docid", docId);
    if (!TextUtils.isEmpty(channelId))
      this.request.putParam("channel_id", channelId);
    this.request.putParam("data_type", dataType);
    if (reason != -1)
      this.request.putParam("reason", reason);
    this.request.putParam("in_content", inContent);
    if (!TextUtils.isEmpty(topicId))
      this.request.putParam("topic_id", topicId);
    this.request.putParam("meta", meta);
    if (!TextUtils.isEmpty(impId))
      this.request.putParam("impid", impId);
    this.request.putParam("itemid", docId);
  }

  public void dislikeNewsInPage(String docId, String channelId, int dataType, String pageId, String cType)
  {
    this.docId = docId;
    this.request.putParam("docid", docId);
    if (!TextUtils.isEmpty(channelId))
      this.request.putParam("channel_id", channelId);
    this.request.putParam("data_type", dataType);
    this.request.putParam("itemid", docId);
    this.request.putParam("pageid", pageId);
    this.request.putParam("ctype", cType);
    this.request.putParam("in_content", false);
  }

  public void dislikeUsers(String uids, int titleSn)
  {
    this.request.putParam("uids", uids);
    this.request.putParam("title_sn", titleSn);
  }

  @Override
  protected void parseResponse(JSONObject json)
  {
  }

  @Override
  protected void onAbort()
  {
    // The URL is built from the parameters already set, so it captures whichever dislike method
    // was called.
    if (this.cacheEnabled)
      DocStore.addPendingOperationReplacing("interact/dislike-news", this.request.buildUrl(), null, false);
  }
}
