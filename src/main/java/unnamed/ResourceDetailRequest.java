/*
 * Fetches the details of one paid resource by cpNumber and resource id for the signed-in user,
 * turning the reply's "info" object into a ProgramInfo with Gson, read through getResourceDetail.
 */
package unnamed;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.json.JSONObject;

@NBSInstrumented
public class ResourceDetailRequest extends ApiRequest {
    private ProgramInfo resourceDetail;

    public ResourceDetailRequest(String cpNumber, String resId, RequestCallback callback) {
        super(callback);
        request = new BaseRequest("pay/resource");
        request.setMethod("GET");

        apiName = "pay-resource";
        needsAuth = true;

        request.putParam("action", "get_detail");
        request.putParam("cp_number", cpNumber);
        request.putParam("rid", resId);
        request.putParam("userid", GlobalDataCache.getInstance().getAccount().userId);
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // resourceDetail stays null, or keeps an earlier value, when "info" is absent.
        JSONObject resource = json.optJSONObject("info");
        if (resource != null) {
            resourceDetail = new Gson().fromJson(resource.toString(), ProgramInfo.class);
        }
    }

    public ProgramInfo getResourceDetail() {
        return resourceDetail;
    }
}
