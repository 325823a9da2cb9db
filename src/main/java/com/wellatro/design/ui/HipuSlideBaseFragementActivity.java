/*
 * Base sliding-menu activity for screens. It applies the night theme and a dimming overlay, keeps
 * the application's uuid in step with the visible screen, and records in a static field which
 * instance is in the foreground. Between onResume and onPause it listens for the top-UI broadcast
 * and reports to ListenerRegistry and PageStateTracker. onStart and onStop mark visibility.
 * handleIntentAction acts only for the foreground instance.
 */
package com.wellatro.design.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.wellatro.news.HipuApplication;
import com.wellatro.design.R;
import com.wellatro.news.ui.guide.UserGuideActivity;

import java.lang.ref.Reference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

import unnamed.BaseRequest;
import unnamed.RequestResult;
import unnamed.ImageSettingDialog;
import unnamed.AppFlags;
import unnamed.ListenerRegistry;
import unnamed.PageStateTracker;
import unnamed.RequestCallback;
import unnamed.TopUiBroadcastReceiver;
import unnamed.NetworkUtils;

public class HipuSlideBaseFragementActivity extends SlidingFragmentActivity {
    /**
     * Set in onResume. In onPause it is cleared only if it still points to this instance, so a
     * pause does not wipe an activity that already took the slot.
     */
    private static HipuSlideBaseFragementActivity sForegroundActivity = null;
    private final String logTag = HipuSlideBaseFragementActivity.class.getSimpleName();

    protected HipuApplication app = null;
    protected boolean nightMode = false;
    protected boolean imageSettingEnabled = true;
    String uuid = null;
    /**
     * Holds References to RequestResult objects; onDestroy detaches the callback of each one still
     * reachable and cancels it.
     */
    private LinkedList pendingCallbacks = new LinkedList();
    private BroadcastReceiver topUiReceiver = null;

    private void registerTopUiReceiver() {
	topUiReceiver = new TopUiBroadcastReceiver(this);

	IntentFilter filter = new IntentFilter();
	filter.addAction("com.wellatro.design.show_in_top_ui");
	registerReceiver(topUiReceiver, filter);
    }

    private void unregisterTopUiReceiver() {
	// The receiver exists only after onResume has run, hence the null guard.
	if (topUiReceiver != null) {
	    unregisterReceiver(topUiReceiver);
	}
    }

    public void handleIntentAction(Intent intent) {
	// Only the foreground instance reacts, so an intent reaching several live activities triggers
	// at most one response.
	if (sForegroundActivity != this) {
	    return;
	}

	String action = intent.getStringExtra("action_type");
	if (TextUtils.isEmpty(action)) {
	    return;
	}

	// A relogin gets a fresh random uuid, stored in the application and passed to the guide screen
	// along with the relogin flag.
	if (action.equals("login_again")) {
	    Intent startupSignIn = new Intent(this,
		    UserGuideActivity.class);
	    startupSignIn.putExtra("relogin", true);
	    String newUid = UUID.randomUUID().toString();
	    HipuApplication.getInstance().setUuid(newUid);
	    startupSignIn.putExtra("uuid", newUid);
	    startActivity(startupSignIn);

	} else if (action.equals("show_image_setting") && imageSettingEnabled) {
	    ImageSettingDialog.show(this);
	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	app = HipuApplication.getInstance();
	// Night mode is read once at creation. setTheme must run before subclasses inflate their
	// content after super.onCreate.
	nightMode = app.nightMode;
	if (nightMode) {
	    setTheme(R.style.NightTheme);
	}

	// May be null if the launching intent had no uuid; onResume then generates one.
	uuid = getIntent().getStringExtra("uuid");
	HipuApplication.getInstance().setUuid(uuid);
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	Iterator it = pendingCallbacks.iterator();
	while (it.hasNext()) {
	    Reference ref = (Reference) it.next();
	    RequestResult req = (RequestResult) ref.get();
	    if (req != null) {
		req.setCallback((RequestCallback) null);
		req.cancel();
	    }
	}

	HipuApplication.getInstance().release();
    }

    @Override
    protected void onPause() {
	super.onPause();
	if (sForegroundActivity == this) {
	    sForegroundActivity = null;
	}
	ListenerRegistry.getInstance().onPaused(this);
	PageStateTracker.exit(this, PageStateTracker.STATE_FOREGROUND);
	unregisterTopUiReceiver();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
	super.onPostCreate(savedInstanceState);
	if (nightMode) {
	    View nightView = new View(this);
	    // An ARGB color with partial alpha and black RGB. It is added in onPostCreate so it sits
	    // on top of the subclass content and dims the whole window.
	    nightView.setBackgroundColor(0x5B000000);
	    ViewGroup root = (ViewGroup) this.getWindow().getDecorView();
	    root.addView(nightView);
	}
    }

    @Override
    public void onResume() {
	super.onResume();

	// The uuid is reapplied on every resume, so the application's uuid matches whichever screen is
	// visible.
	if (uuid == null) {
	    uuid = UUID.randomUUID().toString();
	}
	HipuApplication.getInstance().setUuid(uuid);

	sForegroundActivity = this;
	// Network is only ever switched on here, never off.
	if (AppFlags.enabled && NetworkUtils.isConnected(this)) {
	    app.setNetworkEnabled(true);
	}
	if (app.isReady()) {
	}
	ListenerRegistry.getInstance().onResumed(this);
	PageStateTracker.enter(this, PageStateTracker.STATE_FOREGROUND);
	registerTopUiReceiver();
    }

    @Override
    protected void onStart() {
	super.onStart();
	PageStateTracker.enter(this, PageStateTracker.STATE_VISIBLE);

    }

    @Override
    protected void onStop() {
	super.onStop();
	ListenerRegistry.getInstance().onStopped(this);
	PageStateTracker.exit(this, PageStateTracker.STATE_VISIBLE);
    }
}
