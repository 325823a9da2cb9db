/*
 * Likes a comment through "interact/like-comment", passing the comment id and, when one is given,
 * the reply root id, then reads the returned "like" count.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

public class LikeCommentRequest extends ApiRequest {
  private int likeCount = 0;
  private String commentId = null;
  
  public LikeCommentRequest(RequestCallback callback) {
    super(callback);
    request = new BaseRequest("interact/like-comment");
    apiName = "like-comment";
  }
  
  public void setComment(String comment_id, String reply_root_id) {
    this.commentId = comment_id;
    request.putParam("comment_id", comment_id);
    if (!TextUtils.isEmpty(reply_root_id)) {
      request.putParam("reply_root_id", reply_root_id);
    }
  }

  @Override
  protected void parseResponse(JSONObject json) {
    // The third argument supplies 0 as the default count.
    likeCount = JsonHelper.getJsonInt(json, "like", 0);
  }
}
