/*
 * Adds app-wide lifecycle work to BaseActivity. Each screen registers with a lifecycle tracker,
 * records itself as the current screen on resume, reports time spent on pause, and listens for
 * home-key and app UI broadcasts. A static weak reference holds the last resumed screen, and
 * handleUiBroadcast acts only in that screen, so only the top screen reacts to relogin and
 * image-setting requests. The UI receiver lives from onStart to onStop, and the home-key receiver
 * from onCreate to onDestroy. Requests added with addTaskToList are held weakly; on destroy their
 * callbacks are cleared and they are cancelled.
 */
package com.wellatro.news.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.message.PushAgent;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.guide.NormalLoginActivity;
import com.wellatro.news.ui.guide.UserGuideActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.ActivityLifecycleTracker;
import unnamed.CommonBusinessModule;
import unnamed.AppConfig;
import unnamed.UserActionReporter;
import unnamed.PageEnumIdProvider;
import unnamed.ReportTracker;
import unnamed.RequestResult;
import unnamed.RequestCallback;
import unnamed.TinkerUtil;
import unnamed.LoginPosition;
import unnamed.WifiTipManager;
import unnamed.PrefsStore;

/**
 * Base activity with app-wide lifecycle handling.
 */
public class HipuBaseAppCompatActivity extends BaseActivity implements PageEnumIdProvider{
	private final String className = HipuBaseAppCompatActivity.class.getSimpleName();
	/**
	 * Set in onCreate; onResume dereferences it, so it must be assigned before the first resume.
	 */
	protected HipuApplication app = null;
	/**
	 * When true, the screen finishes itself on resume after a sign-off; NavibarHomeActivity is
	 * always exempt.
	 */
	protected boolean finishOnSignOff = true;
	/**
	 * Static, so all screens share it, and weak, so it does not keep a closed screen alive;
	 * onPause clears it only if it still points at the pausing screen, so it never clears another
	 * screen's entry.
	 */
	private static WeakReference<HipuBaseAppCompatActivity> currentActivity = null;
	protected boolean showImageSettingAllowed = true;
	
	/**
	 * Weak references let finished requests be collected; onDestroy detaches and cancels only the
	 * ones still reachable.
	 */
	private LinkedList<Reference<RequestResult>> taskList = new LinkedList<Reference<RequestResult>>();
	private BroadcastReceiver uiBroadcastReceiver = null;

	HomeKeyReceiver homeKeyReceiver = new HomeKeyReceiver();
	/**
	 * Set by HomeKeyReceiver; once true, later home-key broadcasts to this screen skip the report
	 * and the timestamp.
	 */
	protected boolean homeKeyPressed = false;
	
	/**
	 * Milliseconds taken from System.nanoTime at each resume, a monotonic clock rather than
	 * wall-clock time.
	 */
	private long resumeTimeMillis=0;
		
	protected String fromPage = "unknown";
	/** The screen's name in the reports. */
	protected String pageTag = null;
	/** Where the screen's video reports say the video was played from. */
	protected int reportSource = 0;
	/** Whether the screen keeps the shared default features; a screen may set it off as it starts. */
	protected boolean defaultFeatureEnabled = true;
	/**
	 * Returned by getPageEnumid and used as the channel id in the time report; 0 unless a subclass
	 * sets it.
	 */
	protected int pageEnumId = 0;
	
	public String currentGroupId = null;
	public String currentGroupFromId =null;

    @SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.app = HipuApplication.getInstance();
		ActivityLifecycleTracker.getInstance().onActivityCreated(this);
						
		// closeDialogFilter is a field initializer, so it is already set here; the receiver is
		// unregistered in onDestroy.
		registerReceiver(homeKeyReceiver, closeDialogFilter);
		
		if(AppConfig.pushEnabled){
		      // Process for push
		       PushAgent mPushAgent = PushAgent.getInstance(HipuApplication.getInstanceApplication().getApplicationContext());
		       mPushAgent.onAppStart();
		}
		
