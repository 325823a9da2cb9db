/*
 * Looks up one order's status by its order number. The reply's "info" object becomes an
 * OrderSummary read through getOrderStatusInfo, and success or failure is forwarded to the
 * OrderCallback.
 */
package unnamed;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.json.JSONObject;

@NBSInstrumented
public class QueryOrderStatusRequest extends PayOrderRequest {

    private OrderSummary orderStatusInfo;
    private OrderCallback<QueryOrderStatusRequest> callback;

    public QueryOrderStatusRequest(String orderId, OrderCallback<QueryOrderStatusRequest> callback) {
        // Selects the status query action; the base constructor also sets the pay/order path and
        // the GET method.
        super(OrderAction.QUERY_ORDER_STATUS);
        this.callback = callback;
        request.putParam("order_no", orderId);
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // super keeps the raw reply that onSuccess passes on; orderStatusInfo stays null when
        // "info" is absent.
        super.parseResponse(json);
        JSONObject object = json.optJSONObject("info");
        if (object != null) {
            orderStatusInfo = new Gson().fromJson(object.toString(), OrderSummary.class);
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

    public OrderSummary getOrderStatusInfo() {
        return orderStatusInfo;
    }
}
