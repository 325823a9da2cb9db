/*
 * Delivers a finished order request's outcome, typed to the concrete request subclass.
 */
package unnamed;

import org.json.JSONObject;

public interface OrderCallback<T extends PayOrderRequest> {

    void onSuccess(T request, JSONObject response);

    void onFailure(T request, int errorCode, String msg);
}
