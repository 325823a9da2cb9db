/*
 * Loads the replies of one comment, either as a full fetch that also returns the comment and its
 * document, or as a load-more page after a known reply. requestReplies or requestRepliesById fills
 * the parameters and sets loadMore; parseResponse uses that flag to either append to the held
 * comment or parse a fresh one, and getReplies then picks out the replies that follow lastReplyId.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommentRepliesRequest extends ApiRequest
{
  public static final String TAG = CommentRepliesRequest.class.getSimpleName();
  private Comment comment;
  private NewsItem2 document;
  String commentId;
  private boolean loadMore = false;
  private String lastReplyId;
  private int replyCount;

  public CommentRepliesRequest(RequestCallback callback)
  {
    super(callback);
    this.request = new BaseRequest("contents/comment-replies");
    this.apiName = "comment-replies";
  }

  /**
   * With a null comment nothing is set; a non-empty lastReplyId switches to load-more, where
   * parseResponse adds the new replies to this comment object.
   */
  public void requestReplies(Comment comment, int count, String lastReplyId, String position)
  {
    if (comment != null)
    {
      this.comment = comment;
      this.commentId = comment.commentId;
      this.lastReplyId = lastReplyId;
      this.request.putParam("comment_id", this.commentId);
      this.request.putParam("count", count);
      if (!TextUtils.isEmpty(lastReplyId))
      {
        this.request.putParam("last_reply_id", lastReplyId);
        this.loadMore = true;
      }
      if (!TextUtils.isEmpty(position))
        this.request.putParam("position", position);
    }
  }

  public void requestRepliesById(String commentId, int count, String position)
  {
    this.commentId = commentId;
    this.request.putParam("comment_id", this.commentId);
    this.request.putParam("count", count);
    if (!TextUtils.isEmpty(position))
      this.request.putParam("position", position);
    this.loadMore = false;
  }

  public Comment getComment()
  {
    return this.comment;
  }

  public NewsItem getDocument()
  {
    return this.document;
  }

  @Override
  protected void parseResponse(JSONObject json)
  {
    if (json != null)
    {
      if (this.loadMore)
      {
        this.comment.addReplies(json.optJSONObject("comment"));
      }
      else
      {
        this.replyCount = json.optInt("reply_n");
        this.comment = Comment.parse(json.optJSONObject("comment"));
        JSONObject documentJson = json.optJSONObject("document");
        if (documentJson != null)
          this.document = NewsItem2.fromJson(documentJson);
      }
      CommentFormatter.formatComment(this.comment);
    }
  }

  public boolean isLoadMore()
  {
    return this.loadMore;
  }

  // Replies newer than lastReplyId, collected from the end of the list
  public ArrayList<Comment> getReplies()
  {
    ArrayList<Comment> replies = new ArrayList<>();
    // For replies [a, b, c, d] and lastReplyId b, the loop takes d and then c, stops at b, and
    // inserting each at index 0 keeps the server order, giving [c, d].
    for (int i = this.comment.replies.size() - 1; i >= 0; i--)
    {
      Comment reply = this.comment.replies.get(i);
      if ((reply != null) && (TextUtils.equals(reply.commentId, this.lastReplyId)))
        break;
      replies.add(0, reply);
    }
    return replies;
  }
}
