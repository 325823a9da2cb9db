/*
 * Queries interact/get-like for the number of liked documents, keeping the total in count.
 */
package unnamed;

import org.json.JSONObject;

public class LikeCountRequest extends ApiRequest {
    private int count = 0;

    public LikeCountRequest(RequestCallback r) {
        super(r);
        request = new BaseRequest("interact/get-like");
        apiName = "get-like";
    }

    public int getCount() {
        return count;
    }

    public void setDataType(int dType) {
        // Sends fixed parameters, and adds dtype only when NewsItem.isSupportedDtype accepts it.
        request.putParam("count_only", 10000);
        request.putParam("fields","title&fields=source&fields=url");
        request.putParam("preload", false);
        if (NewsItem.isSupportedDtype(dType)) {
            request.putParam("dtype", dType);
        }
    }

    @Override
    protected void parseResponse(JSONObject data) {
        if(data != null){
            // A missing total gives 0, and a null response leaves the previous count.
            count = data.optInt("total");
        }
    }
}
