/*
 * Sends a request that posts a top-level comment or a reply on a document, then reads the created
 * comment back from the response. Callers fill the parameters with addComment or addReply before
 * the request is sent; parseResponse then stores the parsed and formatted comment for getComment.
 */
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
    this.request = new BaseRequest("interact/add-comment");
    this.apiName = "add-comment";
  }

  public Comment getComment()
  {
    return this.comment;
  }

  /**
   * The document id goes out as both docid and itemid, and the text is URL-encoded before it is
   * added; show_media_name is sent only when true and impid only when non-empty.
   */
  public void addComment(String docId, String text, String meta, String impId, boolean showMediaName, int titleSn)
  {
    if (showMediaName)
      this.request.putParam("show_media_name", showMediaName);
    this.docId = docId;
    this.request.putParam("comment", URLEncoder.encode(text));
    this.request.putParam("docid", docId);
    this.request.putParam("meta", meta);
    this.request.putParam("title_sn", titleSn);
    if (!TextUtils.isEmpty(impId))
      this.request.putParam("impid", impId);
    this.request.putParam("itemid", docId);
  }

  public void addReply(String docId, String text, String replyTo, String meta, String impId, boolean showMediaName)
  {
    if (showMediaName)
      this.request.putParam("show_media_name", showMediaName);
    this.docId = docId;
    this.request.putParam("comment", URLEncoder.encode(text));
    this.request.putParam("docid", docId);
    this.request.putParam("reply", replyTo);
    this.request.putParam("meta", meta);
    if (!TextUtils.isEmpty(impId))
      this.request.putParam("impid", impId);
    this.request.putParam("itemid", docId);
  }

  @Override
  protected void parseResponse(JSONObject json)
  {
    while (true)
    {
      try
      {
        // Any exception, including a missing comment object, ends parsing without setting the
        // field, so getComment then still returns null.
        json = json.getJSONObject("comment");
        if (json == null)
          break;
        this.comment = Comment.parse(json);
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
