/*
 * Hooks into ApiRequest as its task, status and URL listener, and turns request outcomes into
 * event 1801 reports through UserActionReporter and, when CommunicationLogger is enabled, into
 * that log as well. The constructor installs this instance on ApiRequest through static setters,
 * so creating it is what starts reporting, and the application instance must already exist then.
 * Besides reporting, it supplies the cookie from GlobalDataCache, asks for a Host header, rewrites
 * URLs through HttpDnsManager, and starts a background login on status 33.
 */
package unnamed;

import android.content.ContentValues;

import com.wellatro.news.HipuApplication;

import java.net.URL;
import java.net.UnknownHostException;
import java.util.Random;

import org.apache.http.conn.ConnectTimeoutException;

public class ApiLatencyReporter implements ApiRequest.ApiResultListener, ApiRequest.ApiResponseListener,
		ApiRequest.ApiCodeListener {
	static Random random = new Random(System.currentTimeMillis());

	public ApiLatencyReporter() {
        ApiRequest.setContext(HipuApplication.getInstanceApplication().getApplicationContext());
		ApiRequest.setTaskListener(this);
		ApiRequest.registerStatusListener(33, this);
		ApiRequest.setUrlHook(this);
	}

	@Override
	public void onTaskDone(ApiRequest request) {
		// Completion is reported with the api name only and a fixed latency of -1.
		ContentValues v = new ContentValues();
		v.put("api", request.apiName);
		v.put("latency", "-1");
		UserActionReporter.reportValues(1801, v);

		if (CommunicationLogger.getInstance().isEnabled()) {
			CommunicationLogger.logRequest(request);
		}
	}

	@Override
	public void onTaskError(ApiRequest request, Exception ap, int statusCode, int tryRound) {
		ContentValues v = new ContentValues();
		v.put("api", request.apiName);
		v.put("apiAlias", request.request.getPath());
		long latency = System.currentTimeMillis() - request.requestStartTime;
		v.put("latency", String.valueOf(latency));

		// 800 marks an outcome that falls in no category, and only the categorised codes 700 to
		// 704 are reported. For example, status 500 gives 702, status 0 with a
		// ConnectTimeoutException gives 701, and an ApiStatusException whose code is not 4 stays
		// 800 and is only logged.
		int response = 800;
		if (statusCode > 0) {
			if (statusCode == 200) {
				response = 703;
				v.put("response", "703");
			} else {
				response = 702;
				v.put("response", "702");
			}
		} else if (ap != null) {
			if (ap instanceof UnknownHostException) {
				response = 700;
				v.put("response", "700");
			} else if (ap instanceof ConnectTimeoutException) {
				response = 701;
				v.put("response", "701");
			} else if (ap instanceof ApiStatusException) {
				ApiStatusException ape = (ApiStatusException) ap;
				if (ape.getErrorCode() == 4) {
					response = 704;
					v.put("response", "704");
				}
			}
			v.put("exception", ap.getClass().getSimpleName());
		}

		// Any round other than 1 is folded into 2.
		if (tryRound == 1) {
			v.put("tryRound", 1);
		} else {
			v.put("tryRound", 2);
		}

		if (response < 800) {
			UserActionReporter.reportValues(1801, v);
		}

		if (CommunicationLogger.getInstance().isEnabled()) {
			CommunicationLogger.logLatency(request, latency, statusCode);
		}
	}

	@Override
	public void onTaskRetry(ApiRequest request, int tryRound) {
		// About one call in 100 (r == 3) is sampled as a 200 report, and only once a response time
		// has been recorded.
		int r = random.nextInt(100);
		long latency = request.responseTime - request.requestStartTime;
		if (r == 3 && request.responseTime > 0) {
			ContentValues v = new ContentValues();
			v.put("api", request.apiName);
			v.put("latency", String.valueOf(latency));
			v.put("response", String.valueOf(200));
			if (tryRound == 1) {
				v.put("tryRound", 1);
			} else {
				v.put("tryRound", 2);
			}

			UserActionReporter.reportValues(1801, v);
		}

		if (CommunicationLogger.getInstance().isEnabled()) {
			CommunicationLogger.logResponse(request, latency);
		}
	}

	@Override
	public void onStatus(ApiRequest request, int code) {
		// Login and register requests are excluded, so their own status 33 does not start another
		// background login.
		if (code == 33 && !(request instanceof LoginRequest || request instanceof RegisterRequest)) {
			HipuApplication.getInstance().loginInBackGround();
		}
	}

	@Override
	public String getCookie() {
		return GlobalDataCache.getInstance().getCookie();
	}

	@Override
	public boolean useHostHeader() {
		return true;
	}

	@Override
	public URL rewriteUrl(URL url) {
		return HttpDnsManager.getInstance().resolveUrl(url);
	}
}
