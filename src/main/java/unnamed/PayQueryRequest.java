/*
 * Asks the server about an order's payment. The order number, the payment kind and platform 1 go
 * out as parameters. The reply's "info" object becomes a PayOrder read through getPayQueryInfo,
 * and success or failure is forwarded to the OrderCallback.
 */
package unnamed;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.json.JSONObject;

@NBSInstrumented
public class PayQueryRequest extends PayOrderRequest {
    private PayOrder payQueryInfo;
    private OrderCallback<PayQueryRequest> callback;

    public PayQueryRequest(String orderId, int payment, OrderCallback<PayQueryRequest> callback) {
        super(OrderAction.PAY_QUERY);
        this.callback = callback;
        request.putParam("platform", 1);
        request.putParam("payment", payment);
        request.putParam("order_no", orderId);
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // super keeps the raw reply that onSuccess passes on; payQueryInfo stays null without an
        // "info" object.
        super.parseResponse(json);
        JSONObject object = json.optJSONObject("info");
        if (object != null) {
            payQueryInfo = new Gson().fromJson(object.toString(), PayOrder.class);
        }
    }

    @Override
    protected void onFailure(int errorCode, String message) {
        if (callback != null) {
            callback.onFailure(this, errorCode, message);
        }
    }

    @Override
    protected void onSuccess() {
        if (callback != null) {
            callback.onSuccess(this, response);
        }
    }

    public PayOrder getPayQueryInfo() {
        return payQueryInfo;
    }
}
