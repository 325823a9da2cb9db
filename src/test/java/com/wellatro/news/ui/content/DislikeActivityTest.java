package com.wellatro.news.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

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

import unnamed.ArticleItem2;
import unnamed.GlobalDataCache;

/**
 * The dislike screen offers the server's reasons for the document (then blocking its source,
 * then "no reason") and sends the ticked ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HipuTinkerApplication.class)
public class DislikeActivityTest extends NewsServerPerClass {
    private static void idle() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTickedReasonIsSent() throws Exception {
        // the dislikes are kept for the user who sends them: a guest, as at the app\'s first start
        NewsServerRule.guestSignIn();
        ArticleItem2 card = new ArticleItem2();
        card.docId = "doc001";
        card.sourceName = "Example Times";
        Intent intent = new Intent().putExtra("card", card).putExtra("docid", "doc001").putExtra("channelid", "c_tech");
        DislikeActivity screen = Robolectric.buildActivity(DislikeActivity.class, intent).setup().get();
        TextView second = (TextView) screen.findViewById(R.id.dislike_reason2);
        for (int i = 0; i < 50 && second.getText().length() == 0; i++) {
            idle();
        }
        assertEquals("Poor quality", second.getText().toString());
        assertEquals(screen.getString(R.string.forbid_src) + "Example Times",
                ((TextView) screen.findViewById(R.id.dislike_reason4)).getText().toString());

        screen.findViewById(R.id.item2).performClick();
        screen.findViewById(R.id.btnSend).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        List<InteractHandler.Dislike> sent = null;
        for (int i = 0; i < 50 && sent == null; i++) {
            idle();
            sent = InteractHandler.dislikes(server).get(GlobalDataCache.getInstance().getAccount().userId);
        }
        assertNotNull("nothing reached the server", sent);
        assertEquals("doc001", sent.get(0).docId);
        assertEquals("c_tech", sent.get(0).channelId);
        assertEquals(Arrays.asList("Poor quality"), sent.get(0).reasons);
    }
}
