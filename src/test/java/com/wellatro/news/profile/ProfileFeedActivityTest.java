package com.wellatro.news.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.news.R;

import newsserver.NewsServerRule;
import newsserver.Store;
import newsserver.UserCenterHandler;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A reader's profile feed, opened with the reader's token as a message's or comment's name opens
 * it: the reader's comments come from the news server and are listed; "more" reports the reader
 * with a picked reason, which the server keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileFeedActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Test
    public void listsTheReadersCommentsAndReportsThem() throws Exception {
        Store store = news.server().getStore();
        Store.User writer = store.addUser("writer", "secret1", "Writer", false);
        store.addComment(store.docsOf(null).get(0).get("docid").getAsString(), writer, "Well written");
        Store.User reader = store.findUser("reader@example.com");
        news.signIn(reader);

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileFeedActivity.launchActivity(caller, "u" + writer.id);
        ProfileFeedActivity activity = Robolectric.buildActivity(ProfileFeedActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.contentView);
        assertTrue(NewsServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        boolean listed = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView comment = (TextView) list.getChildAt(i).findViewById(R.id.comment_content);
            listed |= comment != null && "Well written".equals(comment.getText().toString());
        }
        assertTrue("the reader's comment is listed", listed);

        activity.findViewById(R.id.btnMore).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        TextView report = findText(options.getWindow().getDecorView(), activity.getString(R.string.accuse_user));
        report.performClick();
        ListView reasons = Views.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        Views.tap(reasons, 1);
        String reason = activity.getString(R.string.accuse_dialog_reason_ad);
        assertTrue(NewsServerRule.await(() -> !UserCenterHandler.reports(news.server()).isEmpty()));
        assertArrayEquals(new String[] {String.valueOf(reader.id), "u" + writer.id, reason},
                UserCenterHandler.reports(news.server()).get(0));
        assertTrue(NewsServerRule.await(() -> ShadowToast.getLatestToast() != null));
        assertEquals(activity.getString(R.string.report_accuse_success), ((TextView) ShadowToast.getLatestToast()
                .getView().findViewById(R.id.toastTxt)).getText().toString());
    }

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
