/*
 * Reports a comment or a reply on a document and records whether the server answered with a
 * success status.
 */
package unnamed;

import org.json.JSONObject;

public class ReportCommentRequest extends ApiRequest
{
  private String docId;
  private ReportTargetType targetType;
  private String targetId;
  private String reason;
  private boolean success;

  public ReportCommentRequest(RequestCallback callback)
  {
    super(callback);
    this.request = new BaseRequest("interact/report-comment");
    this.apiName = "report-comment";
  }

  public void report(ReportTargetType type, String targetId, String docId, String reason)
  {
    this.docId = docId;
    this.reason = reason;
    this.targetType = type;
    this.targetId = targetId;
    this.request.putParam("docid", docId);
    this.request.putParam("reason", reason);
    // The target id is sent under comment_id for COMMENT and under reply_id for REPLY; docid and
    // reason are sent for both.
    switch (type)
    {
    case COMMENT:
      this.request.putParam("comment_id", targetId);
      break;
    case REPLY:
      this.request.putParam("reply_id", targetId);
      break;
    default:
      break;
    }
  }

  @Override
  protected void parseResponse(JSONObject json)
  {
    // Only a status of exactly success counts; any other value or a missing status gives false.
    this.success = "success".equals(json.optString("status"));
  }

  public boolean isSuccess()
  {
    return this.success;
  }

  public static enum ReportTargetType
  {
    COMMENT, REPLY;
  }
}
