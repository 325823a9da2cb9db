/*
 * Sends each located position to the server and stores the geo data the server returns. The
 * constructor registers the instance with LocationUtils, and each onLocated call then dispatches a
 * BindingLocationRequest. A successful response has its data saved together with a report time.
 * onFinished records a page action and a "bindLocation" event.
 */
package unnamed;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.wellatro.news.HipuApplication;

import org.json.JSONObject;

public class LocationReporter implements LocationUtils.LocationListener {

    public LocationReporter() {
        LocationUtils.addListener(this);
    }

    @Override
    public void onLocated(double latitude, double longitude, String reGeoCoding) {
        BindingLocationRequest request = new BindingLocationRequest(new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                BindingLocationRequest request = (BindingLocationRequest) result;
                // The geo info and the report time are saved only when the response passes the isSuccess()
                // check.
                if (request.getResponse().isSuccess()) {
                    JSONObject json = request.getResponse().getData();
                    String data = (!(json instanceof JSONObject)) ? json.toString() : NBSJSONObjectInstrumentation.toString(json);
                    LocationUtils.saveGeoInfo(data);
                    LocationUtils.saveReportTime();
                }

            }

            @Override
            public void onCancel() {

            }
        });
        // The coordinates are narrowed to float, which keeps about seven significant digits; for
        // example, 116.3974128 becomes roughly 116.39741.
        request.setLocation((float) latitude, (float) longitude, reGeoCoding);
        request.dispatch();
    }

    @Override
    public void onFinished() {
        UserActionReporter.reportActionPage(3011, 0);

        ReportTracker.onEvent(HipuApplication.getInstanceApplication(), "bindLocation");
    }
}
