/*
 * Sends QuoteRequests through the app's real request path to the local server held by
 * NewsServerRule, then reads the result QuoteTask decoded. setUp must configure the base URL, app
 * environment, version and context that the request layer reads. Each test then builds request
 * items, and quote() dispatches a QuoteTask and waits until the callback fires or ten seconds
 * pass.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import newsserver.NewsServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Stock quotes (OptionalStockAdapter's poll): the listed stocks go by QuoteTask, as protobuf, to
 * the quote service of the stand-in server and come back priced; stocks it does not know are left
 * out, and a halted stock comes back with its halt status.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuoteTaskTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Before
    public void setUp() throws Exception {
        // as HipuApplication starts the request layer
        BaseRequest.setWebsiteBaseUrl("http://a1.newsapp.example/Website/");
        Application app = RuntimeEnvironment.getApplication();
        GlobalDataCache.setAppEnvironment(CommonBusinessModule.getInstance());
        AppChannelUtil.setAppVersion("4.1.0.1");
        CommonBusinessModule.getInstance().init(app, false);
        ApiRequest.setContext(app);
    }

    @Test
    public void listedStocksComeBackPriced() throws Exception {
        QuoteModels.QuoteResult result = quote(item("600000", "sh"), item("000001", "SZ"));
        assertNotNull(result);
        assertEquals(0, result.code);
        assertEquals(2, result.response.quotes.length);
        QuoteModels.QuoteEntry pufa = result.response.quotes[0];
        assertEquals("600000", pufa.code);
        assertEquals(10.25, pufa.price, 1e-9);
        // The three expected figures fit together: 10.25 − 0.25 = 10.00, and 0.25 / 10.00 = 0.025.
        assertEquals(0.25, pufa.getRate(), 1e-9);
        assertEquals(0.025, pufa.getRatio(), 1e-9);
        assertEquals(11.40, result.response.quotes[1].price, 1e-9);
    }

    @Test
    public void unknownStocksAreLeftOutAndHaltedOnesSaySo() throws Exception {
        // same code on another market, then a code the service does not know
        QuoteModels.QuoteResult result = quote(item("600000", "sz"), item("999999", "sh"), item("600519", "sh"));
        // Of the three items, only 600519 on market 1 comes back. 600000 is sent with the SZ
        // market code 2, and 999999 is unknown. The array shrinks to the matches instead of
        // holding empty entries.
        assertEquals(1, result.response.quotes.length);
        assertEquals("600519", result.response.quotes[0].code);
        assertEquals(2, result.response.quotes[0].status);
    }

    private static QuoteModels.QuoteRequestItem item(String code, String market) {
        // as OptionalStockAdapter.buildQuoteRequest fills it, with StockBinder's codes
        // (type STOCK 2 << 28; market SH 1, SZ 2)
        QuoteModels.QuoteRequestItem item = new QuoteModels.QuoteRequestItem();
        // 2 << 28 is 536870912, which puts the type into the high bits of the int.
        item.type = 2 << 28;
        item.code = code;
        // Any market other than sh, compared without regard to case, maps to 2. So "SZ" and "sz"
        // both become SZ.
        item.market = "sh".equalsIgnoreCase(market) ? 1 : 2;
        return item;
    }

    private static QuoteModels.QuoteResult quote(QuoteModels.QuoteRequestItem... items) throws InterruptedException {
        QuoteModels.QuoteRequest request = new QuoteModels.QuoteRequest();
        request.items = items;
        // A one-element array lets the anonymous callback, which can only capture effectively
        // final locals, hand the result back to this method.
        final RequestResult[] done = new RequestResult[1];
        QuoteTask task = new QuoteTask(request, new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                done[0] = result;
            }

            @Override
            public void onCancel() {
            }
        });
        task.dispatch();
        // The loop idles Robolectric's main looper, which runs queued main-thread work only when
        // told to. It sleeps 10 ms between rounds so other threads can progress, and stops at the
        // first result or after ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (done[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The decoded result is taken from the task, not from the callback's RequestResult. It is
        // returned even after a timeout, so the caller's assertions catch the failure.
        return task.getQuoteResult();
    }
}
