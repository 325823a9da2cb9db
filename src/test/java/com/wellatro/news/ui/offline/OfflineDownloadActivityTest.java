package com.wellatro.news.ui.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wellatro.news.R;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.navibar.NaviProfileActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.newslist.NewsListView;

import newsserver.NewsServerPerClass;
import newsserver.Views;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ArticleItem2;
import unnamed.ChannelCacheUtils;
import unnamed.ChannelInfo2;
import unnamed.ChannelManager;
import unnamed.DocStore;
import unnamed.GlobalDataCache;
import unnamed.GuestLoginHelper;
import unnamed.OfflineSettings;

/**
 * The offline download screen, opened from the me tab, lists the user's channels (the first
 * two chosen); with none chosen Start asks for one, else it runs OfflineDownloadService, which keeps
 * the chosen channels' news in DocStore, from which their articles open without the server.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadActivityTest extends NewsServerPerClass {
    /** The account lives in a process-wide cache: leave none behind for the next test. */
    @After
    public void forgetTheAccount() {
        GlobalDataCache.getInstance().setAccount(null);
    }

    private static void idle() {
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        }
    }

    /** As after the start: a guest account and its channels. */
    private static void signIn() {
        new GuestLoginHelper(null).startGuestLogin(true);
        for (int i = 0; i < 10 && GlobalDataCache.getInstance().getAccount().userId <= 0; i++) {
            idle();
        }
        ChannelManager.getInstance().fetchUserChannels();
        idle();
    }

    /**
     * The screen as the me tab's offline row opens it, from the home, with the service bound; its
     * list laid out.
     */
    private static OfflineDownloadActivity openFromTheMeTab(NavibarHomeActivity home, OfflineDownloadService service) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OfflineDownloadService.class), service.onBind(null));
        Views.click(((ViewGroup) home.findViewById(R.id.bottom_bar).findViewById(R.id.app_tab)).getChildAt(3));
        NaviProfileActivity me = Robolectric.buildActivity(NaviProfileActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        Views.click(me.findViewById(R.id.btn_offline));
        OfflineDownloadActivity screen = Robolectric.buildActivity(OfflineDownloadActivity.class,
                shadowOf(me).getNextStartedActivity()).setup().get();
        idle();
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return screen;
    }

    @Test
    public void theDailyAlarmDownloadsTheSavedChannels() {
        Application app = RuntimeEnvironment.getApplication();
        signIn();
        assertNull(DocStore.getDocContent("doc001"));
        // HipuApplication's daily alarm starts the service with "autoDownload"
        Intent alarm = new Intent(app, OfflineDownloadService.class);
        alarm.putExtra("autoDownload", true);
        OfflineDownloadService service = Robolectric.buildService(OfflineDownloadService.class, alarm)
                .create().startCommand(0, 1).get();
        for (int i = 0; i < 10 && service.isRunning(); i++) {
            idle();
        }
        assertNotNull("the channel's news was not kept", DocStore.getDocContent("doc001"));
        // the home's popular tab (the first saved channel) keeps the fetched list too
        assertTrue(GlobalDataCache.getInstance().bestNewsList.stream().anyMatch(n -> "doc001".equals(n.docId)));
    }

    /**
     * A chosen channel's downloaded news is kept in the user's channel too, and written to the
     * channel's cache, as the popular tab's is kept.
     */
    @Test
    public void aDownloadedChannelsNewsIsKeptInItsCache() throws Exception {
        signIn();
        OfflineDownloadService service = Robolectric.buildService(OfflineDownloadService.class).create().get();
        NavibarHomeActivity home = Robolectric.buildActivity(NavibarHomeActivity.class).setup().get();
        OfflineDownloadActivity screen = openFromTheMeTab(home, service);
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txtTitle);
            if (name != null && "Technology".contentEquals(name.getText())) {
                list.getChildAt(i).performClick();
            }
        }
        start(screen);
        for (int i = 0; i < 10 && service.isRunning(); i++) {
            idle();
        }
        ChannelInfo2 tech = GlobalDataCache.getInstance().getUserData().getChannel("c_tech");
        String docId = server.getStore().docsOf("c_tech").stream().filter(d -> "news".equals(d.get("ctype").getAsString()))
                .findFirst().get().get("docid").getAsString();
        assertTrue(tech.items.stream().anyMatch(n -> docId.equals(n.docId)));
        assertTrue(ChannelCacheUtils.loadItems(tech).stream().anyMatch(n -> docId.equals(n.docId)));
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt)).getText().toString();
    }

    /** Start, and the download confirmed where the screen asks for it (not on Wi-Fi). */
    private static void start(OfflineDownloadActivity screen) {
        screen.findViewById(R.id.btnStart).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        if (confirm != null && confirm.isShowing()) {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startDownloadsTheChosenChannelsAndAsksForOneFirst() throws Exception {
        signIn();
        OfflineDownloadService service = Robolectric.buildService(OfflineDownloadService.class).create().get();
        NavibarHomeActivity home = Robolectric.buildActivity(NavibarHomeActivity.class).setup().get();
        OfflineDownloadActivity screen = openFromTheMeTab(home, service);
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.list);
        // the home group's first two channels come ticked: untick them, and nothing is chosen
        for (int i = 0; i < list.getChildCount(); i++) {
            OfflineSettings.OfflineItem item = (OfflineSettings.OfflineItem) list.getChildAt(i).getTag(R.id.tag_fourth);
            if (item != null && item.finished) {
                list.getChildAt(i).performClick();
            }
        }
        // select all ticks every channel; tapped again, it clears them all
        View selectAll = (View) screen.findViewById(R.id.imgSelectAll).getParent();
        selectAll.performClick();
        list.layout(0, 0, 480, 2000);
        int ticked = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            OfflineSettings.OfflineItem item = (OfflineSettings.OfflineItem) list.getChildAt(i).getTag(R.id.tag_fourth);
            if (item != null) {
                assertTrue(item.url, item.finished);
                ticked++;
            }
        }
        assertTrue(ticked > 2);
        selectAll.performClick();
        start(screen);
        assertEquals(screen.getString(R.string.offline_select_one_channel), toast());
        assertFalse(service.isRunning());

        // Technology and Food
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txtTitle);
            if (name != null && ("Technology".contentEquals(name.getText()) || "Food".contentEquals(name.getText()))) {
                list.getChildAt(i).performClick();
            }
        }
        start(screen);
        Button start = (Button) screen.findViewById(R.id.btnStart);
        assertEquals(screen.getString(R.string.stop), start.getText().toString());
        for (int i = 0; i < 10 && service.isRunning(); i++) {
            idle();
        }
        idle();
        assertEquals(screen.getString(R.string.start), start.getText().toString());
        assertEquals(screen.getString(R.string.offline_download_complete), toast());
        // every news document of the two channels is kept (not their other cards), and none of the others
        for (JsonObject doc : server.getStore().docsOf("c_tech")) {
            assertTrue(!"news".equals(doc.get("ctype").getAsString()) || DocStore.getDocContent(doc.get("docid").getAsString()) != null);
        }
        for (JsonObject doc : server.getStore().docsOf("c_food")) {
            assertTrue(!"news".equals(doc.get("ctype").getAsString()) || DocStore.getDocContent(doc.get("docid").getAsString()) != null);
        }
        assertNull(DocStore.getDocContent("doc006"));

        // with no server to reach, a downloaded article opens from the stored copy, as its card on the home opens it
        System.setProperty("news.server", "127.0.0.1:1");
        try {
            NewsListView feed = Views.find(home.getWindow().getDecorView(), NewsListView.class);
            int card = 0;
            while (!"doc001".equals(feed.getDataSource().getItems().get(card).docId)) {
                card++;
            }
            Views.row(feed.getRefreshableView(), feed.getRefreshableView().getHeaderViewsCount() + card).performClick();
            NewsActivity article = Robolectric.buildActivity(NewsActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            idle();
            assertEquals("Tiny robot learns to sort socks", article.mCard.title);
            // the page was handed the document (the night-mode call comes last, after its data)
            assertTrue(String.valueOf(shadowOf(article.mContentView.getNewsContentView().getWebView()).getLastLoadedUrl())
                    .contains("HB_setNightMode"));
            String body = new JSONObject(((ArticleItem2) article.mCard).content).getString("content");
            assertTrue(body, body.startsWith("<p>Tiny robot learns to sort socks.</p>"));
        } finally {
            System.setProperty("news.server", server.getAddress());
        }
    }
}
