package com.wellatro.news.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.wellatro.news.R;
import com.wellatro.news.tinker.HipuTinkerApplication;

import java.util.Arrays;
import java.util.List;

import newsserver.InteractHandler;
import newsserver.NewsServerPerClass;
import newsserver.NewsServerRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.GlobalDataCache;
import unnamed.NewsItem;

/**
 * The push feedback screen sends the ticked reasons for the pushed document and closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HipuTinkerApplication.class)
public class PushFeedbackActivityTest extends NewsServerPerClass {
    @Test
    public void theTickedReasonsAreSent() throws Exception {
        // the dislikes are kept for the user who sends them: a guest, as at the app\'s first start
        NewsServerRule.guestSignIn();
        NewsItem card = new NewsItem();
        card.docId = "doc001";
        Intent intent = new Intent().putExtra("card", card).putExtra("docid", "doc001").putExtra("channelid", "c_tech");
        PushFeedbackActivity screen = Robolectric.buildActivity(PushFeedbackActivity.class, intent).setup().get();
        screen.findViewById(R.id.item1).performClick();
        screen.findViewById(R.id.item3).performClick();
        screen.findViewById(R.id.article3_push_feedback_send).performClick();

        assertTrue(screen.isFinishing());
        List<InteractHandler.Dislike> sent = null;
        for (int i = 0; i < 50 && sent == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            sent = InteractHandler.dislikes(server).get(GlobalDataCache.getInstance().getAccount().userId);
        }
        assertNotNull("nothing reached the server", sent);
        assertEquals("doc001", sent.get(0).docId);
        assertEquals("c_tech", sent.get(0).channelId);
        assertEquals(Arrays.asList(screen.getString(R.string.push_feedback_option1), screen.getString(R.string.push_feedback_option3)), sent.get(0).reasons);
    }
}
