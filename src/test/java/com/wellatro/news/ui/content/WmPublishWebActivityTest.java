/*
 * Launches WmPublishWebActivity through its static launchActivity from a bare host activity and
 * checks that the recorded intent targets it. It then builds the screen from that intent and lets
 * the main looper run. The screen must stay open, and its YdWebViewFragment's WebView must have
 * loaded exactly the url given to the launcher. Nothing is served here, so only the url requested
 * of the WebView is checked, not a page.
 */
package com.wellatro.news.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.wellatro.news.R;
import com.wellatro.news.tinker.HipuTinkerApplication;
import com.wellatro.news.ui.YdWebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The publishing web page opens through its launcher (transparent toolbar) and loads its url.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HipuTinkerApplication.class)
public class WmPublishWebActivityTest {

    @Test
    public void theGivenPageIsLoaded() {
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
        // The url given here is the only input; the exact match below requires the launcher to
        // pass it through unchanged.
        WmPublishWebActivity.launchActivity(profile, "http://127.0.0.1:1/publish.html");
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(WmPublishWebActivity.class.getName(), intent.getComponent().getClassName());
        // The screen is built from the launcher's own intent, so any extras the launcher adds take
        // part in setup.
        WmPublishWebActivity screen = Robolectric.buildActivity(WmPublishWebActivity.class, intent).setup().get();
        // Fragment creation and the load are posted; idling runs them before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // A screen that finished during setup fails here, before the fragment lookup.
        assertFalse(screen.isFinishing());
        YdWebViewFragment page = (YdWebViewFragment) screen.getSupportFragmentManager().findFragmentById(R.id.webFragment);
        WebView web = page.getWebView();
        assertEquals("http://127.0.0.1:1/publish.html", shadowOf(web).getLastLoadedUrl());
    }
}
