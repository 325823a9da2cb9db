/*
 * Builds a request to the bucket/get-splash-interest endpoint; parseResponse is empty, so the
 * callback reads the raw result through getApiResult.
 */
package unnamed;

import org.json.JSONObject;

public class GetSplashInterestApi extends ApiRequest {


    public GetSplashInterestApi(RequestCallback callback) {
        super(callback);
        this.request = new BaseRequest("bucket/get-splash-interest");
        this.apiName = "get-splash-interest";

    }




    @Override
    protected void parseResponse(JSONObject jsonObject) {

    }
}
