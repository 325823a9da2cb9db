/*
 * Binds two ad cards straight from server-shaped JSON and clicks them. The template 9 card, bound
 * as CardType.AD_TP_9, must show the title and source, have its large image visible and, when
 * tapped, start the web screen with the exact landing URL. The template 56 card has a phonenumber
 * and no url, and its call button must start ACTION_DIAL with a tel: URI. Intents are read from
 * the application's shadow, because the cards are inflated from the application context.
 */
package com.wellatro.ad.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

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
 * A feed ad card of template 9 (a large picture) is drawn by its template from the ad's JSON as
 * the news server sends it, and a tap on the card opens the ad's landing page in the app's web view;
 * the call button of a call ad (template 56) opens the dialer with the ad's number.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdCardTemplate9Test {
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

    @Test
    public void theCardShowsTheAdAndATapOpensItsLandingPage() throws Exception {
        String base = "http://" + news.server().getAddress();
        // The landing page lives on the rule's server, and the started intent must carry it
        // unchanged.
        String landing = base + "/ads/landing/4901.html";
        // the shape of a feed ad in the server's news list (newsserver.AdHandler.feedAd)
        JSONObject json = new JSONObject().put("aid", 4901).put("tid", "t4901").put("eid", "e4901")
                .put("adsfrom", "lingxi").put("template", 9).put("title", "Spring sale").put("summary", "Spring sale")
                .put("source", "Sponsor").put("image", base + "/image/ad_4901.png").put("click_type", 0)
                .put("url", landing)
                .put("clickMonitorUrls", new JSONArray().put(base + "/ads/monitor?aid=4901&event=click"));
        AdView ad = AdView.fromJson(json);

        AdCardTemplate9 card = (AdCardTemplate9) LayoutInflater.from(app).inflate(R.layout.card_ad_template_9, null);
        card.setItemData(new Stopped(), 0, new CardItem(CardItem.CardType.AD_TP_9, ad), false, false);

        assertEquals("Spring sale", ((TextView) card.findViewById(R.id.title)).getText().toString());
        assertEquals("Sponsor", ((TextView) card.findViewById(R.id.source)).getText().toString());
        // Template 9 is the large-picture card, so its large image has to be visible once bound.
        assertEquals(View.VISIBLE, card.findViewById(R.id.large_image).getVisibility());

        // The tap goes to the card's root view, not to any one child.
        card.performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.wellatro.news.ui.content.HipuWebViewActivity", started.getComponent().getClassName());
        assertEquals(landing, started.getStringExtra("url"));
    }

    @Test
    public void theCallButtonOfACallAdDialsItsNumber() throws Exception {
        // This ad has a phonenumber but no url, so the only action left to check is the call
        // button.
        JSONObject json = new JSONObject().put("aid", 5601).put("tid", "t5601").put("adsfrom", "lingxi")
                .put("template", 56).put("title", "Call us").put("source", "Sponsor").put("click_type", 0)
                .put("button_type", 3).put("phonenumber", "10086");
        AdView ad = AdView.fromJson(json);

        AdCardTemplate56 card = (AdCardTemplate56) LayoutInflater.from(app).inflate(R.layout.card_ad_template_56, null);
        card.setItemData(new Stopped(), 0, new CardItem(CardItem.CardType.fromTemplate(56), ad), false, false);
        card.findViewById(R.id.call).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        // The dial URI is "tel:" followed by the ad's phonenumber exactly as the JSON gave it.
        assertEquals("tel:10086", started.getDataString());
    }

    /** The feed list at rest: cards bind their pictures. */
    static class Stopped implements PlaybackController {
        public void onProgress(int videoId, long position) {}
        public void onAdChanged(AdView ad) {}
        public boolean isPlaying() { return false; }
        public boolean isStopped() { return true; }
    }
}
