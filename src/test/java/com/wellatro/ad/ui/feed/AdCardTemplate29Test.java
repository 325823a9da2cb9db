/*
 * Each test builds a template 29 AdView from JSON with the given tab_actions, inflates
 * card_ad_template_29 from the application context and binds it with the Stopped controller. It
 * then clicks one tab image and reads the next activity the application started. Entry i of
 * tab_actions drives tab_img(i+1): type 0 opens its click_url, type 1 downloads an app, and type
 * -1, like a tab with no entry at all, starts nothing.
 */
package com.wellatro.ad.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.LayoutInflater;

import com.wellatro.ad.R;

import newsserver.NewsServerRule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.AdView;
import unnamed.CardItem;
import unnamed.PlaybackController;

/**
 * A four-tab ad card (template 29): each tab does what the ad's "tab_actions" say for it, here
 * the second tab opens its own landing page in the app's web view; a tab the ad names no action
 * for does nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdCardTemplate29Test {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // as HipuApplication starts the request layer, the app context and the page router
        NewsServerRule.startRequestLayer(app);
        NewsServerRule.startPageRouter(app);
    }

    /**
     * Every card gets four pictures, one per tab, served from the rule's server under aid 2901.
     */
    private AdCardTemplate29 card(JSONArray tabs) throws Exception {
        String base = "http://" + news.server().getAddress();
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
        String shop2 = "http://" + news.server().getAddress() + "/ads/landing/2901-shop2.html";
        // Index 0 is the first tab with type -1, and index 1 is the action that tab_img2, clicked
        // below, must use.
        JSONArray tabs = new JSONArray()
                .put(new JSONObject().put("type", -1))
                .put(new JSONObject().put("type", 0).put("click_url", shop2));
        AdCardTemplate29 card = card(tabs);

        card.findViewById(R.id.tab_img2).performClick();

        // The card was inflated from the application, so the starts it makes are recorded on the
        // application's shadow.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.wellatro.news.ui.content.HipuWebViewActivity", started.getComponent().getClassName());
        // The extra must be click_url exactly, not the ad's own landing url.
        assertEquals(shop2, started.getStringExtra("url"));
    }

    @Test
    public void aDownloadTabDownloadsTheAppAndOpensNoChannel() throws Exception {
        String apk = "http://" + news.server().getAddress() + "/ads/app/app_2901.apk";
        // A download action carries the package name, the app name and the APK's URL.
        JSONArray tabs = new JSONArray().put(new JSONObject().put("type", 1).put("pn", "com.example.shop")
                .put("appName", "Shop").put("download_url", apk));
        AdCardTemplate29 card = card(tabs);

        card.findViewById(R.id.tab_img1).performClick();

        // null means the download tab opened no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        AdView ad = card.adData;
        assertEquals(apk, ad.actionUrl);
        // The download is expected to register the card in AdvertisementCardStore under the ad's
        // download id.
        assertNotNull(unnamed.AdvertisementCardStore.findCardById(ad.getDownloadId()));
    }

    @Test
    public void aTabWithoutAnActionDoesNothing() throws Exception {
        // Only one action, type -1, is given, so tab_img4 has no entry at all.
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
