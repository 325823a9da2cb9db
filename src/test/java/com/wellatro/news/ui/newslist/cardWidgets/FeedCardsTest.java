/*
 * Each test signs in a guest, opens the home, selects one channel's tab through
 * NewsServerRule.inTab, and waits until the list holds enough rows, then finds cards by view class
 * and checks the texts they show. shown and shows require a non-zero height on every view up to
 * the list, so text that sits in a view which is collapsed or was never laid out does not count.
 * Taps go through tap, which asserts visibility first, and started intents are read from the home
 * activity's shadow, which records what each card's click started.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.yidianhao.tutorial.WellaTroHaoTutorialActivity;

import java.time.Duration;
import java.util.List;

import newsserver.NewsServerRule;
import newsserver.ReportHandler;
import newsserver.Views;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AdDaoProvider;

/**
 * The feed's card kinds as a user scrolling the home's channels sees them: each channel of the
 * stand-in (data.json) serves cards of several ctypes after its news, which DocumentParser builds
 * and the list draws with their own card views and texts.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedCardsTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Before
    public void setUp() throws Exception {
        // the ad database the strip's page changes read; AdDaoProvider may still hold an earlier test's
        AdDaoProvider.openDatabase();
        // A guest account has to exist before the home can load its channels.
        NewsServerRule.guestSignIn();
    }

    /**
     * Opens the home, clicks the strip's tab of this channel and waits until its list holds at
     * least min rows (cards, headers and dividers); the list.
     */
    private ListView channel(String channelId, String name, int min) throws Exception {
        // The lambda yields the list once its adapter count reaches min, and null before then.
        return (ListView) NewsServerRule.inTab(news.open(NavibarHomeActivity.class, null), name, channelId,
                rows -> rows.getAdapter().getCount() >= min ? rows : null);
    }

    /** Whether v is shown with a height, and each of its parents up to the list row. */
    private static boolean shown(View v) {
        // v must sit inside a ListView: above the decor view the parent is not a View, and the
        // cast would fail.
        for (View p = v; !(p instanceof ListView); p = (View) p.getParent()) {
            if (p.getHeight() <= 0) {
                return false;
            }
        }
        // isShown also requires every ancestor up to the window to be visible, which the height
        // loop does not check.
        return v.isShown();
    }

    /** Whether a TextView under v shows exactly this text, with a height. */
    private static boolean shows(View v, String text) {
        for (TextView t : Views.findAll(v, TextView.class)) {
            // The text must equal the TextView's text exactly; containing it is not enough.
            if (text.equals(t.getText().toString()) && shown(t)) {
                return true;
            }
        }
        return false;
    }

    /** Taps v as a user does: it is shown, with a height. */
    private static void tap(View v) {
        assertTrue(v + " not shown", shown(v));
        v.performClick();
    }

    /**
     * The first card of this view class on the channel's list, laid out on a screen tall enough for
     * all its rows, asserted to show each text.
     */
    private static <T extends View> T card(ListView rows, Class<T> view, String... texts) {
        // NewsServerRule.card supplies the first card of this class once it is laid out, or null,
        // which the assertion reports by class name.
        T card = NewsServerRule.card(rows, view);
        assertNotNull(view.getSimpleName() + " not drawn", card);
        for (String text : texts) {
            assertTrue(view.getSimpleName() + " lacks " + text, shows(card, text));
        }
        return card;
    }

    @Test
    public void technologyCards() throws Exception {
        ListView rows = channel("c_tech", "Technology", 13);
        // The list's context is the home activity, whose shadow records the intents the cards
        // start.
        Activity home = (Activity) rows.getContext();
        // a Q&A list (its questions as rows under its header), one question, one knowledge entry
        card(rows, QAListCardView.class, "Can a robot fold shirts yet?", "5个回答");
        // Four views of this class are laid out for the Q&A content; two of the questions are
        // checked for visibility next.
        assertEquals(4, Views.findAll(rows, QAListCardView.class).size());
        assertTrue(shows(rows, "Is a week-long phone charge safe?") && shows(rows, "How does a solar kite stay up?"));
        card(rows, QihuSearchCardView.class, "smart homes", "Robot vacuum or robot mop?");
        // the stock's chart is the page its card names; a plain stock is the app's page of its
        // code, whose tap calls android.openStockPage() (no script runs here: the call stands for
        // it) and opens the stock's page
        card(rows, StockMarketCardView.class);
        List<StockMarketCardView> stocks = Views.findAll(rows, StockMarketCardView.class);
        WebView chart = Views.find(stocks.get(0), WebView.class);
        // The first stock card's chart loads a page served by the test server on its actual port.
        assertEquals("http://127.0.0.1:" + news.server().getPort() + "/article/card_stock.html",
                shadowOf(chart).getLastLoadedUrl());
        WebView quote = Views.find(stocks.get(1), WebView.class);
        // The second card loads the bundled asset with its stock code passed as a query parameter.
        assertEquals("file:///android_asset/stock.html?stockCode=sh_600000", shadowOf(quote).getLastLoadedUrl());
        // Checks the asset's markup for the onclick that calls the bridge, since the test then
        // calls the bridge method directly.
        assertTrue(new String(home.getAssets().open("stock.html").readAllBytes(), "UTF-8").contains("onclick=\"android.openStockPage()\""));
        ((StockMarketCardView.StockPageBridge) shadowOf(quote).getJavascriptInterface("android")).openStockPage();
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("url").endsWith("/article/card_stock_quote.html"));
        card(rows, FunctionBigCardView.class, "Find the gadget you need", "Open the finder");
        card(rows, AppRecommendFourImageCardView.class, "Channel Box", "Technology", "Travel");
        // the one-picture app card; its button opens the app's group and reports the click
        View markets = card(rows, AppRecommendOneImageCardView.class, "Markets", "Quotes and your stocks", "Open");
        assertTrue(shown(markets.findViewById(R.id.image)));
        tap(markets.findViewById(R.id.btn_append));
        // The started intent carries g301 as the group to open.
        assertEquals("g301", shadowOf(home).getNextStartedActivity().getStringExtra(NavibarHomeActivity.EXTRA_GROUP_FROM_ID));
        // The click report reaches the server asynchronously, so the test waits for an action
        // whose docid is g301.
        assertTrue(NewsServerRule.await(() -> ReportHandler.of(news.server()).actions.stream().anyMatch(a -> "g301".equals(a.get("docid")))));
        card(rows, FendaCardView.class, "An engineer answers: how small can a chip be?", "Dr. Example ");
        // the channels found for the list, one row each
        assertEquals(3, Views.findAll(rows, CardSearchChannelView.class).size());
        card(rows, CardSearchChannelView.class, "Technology");
    }

    @Test
    public void foodCards() throws Exception {
        // The Food channel needs at least 13 rows before its cards are checked.
        ListView rows = channel("c_food", "Food", 13);
        card(rows, WeiboCardView.class, "Fresh rye loaves out of the oven this morning.", "Example Bakery");
        // the music card's songs, one row each
        card(rows, MusicItemCardView.class, "Kitchen Waltz", "Made-up Tunes");
        // One MusicItemCardView per song, two in all.
        assertEquals(2, Views.findAll(rows, MusicItemCardView.class).size());
        card(rows, MovieReviewCardView.class, "The Last Noodle", "A warm made-up film about a noodle shop.", "Film Fan");
        card(rows, ForumItemCardView.class, "Which soup freezes best?", "Example Forum", "12 replies");
        card(rows, ColumnCardView.class, "Kitchen radio", "Soup stories");
        card(rows, AppCardWithNewsView.class, "Food lovers", "640");
        // the two groups drawn as news
        List<AppCardLikeNewsView> groups = Views.findAll(rows, AppCardLikeNewsView.class);
        assertEquals(2, groups.size());
        assertTrue(shows(groups.get(0), "See what the Street food group reads"));
        assertTrue(shows(groups.get(1), "Add the Home baking group"));
        card(rows, GalleryCardView.class, "Five soups for a cold evening", "Street market adds night stalls");
        card(rows, RecChnListCardView.class, "Local");
    }

    @Test
    public void theStockCardHoldsOneChart() throws Exception {
        // its layout is inflated once: one chart, no blank second one under it
        StockMarketCardView stock = card(channel("c_tech", "Technology", 13), StockMarketCardView.class);
        assertEquals(1, Views.findAll(stock, WebView.class).size());
    }

    @Test
    public void theTurningGalleryKeepsOnlyItsNearPages() throws Exception {
        ListView rows = channel("c_food", "Food", 13);
        // scrolled to the gallery; each turn every 4.5 s leaves the pager the page and its neighbours
        rows.setSelection(rows.getPositionForView(card(rows, GalleryCardView.class)));
        NewsServerRule.idle();
        ViewPager pager = Views.find(Views.find(rows, GalleryCardView.class), ViewPager.class);
        int first = pager.getCurrentItem();
        for (int i = 0; i < 4; i++) {
            // Four advances of 4.5 s of virtual time, one for each turn interval, so the current
            // item must have moved forward.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        }
        assertTrue(pager.getCurrentItem() > first);
        // A ViewPager with the default offscreen limit of 1 keeps the current page and one page on
        // each side, so it holds at most 3 children.
        assertTrue(pager.getChildCount() + " pages", pager.getChildCount() <= 3);
    }

    @Test
    public void travelCards() throws Exception {
        // Travel waits for 12 rows before checking.
        ListView rows = channel("c_travel", "Travel", 12);
        card(rows, WeatherCardView.class, "Sunny", "Good", "Tomorrow", "Friday");
        // a tap on the small weather opens its page; one on the promotion's picture shows a new
        // user the tutorial
        Activity home = (Activity) rows.getContext();
        // The tap goes to the weather_area child, not to the card itself.
        tap(card(rows, SmallWeatherCardView.class, "9°", "Fair").findViewById(R.id.weather_area));
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("url").endsWith("/article/card_small_weather.html"));
        card(rows, CarQuotedPriceCardView.class, "Example Roamer", "Example Camper");
        // The promotion opens the tutorial activity directly, not a url page.
        tap(card(rows, WellaTroHaoPromotionCardView.class).findViewById(R.id.promotion_layout));
        assertEquals(WellaTroHaoTutorialActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        card(rows, FunctionSmallCardView.class, "Plan a weekend away", "Open the planner");
        // the encyclopedia entry under its name
        assertTrue(shows(rows, "Lighthouse"));
        card(rows, BaikeCardView.class, "A tower whose light guides ships at night.", "History", "Islands");
        // the picture gallery under its title
        card(rows, OnlyTitleHeaderView.class, "Island pictures");
        card(rows, PictureGallery1PictureCardView.class, "A made-up island at dawn");
        // the city's notices under their header, each drawn as news
        assertTrue(shows(rows, "City notices"));
        assertTrue(shows(rows, "Old town square reopens"));
    }

    @Test
    public void sportsCards() throws Exception {
        // Sports waits for only 10 rows before checking.
        ListView rows = channel("c_sport", "Sports", 10);
        // the match list (a row per match, the live one with its score), the audio list's three
        // talks, the trip card and the jokes header with its two buttons
        Activity home = (Activity) rows.getContext();
        // a tap on a match opens its page, the list's landing page for this match
        card(rows, LiveSportsView.class, "Rivertown", "Hill United", "2 : 1", "Second half").performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("url").endsWith("/article/card_sports_matches.html?f=android&id=m1&date=2026-01-11"));
        // Two match rows: the live one and an upcoming one.
        assertTrue(Views.findAll(rows, LiveSportsView.class).size() == 2);
        // the upcoming match's vs mark between its teams
        assertTrue(shown(Views.findAll(rows, LiveSportsView.class).get(1).findViewById(R.id.vs)));
        card(rows, AudioListCardView.class, "Sports talk: the rainy derby", "Sports talk: chess for all ages");
        // a tap on the trip opens its page
        card(rows, MainPageItineraryCardView.class, "Rivertown on the road", "Rivertown plays away at Old Port", "Old Port Stadium")
                .findViewById(R.id.itinerary_main_bg).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("url").endsWith("/article/doc006.html"));
        // The jokes header is checked only for its two button texts.
        card(rows, JokeTitleCardView.class, "My posts", "Post a joke");
    }
}
