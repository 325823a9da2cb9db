package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Wraps the widget news-list endpoint and keeps the raw response JSON for the caller to parse.
 */
public class WidgetNewsApi extends ApiRequest
  implements AccountApi.DnsResultSource
{
  private JSONObject json = null;

  public WidgetNewsApi(RequestCallback paramRequestCallback)
  {
    super(paramRequestCallback);
    this.request = new BaseRequest("channel/news-list-for-widget");
    this.apiName = "news-list-for-widget";
  }

  public void putParam(String paramString1, String paramString2)
  {
    // Drops the pair when either the key or the value is empty.
    if ((!TextUtils.isEmpty(paramString1)) && (!TextUtils.isEmpty(paramString2)))
      this.request.putParam(paramString1, paramString2);
  }

  @Override
  protected void parseResponse(JSONObject paramJSONObject)
  {
    this.json = paramJSONObject;
  }

  @Override
  public JSONObject getJson()
  {
    return this.json;
  }
}
