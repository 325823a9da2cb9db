package com.wellatro.ad.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;

import com.wellatro.ad.R;

import newsserver.NewsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.AdView;
import unnamed.ApiRequest;
import unnamed.AppChannelUtil;
import unnamed.AppConfig;
import unnamed.AppContext;
import unnamed.AppContext2;
import unnamed.BaseRequest;
import unnamed.CardItem;
import unnamed.CommonBusinessModule;
import unnamed.DeferredCallManager;
import unnamed.GlobalDataCache;
import unnamed.ImageLoader;
import unnamed.PlaybackController;

/**
 * A four-tab ad card (template 29): each tab does what the ad's "tab_actions" say for it, here
 * the second tab opens its own landing page in the app's web view; a tab the ad names no action
 * for does nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdCardTemplate29Test {
    private NewsServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = NewsServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // as HipuApplication starts the request layer, the app context and the page router
        AppChannelUtil.setAppVersion("4.1.0.1");
        CommonBusinessModule.getInstance().init(app, false);
        ApiRequest.setContext(app);
        ImageLoader.init(app);
        GlobalDataCache.setAppEnvironment(CommonBusinessModule.getInstance());
        AppContext2.getInstance().init(AppConfig.getInstance(), false);
        AppContext.init(app);
        System.setProperty("news.server", server.getAddress());
        BaseRequest.setWebsiteBaseUrl("http://a1.newsapp.example/Website/");
        DeferredCallManager.getInstance().init(app);
        long end = System.currentTimeMillis() + 10000;
        while (!DeferredCallManager.getInstance().isReady() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(DeferredCallManager.getInstance().isReady());
    }

    @After
    public void tearDown() {
        System.clearProperty("news.server");
        server.stop();
    }

    private AdCardTemplate29 card(JSONArray tabs) throws Exception {
        String base = "http://" + server.getAddress();
        JSONArray images = new JSONArray();
        for (int i = 1; i <= 4; i++) {
            images.put(base + "/image/ad_2901_" + i + ".png");
        }
        JSONObject json = new JSONObject().put("aid", 2901).put("tid", "t2901").put("adsfrom", "lingxi")
                .put("template", 29).put("title", "Four shops").put("source", "Sponsor").put("click_type", 0)
                .put("url", base + "/ads/landing/2901.html").put("image_urls", images).put("tab_actions", tabs);
        AdView ad = AdView.fromJson(json);
        AdCardTemplate29 card = (AdCardTemplate29) LayoutInflater.from(app).inflate(R.layout.card_ad_template_29, null);
        card.setItemData(new Stopped(), 0, new CardItem(CardItem.CardType.fromTemplate(29), ad), false, false);
        return card;
    }

    @Test
    public void aTabOpensItsOwnLandingPage() throws Exception {
        String shop2 = "http://" + server.getAddress() + "/ads/landing/2901-shop2.html";
        JSONArray tabs = new JSONArray()
                .put(new JSONObject().put("type", -1))
                .put(new JSONObject().put("type", 0).put("click_url", shop2));
        AdCardTemplate29 card = card(tabs);

        card.findViewById(R.id.tab_img2).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.wellatro.news.ui.content.HipuWebViewActivity", started.getComponent().getClassName());
        assertEquals(shop2, started.getStringExtra("url"));
    }

    @Test
    public void aDownloadTabDownloadsTheAppAndOpensNoChannel() throws Exception {
        String apk = "http://" + server.getAddress() + "/ads/app/app_2901.apk";
        JSONArray tabs = new JSONArray().put(new JSONObject().put("type", 1).put("pn", "com.example.shop")
                .put("appName", "Shop").put("download_url", apk));
        AdCardTemplate29 card = card(tabs);

        card.findViewById(R.id.tab_img1).performClick();

        assertNull(shadowOf(app).getNextStartedActivity());
        AdView ad = card.adData;
        assertEquals(apk, ad.actionUrl);
        assertNotNull(unnamed.AdvertisementCardStore.findCardById(ad.getDownloadId()));
    }

    @Test
    public void aTabWithoutAnActionDoesNothing() throws Exception {
        AdCardTemplate29 card = card(new JSONArray().put(new JSONObject().put("type", -1)));

        card.findViewById(R.id.tab_img4).performClick();

        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The feed list at rest: cards bind their pictures. */
    static class Stopped implements PlaybackController {
        public void onProgress(int videoId, long position) {}
        public void onAdChanged(AdView ad) {}
        public boolean isPlaying() { return false; }
        public boolean isStopped() { return true; }
    }
}