        currentGroupId = CommonBusinessModule.getInstance().deviceToken;
        currentGroupFromId = CommonBusinessModule.getInstance().pushToken;
			}

	@Override
	protected void onStart() {
		super.onStart();
		
		startUiBroadcastReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Nanoseconds to milliseconds, e.g. 5,000,000,000 ns becomes 5,000 ms.
		resumeTimeMillis = System.nanoTime()/1000000;	

		ActivityLifecycleTracker.getInstance().onActivityResumed(this);
		currentActivity = new WeakReference<HipuBaseAppCompatActivity>(this);
		
		// After a sign-off the screen closes itself unless finishOnSignOff is false or it is the
		// home screen; finish does not return early, so the page report below still runs.
		if (app.isSignOffHappened() && finishOnSignOff && !(this instanceof NavibarHomeActivity)) {
			this.finish();
		}

        ReportTracker.resumePage(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (currentActivity != null && currentActivity.get() == this) {
			currentActivity = null;
		}
		
		ActivityLifecycleTracker.getInstance().onActivityPaused(this);
		
		// report the time spent on this page
		if(!CommonBusinessModule.getInstance().canRun()){
            ReportTracker.pausePage(this);
            // Whole seconds since the last resume, e.g. resumed at 10,000 ms and paused at 73,500
            // ms gives 63,500 / 1000 = 63; stays under one second give 0 and are not reported.
            long duration = computeResumeDuration();
            // The upper bound keeps the int cast from overflowing.
            if (duration > 0 && duration < Integer.MAX_VALUE) {
                UserActionReporter.reportCountChannel(getPageEnumid(), (int)duration);
            }
        }
	}

	private long computeResumeDuration(){
		long now = System.nanoTime() / 1000000;	
		long duration = (now - resumeTimeMillis)/1000;
		// Resetting the start means a later call without a new resume measures only from this
		// call.
		resumeTimeMillis = now;
		return duration;
	}
	
	@Override
    protected void onStop() {
        super.onStop();
        // Detect APP is running in foreground or not.
        if (!isAppInForeground() && TinkerUtil.enabled) {
            TinkerUtil.restartApp();
        }
        stopUiBroadcastReceiver();
    }

    private boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        // getRunningAppProcesses may return null, which counts as not in the foreground.
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    private void startUiBroadcastReceiver() {
		// A new receiver is built on each onStart and unregistered in onStop, so it only listens
		// while the screen is visible.
		uiBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleUiBroadcast(intent);
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.hipu.wellatro.show_in_top_ui");
		filter.addAction("com.hipu.wellatro.offline_complete");
		registerReceiver(uiBroadcastReceiver, filter);
	}
	
	private void stopUiBroadcastReceiver() {
		if (uiBroadcastReceiver != null) {
			unregisterReceiver(uiBroadcastReceiver);
			uiBroadcastReceiver = null;
		}
	}
	
	/**
	 * Screens may turn the shared features off (an ad's full-screen video does); on by default.
	 */
	protected boolean isBaseFeatureEnabled() {
		return defaultFeatureEnabled;
	}

	/** Whether the screen keeps the base window background; a screen drawing its own answers false. */
	protected boolean hasBaseBackground() {
		return true;
	}

	@Override
	public int getPageEnumid() {
		return pageEnumId;
	}

	protected void handleUiBroadcast(Intent intent) {
		// The sticky broadcast is removed before the current-screen check, so receivers registered
		// later do not get it again, even when this screen ignores it.
		removeStickyBroadcast(intent);
		
		// Only the last resumed screen goes past this point.
		if (currentActivity == null || currentActivity.get() != this)
			return;
		
		// The guide screen only resets the relogin status and never opens the login screen.
		if(this instanceof UserGuideActivity){
            HipuApplication.getInstance().resetReloginStatus();
            return;
        }
		
		// Only login_again and show_image_setting are handled; null, empty and other values are
		// ignored.
		String actionType = intent.getStringExtra("action_type");
		if (!TextUtils.isEmpty(actionType)) {
			if (actionType.equals("login_again")) {
				NormalLoginActivity.launch(this, LoginPosition.COOKIE_FRFRESH, true);
			} 
			else if (actionType.equals("show_image_setting")) {
				// A screen can set showImageSettingAllowed to false to suppress the Wi-Fi tip.
				if (showImageSettingAllowed)
					WifiTipManager.showIfNeeded(this);
			} 
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(homeKeyReceiver);
		
		Iterator<Reference<RequestResult>> iter = taskList.iterator();
		while (iter.hasNext()) {
			Reference<RequestResult> ref = iter.next();
			RequestResult task = ref.get();
			if (task != null) {
				// The callback is cleared before cancelling, so the request cannot call back into
				// the destroyed screen through it.
				task.setCallback((RequestCallback)null);
				task.cancel();
			}
		}
	}

    @Override
    protected final void setNightCover(boolean isNight) {
        // contentRoot comes from the night-mode base class; if it is not a ViewGroup, no cover is
        // added or removed.
        if (this.contentRoot instanceof ViewGroup) {
        	ViewGroup rootView = (ViewGroup) this.contentRoot;
        	if (isNight) {
        		View coverView = new View(this);
        		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        		int nightModeCoverColor = 0x5B000000; 
        		coverView.setBackgroundColor(nightModeCoverColor);
        		coverView.setTag("nightmode_cover");
        		// Added as the last child so it draws above the content; each call with true adds
        		// another cover, and false removes the first view found with the tag.
        		rootView.addView(coverView, rootView.getChildCount(), lp);
        	} else {
        		View coverView = this.contentRoot.findViewWithTag("nightmode_cover");
        		if (coverView != null) {
        			rootView.removeView(coverView);
        		}
        	}
        }
    }

    @Override
    public int getThemeResId(boolean isNight) {
        // Replaces BaseActivity's base themes with this app's day and night themes.
        return isNight ? R.style.theme_night : R.style.theme_day;
    }

    public void addTaskToList(RequestResult aTask){
    	// Held weakly, so a request collected elsewhere simply drops out of the cancel loop in
    	// onDestroy.
    	taskList.add(new WeakReference<RequestResult>(aTask));
    }
    
    public void removeTaskFromList(RequestResult aTask){
    	if(taskList!=null){
    		for(int i=0 ; i<taskList.size();i++){
    			Reference<RequestResult> ref = taskList.get(i);
    			try{
	    			// Matches by hashCode rather than identity; null references, collected tasks
	    			// and a null argument are skipped, and any exception is swallowed.
	    			if(ref!=null&&ref.get()!=null&&aTask!= null&&ref.get().hashCode()==aTask.hashCode())
	    				 taskList.remove(i);
    			} catch(Exception e){
    			      
    			}
    		}
    	}
    }
    
	/**
	 * Used by HomeKeyReceiver, which reads the broadcast's reason extra to tell a home-key press
	 * apart from other causes.
	 */
	IntentFilter closeDialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
 	
    class HomeKeyReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
    			String reason = intent.getStringExtra("reason");
    			if (reason != null) {
    				// On the first home-key press for this screen, a stopApp event is reported and
    				// the current wall-clock time is saved under last_put_backend.
    				if (reason.equals("homekey")) {
    					if(!homeKeyPressed){
    						ReportTracker.reportEvent(getBaseContext(), "stopApp", "homeKey");
    						PrefsStore.putLong("last_put_backend", System.currentTimeMillis());
    					}
    					homeKeyPressed = true;
    				}
    				else if (reason.equals("recentapps")) {
    				}
    			}
    		}
    	}
    }
}
