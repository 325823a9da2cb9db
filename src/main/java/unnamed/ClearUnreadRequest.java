/*
 * Calls the clear-unread push endpoint with no parameters and ignores the response body.
 */
package unnamed;

import org.json.JSONObject;

public class ClearUnreadRequest
  extends ApiRequest
{
  public ClearUnreadRequest(RequestCallback callback)
  {
    super(callback);
    this.request = new BaseRequest("push/clear-unread-for-android");
    this.apiName = "clear-unread-for-android";
  }
  
  @Override
  protected void parseResponse(JSONObject response) {}
}
