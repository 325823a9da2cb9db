package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.wellatro.news.R;

import newsserver.NewsServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.GlobalDataCache;

/**
 * The pushed-news list, opened from settings or the profile: it holds the news list fragment and
 * marks new pushes as seen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNewsListActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private ActivityController<PushNewsListActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        GlobalDataCache.getInstance().hasNewPush = false;
    }

    @Test
    public void opensListAndClearsNewPush() {
        GlobalDataCache.getInstance().hasNewPush = true;
        controller = Robolectric.buildActivity(PushNewsListActivity.class).setup();
        PushNewsListActivity activity = controller.get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertFalse(GlobalDataCache.getInstance().hasNewPush);
    }
}
