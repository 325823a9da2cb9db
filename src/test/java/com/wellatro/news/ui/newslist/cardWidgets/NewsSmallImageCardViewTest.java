/*
 * Parses news documents from JSON with DocumentParser and binds them directly onto a
 * NewsSmallImageCardView, with no list around it. ListHost stands in for the list and records what
 * the card asks of it. setUp brings up the application object, the request layer, the data cache
 * and the image loader first, because the card reads them while it binds, reports and deletes. The
 * tests then check the bound text, the intent that reaches startActivityForResultAt, the colour
 * spans in the title, and the delete popup's effect on the host and on the data cache.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

import newsserver.NewsServerRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.ApiRequest;
import unnamed.AppChannelUtil;
import unnamed.BaseRequest;
import unnamed.CardItem;
import unnamed.ChannelGroup;
import unnamed.CommonBusinessModule;
import unnamed.DataSource;
import unnamed.DocStore;
import unnamed.DocumentParser;
import unnamed.GlobalDataCache;
import unnamed.ImageLoader;
import unnamed.NewsItem;
import unnamed.NewsListHost;
import unnamed.ReportParams;

/**
 * A news document of the feed, as the news server sends it, is bound to the one-image card: the
 * card shows its title, source and comment count, and a tap hands the list an intent for the
 * article page with the document's id and the list's channel. Titles carry search highlights
 * between pairs of zero-width spaces, which the card colours. "Not interested" in the card's
 * delete popup takes the document out of the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsSmallImageCardViewTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    /**
     * Rebuilt for every test, together with host, so no state is carried from one card to the
     * next.
     */
    private Activity activity;
    private ListHost host;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as the Tinker application hands on to it at start, and it sets up the app's stores and
        // the request layer (the card's reports go to the news server)
        new HipuApplication(app, 0, false, 0, 0, new Intent());
        AppChannelUtil.setAppVersion("4.1.0.1");
        // The module must be initialised before it is handed to GlobalDataCache as the app
        // environment.
        CommonBusinessModule.getInstance().init(app, false);
        ApiRequest.setContext(app);
        BaseRequest.setWebsiteBaseUrl("http://a1.newsapp.example/Website/");
        GlobalDataCache.setAppEnvironment(CommonBusinessModule.getInstance());
        // Initialised before any card is built, because a bound document with an image goes to the
        // loader.
        ImageLoader.init(app);
        // A bare Activity is enough of a context; setup takes it through create, start and resume.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new ListHost(activity);
    }

    @Test
    public void theCardShowsTheDocumentAndATapOpensTheArticle() throws Exception {
        // The comment_count of 3 is later shown as the number followed by the card's suffix, and
        // the image field is what makes the image frame visible.
        JSONObject json = new JSONObject().put("docid", "news_1").put("ctype", "news")
                .put("title", "Rain returns to the city").put("source", "Daily Post")
                .put("date", "2026-12-13 08:00:00").put("image", "http://img.example/news_1.jpg")
                .put("url", "http://news.example/news_1.html").put("comment_count", 3);
        NewsItem item = DocumentParser.parse(json);

        // as NewsListAdapter binds a one-image card: the bottom row waits for the title's lines
        NewsSmallImageCardView card = new NewsSmallImageCardView(activity);
        card.setNeedDerralLoad();
        // The card type selects the one-image layout for this item.
        card.setItemData(host, new CardItem(CardItem.CardType.NEWS_ONE_IMAGE, item), false, 0);

        assertEquals("Rain returns to the city", ((TextView) card.findViewById(R.id.news_title)).getText().toString());
        assertEquals("Daily Post", ((TextView) card.findViewById(R.id.news_source)).getText().toString());
        assertEquals("3评", ((TextView) card.findViewById(R.id.txtCommentCount)).getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.news_image_frame).getVisibility());

        // The card's click goes through host.startActivityForResultAt, which only stores the
        // intent in host.started.
        card.performClick();

        assertNotNull(host.started);
        assertEquals("com.wellatro.news.ui.content.NewsActivity", host.started.getComponent().getClassName());
        assertEquals("news_1", host.started.getStringExtra("docid"));
        // The channel id comes from ListHost.getChannelId, not from the document.
        assertEquals("c_tech", host.started.getStringExtra("channelid"));
    }

    @Test
    public void searchHighlightsInTheTitleAreColoured() throws Exception {
        JSONObject json = new JSONObject().put("docid", "news_2").put("ctype", "news")
                .put("title", "Best \u200Bphone\u200B deals").put("source", "Daily Post");
        NewsItem item = DocumentParser.parse(json);

        NewsSmallImageCardView card = new NewsSmallImageCardView(activity);
        card.setNeedDerralLoad();
        card.setItemData(host, new CardItem(CardItem.CardType.NEWS_ONE_IMAGE, item), false, 0);

        CharSequence title = ((TextView) card.findViewById(R.id.news_title)).getText();
        // A plain String here would mean the markers were not turned into a span.
        assertTrue(title instanceof Spanned);
        ForegroundColorSpan[] spans = ((Spanned) title).getSpans(0, title.length(), ForegroundColorSpan.class);
        // One pair of markers gives exactly one coloured span.
        assertEquals(1, spans.length);
        // from the first marker up to and including the second
        assertEquals(5, ((Spanned) title).getSpanStart(spans[0]));
        // The end is exclusive, so 5 to 12 covers the first marker, "phone" and the second marker.
        assertEquals(12, ((Spanned) title).getSpanEnd(spans[0]));
    }

    @Test
    public void notInterestedTakesTheCardOutOfTheList() throws Exception {
        JSONObject json = new JSONObject().put("docid", "news_3").put("ctype", "news")
                .put("title", "Traffic on the ring road").put("source", "Daily Post");
        NewsItem item = DocumentParser.parse(json);
        // as the app's component initializer opens the document store
        DocStore.init();

        NewsSmallImageCardView card = new NewsSmallImageCardView(activity);
        card.setNeedDerralLoad();
        card.setItemData(host, new CardItem(CardItem.CardType.NEWS_ONE_IMAGE, item), false, 0);
        // A popup window needs its anchor attached to a window, so the card becomes the activity's
        // content first.
        activity.setContentView(card);
        // Runs the work queued by attaching the card, such as layout, before the popup is shown.
        shadowOf(Looper.getMainLooper()).idle();

        // the delete popup the toggle opens, and its "not interested" button
        card.showDeletePopup();
        // The popup is read through the card's deletePopup field, so no window lookup is needed.
        card.deletePopup.getContentView().findViewById(R.id.btnDelete).performClick();

        // The tag the card passes to showViewWithTag is the document id.
        assertEquals("news_3", host.hiddenTag);
        // The data cache marks the document as hidden, so the list will leave it out.
        assertFalse(GlobalDataCache.getInstance().isDocVisible(item));
        // The popup is dismissed and the card clears its reference to it.
        assertNull(card.deletePopup);
    }

    /** The feed list the card sits in: the tech channel, with more to load; it keeps what it is asked to start. */
    public static class ListHost implements NewsListHost<ListView, BaseAdapter> {
        final Context context;
        /**
         * Holds the last intent the card asked to start; it stays null until a click happens.
         */
        Intent started;
        /**
         * Holds the tag from the last showViewWithTag call.
         */
        String hiddenTag;

        public ListHost(Context context) {
            this.context = context;
        }

        public Context getContext() { return context; }
        public BaseAdapter getAdapter() { return null; }
        public ReportParams getPushMeta() { return null; }
        public ListView getRefreshableView() { return null; }
        public void setFooterView(TextView view) {}
        public void setLoading(boolean loading) {}
        /**
         * With more data and ready both true, the card sees a list that is neither finished nor
         * still loading.
         */
        public boolean hasMoreData() { return true; }
        public boolean isReady() { return true; }
        public void setItemData(NewsItem newsItem) {}
        public void removeItemData(NewsItem newsItem) {}
        public DataSource getDataSource() { return null; }
        public ChannelGroup getGroup() { return null; }
        public String getKeyword() { return null; }
        public String getChannelId() { return "c_tech"; }
        public String getWordId() { return null; }
        public int getSourceType() { return 1; }
        public String getSourceName() { return null; }
        /**
         * Only the intent is kept; the request code, position and flags are dropped, and no
         * activity is started.
         */
        public void startActivityForResultAt(Intent intent, int requestCode, int position, int flags) { started = intent; }
        /**
         * The view is ignored and only the tag is recorded.
         */
        public void showViewWithTag(View view, String tag) { hiddenTag = tag; }
    }
}
