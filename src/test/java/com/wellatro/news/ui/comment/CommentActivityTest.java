/*
 * Seeds two comments by a second user on card_review and opens the guest home. It finds the film
 * review card's comment button on the Food tab, then signs in a reader before tapping it. From the
 * started CommentActivity the test waits for both seeded comments, then likes the second and
 * replies to it. Each time it waits for the server's store to change before checking the row's
 * counts. comment finds a row by exact text among the holders laid out.
 */
package com.wellatro.news.ui.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.wellatro.news.R;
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
import unnamed.DocCommentViewHolder;

/**
 * The comment list of a document, opened by the comment button of its film review card in the feed, shows the
 * comments the server keeps; a comment there is liked and replied to.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    /**
     * Returns the first laid-out comment holder whose content equals the text, or null.
     * findViewHolderForAdapterPosition gives null for a position not laid out, so a comment
     * scrolled off screen is not found.
     */
    private static DocCommentViewHolder comment(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (h instanceof DocCommentViewHolder && text.equals(((DocCommentViewHolder) h).comment.content)) {
                return (DocCommentViewHolder) h;
            }
        }
        return null;
    }

    /** The comment button of the film review card on the home's Food tab, once it is on screen. */
    private static View reviewComments(NavibarHomeActivity home) throws Exception {
        // Scans the tab's rows in order and stops at the first row holding the review's comment
        // button. It returns null when no row has one.
        return NewsServerRule.inTab(home, "Food", "c_food", rows -> {
            View button = null;
            for (int i = 0; i < rows.getCount() && button == null; i++) {
                button = Views.row(rows, i).findViewById(R.id.txt_moviecomment_comment);
            }
            return button;
        });
    }

    @Test
    public void theCommentsOfADocumentAreListedLikedAndRepliedTo() throws Exception {
        Store store = news.server().getStore();
        Store.User two = store.addUser("two15", "pw", "Reader Two", false);
        store.addComment("card_review", two, "Nice read.");
        // The id the store assigns to the second comment is kept so the like and the reply can be
        // read back from the store afterwards.
        String thanks = store.addComment("card_review", two, "Thanks for sharing.").get("comment_id").getAsString();
        AdDaoProvider.openDatabase();
        NewsServerRule.guestSignIn();
        NavibarHomeActivity home = news.open(NavibarHomeActivity.class, null);
        View button = reviewComments(home);
        // The sign-in falls between finding the button and clicking it, so the list opens for a
        // signed-in reader, whose nickname the reply later carries.
        news.signIn(store.addUser("reader15", "pw", "Reader", false));
        Views.click(button);
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CommentActivity.class.getName(), started.getComponent().getClassName());

        CommentActivity comments = news.open(CommentActivity.class, started);
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.listView);
        assertTrue(NewsServerRule.await(() -> comment(list, "Nice read.") != null && comment(list, "Thanks for sharing.") != null));

        DocCommentViewHolder second = comment(list, "Thanks for sharing.");
        second.likeButton.performClick();
        // A like count of 1 on the stored comment shows exactly one like reached the server; the
        // row's own count is then checked to match.
        assertTrue(NewsServerRule.await(() -> store.findComment(thanks).get("like").getAsInt() == 1));
        assertEquals("1", second.likeCountView.getText().toString());

        second.commentIconView.performClick();
        Dialog writer = ShadowDialog.getLatestDialog();
        // The writer's hint names the author of the comment being answered, "Reader Two", not the
        // signed-in reader.
        assertEquals(comments.getString(R.string.comment_re, "Reader Two"),
                ((EditText) writer.findViewById(R.id.edtComment)).getHint().toString());
        ((EditText) writer.findViewById(R.id.edtComment)).setText("Thank you too");
        writer.findViewById(R.id.btnSend).performClick();
        // The wait is only for the replies key to exist; its first entry is then checked for the
        // text and the replying reader's nickname.
        assertTrue(NewsServerRule.await(() -> store.findComment(thanks).has("replies")));
        JsonObject reply = store.findComment(thanks).getAsJsonArray("replies").get(0).getAsJsonObject();
        assertEquals("Thank you too", reply.get("comment").getAsString());
        assertEquals("Reader", reply.get("nickname").getAsString());
        // The row's reply count can update after the store does, so it is awaited rather than read
        // at once.
        assertTrue(NewsServerRule.await(() -> "1".equals(second.commentCountView.getText().toString())));
    }
}
