/*
 * Checks that the channel router picks the next screen from the ChannelInfo2 in its intent and
 * closes. Each router is built through setup, which runs its lifecycle and makes it finish; its
 * next started intent is then read. A channel with a URL goes to the web page, one without a URL
 * goes to the content list, and no channel at all shows one toast and starts nothing.
 */
package com.wellatro.news.ui.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.wellatro.news.ui.content.HipuWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.ChannelInfo2;

/**
 * The channel router hands a channel on to the screen for its kind and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelRouterActivityTest {

    /**
     * Every routed intent carries the channel itself under "channel", source type 1 and bookable
     * true; the channel travels as a Serializable extra.
     */
    private static Intent routeTo(ChannelInfo2 channel) {
        return new Intent(RuntimeEnvironment.getApplication(), ChannelRouterActivity.class)
                .putExtra("channel", channel).putExtra("source_type", 1).putExtra("bookable", true);
    }

    @Test
    public void aPlainChannelGoesToItsListAndAWebChannelToItsPage() {
        ChannelInfo2 plain = new ChannelInfo2();
        plain.channelId = "c_travel";
        plain.name = "Travel";
        // The router is already finishing once setup returns, so the routing happens during its
        // creation and start.
        ChannelRouterActivity router = Robolectric.buildActivity(ChannelRouterActivity.class, routeTo(plain)).setup().get();
        assertTrue(router.isFinishing());
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(ContentListActivity.class.getName(), next.getComponent().getClassName());
        // The channel reaches the list as the same serialized extra, still holding its id.
        assertEquals("c_travel", ((ChannelInfo2) next.getSerializableExtra("channel")).channelId);

        ChannelInfo2 web = new ChannelInfo2();
        web.channelId = "c_web";
        web.url = "http://news.example/special";
        router = Robolectric.buildActivity(ChannelRouterActivity.class, routeTo(web)).setup().get();
        next = shadowOf(router).getNextStartedActivity();
        assertEquals(HipuWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://news.example/special?header=2", next.getStringExtra("url"));
    }

    @Test
    public void withoutAChannelItSaysSoAndCloses() {
        // An intent with no extras at all.
        ChannelRouterActivity router = Robolectric.buildActivity(ChannelRouterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChannelRouterActivity.class)).setup().get();
        assertTrue(router.isFinishing());
        assertNull(shadowOf(router).getNextStartedActivity());
        // Exactly one toast, with no next screen, is how the router reports the missing channel.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
