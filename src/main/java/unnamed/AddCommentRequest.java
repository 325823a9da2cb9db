package unnamed;

import android.text.TextUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

public class AddCommentRequest extends ApiRequest
{
  private Comment comment = null;
  private String docId = null;

  public AddCommentRequest(RequestCallback callback)
  {
    super(callback);
    this.baseRequest = new BaseRequest("interact/add-comment");
    this.apiName = "add-comment";
  }

  public Comment getComment()
  {
    return this.comment;
  }

  /**
   * text is URL-encoded before putParam. show_media_name is sent only when true, and docId is sent
   * as both docid and itemid.
   */
  public void addComment(String docId, String text, String meta, String impId, boolean showMediaName, int titleSn)
  {
    if (showMediaName)
      this.baseRequest.putParam("show_media_name", showMediaName);
    this.docId = docId;
    this.baseRequest.putParam("comment", URLEncoder.encode(text));
    this.baseRequest.putParam("docid", docId);
    this.baseRequest.putParam("meta", meta);
    this.baseRequest.putParam("title_sn", titleSn);
    if (!TextUtils.isEmpty(impId))
      this.baseRequest.putParam("impid", impId);
    this.baseRequest.putParam("itemid", docId);
  }

  /**
   * Same as addComment, but it adds "reply" and sends no title_sn.
   */
  public void addReply(String docId, String text, String replyTo, String meta, String impId, boolean showMediaName)
  {
    if (showMediaName)
      this.baseRequest.putParam("show_media_name", showMediaName);
    this.docId = docId;
    this.baseRequest.putParam("comment", URLEncoder.encode(text));
    this.baseRequest.putParam("docid", docId);
    this.baseRequest.putParam("reply", replyTo);
    this.baseRequest.putParam("meta", meta);
    if (!TextUtils.isEmpty(impId))
      this.baseRequest.putParam("impid", impId);
    this.baseRequest.putParam("itemid", docId);
  }

  @Override
  protected void parseResponse(JSONObject json)
  {
    while (true)
    {
      try
      {
        json = json.getJSONObject("comment");
        if (json == null)
          break;
        this.comment = Comment.fromJson(json);
        CommentFormatter.formatComment(this.comment);
        return;
      }
      catch (Exception e)
      {
        return;
      }
    }
  }
}
