/*
 * Builds the preview activity directly with only a group_from_id extra, and polls until the
 * subscribe hint turns visible. It then checks the hint's text against the string resource and the
 * toolbar title against the group's name as served. The server is shared by the whole class
 * through NewsServerPerClass.
 */
package com.wellatro.news.ui.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.R;

import newsserver.NewsServerPerClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Previewing a channel group the user has not added: the group comes from the news server, its
 * name goes in the toolbar and the "add to home page" bar shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPreviewActivityTest extends NewsServerPerClass {
    @Test
    public void aGroupNotAddedYetOffersToAddIt() throws Exception {
        Intent intent = new Intent().putExtra("group_from_id", "g_preview");
        AppPreviewActivity screen = Robolectric.buildActivity(AppPreviewActivity.class, intent).setup().get();
        View hint = screen.findViewById(R.id.subscribe_hint);
        // The loop allows up to 60 rounds. Each round sleeps 50 ms of real time for the server's
        // thread and advances the main looper 200 ms. At most that is about 3 s of real time and
        // 12 s of looper time, after which the next assertion reports a hint still hidden.
        for (int i = 0; i < 60 && hint.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(screen.getString(R.string.app_recommend_add_to_homepage),
                ((TextView) screen.findViewById(R.id.subscribeTv)).getText().toString());
        assertEquals("Home", ((TextView) screen.findViewById(R.id.title_view)).getText().toString());
    }
}
