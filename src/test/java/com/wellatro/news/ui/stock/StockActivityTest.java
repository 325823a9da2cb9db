package com.wellatro.news.ui.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.widget.YdTextSwitchView;

import java.time.Duration;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.ChannelGroup;
import unnamed.ChannelSubscribeHolder;
import unnamed.OptionalStockAdapter;
import unnamed.RequestCallback;
import unnamed.RequestResult;
import unnamed.UserInfoRequest;

/**
 * The stock page, opened from the stock channel under the home feed's stock news: the market index card from
 * the news server's quotes, then the user's optional stocks, none at first. Its empty tip opens the
 * stock search, where a stock is added; back on the page the stock is listed and priced by the
 * next quote poll, and the server keeps it in the user's channels. A news of the stock channel in
 * the home feed lists the channel under its article, which opens the page with that news on it.
 */
@RunWith(RobolectricTestRunner.class)
public class StockActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private ActivityController<StockActivity> controller;
    private ActivityController<SearchStockChannelActivity> search;

    @After
    public void tearDown() {
        if (search != null) {
            search.destroy();
        }
        if (controller != null) {
            controller.destroy();
        }
    }

    private RecyclerView open(Intent page) {
        controller = Robolectric.buildActivity(StockActivity.class, page).setup();
        RecyclerView list = Views.find(controller.get().getWindow().getDecorView(), RecyclerView.class);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        return list;
    }

    /** The row at that position, laid out as shown. */
    private static View row(RecyclerView list, int position) {
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aStockAddedFromTheSearchIsListedWithItsQuote() throws Exception {
        RecyclerView list = open(stockPage(news));
        OptionalStockAdapter adapter = (OptionalStockAdapter) list.getAdapter();
        assertTrue(NewsServerRule.await(() -> adapter.getItemCount() == 4));
        // the index card: the first quote of the server's data, Pufa Bank at 10.25, up from 10.00
        View index = row(list, 0);
        assertEquals("Pufa Bank", ((TextView) index.findViewById(R.id.index_name1)).getText().toString());
        assertEquals("10.25", ((TextView) index.findViewById(R.id.index_value1)).getText().toString());
        assertEquals("+2.50%", ((TextView) index.findViewById(R.id.index_ratio1)).getText().toString());
        // after its divider and the edit header, the tip: no stocks yet
        assertEquals(2, adapter.getItemViewType(3));

        row(list, 3).performClick();
        search = Robolectric.buildActivity(SearchStockChannelActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup();
        ((TextView) search.get().findViewById(R.id.edtKeyword)).setText("pufa");
        RecyclerView hints = search.get().findViewById(R.id.hintList);
        assertTrue(NewsServerRule.await(() -> hints.getAdapter().getItemCount() == 1));
        hints.measure(0, 0);
        hints.layout(0, 0, 480, 800);
        View hint = hints.getChildAt(0);
        hint.findViewById(R.id.stock_add).performClick();
        assertTrue(NewsServerRule.await(() -> hint.findViewById(R.id.stock_added).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, hint.findViewById(R.id.stock_add).getVisibility());
        search.get().finish();

        // the sort header and the stock; the quote poll runs every 6 s
        assertTrue(NewsServerRule.await(() -> adapter.getItemCount() == 5 && adapter.getItemViewType(4) == 4));
        assertEquals("Pufa Bank", ((TextView) row(list, 4).findViewById(R.id.stock_name)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // the price is padded to six places
        assertTrue(NewsServerRule.await(() -> " 10.25".equals(((TextView) row(list, 4).findViewById(R.id.stock_value)).getText().toString())));
        assertEquals("+2.50%", ((TextView) row(list, 4).findViewById(R.id.stock_rate)).getText().toString());

        // the server keeps it in the user's home group (the user info lists the user's channels)
        RequestResult[] info = new RequestResult[1];
        new UserInfoRequest(new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                info[0] = result;
            }

            @Override
            public void onCancel() {
            }
        }).dispatch();
        assertTrue(NewsServerRule.await(() -> info[0] != null));
        ChannelGroup home = ((UserInfoRequest) info[0]).getUserChannels().getFirst();
        assertEquals("g90", home.groupId);
        assertEquals("s_sh600000", home.channels.get(home.channels.size() - 1).channelId);
    }

    /**
     * The index card shows a rising index, whose rate the server sends with its "+", in the up
     * colour with the up arrow, and a falling one in the down colour.
     */
    @Test
    public void aRisingIndexIsShownUpAndAFallingOneDown() throws Exception {
        RecyclerView list = open(stockPage(news));
        assertTrue(NewsServerRule.await(() -> list.getAdapter().getItemCount() == 4));
        View index = row(list, 0);
        // Pufa Bank at 10.25, up from 10.00; Ping An Bank at 11.40, down from 11.52
        assertEquals("+2.50%", ((TextView) index.findViewById(R.id.index_ratio1)).getText().toString());
        assertEquals(index.getResources().getColor(R.color.optional_stock_up),
                ((ColorDrawable) index.findViewById(R.id.index1).getBackground()).getColor());
        TextView name = index.findViewById(R.id.index_name1);
        assertEquals(R.drawable.optional_up, shadowOf(name.getCompoundDrawables()[2]).getCreatedFromResId());
        assertEquals(index.getResources().getColor(R.color.optional_stock_down),
                ((ColorDrawable) index.findViewById(R.id.index2).getBackground()).getColor());
    }

    /**
     * Signs in as the program does at its first start; the stock page as the app opens it: the home
     * feed's stock news (doc022), tapped as shown, then the stock channel under its article. The
     * stock search's test opens the page this way too.
     */
    static Intent stockPage(NewsServerRule news) throws Exception {
        NewsServerRule.bindAudioPlayer();
        NewsServerRule.guestSignIn();
        NavibarHomeActivity home = news.open(NavibarHomeActivity.class, null);
        Views.click(NewsServerRule.homeCard(home, "doc022"));
        NewsActivity article = news.open(NewsActivity.class, shadowOf(home).getNextStartedActivity());
        RecyclerView rows = article.mContentView.getNewsContentView().getRecyclerView();
        ChannelSubscribeHolder[] channel = new ChannelSubscribeHolder[1];
        assertTrue(NewsServerRule.await(() -> {
            for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
                if (rows.findViewHolderForAdapterPosition(i) instanceof ChannelSubscribeHolder) {
                    channel[0] = (ChannelSubscribeHolder) rows.findViewHolderForAdapterPosition(i);
                }
            }
            return channel[0] != null;
        }));
        assertEquals("Stocks", channel[0].nameView.getText().toString());
        channel[0].itemView.findViewById(R.id.channel).performClick();

        Intent page = shadowOf(article).getNextStartedActivity();
        assertEquals(StockActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("c_stock", page.getStringExtra("channelid"));
        return page;
    }

    @Test
    public void theStockNewsArticleOpensThePageWithTheChannelsNews() throws Exception {
        Intent page = stockPage(news);
        RecyclerView list = open(page);
        // the index card shows the channel's news under the quotes
        assertTrue(NewsServerRule.await(() -> list.getAdapter().getItemCount() == 4
                && row(list, 0).findViewById(R.id.stock_news).getVisibility() == View.VISIBLE));
        TextView title = (TextView) ((YdTextSwitchView) row(list, 0).findViewById(R.id.stock_news_switcher)).getCurrentView();
        assertEquals("Bank shares lead a calm trading day", title.getText().toString());
    }
}
