package unnamed;

import org.json.JSONObject;

public class DeleteCommentRequest extends ApiRequest
{
  private String commentId = null;

  public DeleteCommentRequest(RequestCallback callback)
  {
    super(callback);
    this.baseRequest = new BaseRequest("interact/del-comment");
    this.apiName = "del-comment";
  }

  /**
   * docId goes in both docid and itemid. Only this method records commentId.
   */
  public void deleteComment(String docId, String commentId)
  {
    this.commentId = commentId;
    this.baseRequest.putParam("docid", docId);
    this.baseRequest.putParam("itemid", docId);
    this.baseRequest.putParam("comment_id", commentId);
  }

  public void deleteReply(String docId, String replyId)
  {
    this.baseRequest.putParam("docid", docId);
    this.baseRequest.putParam("itemid", docId);
    this.baseRequest.putParam("reply_id", replyId);
  }

  @Override
  protected void parseResponse(JSONObject json)
  {
  }
}
