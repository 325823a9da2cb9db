/*
 * Measures how long the app stays in the foreground from paired onResume and onPause calls. A
 * resume more than 30 seconds after the last pause starts a new session; otherwise the gap is
 * added to totalDuration. Between resume and pause it listens for the system-dialog close
 * broadcast and for any IBaseEvent on EventBus. A home or recent-apps press sets wasInBackground,
 * and an event sets mbAboutToExit. onPause resets the running total when either flag is set or the
 * screen is off.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.util.Log;

import com.wellatro.news.event.IBaseEvent;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SessionTracker {
    private static String TAG = "YdEvent";

    private Context context;
    private long resumeTimeMillis;
    private long pauseTimeMillis;
    /**
     * Written by ScreenReceiver and read on the next onPause.
     */
    private volatile boolean wasInBackground = false;
    private boolean mbAboutToExit = false;
    private boolean mbScreenOn = true;
    private long totalDuration = 0;
    private long sessionStart = 0;
    private ScreenReceiver screenReceiver = new ScreenReceiver();
    private boolean receiversRegistered = false;

    public SessionTracker(Context context) {
        this.context = context;
        screenReceiver.setOwner(this);
    }

    public void onResume() {
        long now = System.currentTimeMillis();
        // Example: paused at 100000 ms, a resume at 120000 or exactly 130000 keeps the session and
        // adds the gap, while a resume at 140000 starts a new one. On the first resume
        // pauseTimeMillis is 0, so a session always starts.
        if (isSessionExpired(now)) {
            sessionStart = TimeUtils.toSessionStart(now);
            totalDuration = 0;

        } else {
            long duration = now - pauseTimeMillis;
            if (duration > 0) {
                totalDuration += duration;
            } else {
                // A non-positive gap, from an unchanged or earlier clock reading, is only logged
                // and adds nothing.
                LogUtils.e2(TAG, "Duration is smaller than zero:" + duration);
            }
        }
        resumeTimeMillis = now;
        wasInBackground = false;
        // The receiversRegistered flag makes repeated resumes register only once, and
        // unregisterReceivers clears it so the next resume registers again.
        registerReceivers();
    }

    private void registerReceivers() {
        if (context != null && receiversRegistered == false) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

            context.registerReceiver(screenReceiver, filter);
            EventBus.getDefault().register(this);

            receiversRegistered = true;
        }
    }

    private void unregisterReceivers() {
        if (context != null && receiversRegistered) {
            context.unregisterReceiver(screenReceiver);
            EventBus.getDefault().unregister(this);
            receiversRegistered = false;
        }
    }

    public void onPause() {
        long now = System.currentTimeMillis();
        long duration = now - resumeTimeMillis;
        if (duration > 0) {
            totalDuration += duration;
        } else {
            LogUtils.e2(TAG, "_Duration is smaller than zero:" + duration);
        }

        pauseTimeMillis = now;

        mbScreenOn = isScreenOn();

        // Background, exit and screen-off pauses discard the accumulated total. An exit also
        // zeroes sessionStart and pauseTimeMillis, so the next resume is always treated as
        // expired.
        if (wasInBackground || mbAboutToExit || !mbScreenOn) {

            if (LogUtils.getLevel() >= Log.VERBOSE) {
                LogUtils.v(TAG,
                        "wasInBackground:"
                                + wasInBackground
                                + ", mbAboutToExit:"
                                + mbAboutToExit
                                + ", mbScreenOn:"
                                + mbScreenOn);
            }

            totalDuration = 0;
            if (mbAboutToExit) {
                sessionStart = 0;
                pauseTimeMillis = 0;
                mbAboutToExit = false;
            }
        }
        unregisterReceivers();
    }

    private boolean isScreenOn() {
        if (context == null) {
            // With no context the screen counts as off, which makes onPause reset the total.
            return false;
        } else {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return pm.isScreenOn();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IBaseEvent baseEvent) {
        if (baseEvent == null) {
            return;
        }

        if (!(baseEvent instanceof IBaseEvent)) {
            return;
        }

        mbAboutToExit = true;
    }

    /**
     * Holds the tracker weakly so the registered receiver does not keep it alive; once the tracker
     * is collected, broadcasts are ignored.
     */
    static class ScreenReceiver extends BroadcastReceiver {
        public WeakReference<SessionTracker> owner;
        public void setOwner(SessionTracker owner) {
            if (owner != null) {
                this.owner = new WeakReference<SessionTracker>(owner);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                // Only the "homekey" and "recentapps" reasons mark the tracker as backgrounded;
                // any other reason just logs.
                String reason = intent.getStringExtra("reason");
                String logNote = "";
                if (owner != null) {
                    SessionTracker tracker = owner.get();

                    if (tracker != null) {
                        if ("homekey".equals(reason)) {
                            logNote = "homekey";
                            tracker.wasInBackground = true;
                        } else if ("recentapps".equals(reason)) {
                            logNote = "recentapps";
                            tracker.wasInBackground = true;
                        }
                    }
                }
                if (LogUtils.getLevel() <= Log.DEBUG) {
                    LogUtils.v(TAG, logNote + " pressed");
                }
            }
        }
    }

    private boolean isSessionExpired(long now) {
        return now - pauseTimeMillis > 30 * 1000;
    }
}
