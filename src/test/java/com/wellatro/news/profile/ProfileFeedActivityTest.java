/*
 * Follows the path from the home feed to a reader's profile feed against the server kept by
 * NewsServerRule. The test seeds a writer and the writer's comment on doc001 in the server's
 * Store, then looks up the reader account and signs it in. It opens the article from its home
 * card, finds the comment row by its text and clicks the writer's name, which starts
 * ProfileFeedActivity. That screen must list the comment. Its more button then leads through two
 * dialogs to a report, which the server records as the reader's id, the writer's id and the reason
 * text, followed by a success toast.
 */
package com.wellatro.news.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import newsserver.NewsServerRule;
import newsserver.Store;
import newsserver.UserCenterHandler;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AdDaoProvider;
import unnamed.DocCommentViewHolder;

/**
 * A reader's profile feed, opened by a tap on the name of the reader's comment under an article: the
 * reader's comments come from the news server and are listed; "more" reports the reader with a picked
 * reason, which the server keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileFeedActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Test
    public void listsTheReadersCommentsAndReportsThem() throws Exception {
        Store store = news.server().getStore();
        Store.User writer = store.addUser("writer", "secret1", "Writer", false);
        store.addComment("doc001", writer, "Well written");
        AdDaoProvider.openDatabase();
        NewsServerRule.guestSignIn();
        Store.User reader = store.findUser("reader@example.com");
        // The reader's id becomes the reporter's id in the report asserted at the end.
        news.signIn(reader);

        // the writer's name on the comment, on the article's page opened from the home feed
        NavibarHomeActivity home = news.open(NavibarHomeActivity.class, null);
        Views.click(NewsServerRule.homeCard(home, "doc001"));
        NewsActivity article = news.open(NewsActivity.class, shadowOf(home).getNextStartedActivity());
        RecyclerView rows = article.mContentView.getNewsContentView().getRecyclerView();
        View name = null;
        // Runs up to 250 rounds of idling, and each round scans the bound rows for a
        // DocCommentViewHolder whose comment text matches, taking its name view. Rows exist only
        // once the comments have loaded and bound, so a single pass could miss them.
        for (int i = 0; i < 250 && name == null; i++) {
            NewsServerRule.idle();
            for (int k = 0; k < rows.getChildCount() && name == null; k++) {
                RecyclerView.ViewHolder h = rows.getChildViewHolder(rows.getChildAt(k));
                name = h instanceof DocCommentViewHolder && "Well written".equals(((DocCommentViewHolder) h).comment.content)
                        ? ((DocCommentViewHolder) h).nameView : null;
            }
        }
        Views.click(name);
        ProfileFeedActivity activity = news.open(ProfileFeedActivity.class, shadowOf(article).getNextStartedActivity());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.contentView);
        // await polls the condition. The adapter may still be null right after the screen opens,
        // hence the null check first.
        assertTrue(NewsServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        // The list is measured and laid out at a fixed 480 by 1600 so that it has laid-out rows
        // whose comment text the loop below can read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        boolean listed = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView comment = (TextView) list.getChildAt(i).findViewById(R.id.comment_content);
            // Rows without a comment_content view are passed over by the null check, and |= keeps
            // listed true once any row matched.
            listed |= comment != null && "Well written".equals(comment.getText().toString());
        }
        assertTrue("the reader's comment is listed", listed);

        activity.findViewById(R.id.btnMore).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        // The option in the options dialog is found by its label text, read from the same string
        // resource the screen uses.
        TextView report = findText(options.getWindow().getDecorView(), activity.getString(R.string.accuse_user));
        report.performClick();
        ListView reasons = Views.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Index 1 of the reasons list is picked, and the reason string read next is the text the
        // server must record for that choice.
        Views.tap(reasons, 1);
        String reason = activity.getString(R.string.accuse_dialog_reason_ad);
        assertTrue(NewsServerRule.await(() -> !UserCenterHandler.reports(news.server()).isEmpty()));
        // The server keeps each report as strings in this order: reporter id, reported user's id,
        // reason text.
        assertArrayEquals(new String[] {String.valueOf(reader.id), String.valueOf(writer.id), reason},
                UserCenterHandler.reports(news.server()).get(0));
        assertTrue(NewsServerRule.await(() -> ShadowToast.getLatestToast() != null));
        // The toast has its own view, so its text is read from the toastTxt view inside it.
        assertEquals(activity.getString(R.string.report_accuse_success), ((TextView) ShadowToast.getLatestToast()
                .getView().findViewById(R.id.toastTxt)).getText().toString());
    }

    /**
     * Searches a view tree depth first for a TextView whose text equals the given string. It
     * returns the first match in child order, or null when there is none.
     */
    private static TextView findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
