// Stand-in for the ManYun (Alibaba mobile analytics) SDK's tracker: initialisation answers
// "not initialised" and events and page views are only logged; nothing leaves the device.
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class ManYunTracker {
    private static final String TAG = "ManYunTracker";
    private final Analytics analytics = new Analytics();
    private final PageTracker pageTracker = new PageTracker();

    public Analytics getAnalytics() {
        return analytics;
    }

    public PageTracker getPageTracker() {
        return pageTracker;
    }

    public static class Analytics {
        private final EventSender eventSender = new EventSender();

        public boolean init(Application application, Context context) {
            return false;
        }

        public void prepare() {
        }

        public void configure() {
        }

        public void activate() {
        }

        public EventSender getEventSender() {
            return eventSender;
        }
    }

    public static class EventSender {
        public void send(Map<String, String> event) {
            Log.d(TAG, "event " + event);
        }
    }

    public static class PageTracker {
        public void onPageResume(Activity activity) {
            Log.d(TAG, "page resume " + activity.getClass().getSimpleName());
        }

        public void onPagePause(Activity activity) {
            Log.d(TAG, "page pause " + activity.getClass().getSimpleName());
        }
    }
}
