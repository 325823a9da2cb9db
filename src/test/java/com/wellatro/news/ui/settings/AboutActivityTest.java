/*
 * Opens the about screen through the settings row's click and the intent it started, with a cached
 * account whose user id is 77. It checks that the version text shows and that a long press on the
 * content view adds the user id to it. It also checks that the privacy row starts the web viewer
 * with a URL ending in landing_privacy.
 */
package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.content.HipuWebViewActivity;

import newsserver.NewsServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.GlobalDataCache;
import unnamed.UserInfo;

/**
 * The about screen, opened from settings, shows the version (a long press adds the user id) and
 * opens the privacy page in the web viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Test
    public void versionAndPrivacyPage() {
        // Set before settings open so the long press has a known id to show: userId 77 must appear
        // as UID:77.
        UserInfo account = new UserInfo();
        account.userId = 77;
        GlobalDataCache.getInstance().setAccount(account);
        SettingsActivity settings = news.settings();
        settings.findViewById(R.id.set_about).performClick();
        AboutActivity activity = news.open(AboutActivity.class, shadowOf(settings).getNextStartedActivity());
        TextView version = (TextView) activity.findViewById(R.id.version);
        assertTrue(version.getText().toString().contains("4.1.0.1"));
        activity.findViewById(R.id.content).performLongClick();
        assertTrue(version.getText().toString().contains("UID:77"));

        // the privacy row: the next row but one under the comment criterion
        View promise = activity.findViewById(R.id.comment_promise);
        // The privacy row is found by position, two children after comment_promise in the same
        // parent. Reordering the layout's rows changes which row is clicked.
        ViewGroup rows = (ViewGroup) promise.getParent();
        rows.getChildAt(rows.indexOfChild(promise) + 2).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HipuWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").endsWith("landing_privacy"));
    }
}
