/*
 * Wraps the report-user API call: sends the user key and reason as parameters and reads nothing
 * from the response, so callers judge by response code and API result.
 */
package unnamed;

import org.json.JSONObject;

public class ReportUserRequest extends ApiRequest {
    public ReportUserRequest(RequestCallback c) {
        super(c);
        this.request = new BaseRequest("interact/report-user");
        this.apiName = "report-user";
    }

    public void setReportParams(String utk, String reason) {
        this.request.putParam("utk", utk);
        this.request.putParam("reason", reason);
    }

    @Override
    protected void parseResponse(JSONObject jsonData) {

    }
}
