/*
 * Parses a stock quote card: price and volume fields kept as strings, a trading-halt flag, a
 * display action from "cardDisplayInfo", and the first entry of "channels" as its channel, tagged
 * with the security code.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockQuote extends ArticleItem2 {

  public StockQuote() {
    this.type = 71;
  }

  public static StockQuote fromJson(JSONObject json) {
    if (json == null) return null;
    StockQuote quote = new StockQuote();
    parseInto(quote, json);
    // Each price and volume field stays a string as sent, and a missing key gives "".
    quote.securityCode = json.optString("securityCode");
    quote.updateTime = json.optString("updateTime");
    quote.securityName = json.optString("securityName");
    quote.preClosePx = json.optString("preClosePx");
    quote.openPx = json.optString("openPx");
    quote.highPx = json.optString("highPx");
    quote.lowPx = json.optString("lowPx");
    quote.lastPx = json.optString("lastPx");
    quote.pxChg = json.optString("pxChg");
    quote.pxChgRatio = json.optString("pxChgRatio");
    quote.tradeVolume = json.optString("tradeVolume");
    quote.tradeValue = json.optString("tradeValue");
    quote.tradingHalted = json.optBoolean("trading_status_halt");

    // Non-negative changes get a leading "+": "1.2" becomes "+1.2", while "-0.5" is kept. An empty
    // pxChg also becomes "+".
    if (quote.pxChg != null && !quote.pxChg.startsWith("-")) {
      quote.pxChg = "+" + quote.pxChg;
    }
    if (quote.pxChgRatio != null && !quote.pxChgRatio.startsWith("-")) {
      quote.pxChgRatio = "+" + quote.pxChgRatio;
    }

    // actionType and action stay null when "cardDisplayInfo" is absent.
    JSONObject quoteAction = json.optJSONObject("cardDisplayInfo");
    if (quoteAction != null) {
      quote.actionType = quoteAction.optString("actionType");
      quote.action = quoteAction.optString("action");
    }
    JSONArray channels = json.optJSONArray("channels");
    // Only the first channel is used. If that first entry is not an object, the error is logged
    // and channel stays null.
    if (channels != null && channels.length() >= 1) {
      try {
        quote.channel = ChannelInfo2.fromJson(channels.getJSONObject(0));
        // The channel is stamped with this quote's security code.
        quote.channel.stockCode = quote.securityCode;
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return quote;
  }

  // Data from server
  public String securityCode;
  public String updateTime;
  public String securityName;
  public String preClosePx;
  public String openPx;
  public String highPx;
  public String lowPx;
  public String lastPx;
  public String pxChg;
  public String pxChgRatio;
  public String tradeVolume;
  public String tradeValue;
  public boolean tradingHalted;

  public ChannelInfo2 channel;

  public String actionType;
  public String action;
}
