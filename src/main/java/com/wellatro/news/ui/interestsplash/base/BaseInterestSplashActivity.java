/*
 * Base for interest-splash screens. On creation it reports the current UI type value as
 * "SplashUiType" and notifies ReportTracker, and each resume restarts the timer that
 * getElapsedSeconds measures from. Subclasses supply getSelectedCareers.
 */
package com.wellatro.news.ui.interestsplash.base;

import android.content.ContentValues;
import android.os.Bundle;

import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import unnamed.ExperimentConfigManager;
import unnamed.ReportTracker;
import unnamed.UserActionReporter;

public abstract class BaseInterestSplashActivity extends HipuBaseAppCompatActivity {

	/**
	 * Outcome codes: selected and submitted, selected but left unsubmitted, and left with nothing
	 * selected.
	 */
	public static int SELECT_SUBMIT = 1;
	public static int SELECT_NO_SUBMIT = 2;
	public static int NO_SELECT_SUBMIT = 3;

	@Override
	protected boolean implementTranslucentBarBaseOnBaseActivity() {
		return false;
	}

	@Override
	protected boolean isBaseFeatureEnabled() {
		return false;
	}

	protected long pageStartTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ContentValues extra = new ContentValues();
		String uiMode = "" + ExperimentConfigManager.getInstance().getUiTypeValue();
		extra.put("SplashUiType", uiMode);
		UserActionReporter.reportValues3001(72, extra);
		ReportTracker.enterSplashInterest(this, uiMode);
	}

	@Override
	protected void onResume() {
		super.onResume();
		pageStartTime = System.currentTimeMillis();
	}

	protected abstract String getSelectedCareers();

	/**
	 * Returns whole seconds, truncated, since resume or the last call, then resets the start; for
	 * example, a start of 10,000 ms and a call at 12,700 ms return 2, and the next interval starts
	 * at 12,700 ms.
	 */
	protected long getElapsedSeconds() {
		long currentTime = System.currentTimeMillis();
		long ret = (currentTime - pageStartTime) / 1000;
		pageStartTime = currentTime;
		return ret;
	}
}
