package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.wellatro.news.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.ShareChannel;

/** Recommending the app: the SMS row opens the messaging app with the app's message and download link. */
@RunWith(RobolectricTestRunner.class)
public class RecommendToFriendActivityTest {
    private ActivityController<RecommendToFriendActivity> controller;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(RecommendToFriendActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void smsRowSendsTheAppMessage() {
        RecommendToFriendActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.lsv_social_list);
        int sms = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == ShareChannel.SMS) {
                sms = i;
            }
        }
        list.performItemClick(null, sms, sms);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        // the app's message with its download link (ShareContentProvider, the app's own share)
        assertEquals(activity.getString(R.string.share_app_message) + "\nhttp://www.newsapp.example/download "
                + activity.getString(R.string.share_title), sent.getStringExtra("sms_body"));
    }
}
