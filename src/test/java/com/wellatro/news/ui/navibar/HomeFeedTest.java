package com.wellatro.news.ui.navibar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.lists.BookedChannelContentActivity;
import com.wellatro.news.ui.newslist.NewsListView;
import com.wellatro.news.ui.search.SearchChannelActivity;
import com.wellatro.news.ui.newslist.cardWidgets.AbstractJokeCardView;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.newslist.cardWidgets.JokeCardView;
import com.wellatro.news.ui.newslist.cardWidgets.JokeGifCardView;
import com.wellatro.news.ui.newslist.cardWidgets.JokePictureCardView;
import com.wellatro.news.ui.newslist.cardWidgets.MultiImageNewsCardView;
import com.wellatro.news.ui.newslist.cardWidgets.PictureGallery3EqualSizePicturesCardView;
import com.wellatro.news.ui.newslist.cardWidgets.VideoLiveBaseCardView;
import com.wellatro.news.ui.newslist.cardWidgets.VideoLiveWithLargeImageCardView;

import java.util.List;

import newsserver.NewsServerRule;
import newsserver.Store;
import newsserver.Views;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AdDaoProvider;
import unnamed.CommonBusinessModule;
import unnamed.GlobalDataCache;
import unnamed.GuestLoginHelper;
import unnamed.NewsItem;
import unnamed.WeMediaFeedFragment;

