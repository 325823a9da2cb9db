/*
 * Starts from the add-app page that AddAppActivityTest builds, removes Sports from the home group
 * g90 so the search counts it as not followed, then reaches group creation and its search screen
 * through the intents each screen started for a result. The hint list fills asynchronously, so the
 * tests idle the rule until the list holds more than its header. The picked channel goes back
 * through receiveResult because Robolectric does not deliver results between activities built
 * separately.
 */
package com.wellatro.news.ui.navibar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.app.AddAppActivity;
import com.wellatro.news.ui.app.AddAppActivityTest;

import newsserver.NewsServerRule;
import newsserver.Views;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.ChannelInfo2;
import unnamed.GlobalDataCache;

/**
 * Searching a channel for a new group, opened by the group creation's search chip: a typed keyword
 * lists the news server's matching channels not followed yet; the one tapped goes back to the
 * group creation, which adds it to the picked channels.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchChannelForGroupActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Test
    public void aFoundChannelIsPickedForTheGroup() throws Exception {
        AddAppActivity caller = AddAppActivityTest.addAppPage(news);
        // the user has taken Sports off the home group: it is no longer followed
        List<ChannelInfo2> home = GlobalDataCache.getInstance().getUserData().getGroup("g90").channels;
        // Iterates over a copy, because removing from home while iterating home itself would throw
        // ConcurrentModificationException.
        for (ChannelInfo2 channel : new ArrayList<>(home)) {
            if ("Sports".equals(channel.name)) {
                home.remove(channel);
            }
        }
        Views.click(caller.findViewById(R.id.create_interest_folder));
        // Group creation is started for a result, so its intent is read from
        // getNextStartedActivityForResult.
        GroupCreateActivity group = news.open(GroupCreateActivity.class, shadowOf(caller).getNextStartedActivityForResult().intent);
        GridView selected = group.findViewById(R.id.gdv_selected_channel);
        // the search chip is the only entry while nothing is picked
        Views.tap(selected, 0);
        ShadowActivity.IntentForResult opened = shadowOf(group).getNextStartedActivityForResult();
        // The request code must match the constant, or group creation would not recognise the
        // result it later receives.
        assertEquals(SearchChannelForGroupActivity.REQIEST_CODE_FOR_CHANNEL, opened.requestCode);

        SearchChannelForGroupActivity screen = news.open(SearchChannelForGroupActivity.class, opened.intent);
        ((TextView) screen.findViewById(R.id.edtKeyword)).setText("Sp");
        ListView hints = screen.findViewById(R.id.hintList);
        // The header is always there, so the count has to rise above the header count; the wait
        // stops after at most 60 idles, and the assertions below catch a list that stayed empty.
        for (int i = 0; i < 60 && hints.getAdapter().getCount() <= hints.getHeaderViewsCount(); i++) {
            NewsServerRule.idle();
        }
        // the "add the keyword" header, then Sports, as the list shows them
        assertEquals(2, hints.getAdapter().getCount());
        // The child count checks that both rows were actually laid out, not only held by the
        // adapter.
        assertEquals(2, hints.getChildCount());
        assertEquals("Sports", ((TextView) hints.getChildAt(1).findViewById(R.id.txtTitle)).getText().toString());
        hints.getChildAt(1).performClick();
        assertTrue(screen.isFinishing());
        // Clicking the hint both finishes the search and sets RESULT_OK with the channel in the
        // result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        shadowOf(group).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // Two entries: Sports at position 0, ahead of the search chip.
        assertEquals(2, selected.getAdapter().getCount());
        assertEquals("Sports", ((ChannelInfo2) selected.getAdapter().getItem(0)).name);
    }

    @Test
    public void aKeywordTypedAgainAfterClearingListsItsChannelsAgain() throws Exception {
        AddAppActivity caller = AddAppActivityTest.addAppPage(news);
        // Removes Sports the same way as the test above, here through removeIf.
        GlobalDataCache.getInstance().getUserData().getGroup("g90").channels.removeIf(c -> "Sports".equals(c.name));
        Views.click(caller.findViewById(R.id.create_interest_folder));
        GroupCreateActivity group = news.open(GroupCreateActivity.class, shadowOf(caller).getNextStartedActivityForResult().intent);
        Views.tap((GridView) group.findViewById(R.id.gdv_selected_channel), 0);
        SearchChannelForGroupActivity screen = news.open(SearchChannelForGroupActivity.class, shadowOf(group).getNextStartedActivityForResult().intent);
        TextView keyword = screen.findViewById(R.id.edtKeyword);
        ListView hints = screen.findViewById(R.id.hintList);
        // the user types a word, clears the field, then types the same word again
        for (String text : new String[] {"Sp", "", "Sp"}) {
            keyword.setText(text);
            // The wait runs only for a non-empty keyword, so after the field is cleared the same
            // keyword is typed again straight away.
            for (int i = 0; i < 60 && !text.isEmpty() && hints.getAdapter().getCount() <= hints.getHeaderViewsCount(); i++) {
                NewsServerRule.idle();
            }
        }
        // After the second "Sp" the list matches the first search: the header at position 0 and
        // Sports at position 1.
        assertEquals(2, hints.getAdapter().getCount());
        assertEquals("Sports", ((ChannelInfo2) hints.getAdapter().getItem(1)).name);
    }
}
