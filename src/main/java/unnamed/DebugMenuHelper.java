/*
 * Supplies debug-menu entries and runs the actions behind them, for testing launch-screen and
 * floating ads. fillDebugItems maps each visible label either to an action key or to an activity
 * class name. onDebugItemSelected handles the action keys and returns false for anything else, so
 * the class-name entries are left to the caller. The two fetch actions share fetchLaunchScreen. It
 * dispatches a splash ad request, records the time, and on a fully successful response stores the
 * returned ads and toasts the elapsed milliseconds.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.wellatro.ad.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class DebugMenuHelper {
    /**
     * Host activity, used as the context for the location dialog, its inflater and every toast.
     */
    private Activity activity;
    /**
     * Set right after each dispatch and read by the response callback to compute elapsed time. It
     * is shared, so a second fetch started before the first answers moves the reference point for
     * both.
     */
    private long lastRequestTime;

    public DebugMenuHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The values here are the ids later passed to onDebugItemSelected. A null map is ignored, and
     * a duplicate label overwrites the earlier entry.
     */
    public void fillDebugItems(Map<String, String> items) {
        if (items != null) {
            items.put("Fetch Launch Screen", "launchScreenApi");
            items.put("Show local Launch Screen", "com.wellatro.ad.ui.splash.test.InternalLaunchScreenActivity");
            items.put("Drop all local Launch Screen data", "drop data");
            items.put("Fetch 'test' Launch Screen", "launchScreenApiTest");
            items.put("Set Ad location", "ad location");
            items.put("Drop all Floating Ads data", "drop floating data");
            items.put("Show local Floating Ad", "com.wellatro.ad.ui.feed.test.InternalFloaingAdActivity");
        }
    }

    /**
     * Returns true only for the five action keys handled below. A null id matches none of the
     * literals and yields false.
     */
    public boolean onDebugItemSelected(String id) {
        if ("launchScreenApi".equals(id)) {
            fetchLaunchScreen(null);
        } else if ("drop data".equals(id)) {
            SplashAdUtils.clearSplashAds();
            PtrConfigManager.dropAllData();
            BlossomConfigManager.dropAllData();
        } else if ("launchScreenApiTest".equals(id)) {
            // Stored splash ads are cleared first, then the fetch runs with the app id "test"
            // instead of the default.
            SplashAdUtils.clearSplashAds();
            fetchLaunchScreen("test");
        } else if ("ad location".equals(id)) {
            showAdLocationDialog();
        } else if ("drop floating data".equals(id)) {
            FloatingAdManager.getInstance().deleteAllCards();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Pre-fills the field with the stored place, URL-decoded for display: for example "a%20b" is
     * shown as "a b". On confirm, the trimmed text is stored through setEncodedPlace as typed,
     * without being re-encoded here.
     */
    private void showAdLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                activity);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("输入广告请求及报告位置");
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View textEntryView = inflater.inflate(R.layout.test_ad_location_dialog, null);
        builder.setView(textEntryView);
        final EditText locationText = (EditText) textEntryView.findViewById(R.id.location_test);
        String encodedPlace = LocationUtils.getEncodedPlace();
        if (!TextUtils.isEmpty(encodedPlace)) {
            try {
                locationText.setText(URLDecoder.decode(encodedPlace, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LocationUtils.setEncodedPlace(locationText.getText().toString().trim());
            }
        });
        // A null listener makes the cancel button only dismiss the dialog.
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * A null or empty appId leaves the request's own app id untouched.
     */
    private void fetchLaunchScreen(String appId) {
        SplashAdRequest request = new SplashAdRequest(new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                long timecost = System.currentTimeMillis() - lastRequestTime;
                // Both the transport status and the API result must report success. If either
                // fails, control reaches the failure toast below.
                if (result.getRequestStatus().isSuccess()) {
                    final SplashAdRequest req = (SplashAdRequest) result;
                    if (req.getApiResult().isSuccess()) {
                        showToast("Fetch API response time(success) = " + timecost + "ms");
                        SplashAdUtils.saveSplashAds(req.getSplashAds());
                        AdPtrManager.updatePtrAds(req.getPtrAds());
                        BlossomAdManager.preloadImages(req.getBlossomAds());
                        // After the ads are stored, a deferred get call to "/m/globalservice" is
                        // issued with service_type 30.
                        DeferredCallManager.getInstance().create("/m/globalservice")
                                .put("service_type", 30)
                                .get();
                        // Returning here skips the failure toast that follows.
                        return;
                    }
                }
                showToast("Fetch API response time(failed) = " + timecost + "ms");
            }

            @Override
            public void onCancel() {

            }
        });
        request.addDeviceParams();
        if (!TextUtils.isEmpty(appId)) {
            request.setAppId(appId);
        }
        request.dispatch();
        // The timestamp is taken after dispatch() returns, so the elapsed time is measured from
        // that point.
        lastRequestTime = System.currentTimeMillis();
    }

    private void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
