/*
 * Fetches a page of comments for a document, together with a separate hot-comments list and the
 * total count. requestComments sets the document, the page size and an optional last_comment_id
 * for paging; parseResponse then parses the two arrays independently, each into a fresh list, so a
 * failure in one leaves the other intact.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentsRequest extends ApiRequest
{
  ArrayList<Comment> comments = null;
  ArrayList<Comment> hotComments = null;
  /**
   * Holds -1 before parsing; the response's total replaces it, with -1 passed to JsonHelper as the
   * fallback.
   */
  int total = -1;
  String docId = null;

  public GetCommentsRequest(RequestCallback callback)
  {
    super(callback);
    this.request = new BaseRequest("contents/comments");
    this.apiName = "get-comments";
  }

  public int getTotal()
  {
    return this.total;
  }

  public ArrayList<Comment> getComments()
  {
    return this.comments;
  }

  public ArrayList<Comment> getHotComments()
  {
    return this.hotComments;
  }

  public void requestComments(String docId, String lastCommentId, int count)
  {
    this.request.putParam("docid", docId);
    this.request.putParam("count", count);
    this.docId = docId;
    if (!TextUtils.isEmpty(lastCommentId))
      this.request.putParam("last_comment_id", lastCommentId);
  }

  @Override
  protected void parseResponse(JSONObject json)
  {
    if (json != null)
    {
      try
      {
        JSONArray hotArray = json.getJSONArray("hot_comments");
        this.hotComments = new ArrayList<Comment>();
        for (int i = 0; i < hotArray.length(); i++)
        {
          Comment hotComment = Comment.parse(hotArray.getJSONObject(i));
          CommentFormatter.formatComment(hotComment);
          if (hotComment != null)
            this.hotComments.add(hotComment);
        }
      }
      catch (JSONException e)
      {
        // a missing or malformed "hot_comments" array is skipped
      }
      this.total = JsonHelper.getJsonInt(json, "total", -1);
      try
      {
        JSONArray array = json.getJSONArray("comments");
        // An exception partway through keeps the comments parsed so far, since the list is
        // assigned before the loop.
        this.comments = new ArrayList<Comment>(40);
        for (int i = 0; i < array.length(); i++)
        {
          Comment comment = Comment.parse(array.getJSONObject(i));
          CommentFormatter.formatComment(comment);
          if (comment != null)
            this.comments.add(comment);
        }
      }
      catch (JSONException e)
      {
        // a missing or malformed "comments" array is skipped
      }
    }
  }
}
