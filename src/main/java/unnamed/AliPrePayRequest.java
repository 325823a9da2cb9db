/*
 * Fetches the server-prepared parameters for a payment with a GET request. The constructor points
 * the request at the caller's URL, buildPayUrl replaces that URL with one that carries the
 * payment's query string, and parseResponse copies the fields of the reply's "data" object into
 * string fields read back through the getters. buildPayUrl must run before the request is sent for
 * any query parameters to be included.
 */
package unnamed;

import org.json.JSONObject;

public class AliPrePayRequest extends ApiRequest {

    private  String partner;
    private  String sign;
    private  String service;
    private  String inputCharset;
    private  String signType;
    private  String notifyUrl;
    private  String outTradeNo;
    private  String subject;
    private  String paymentType;
    private  String sellerId;
    private  String totalFee;
    private  String body;
    private  String itBPay;
    private  String rnCheck;
    /**
     * Kept apart from the request's URL so each buildPayUrl call starts again from the bare URL
     * and parameters never pile up.
     */
    private  String baseUrl;

    public AliPrePayRequest(String url, RequestCallback callback) {
        super(callback);
        // An empty path is given and the full URL is set directly, so the request goes to the
        // caller's URL as it stands.
        request = new BaseRequest("");
        request.setFullUrl(url);

        baseUrl = url;
        apiName = "ali-pre-pay";
        request.setMethod("GET");
    }

    public String getSign() {
        return sign;
    }

    public String getPartner() {
        return partner;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public String getSellerId() {
        return sellerId;
    }

    public String getSubject() {
        return subject;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // If the reply or its "data" object is missing, every field keeps its earlier value, which
        // is null on a fresh request; a present object sets each field to its value or, through
        // optString, to an empty string for a missing key.
        if (json != null) {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                service = data.optString("service");
                partner = data.optString("partner");
                inputCharset = data.optString("inputCharset");
                signType = data.optString("signType");
                sign = data.optString("sign");
                notifyUrl = data.optString("notifyUrl");
                outTradeNo = data.optString("outTradeNo");
                subject = data.optString("subject");
                paymentType = data.optString("paymentType");
                sellerId = data.optString("sellerId");
                totalFee = data.optString("totalFee");
                body = data.optString("body");
                itBPay = data.optString("itBPay");
                rnCheck = data.optString("rn_check");
            }
        }
    }

    public void buildPayUrl(long payUid, long mediaId, String doc_id, String title, int fee, String pay_name,
                            int is_anonymous, String date) {
        // Values are appended as passed, so payUid 5, mediaId 7 and fee 100 give
        // base?pay_uid=5&media_id=7&...&fee=100&... with the remaining pairs in this order.
        StringBuilder sb = new StringBuilder(baseUrl);
        sb.append("?pay_uid=").append(payUid);
        sb.append("&media_id=").append(mediaId);
        sb.append("&doc_id=").append(doc_id);
        sb.append("&title=").append(title);
        sb.append("&fee=").append(fee);
        sb.append("&pay_name=").append(pay_name);

        int app = AppConfig.debugMode ? 2 : 1;
        sb.append("&app=").append(app);

        sb.append("&is_anonymous=").append(is_anonymous);
        sb.append("&date=").append(date);
        request.setFullUrl(sb.toString());
    }

    public String getBody() {
        return body;
    }

    public String getItBPay() {
        return itBPay;
    }
}
