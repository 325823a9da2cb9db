package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.wellatro.news.R;

import java.time.Duration;

import newsserver.NewsServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app-recommendation screen, opened from settings: it asks the server for the list and
 * drops the loading view once the (empty) answer arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRecommendationActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private ActivityController<AppRecommendationActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void loadsListFromServer() throws Exception {
        controller = Robolectric.buildActivity(AppRecommendationActivity.class).setup();
        AppRecommendationActivity activity = controller.get();
        View loading = activity.findViewById(R.id.loadingAnimation);
        for (int i = 0; i < 200 && loading.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(0, ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount());
    }
}
