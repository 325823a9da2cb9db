/*
 * Opens the recommend screen the way the settings row does, finds the SMS channel in its list,
 * taps it and checks the started SENDTO intent's sms_body. The expected body is built from two
 * string resources joined around the download address. Changing the wording in those resources
 * does not break the test, but changing the address or its newline and space separators does.
 */
package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.wellatro.news.R;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ShareChannel;

/** Recommending the app from settings: the SMS row opens the messaging app with the app's message and download link. */
@RunWith(RobolectricTestRunner.class)
public class RecommendToFriendActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Test
    public void smsRowSendsTheAppMessage() {
        SettingsActivity settings = news.settings();
        settings.findViewById(R.id.set_recommend).performClick();
        RecommendToFriendActivity activity = news.open(RecommendToFriendActivity.class,
                shadowOf(settings).getNextStartedActivity());
        ListView list = (ListView) activity.findViewById(R.id.lsv_social_list);
        // The row is found by comparing each adapter item with ShareChannel.SMS by identity, so
        // the test does not depend on the row's position. The last match wins, and if SMS is
        // absent, -1 is passed to the tap.
        int sms = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == ShareChannel.SMS) {
                sms = i;
            }
        }
        Views.tap(list, sms);
        // The intent is read from the activity's shadow right after the tap with no looper idle,
        // so the tap must start it directly.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        // the app's message with its download link (ShareContentProvider, the app's own share)
        assertEquals(activity.getString(R.string.share_app_message) + "\nhttp://www.newsapp.example/download "
                + activity.getString(R.string.share_title), sent.getStringExtra("sms_body"));
    }
}
