/*
 * Android service that starts a background report task only when it gets the report action and a
 * flag is on, a cached account is logged in, the network is available and the Xiaomi auth service
 * reports support. Every other case, including a null intent, an unknown action and the stop
 * action, ends with the service stopping itself.
 */
package com.wellatro.design;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.xiaomi.auth.XiaomiAuthUtil;

import unnamed.UserInfo;
import unnamed.GlobalDataCache;
import unnamed.AppFlags;
import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.ReportRunnable;

public class ReportService extends Service {
	private final static String LOG_TAG = ReportService.class.getSimpleName();

	public static String REPORT_XIAOMI_ID_ACTION = "report_service_action_report_xiaomi_id";
	public static String STOP_SELF_ACTION = "report_service_action_stop_self";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = null;
		if (intent != null) {
			action = intent.getAction();
		}

		// Starts true so that any path that does not launch the report task stops the service;
		// only a passed check clears it.
		boolean shouldStopSelf = true;

		if (action != null) {
			if (action.equals(REPORT_XIAOMI_ID_ACTION)) {
				if (AppFlags.enabled) {
					UserInfo account = GlobalDataCache.getInstance().getAccount();
					boolean isServiceSupport = false;
					// A SecurityException from the support check is swallowed, which leaves
					// isServiceSupport false, so the task is not started and the service stops.
					try {
						isServiceSupport = XiaomiAuthUtil.isServiceSupport(this.getApplicationContext());
					} catch (SecurityException e) {
					}
					if (account != null && account.isLoggedIn() && NetworkUtils.isNetworkAvailable()
							&& isServiceSupport) {
						shouldStopSelf = false;
						startReportTask();
					}
				}

			} else if (action.equals(STOP_SELF_ACTION)) {
				Logger.d(LOG_TAG, "stop service");
			}
		}
		if (shouldStopSelf) {
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void startReportTask() {
		new Thread(new ReportRunnable(this, null)).start();
	}

	public static String getLogTag() {
		return LOG_TAG;
	}
}
