/*
 * Seeds four replies by one user on comment c1 of doc001, signs in a second user and opens doc001
 * from the home feed. It polls the article's laid-out rows until c1's row shows its more button,
 * then opens CommentDetailActivity from it. The detail adapter must start with c1 itself and list
 * each reply once, even after extra idle passes. Its bottom reply box then posts a fifth reply,
 * which is checked in the store and on the page. rows counts the adapter's items with a given
 * content.
 */
package com.wellatro.news.ui.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import newsserver.NewsServerRule;
import newsserver.Store;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AdDaoProvider;
import unnamed.CommentDetailAdapter;
import unnamed.DocCommentViewHolder;

/**
 * One comment, opened by its "more replies" row on its article's page, is shown as the server has it, with each of
 * its replies once; its reply box replies to it.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentDetailActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Test
    public void theCommentIsShownAndItsReplyBoxRepliesToIt() throws Exception {
        Store store = news.server().getStore();
        Store.User other = store.addUser("replier15", "pw", "Replier", false);
        for (String answer : new String[] {"First answer", "Second answer", "Third answer", "Fourth answer"}) {
            // The four replies are appended in this order; the reply sent from the detail page
            // later is expected after them at index 4.
            store.addReply("doc001", other, answer, "c1");
        }
        AdDaoProvider.openDatabase();
        NewsServerRule.guestSignIn();
        news.signIn(store.addUser("detail15", "pw", "Detail", false));
        // the comment's "more replies" row on its article's page, the article tapped in the home feed
        NavibarHomeActivity home = news.open(NavibarHomeActivity.class, null);
        Views.click(NewsServerRule.homeCard(home, "doc001"));
        NewsActivity article = news.open(NewsActivity.class, shadowOf(home).getNextStartedActivity());
        RecyclerView rows = article.mContentView.getNewsContentView().getRecyclerView();
        TextView more = null;
        // There are up to 250 passes, each idling the rule and then looking only at the children
        // currently laid out. Both loops stop once c1's more button is found.
        for (int i = 0; i < 250 && more == null; i++) {
            NewsServerRule.idle();
            for (int k = 0; k < rows.getChildCount() && more == null; k++) {
                RecyclerView.ViewHolder h = rows.getChildViewHolder(rows.getChildAt(k));
                // Only a DocCommentViewHolder bound to c1 yields its btnMore; any other child
                // leaves more null, and the inner loop then moves on.
                more = h instanceof DocCommentViewHolder && "c1".equals(((DocCommentViewHolder) h).comment.commentId)
                        ? (TextView) h.itemView.findViewById(R.id.btnMore) : null;
            }
        }
        Views.click(more);
        Intent started = shadowOf(article).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), started.getComponent().getClassName());

        CommentDetailActivity detail = news.open(CommentDetailActivity.class, started);
        CommentDetailAdapter adapter = (CommentDetailAdapter) ((RecyclerView) detail.findViewById(R.id.listView)).getAdapter();
        // Waits until the second reply is listed; by then the first item is expected to be the
        // comment itself with its own text.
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

        // The id is spelled bottom_commment in the layout as the code uses it.
        detail.findViewById(R.id.bottom_commment).performClick();
        Dialog writer = ShadowDialog.getLatestDialog();
        // The hint names "Reader One", the author of c1, not the signed-in user who is replying.
        assertEquals(detail.getString(R.string.comment_re, "Reader One"),
                ((EditText) writer.findViewById(R.id.edtComment)).getHint().toString());
        ((EditText) writer.findViewById(R.id.edtComment)).setText("A reply from the detail page");
        writer.findViewById(R.id.btnSend).performClick();
        // Five replies means the four seeded ones plus this one, and the store keeps it last, at
        // index 4.
        assertTrue(NewsServerRule.await(() -> store.findComment("c1").getAsJsonArray("replies").size() == 5));
        assertEquals("A reply from the detail page",
                store.findComment("c1").getAsJsonArray("replies").get(4).getAsJsonObject().get("comment").getAsString());
        // the page lists the reply under the comment
        assertTrue(NewsServerRule.await(() -> rows(adapter, "A reply from the detail page") == 1));
    }

    /**
     * Returns how many adapter items carry exactly this content: 0 when none, and more than 1 when
     * a row is duplicated.
     */
    private static int rows(CommentDetailAdapter adapter, String content) {
        int n = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            n += content.equals(adapter.getItem(i).content) ? 1 : 0;
        }
        return n;
    }
}
