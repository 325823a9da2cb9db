/*
 * Tests UGCActivity with one joke already published. setUp gets the jokes header from
 * JokePublishActivityTest, adds and signs in a new reader on the server, and publishes a joke
 * through PublishJokeRequest, polling until its callback runs. The test opens the page from that
 * header and enters manage mode. It checks that Delete asks nothing with no joke checked, then
 * checks the joke, confirms, and asks the server with UgcNewsListRequest whether any joke remains.
 * settle is the polling step used throughout: it runs the main looper's due tasks in 50 ms steps
 * and sleeps 10 ms of real time, so answers that take real time can arrive.
 */
package com.wellatro.news.ui.ugc.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.publishjoke.JokePublishActivityTest;

import java.time.Duration;

import newsserver.NewsServerRule;
import newsserver.Store;
import newsserver.Views;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.PublishJokeRequest;
import unnamed.RequestCallback;
import unnamed.RequestResult;
import unnamed.UgcNewsListRequest;
import unnamed.UserInfo;

/**
 * The reader's published jokes: a joke published through the app is listed; in manage mode, Delete
 * asks nothing until a joke is checked, then confirming the delete removes it from the server and
 * leaves the empty view.
 */
@RunWith(RobolectricTestRunner.class)
public class UGCActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    /**
     * Its context is the activity that starts UGCActivity when the joke view inside it is clicked.
     */
    private View jokesHeader;

    @Before
    public void setUp() throws Exception {
        jokesHeader = JokePublishActivityTest.jokesHeader(news);
        Store store = news.server().getStore();
        // The reader is created on the server's store, and signIn makes the app act as that user,
        // so the joke below is the reader's.
        Store.User reader = store.addUser("reader", "secret1", "Reader", false);
        UserInfo account = news.signIn(reader);
        account.loginType = 0;

        // One-element array so the anonymous callback can hand the result out.
        final RequestResult[] done = new RequestResult[1];
        PublishJokeRequest publish = new PublishJokeRequest("t", new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                done[0] = result;
            }

            @Override
            public void onCancel() {
            }
        });
        publish.setContent("Why did the chicken cross the road?", null);
        publish.dispatch();
        // At most 200 rounds, about 10 s of looper time and 2 s of real sleep, stopping as soon as
        // the callback fires. The check below reads the request's own response, not done[0].
        for (int i = 0; i < 200 && done[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(publish.getResponse().isSuccess());
    }

    private static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    @Test
    public void listsThePublishedJokeAndDeletesIt() throws Exception {
        // opened from the Sports tab's jokes header, as the reader taps its joke view
        Views.click(jokesHeader.findViewById(R.id.joke_view));
        // The intent is taken from the shadow of the header's activity, which recorded the start.
        UGCActivity activity = news.open(UGCActivity.class, shadowOf((Activity) jokesHeader.getContext()).getNextStartedActivity());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.ugc_recycle_view);
        // Waits up to 100 settle rounds for the list to fill; exactly one row is then expected,
        // the joke from setUp.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            settle(1);
        }
        assertEquals(1, list.getAdapter().getItemCount());

        // the toolbar's Manage, then Delete with nothing checked: nothing is asked
        TextView manage = activity.findViewById(R.id.right_button);
        // The right button's text switches between manager_ugc and cancel_manager as manage mode
        // is entered and left.
        assertEquals(activity.getString(R.string.manager_ugc), manage.getText().toString());
        Views.click(manage);
        settle(5);
        assertEquals(activity.getString(R.string.cancel_manager), manage.getText().toString());
        // The latest dialog is captured before Delete; assertSame afterwards shows that no new
        // dialog came up, and it holds even if none was shown before.
        Dialog shown = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.bottom_button).performClick();
        assertSame(shown, ShadowDialog.getLatestDialog());

        // Measuring and laying out at 480 by 800 attaches the joke's row as child 0, so its select
        // box can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.ugc_img_select).performClick();
        settle(5);
        activity.findViewById(R.id.bottom_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.is_need_delete),
                ((TextView) dialog.findViewById(R.id.txv_message)).getText().toString());
        // In this confirmation the left button carries out the delete.
        dialog.findViewById(R.id.txv_left_btn).performClick();
        // Waits up to 100 rounds for the list to empty after the server's answer.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() > 0; i++) {
            settle(1);
        }
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ugc_empty_view).getVisibility());

        // the server lists no joke of the reader any more
        final RequestResult[] listed = new RequestResult[1];
        UgcNewsListRequest again = new UgcNewsListRequest(new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                listed[0] = result;
            }

            @Override
            public void onCancel() {
            }
        }, null, true);
        again.dispatch();
        // Same bounded wait as in setUp, stopping when the callback has stored the answer.
        for (int i = 0; i < 200 && listed[0] == null; i++) {
            settle(1);
        }
        assertTrue(again.getResponse().isSuccess());
        // The server's list holds no joke card for the reader after the delete.
        assertEquals(0, again.getJokeCards().size());
    }
}
