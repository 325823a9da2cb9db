/*
 * Base for pay/order GET calls that need sign-in. The action decides which operation the server
 * performs, and parseResponse keeps the raw reply in response. An internal callback turns each
 * finished request into a call to the subclass's onSuccess or onFailure.
 */
package unnamed;

import org.json.JSONObject;

public abstract class PayOrderRequest extends ApiRequest {
    protected JSONObject response;

    public PayOrderRequest(OrderAction action) {
        super(new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                PayOrderRequest payRequest = (PayOrderRequest) result;
                RequestStatus requestStatus = payRequest.getStatus();
                ApiResponse queryResult = payRequest.getResponse();
                // Success needs both the transport status and the API result to succeed; otherwise
                // the API's error code and message are passed on.
                if (requestStatus.isSuccess() && queryResult.isSuccess()) {
                    payRequest.onSuccess();
                } else {
                    payRequest.onFailure(queryResult.getErrorCode(), queryResult.getMessage());
                }
            }

            @Override
            public void onCancel() {
            }
        });
        request = new BaseRequest("pay/order");
        request.setMethod("GET");

        apiName = "pay-order";
        needsAuth = true;

        request.putParam("action", action.actionName);
    }

    @Override
    protected void parseResponse(JSONObject json) {
        response = json;
    }

    protected abstract void onFailure(int errorCode, String message);

    protected abstract void onSuccess();
}
