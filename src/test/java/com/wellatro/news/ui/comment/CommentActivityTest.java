package com.wellatro.news.ui.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.wellatro.news.R;

import newsserver.NewsServerRule;
import newsserver.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.CommentViewHolder2;

/**
 * The comment list of a document, opened by its doc id, shows the comments the server keeps; a
 * comment there is liked and replied to.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    private static CommentViewHolder2 comment(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (h instanceof CommentViewHolder2 && text.equals(((CommentViewHolder2) h).comment.content)) {
                return (CommentViewHolder2) h;
            }
        }
        return null;
    }

    @Test
    public void theCommentsOfADocumentAreListedLikedAndRepliedTo() throws Exception {
        Store store = news.server().getStore();
        news.signIn(store.addUser("reader15", "pw", "Reader", false));
        Activity article = Robolectric.buildActivity(Activity.class).setup().get();
        CommentActivity.launchActivity(article, "doc001");
        Intent started = shadowOf(article).getNextStartedActivityForResult().intent;
        assertEquals(CommentActivity.class.getName(), started.getComponent().getClassName());

        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, started).setup().get();
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.listView);
        // doc001 has two comments on the server
        assertTrue(NewsServerRule.await(() -> comment(list, "Nice read.") != null && comment(list, "Thanks for sharing.") != null));

        CommentViewHolder2 second = comment(list, "Thanks for sharing.");
        second.likeButton.performClick();
        assertTrue(NewsServerRule.await(() -> store.findComment("c2").get("like").getAsInt() == 1));
        assertEquals("1", second.likeCountView.getText().toString());

        second.commentIconView.performClick();
        Dialog writer = ShadowDialog.getLatestDialog();
        assertEquals(comments.getString(R.string.comment_re, "Reader Two"),
                ((EditText) writer.findViewById(R.id.edtComment)).getHint().toString());
        ((EditText) writer.findViewById(R.id.edtComment)).setText("Thank you too");
        writer.findViewById(R.id.btnSend).performClick();
        assertTrue(NewsServerRule.await(() -> store.findComment("c2").has("replies")));
        JsonObject reply = store.findComment("c2").getAsJsonArray("replies").get(0).getAsJsonObject();
        assertEquals("Thank you too", reply.get("comment").getAsString());
        assertEquals("Reader", reply.get("nickname").getAsString());
        assertTrue(NewsServerRule.await(() -> "1".equals(second.commentCountView.getText().toString())));
    }
}
