/*
 * Walks from settings to the app recommendation screen through the recorded intent. It waits until
 * the adapter holds two apps and the list has built two row views. It then checks the first row's
 * name and description, and that its download button starts an ACTION_VIEW intent for the app file
 * on the rule's server.
 */
package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.news.R;

import newsserver.NewsServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app-recommendation screen, opened from the settings list: it shows the server's apps with
 * their names and descriptions, and a row's download button opens the app's link.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRecommendationActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Test
    public void listsTheServersAppsAndOpensTheirLinks() throws Exception {
        SettingsActivity settings = news.settings();
        settings.findViewById(R.id.set_app_recommendation).performClick();
        AppRecommendationActivity activity = news.open(AppRecommendationActivity.class,
                shadowOf(settings).getNextStartedActivity());
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Both counts are needed: the adapter can hold the items before the ListView has built
        // child rows, and getChildAt(0) below reads a built row.
        assertTrue(NewsServerRule.await(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2));
        assertEquals(View.GONE, activity.findViewById(R.id.loadingAnimation).getVisibility());
        View row = list.getChildAt(0);
        assertEquals("Weather Now", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("Hourly forecasts for your city", ((TextView) row.findViewById(R.id.description)).getText().toString());

        row.findViewById(R.id.downloadBtn).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The expected link is built from the running server's address, so the check holds
        // whatever host and port the rule's server uses.
        assertEquals("http://" + news.server().getAddress() + "/apps/weather-now.apk", open.getDataString());
    }
}
