package com.wellatro.news.ui.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.tinker.HipuTinkerApplication;
import com.wellatro.news.ui.YdWebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A titled web page (help, agreements...) opens with its title and loads its url.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HipuTinkerApplication.class)
public class YdWebViewActivityTest {

    @Test
    public void aTitledPageOpens() {
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        YdWebViewActivity.launchActivity(settings, "Help", false, "http://127.0.0.1:1/help.html");
        Intent started = shadowOf(settings).getNextStartedActivity();

        YdWebViewActivity page = Robolectric.buildActivity(YdWebViewActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Help", ((TextView) page.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.btnRefresh).getVisibility());
        YdWebViewFragment web = (YdWebViewFragment) page.getSupportFragmentManager().findFragmentById(R.id.webFragment);
        assertEquals("http://127.0.0.1:1/help.html", shadowOf(web.getWebView()).getLastLoadedUrl());
    }
}