/**
 * The home screen's feed after the guide's guest login: channels in the strip, the bottom tabs,
 * the card kinds of the feed and the screens the strip and the top bar open.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private String deviceToken;
    private String pushToken;

    @Before
    public void setUp() throws Exception {
        // the group shown is kept in the module (a singleton); tabs switched here are put back after
        deviceToken = CommonBusinessModule.getInstance().deviceToken;
        pushToken = CommonBusinessModule.getInstance().pushToken;
        // the ad database the strip's page changes read; AdDaoProvider may still hold an earlier test's
        AdDaoProvider.openDatabase();
        NewsServerRule.bindAudioPlayer();
        Activity guide = news.open(Activity.class, null);
        new GuestLoginHelper(guide).startGuestLogin(false);
        for (int i = 0; i < 10 && GlobalDataCache.getInstance().getUserData().findGroup("wellatro_hao") == null; i++) {
            settle();
        }
    }

    @After
    public void tearDown() {
        CommonBusinessModule.getInstance().deviceToken = deviceToken;
        CommonBusinessModule.getInstance().pushToken = pushToken;
    }

    private static void settle() throws InterruptedException {
        for (int t = 0; t < 10; t++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        }
    }

    /** Settles, then draws the screen as a frame does: the pager's scroll to a clicked tab ends there (computeScroll). */
    private static void settle(Activity screen) throws InterruptedException {
        settle();
        View decor = screen.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The channel's list once it shows at least min items; null when it does not come. */
    private static NewsListView listOf(Activity screen, String channelId, int min) throws InterruptedException {
        for (int i = 0; i < 12; i++) {
            settle(screen);
            for (NewsListView list : Views.findAll(screen.getWindow().getDecorView(), NewsListView.class)) {
                if (channelId.equals(list.getChannelId()) && list.getDataSource() != null
                        && list.getDataSource().getItems().size() >= min) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void channelsLoadTheirListsRefreshAndPage() throws Exception {
        NavibarHomeActivity screen = news.open(NavibarHomeActivity.class, null);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.navi_pager);
        settle();
        // the user clicks the strip's channel tabs in turn (the pages past the next one load once shown)
        ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.navi_tabs)).getChildAt(0);
        String[] channels = {"c_tech", "c_sport", "c_food", "c_travel"};
        NewsListView list = null;
        for (int i = 0; i < channels.length; i++) {
            strip.getChildAt(i + 2).performClick();
            list = listOf(screen, channels[i], 1);
            assertNotNull(channels[i] + " shows no news", list);
            assertEquals(i + 2, pager.getCurrentItem());
            ListView shownRows = list.getRefreshableView();
            String title = list.getDataSource().getItems().get(0).title;
            assertTrue(channels[i] + " lists none of its news", NewsServerRule.await(() -> {
                settle(screen);
                return Views.hasText(shownRows, title);
            }));
            for (NewsItem item : list.getDataSource().getItems()) {
                assertEquals(channels[i], item.channelId);
            }
        }

        // pull to refresh fetches the list again: a comment written meanwhile shows in its count,
        // and the refresh ends
        NewsListView travel = list;
        List<NewsItem> items = travel.getDataSource().getItems();
        int before = items.get(0).commentCount;
        Store.User reader = news.server().getStore().addUser("reader5", "pw", "Reader", false);
        news.server().getStore().addComment(items.get(0).docId, reader, "Nice");
        // the finger drags the list down from its top and lifts
        long t = SystemClock.uptimeMillis();
        travel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 110; y <= 600; y += 10) {
            travel.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        travel.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue("the pull did not refresh", travel.isRefreshing());
        assertTrue("the refresh did not end", NewsServerRule.await(() -> {
            settle(screen);
            return !travel.isRefreshing();
        }));
        assertEquals(before + 1, travel.getDataSource().getItems().get(0).commentCount);

        // scrolled to its end, the home's first tab (the stand-in's first 30 documents, less any an
        // earlier reader dismissed) asks for the next page, which adds the rest
        pager.setCurrentItem(0);
        NewsListView first = listOf(screen, "-999", 10);
        assertNotNull(first);
        // (its source outlives screens: fetched afresh, it holds the first page only)
        first.setRefreshing(true);
        settle();
        assertTrue(!first.getDataSource().isAllLoaded());
        int shown = first.getDataSource().getItems().size();
        ListView rows = first.getRefreshableView();
        rows.setSelection(rows.getCount() - 1);
        rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
        rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
        settle();
        assertTrue("no next page asked for", first.getDataSource().getItems().size() > shown);
    }

    @Test
    public void bottomTabsSwitchToTheirGroups() throws Exception {
        NavibarHomeActivity screen = news.open(NavibarHomeActivity.class, null);
        settle();
        ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.bottom_bar).findViewById(R.id.app_tab);
        String[] names = {"首页", "视频", "关注", "我"};
        assertEquals(names.length, tabs.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) tabs.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        ViewPager pager = (ViewPager) screen.findViewById(R.id.navi_pager);

        // video: the group g184, its own tab then its Clips channel
        tabs.getChildAt(1).performClick();
        settle();
        assertEquals("g184", CommonBusinessModule.getInstance().deviceToken);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Clips", pager.getAdapter().getPageTitle(1).toString());

        // follow: the group of the followed accounts, whose we-media channel is the app's own feed
        tabs.getChildAt(2).performClick();
        settle();
        assertEquals("We-media", pager.getAdapter().getPageTitle(1).toString());
        pager.setCurrentItem(1);
        settle();
        boolean weMediaFeed = false;
        for (Fragment f : screen.getSupportFragmentManager().findFragmentByTag("navi_channel").getChildFragmentManager().getFragments()) {
            weMediaFeed |= f instanceof WeMediaFeedFragment && f.isResumed();
        }
        assertTrue("the we-media feed is not shown", weMediaFeed);

        // me: the profile screen
        tabs.getChildAt(3).performClick();
        settle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(NaviProfileActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aKeywordSearchedInTheVideoGroupOpensAsTheGroupsList() throws Exception {
        NavibarHomeActivity screen = news.open(NavibarHomeActivity.class, null);
        settle();
        ((ViewGroup) screen.findViewById(R.id.bottom_bar).findViewById(R.id.app_tab)).getChildAt(1).performClick();
        settle();
        screen.findViewById(R.id.txtSearch).performClick();
        SearchChannelActivity search = news.open(SearchChannelActivity.class, shadowOf(screen).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.edtKeyword)).setText("robot");
        settle();
        search.findViewById(R.id.btnSearch).performClick();
        // the group shown is the video group (the module's), so the keyword's list opens as a booked list
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(BookedChannelContentActivity.class.getName(), next.getComponent().getClassName());
        BookedChannelContentActivity robot = news.open(BookedChannelContentActivity.class, next);
        NewsListView items = Views.find(robot.getWindow().getDecorView(), NewsListView.class);
        assertTrue(NewsServerRule.await(() -> items.getDataSource() != null && items.getDataSource().getItems().size() > 0));
        for (NewsItem item : items.getDataSource().getItems()) {
            assertTrue(item.title, item.title.toLowerCase().contains("robot"));
        }
    }

    @Test
    public void everyCardKindDrawsAndATapHandsOn() throws Exception {
        Activity caller = news.open(Activity.class, null);
        NavibarHomeActivity.launchToGroup(caller, "g184", "c_clips", false);
        NavibarHomeActivity screen = news.open(NavibarHomeActivity.class, shadowOf(caller).getNextStartedActivity());
        NewsListView clips = listOf(screen, "c_clips", 6);
        assertNotNull("the Clips channel shows no cards", clips);
        ListView rows = clips.getRefreshableView();
        // joke, joke with picture, gif joke, picture gallery, video, three-image news
        Class<?>[] kinds = {JokeCardView.class, JokePictureCardView.class, JokeGifCardView.class,
                PictureGallery3EqualSizePicturesCardView.class, VideoLiveWithLargeImageCardView.class, MultiImageNewsCardView.class};
        String[] pageTypes = {"Joke", "Joke", "Joke", null, "Video", null};
        for (int i = 0; i < kinds.length; i++) {
            View card = Views.row(rows, rows.getHeaderViewsCount() + i);
            assertEquals(kinds[i], card.getClass());
            card.draw(new Canvas(Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888)));
            // the part of the card that opens it: the joke's body, the video's title, else the card
            int tapped = card instanceof JokeGifCardView ? R.id.card_gif
                    : card instanceof AbstractJokeCardView ? R.id.channel_joke_item
                    : card instanceof VideoLiveBaseCardView ? R.id.video_title : 0;
            (tapped == 0 ? card : card.findViewById(tapped)).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertNotNull(kinds[i].getSimpleName() + " opens nothing", next);
            assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("clip0" + (i + 1), next.getStringExtra("docid"));
            assertEquals("c_clips", next.getStringExtra("channelid"));
            assertEquals(pageTypes[i], next.getExtras().get("pageType") == null ? null : next.getExtras().get("pageType").toString());
        }
    }

    @Test
    public void aTapJustBelowTheEditButtonOpensTheEditor() throws Exception {
        NavibarHomeActivity screen = news.open(NavibarHomeActivity.class, null);
        settle();
        View button = screen.findViewById(R.id.imv_channel_expand);
        View box = (View) button.getParent();
        // in the button's box, under the button: its enlarged tap area
        float x = (button.getLeft() + button.getRight()) / 2f;
        float y = button.getBottom() + (box.getHeight() - button.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the tap opened nothing", edit);
        assertEquals(GroupChannelListEditActivity.class.getName(), edit.getComponent().getClassName());
    }

    @Test
    public void theStripOpensTheChannelEditorAndTheTopBarSearch() throws Exception {
        NavibarHomeActivity screen = news.open(NavibarHomeActivity.class, null);
        settle();
        screen.findViewById(R.id.imv_channel_expand).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(GroupChannelListEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("g90", edit.getStringExtra("group_id"));
        assertEquals("-999", edit.getStringExtra("channelid"));
        GroupChannelListEditActivity editor = news.open(GroupChannelListEditActivity.class, edit);
        settle();
        // the editor's grid: the home's own two tabs and its five channels
        assertEquals(7, ((android.widget.AdapterView<?>) editor.findViewById(R.id.channels_grid)).getAdapter().getCount());

        // search is offered for the channel shown
        ((ViewPager) screen.findViewById(R.id.navi_pager)).setCurrentItem(2);
        settle();
        screen.findViewById(R.id.txtSearch).performClick();
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertNotNull("search did not open", search);
        assertEquals(SearchChannelActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("c_tech", search.getStringExtra("srcChnId"));
        news.open(SearchChannelActivity.class, search);
        settle();
    }

    @Test
    public void subscribeOnTheChannelCardPutsTheChannelOnTheStrip() throws Exception {
        NavibarHomeActivity screen = news.open(NavibarHomeActivity.class, null);
        // the Technology feed's card of channels to follow: the Ads row's Subscribe
        View subscribe = NewsServerRule.channelRow(screen, "Ads").findViewById(R.id.book_channel_1);
        Views.click(subscribe);
        ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.navi_tabs)).getChildAt(0);
        assertTrue("Ads is not on the strip", NewsServerRule.await(() -> {
            settle();
            return Views.hasText(strip, "Ads") && Views.hasText(subscribe, screen.getString(R.string.booked));
        }));
    }
}
