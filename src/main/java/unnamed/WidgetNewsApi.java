/*
 * Requests the widget news list and keeps the raw response JSON for getJson, parsing nothing
 * itself.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

public class WidgetNewsApi extends ApiRequest
  implements AccountApi.DnsResultSource
{
  private JSONObject json = null;

  public WidgetNewsApi(RequestCallback callback)
  {
    super(callback);
    this.request = new BaseRequest("channel/news-list-for-widget");
    this.apiName = "news-list-for-widget";
  }

  /**
   * Drops the pair when either the key or the value is empty, so no blank parameter is sent.
   */
  public void putParam(String key, String value)
  {
    if ((!TextUtils.isEmpty(key)) && (!TextUtils.isEmpty(value)))
      this.request.putParam(key, value);
  }

  @Override
  protected void parseResponse(JSONObject json)
  {
    this.json = json;
  }

  @Override
  public JSONObject getJson()
  {
    return this.json;
  }
}
