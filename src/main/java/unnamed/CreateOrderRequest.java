/*
 * Creates a payment order for the given resources. The detail parameter is the JSON form of
 * resIds, and the reply's "info" object becomes an Order read through getOrderInfo. The outcome
 * reaches the OrderCallback through the success and failure hooks the base class calls.
 */
package unnamed;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class CreateOrderRequest extends PayOrderRequest {
    private Order orderInfo;
    private OrderCallback<CreateOrderRequest> callback;

    public CreateOrderRequest(List<? extends ResourceCount> resIds, OrderCallback<CreateOrderRequest> callback) {
        super(OrderAction.CREATE_ORDER);
        this.callback = callback;
        request.putParam("cp_number", "ifeng_fm");
        request.putParam("userid", GlobalDataCache.getInstance().getAccount().userId);
        request.putParam("detail", ResourceCount.toJsonString(resIds));
    }

    @Override
    protected void parseResponse(JSONObject json) {
        super.parseResponse(json);
        // super stores the raw reply first; orderInfo stays null when "info" is absent.
        JSONObject object = json.optJSONObject("info");
        if (object != null) {
            orderInfo = new Gson().fromJson(object.toString(), Order.class);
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

    public Order getOrderInfo() {
        return orderInfo;
    }
}
