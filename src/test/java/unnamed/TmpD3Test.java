package unnamed;

import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.os.Looper;
import newsserver.NewsServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TmpD3Test {
    @Test
    public void t() throws Exception {
        NewsServer server = NewsServer.start(0);
        System.setProperty("news.server", server.getAddress());
        BaseRequest.setWebsiteBaseUrl("http://a1.newsapp.example/Website/");
        Application app = RuntimeEnvironment.getApplication();
        GlobalDataCache.setAppEnvironment(CommonBusinessModule.getInstance());
        AppChannelUtil.setAppVersion("4.1.0.1");
        CommonBusinessModule.getInstance().init(app, false);
        ApiRequest.setContext(app);
        final RequestResult[] done = new RequestResult[1];
        ResourceDetailRequest r = null;
        try {
            r = new ResourceDetailRequest("cp_fm", "fm_history_1", new RequestCallback() {
                public void onResponse(RequestResult result) { done[0] = result; }
                public void onCancel() {}
            });
        } catch (Throwable t) { t.printStackTrace(); return; }
        System.err.println("DBG connected=" + NetworkUtils.isConnected());
        System.err.println("DBG url=" + r.request.buildUrl() + " hook=" + ApiRequest.class);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(r.request.buildUrl()).openConnection();
        System.err.println("DBG direct=" + c.getResponseCode() + " " + new String(c.getInputStream().readAllBytes()).substring(0, 80));
        r.dispatch();
        for (int i = 0; i < 100 && done[0] == null; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        System.err.println("DBG done=" + done[0] + " ex=" + r.getStatus().getException() + " info=" + r.getResourceDetail() + " resp=" + (r.getResponse() == null ? null : r.getResponse().getCode() + "/" + r.getResponse().getMessage()));
        server.stop();
    }
}
