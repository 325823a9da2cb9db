/*
 * Sends a request to delete either a comment or a reply on a document; deleteComment or
 * deleteReply fills the parameters, with the document id sent as both docid and itemid, and the
 * response body is ignored.
 */
package unnamed;

import org.json.JSONObject;

public class DeleteCommentRequest extends ApiRequest
{
  private String commentId = null;

  public DeleteCommentRequest(RequestCallback callback)
  {
    super(callback);
    this.request = new BaseRequest("interact/del-comment");
    this.apiName = "del-comment";
  }

  public void deleteComment(String docId, String commentId)
  {
    this.commentId = commentId;
    this.request.putParam("docid", docId);
    this.request.putParam("itemid", docId);
    this.request.putParam("comment_id", commentId);
  }

  public void deleteReply(String docId, String replyId)
  {
    this.request.putParam("docid", docId);
    this.request.putParam("itemid", docId);
    this.request.putParam("reply_id", replyId);
  }

  @Override
  protected void parseResponse(JSONObject json)
  {
  }
}
