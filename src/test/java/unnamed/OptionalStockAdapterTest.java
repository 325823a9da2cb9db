/*
 * Builds the user's stock group in GlobalDataCache, passes the same stocks to OptionalStockAdapter
 * as a StockSection, and checks the rows it lays out and the quote text bound into them. The
 * quotes reach the adapter asynchronously, so the test keeps idling the main looper and binding a
 * fresh holder until the price leaves its unpriced text. setUp and tearDown save and restore the
 * account's userId and remove group g90, because the cache is shared with later tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import newsserver.NewsServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The optional stocks of the stock page: the user's stock group (g90) becomes one row per stock
 * under the edit and sort headers, and the quotes polled from the quote service fill in price and
 * change; a halted stock says so.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionalStockAdapterTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    /**
     * The account's userId before the test, restored in tearDown because the test overwrites it.
     */
    private long userId;

    @Before
    public void setUp() throws Exception {
        userId = GlobalDataCache.getInstance().getAccount().userId;
    }

    @After
    public void tearDown() {
        // the user data outlives the test: take the stock group added here out again
        GlobalDataCache.getInstance().getUserData().removeGroup("g90", "g90");
        GlobalDataCache.getInstance().getAccount().userId = userId;
    }

    /**
     * Builds a stock channel: channelId joins "s_", market and code (code "600000" on market "sh"
     * gives "s_sh600000"), fromId keeps the bare code, and type and stockType mark it as a stock.
     */
    private static ChannelInfo2 stock(String code, String market, String name) {
        ChannelInfo2 channel = new ChannelInfo2();
        channel.channelId = "s_" + market + code;
        channel.fromId = code;
        channel.name = name;
        channel.type = "kstock";
        channel.market = market;
        channel.stockType = "stock";
        return channel;
    }

    @Test
    public void theStockGroupIsListedAndPriced() throws Exception {
        List<ChannelInfo2> stocks = new ArrayList<>();
        stocks.add(stock("600000", "sh", "Pufa Bank"));
        stocks.add(stock("600519", "sh", "Kweichow Moutai"));
        ChannelGroup group = new ChannelGroup();
        group.groupId = "g90";
        group.fromId = "g90";
        // A copy, so the news channel added next stays out of the stocks list later given to the
        // adapter.
        group.channels = new ArrayList<>(stocks);
        // the home group holds its news channels too: only the stock channels are bookable
        ChannelInfo2 tech = new ChannelInfo2();
        tech.channelId = "c_tech";
        tech.name = "Technology";
        group.channels.add(tech);
        // a signed-in (guest) account keeps its groups; the anonymous one has none
        GlobalDataCache.getInstance().getAccount().userId = 1001;
        GlobalDataCache.getInstance().getUserData().addGroup(group);

        // A started Activity supplies the context for the RecyclerView and the adapter's views.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        OptionalStockAdapter adapter = new OptionalStockAdapter(activity);
        list.setAdapter(adapter);

        StockSection section = new StockSection();
        section.channels = stocks;
        DataSource data = new DataSource();
        data.getItems().add(section);
        // Only the two stocks reach the adapter; the group in the cache also holds the news
        // channel.
        adapter.setStockData(data);

        // edit header, sort header, one row per stock
        assertEquals(4, adapter.getItemCount());
        // Positions 0 and 1 are the headers with types 1 and 3, and stock rows start at position 2
        // with type 4, which is why the stocks are bound at 2 and 3 with holders of type 4.
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(3, adapter.getItemViewType(1));
        assertEquals(4, adapter.getItemViewType(2));

        StockItemHolder pufa = null;
        // Up to 60 rounds of 50 ms sleep plus 200 ms of looper time; the loop treats "  0.00" as
        // not yet priced and stops at the first other text.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            // A new holder is created and bound each round, since a bind shows the quote state at
            // that moment.
            pufa = (StockItemHolder) adapter.onCreateViewHolder(list, 4);
            adapter.onBindViewHolder(pufa, 2);
            if (!"  0.00".equals(pufa.priceView.getText().toString())) {
                break;
            }
        }
        assertEquals("Pufa Bank", pufa.nameView.getText().toString());
        // The price is padded to a fixed width ("  0.00", " 10.25"), and the change carries its
        // sign and a percent sign.
        assertEquals(" 10.25", pufa.priceView.getText().toString());
        assertEquals("+2.50%", pufa.changeView.getText().toString());

        StockItemHolder moutai = (StockItemHolder) adapter.onCreateViewHolder(list, 4);
        adapter.onBindViewHolder(moutai, 3);
        // The second stock is halted, so its price shows "-" and its change text is the halt
        // string resource.
        assertEquals("-", moutai.priceView.getText().toString());
        assertEquals(activity.getString(com.wellatro.news.R.string.optional_stock_halt), moutai.changeView.getText().toString());
    }
}
