package com.wellatro.news.ui.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.wellatro.news.R;

import newsserver.NewsServerRule;
import newsserver.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.CommentAdapter3;

/**
 * One comment, opened by its id, is shown as the server has it, with each of its replies once; its
 * reply box replies to it.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentDetailActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Test
    public void theCommentIsShownAndItsReplyBoxRepliesToIt() throws Exception {
        Store store = news.server().getStore();
        news.signIn(store.addUser("detail15", "pw", "Detail", false));
        Store.User other = store.addUser("replier15", "pw", "Replier", false);
        store.addReply("doc001", other, "First answer", "c1");
        store.addReply("doc001", other, "Second answer", "c1");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        CommentDetailActivity.launchActivity(list, "c1", "doc001", 0);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), started.getComponent().getClassName());

        CommentDetailActivity detail = news.open(CommentDetailActivity.class, started);
        CommentAdapter3 adapter = (CommentAdapter3) ((RecyclerView) detail.findViewById(R.id.listView)).getAdapter();
        assertTrue(NewsServerRule.await(() -> rows(adapter, "Second answer") > 0));
        assertEquals("c1", adapter.getItem(0).commentId);
        assertEquals("Nice read.", adapter.getItem(0).content);
        // a second fetch of the first page would append its replies again
        for (int i = 0; i < 5; i++) {
            NewsServerRule.idle();
        }
        assertEquals(1, rows(adapter, "First answer"));
        assertEquals(1, rows(adapter, "Second answer"));
        // the reply box opens only once the doc's card, fetched apart from the replies, is in
        assertTrue(NewsServerRule.await(() -> detail.mCard != null));

        detail.findViewById(R.id.bottom_commment).performClick();
        Dialog writer = ShadowDialog.getLatestDialog();
        assertEquals(detail.getString(R.string.comment_re, "Reader One"),
                ((EditText) writer.findViewById(R.id.edtComment)).getHint().toString());
        ((EditText) writer.findViewById(R.id.edtComment)).setText("A reply from the detail page");
        writer.findViewById(R.id.btnSend).performClick();
        assertTrue(NewsServerRule.await(() -> store.findComment("c1").getAsJsonArray("replies").size() == 3));
        assertEquals("A reply from the detail page",
                store.findComment("c1").getAsJsonArray("replies").get(2).getAsJsonObject().get("comment").getAsString());
        // the page lists the reply under the comment
        assertTrue(NewsServerRule.await(() -> rows(adapter, "A reply from the detail page") == 1));
    }

    private static int rows(CommentAdapter3 adapter, String content) {
        int n = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            n += content.equals(adapter.getItem(i).content) ? 1 : 0;
        }
        return n;
    }
}
