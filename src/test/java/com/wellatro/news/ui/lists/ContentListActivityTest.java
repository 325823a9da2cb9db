package com.wellatro.news.ui.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.news.R;

import java.time.Duration;
import java.util.function.Function;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.newslist.NewsListView;

import unnamed.ArticleItem2;

@RunWith(RobolectricTestRunner.class)
public class ContentListActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    /** The home's 关注 tab, its we-media feed's list, as find finds a row in it. */
    private View weMediaFeed(Function<RecyclerView, View> find) throws Exception {
        NavibarHomeActivity home = news.guestHome();
        // a tap within 500 ms of the home's own visit to its first group is dropped as a double click
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Views.click(((ViewGroup) home.findViewById(R.id.bottom_bar).findViewById(R.id.app_tab)).getChildAt(2));
        return NewsServerRule.inTab(home, "We-media", RecyclerView.class, find);
    }

    @Test
    public void aWeMediaAccountsRowOpensItsPage() throws Exception {
        // the we-media feed's Demo Kitchen account's row
        View row = weMediaFeed(rows -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (Views.hasText(rows.getChildAt(i), "Demo Kitchen")) {
                    return rows.getChildAt(i).findViewById(R.id.channel_news_normal_item);
                }
            }
            return null;
        });
        ContentListActivity list = news.openFrom(row, ContentListActivity.class);
        // the account's summary in the header, and its own news on the list
        View screen = list.getWindow().getDecorView();
        assertTrue(NewsServerRule.await(() -> {
            NewsServerRule.idle();
            return Views.hasText(screen, "Five-minute noodles, tested");
        }));
        assertEquals("Demo Kitchen", ((TextView) list.findViewById(R.id.txv_header_title)).getText().toString());
        assertEquals("Quick recipes", ((TextView) list.findViewById(R.id.txv_header_summary)).getText().toString());
        assertFalse(Views.hasText(screen, "Tomatoes on a balcony"));

        // the story's row opens its article page, with the document, body and all, from the server
        ListView rows = Views.find(screen, NewsListView.class).getRefreshableView();
        assertTrue(Views.hasText(Views.row(rows, rows.getHeaderViewsCount()), "Five-minute noodles, tested"));
        Views.tap(rows, rows.getHeaderViewsCount());
        NewsActivity article = news.open(NewsActivity.class, shadowOf(list).getNextStartedActivity());
        assertTrue(NewsServerRule.await(() -> {
            NewsServerRule.idle();
            return article.mCard != null && article.mCard.hasContent();
        }));
        assertEquals("Five-minute noodles, tested", article.mCard.title);
        assertTrue(new JSONObject(((ArticleItem2) article.mCard).content).getString("content").startsWith("<p>Five-minute noodles, tested.</p>"));
    }

    @Test
    public void theWeMediaFeedsGalleryRowShowsItsPictureAndCount() throws Exception {
        // the Demo Garden gallery's row, scrolled to, once its picture has come from the server
        View row = weMediaFeed(rows -> {
            rows.scrollBy(0, rows.getHeight());
            for (int i = 0; i < rows.getChildCount(); i++) {
                View r = rows.getChildAt(i);
                if (Views.hasText(r, "Herb pots in pictures") && ((ImageView) r.findViewById(R.id.news_image)).getDrawable() instanceof BitmapDrawable) {
                    return r;
                }
            }
            return null;
        });
        assertEquals(View.VISIBLE, row.findViewById(R.id.news_image).getVisibility());
        assertEquals("3 pictures", ((TextView) row.findViewById(R.id.picture_number)).getText().toString());
    }

    /**
     * A view link from a browser names a channel and a page: the app's own page (the host of its
     * channel pages) opens in the app's web view; another site's page does not, and the channel opens.
     */
    @Test
    public void aViewLinksPageOpensInTheWebViewOnlyOnTheAppsOwnHost() throws Exception {
        NewsServerRule.guestSignIn();
        String own = "http://m.news.example/hybrid/main/channel?id=c_tech";
        for (String page : new String[]{own, "http://pages.example.org/offer"}) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.newsapp.example/channel?channelid=c_tech"
                    + "&channelname=Technology&url=" + Uri.encode(page)));
            ContentListActivity list = news.open(ContentListActivity.class, link);
            Intent next = shadowOf(list).getNextStartedActivity();
            if (page.equals(own)) {
                assertEquals(HipuWebViewActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(own, next.getStringExtra("url"));
            } else {
                assertTrue(next == null || !HipuWebViewActivity.class.getName().equals(next.getComponent().getClassName()));
                assertFalse(list.isFinishing());
            }
        }
    }

    @Test
    public void withoutAChannelItCloses() {
        ContentListActivity list = Robolectric.buildActivity(ContentListActivity.class, new Intent()).setup().get();
        assertTrue(list.isFinishing());
    }
}
