/*
 * Looks up one stock with a GET by code, market and type, and parses the response's result object
 * into a ChannelInfo2.
 */
package unnamed;

import org.json.JSONObject;

public class StockInfoApi extends ApiRequest
{
  private ChannelInfo2 stockInfo;

  public StockInfoApi(RequestCallback callback, String stockCode, String market, String stockType)
  {
    super(callback);
    this.request = new BaseRequest("channel/stock-info");
    this.request.setMethod("GET");
    this.request.putParam("stock_code", stockCode);
    this.request.putParam("market", market);
    this.request.putParam("stock_type", stockType);
  }

  @Override
  protected void parseResponse(JSONObject json)
  {
    if (json != null)
    {
      // Without a result object, stockInfo stays null or keeps an earlier value.
      JSONObject result = json.optJSONObject("result");
      if (result != null)
        this.stockInfo = ChannelInfo2.fromJson(result);
    }
  }

  public ChannelInfo2 getStockInfo()
  {
    return this.stockInfo;
  }
}
