package com.wellatro.news.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellatro.news.R;
import com.wellatro.news.ui.comment.CommentDetailActivity;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.navibar.NaviProfileActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import java.time.Duration;

import newsserver.NewsServerRule;
import newsserver.Store;
import newsserver.Views;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AddCommentRequest;
import unnamed.GlobalDataCache;
import unnamed.NoticeDb;
import unnamed.UserInfo;

/**
 * The message center of a signed-in reader, opened from the me tab: a comment another reader left
 * after the reader's own comment, and a reply another reader left under it, come from the news
 * server as messages and are listed; the notice tab lists the welcome notice, which opens its
 * document. Clearing empties the stored messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterFragmentActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    /** The reader's comment. */
    private JsonObject mine;

    @Before
    public void setUp() throws Exception {
        Store store = news.server().getStore();
        Store.User reader = store.addUser("reader", "secret1", "Reader", false);
        Store.User other = store.addUser("other", "secret2", "Other", false);
        String docId = store.docsOf(null).get(0).get("docid").getAsString();
        mine = store.addComment(docId, reader, "Nice piece");
        store.addComment(docId, other, "Agreed");

        UserInfo account = news.signIn(reader);
        account.loginType = 0;
    }

    private static ListView listOf(MessageCenterFragmentActivity activity, int expectedRows) throws Exception {
        ListView list = null;
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            list = ((PullToRefreshListView) activity.findViewById(R.id.msg_pull_refresh)).getRefreshableView();
            if (list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount()
                    - list.getFooterViewsCount() == expectedRows) {
                break;
            }
            Thread.sleep(20);
        }
        return list;
    }

    /** Opened as the me tab's message row opens it. */
    private MessageCenterFragmentActivity open() {
        NaviProfileActivity me = news.meTab(news.open(NavibarHomeActivity.class, null));
        Views.click(me.findViewById(R.id.line_message));
        return news.open(MessageCenterFragmentActivity.class, shadowOf(me).getNextStartedActivity());
    }

    @Test
    public void listsTheReplyThenOpensTheNoticesDocument() throws Exception {
        MessageCenterFragmentActivity activity = open();
        ListView messages = listOf(activity, 1);
        assertEquals(1, messages.getAdapter().getCount() - messages.getHeaderViewsCount() - messages.getFooterViewsCount());

        activity.findViewById(R.id.tab_notice).performClick();
        ListView notices = listOf(activity, 1);
        Views.tap(notices, notices.getHeaderViewsCount());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getStringExtra("docid"));
    }

    @Test
    public void clearEmptiesTheMessageList() throws Exception {
        MessageCenterFragmentActivity activity = open();
        listOf(activity, 1);
        // the list's fetches end first (the home's start brought a new-message count: it fetches again)
        assertTrue(NewsServerRule.awaitRequests());
        Views.click(activity.findViewById(R.id.right_button));
        ListView messages = listOf(activity, 0);
        assertEquals(0, messages.getAdapter().getCount() - messages.getHeaderViewsCount() - messages.getFooterViewsCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyTip).getVisibility());
    }

    @Test
    public void aReplyMessageOpensTheThreadOfItsDocument() throws Exception {
        Store store = news.server().getStore();
        String docId = store.docsOf(null).get(0).get("docid").getAsString();
        // the other reader replies under the reader's comment, as the reply box sends it
        news.signIn(store.findUser("other"));
        AddCommentRequest request = new AddCommentRequest(result -> { });
        request.addReply(docId, "Thanks, well said", mine.get("comment_id").getAsString(), "", null, false);
        request.send();
        assertTrue(NewsServerRule.await(() -> mine.has("replies")));
        news.signIn(store.findUser("reader")).loginType = 0;

        MessageCenterFragmentActivity activity = open();
        ListView messages = listOf(activity, 2);
        int position = -1;
        for (int i = messages.getHeaderViewsCount(); i < messages.getCount() - messages.getFooterViewsCount() && position < 0; i++) {
            position = Views.hasText(Views.row(messages, i), "Thanks, well said") ? i : -1;
        }
        assertTrue("the reply is not listed", position >= 0);
        // the reply with the reader's comment it answers, and who wrote it
        View row = Views.row(messages, position);
        assertTrue(Views.hasText(row, "Nice piece"));
        assertTrue(Views.hasText(row, "Other"));
        Views.tap(messages, position);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mine.get("comment_id").getAsString(), next.getStringExtra("commentId"));
        // the detail screen fetches and links this document by the docid extra
        assertEquals(docId, next.getStringExtra("docid"));
    }

    /**
     * Web-view notices, as an earlier sync stored them: each opens its page in the app's web view;
     * only the app's own page over https is given the reader's session id.
     */
    @Test
    public void aWebNoticeGivesTheSessionOnlyToTheAppsOwnHostOverHttps() throws Exception {
        String[] pages = {"https://m.news.example/event", "http://m.news.example/event", "https://pages.example.org/event"};
        for (int i = 0; i < pages.length; i++) {
            JSONObject notice = new JSONObject().put("msgid", "w" + i).put("type", 0).put("userid", "1")
                    .put("date", "2026-01-01 12:00:00").put("nickname", "News").put("content", "Web notice " + i)
                    .put("action", "openWebview").put("actionParam", pages[i]);
            assertTrue(NoticeDb.insertNotice("w" + i, notice));
        }
        String sid = GlobalDataCache.getInstance().getCookie().substring("JSESSIONID=".length());
        MessageCenterFragmentActivity activity = open();
        activity.findViewById(R.id.tab_notice).performClick();
        ListView notices = listOf(activity, pages.length + 1);
        for (int i = 0; i < pages.length; i++) {
            int position = -1;
            for (int r = notices.getHeaderViewsCount(); r < notices.getCount() - notices.getFooterViewsCount() && position < 0; r++) {
                position = Views.hasText(Views.row(notices, r), "Web notice " + i) ? r : -1;
            }
            Views.tap(notices, position);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(HipuWebViewActivity.class.getName(), next.getComponent().getClassName());
            String url = next.getStringExtra("url");
            assertTrue(url, url.startsWith(pages[i]));
            assertEquals(url, i == 0, url.contains("sid=" + sid));
        }
    }
}
