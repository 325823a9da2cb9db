package unnamed;

import org.json.JSONObject;

/**
 * Fetches one stock channel; the request is fully built in the constructor.
 */
public class StockInfoApi extends ApiRequest
{
  private ChannelInfo2 stockInfo;

  public StockInfoApi(RequestCallback paramRequestCallback, String paramString1, String paramString2, String paramString3)
  {
    super(paramRequestCallback);
    this.request = new BaseRequest("channel/stock-info");
    this.request.setMethod("GET");
    this.request.putParam("stock_code", paramString1);
    this.request.putParam("market", paramString2);
    this.request.putParam("stock_type", paramString3);
  }

  @Override
  protected void parseResponse(JSONObject paramJSONObject)
  {
    if (paramJSONObject != null)
    {
      JSONObject localJSONObject = paramJSONObject.optJSONObject("result");
      // A missing "result" keeps any earlier stockInfo, or null.
      if (localJSONObject != null)
        this.stockInfo = ChannelInfo2.fromJson(localJSONObject);
    }
  }

  public ChannelInfo2 getStockInfo()
  {
    return this.stockInfo;
  }
}
