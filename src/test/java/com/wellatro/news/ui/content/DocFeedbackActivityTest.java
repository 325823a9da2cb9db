package com.wellatro.news.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.wellatro.news.R;
import com.wellatro.news.tinker.HipuTinkerApplication;

import newsserver.NewsServer;
import newsserver.NewsServerPerClass;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The article feedback screen sends the ticked reasons for the document and closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HipuTinkerApplication.class)
public class DocFeedbackActivityTest extends NewsServerPerClass {
    private static volatile String sentDoc;
    private static volatile String sentReasons;

    @BeforeClass
    public static void takeDislikes() {
        server.api("interact/dislike-news", req -> {
            sentDoc = req.param("docid");
            sentReasons = req.param("detail");
            return NewsServer.ok();
        });
    }

    @Test
    public void theTickedReasonsAreSent() throws Exception {
        Intent intent = new Intent().putExtra("docid", "doc001").putExtra("channelid", "c_tech");
        DocFeedbackActivity screen = Robolectric.buildActivity(DocFeedbackActivity.class, intent).setup().get();
        screen.findViewById(R.id.item1).performClick();
        screen.findViewById(R.id.item3).performClick();
        screen.findViewById(R.id.article3_feedback_send).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        for (int i = 0; i < 50 && sentReasons == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("nothing reached the server", sentReasons);
        assertEquals("doc001", sentDoc);
        JSONArray reasons = new JSONArray(sentReasons);
        assertEquals(2, reasons.length());
        assertEquals(screen.getString(R.string.feedback_option1), reasons.getString(0));
        assertEquals(screen.getString(R.string.feedback_option3), reasons.getString(1));
    }
}
