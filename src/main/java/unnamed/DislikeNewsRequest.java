package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

public class DislikeNewsRequest extends ApiRequest
{
  String docId = null;

  public DislikeNewsRequest(RequestCallback callback)
  {
    super(callback);
    this.baseRequest = new BaseRequest("interact/dislike-news");
    this.apiName = "dislike-news";
    this.saveOnFailure = true;
  }

  /**
   * reason == -1 means no reason is sent. docId is sent as both docid and itemid, and optional
   * fields are sent only when non-empty.
   */
  public void dislikeNews(String docId, String channelId, int dataType, int reason, boolean inContent, String topicId, String meta, String impId)
  {
    this.docId = docId;
    this.baseRequest.putParam("docid", docId);
    if (!TextUtils.isEmpty(channelId))
      this.baseRequest.putParam("channel_id", channelId);
    this.baseRequest.putParam("data_type", dataType);
    if (reason != -1)
      this.baseRequest.putParam("reason", reason);
    this.baseRequest.putParam("in_content", inContent);
    if (!TextUtils.isEmpty(topicId))
      this.baseRequest.putParam("topic_id", topicId);
    this.baseRequest.putParam("meta", meta);
    if (!TextUtils.isEmpty(impId))
      this.baseRequest.putParam("impid", impId);
    this.baseRequest.putParam("itemid", docId);
  }

  /**
   * In-page dislike always sends in_content=false and never sends reason, topic or meta.
   */
  public void dislikeNewsInPage(String docId, String channelId, int dataType, String pageId, String cType)
  {
    this.docId = docId;
    this.baseRequest.putParam("docid", docId);
    if (!TextUtils.isEmpty(channelId))
      this.baseRequest.putParam("channel_id", channelId);
    this.baseRequest.putParam("data_type", dataType);
    this.baseRequest.putParam("itemid", docId);
    this.baseRequest.putParam("pageid", pageId);
    this.baseRequest.putParam("ctype", cType);
    this.baseRequest.putParam("in_content", false);
  }

  /**
   * Sends only uids and title_sn, with no docid, and leaves docId unchanged.
   */
  public void dislikeUsers(String uids, int titleSn)
  {
    this.baseRequest.putParam("uids", uids);
    this.baseRequest.putParam("title_sn", titleSn);
  }

  @Override
  protected void parseResponse(JSONObject json)
  {
  }

  @Override
  protected void onRequestFailed()
  {
    if (this.saveOnFailure)
      DocStore.addPendingOperationReplacing("interact/dislike-news", this.baseRequest.buildUrl(), null, false);
  }
}
