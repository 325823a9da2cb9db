// Part of the news server stand-in: the app's own ads. The splash ad request (ads/get-splash-ads)
// answers with the splash, pull-to-refresh, floating and blossom ads; the ad reports (ads/upload-*-log)
// and monitor hits (ads/monitor) are kept for tests; landing pages (/ads/landing/) and the app an ad
// offers for download (/ads/app/) are served too. The ad channel (c_ads) is a feed of one ad card of
// each template the feed draws (template 7's a video ad); the Technology feed's card of channels to
// follow (data.json) lists it.
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdHandler implements NewsServer.Area {
    static final String AD_CHANNEL = "c_ads";
    /** The templates of the ad channel's cards (CardItem.CardType's ad kinds but 70, which the feed skips). */
    static final int[] FEED_TEMPLATES = {3, 4, 5, 7, 8, 9, 10, 11, 13, 15, 19, 20, 21, 23, 25, 26, 29, 30, 31, 33,
            39, 40, 41, 43, 44, 45, 46, 49, 56, 59, 203, 207, 221, 241};
    /** The reports the app sent (their JSON bodies), oldest first. */
    private static final List<JsonObject> reports = new ArrayList<>();
    /** The monitor urls the app called (path and query). */
    private static final List<String> monitorHits = new ArrayList<>();

    @Override
    public void register(NewsServer server) {
        server.api("ads/get-splash-ads", this::splashAds);
        server.api("ads/upload-xiaomi-log", this::report);
        server.api("ads/upload-lingxi-log", this::report);
        server.api("ads/upload-appx-log", this::report);
        server.route("/ads/monitor", this::monitor);
        server.route("/ads/landing/", this::landing);
        server.route("/ads/app/", this::app);
    }

    public static synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    public static synchronized List<String> monitorHits() {
        return new ArrayList<>(monitorHits);
    }

    public static synchronized void clear() {
        reports.clear();
        monitorHits.clear();
    }

    private Object splashAds(Req req) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String later = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));

        JsonObject splash = new JsonObject();
        splash.addProperty("aid", 1001);
        splash.addProperty("tid", "t_splash");
        splash.addProperty("eid", "e1001");
        splash.addProperty("adsfrom", "lingxi");
        splash.addProperty("template", 6);
        splash.addProperty("type", 0);
        splash.addProperty("click_url", "{server}/ads/landing/1001.html");
        splash.addProperty("img_url", "{server}/image/splash_1001.png");
        splash.addProperty("start_time", today);
        splash.addProperty("end_time", later);
        splash.addProperty("duration", 3000);
        splash.addProperty("displayType", 1);
        splash.addProperty("displayProbability", 1.0);
        splash.addProperty("screen_type", 0);
        splash.add("viewMonitorUrls", urls("{server}/ads/monitor?aid=1001&event=view"));
        splash.add("clickMonitorUrls", urls("{server}/ads/monitor?aid=1001&event=click"));

        JsonObject ptr = new JsonObject();
        ptr.addProperty("aid", 1002);
        ptr.addProperty("tid", "t_ptr");
        ptr.addProperty("eid", "e1002");
        ptr.addProperty("adsfrom", "lingxi");
        ptr.addProperty("showTime", 3000);
        // a date alone would start at the day's end: the pull-to-refresh ad starts at midnight
        ptr.addProperty("start_time", today + " 00:00:00");
        ptr.addProperty("end_time", later);
        ptr.add("image_urls", urls("{server}/image/ptr_1002.png"));
        ptr.add("fromId", urls("c_tech"));
        ptr.add("viewMonitorUrls", urls("{server}/ads/monitor?aid=1002&event=view"));

        JsonObject floating = feedAd(1003, 17, "Floating offer", "{server}/image/floating_1003.png");

        JsonObject blossom = new JsonObject();
        blossom.addProperty("aid", 1004);
        blossom.addProperty("tid", "t_blossom");
        blossom.addProperty("eid", "e1004");
        blossom.addProperty("adsfrom", "lingxi");
        blossom.addProperty("type", 0);
        blossom.addProperty("duration", 3000);
        blossom.addProperty("click_url", "{server}/ads/landing/1004.html");
        blossom.addProperty("start_time", today);
        blossom.addProperty("end_time", later);
        // the blossom's four petal pictures (FlowerView draws four kinds)
        blossom.add("image_urls", urls("{server}/image/blossom_1004_1.png", "{server}/image/blossom_1004_2.png",
                "{server}/image/blossom_1004_3.png", "{server}/image/blossom_1004_4.png"));
        blossom.add("fromId", urls("c_tech"));
        blossom.add("viewMonitorUrls", urls("{server}/ads/monitor?aid=1004&event=view"));
        blossom.add("clickMonitorUrls", urls("{server}/ads/monitor?aid=1004&event=click"));

        JsonObject json = NewsServer.ok();
        json.add("splashscreens", array(splash));
        json.addProperty("client_ip", "127.0.0.1");
        json.add("ptrs", array(ptr));
        json.add("floatingads", array(floating));
        json.add("blossoms", array(blossom));
        json.add("buoys", new JsonArray());
        return json;
    }

    /**
     * A feed ad card as AdView.fromJson reads it: the landing page is on this server, its monitor
     * urls too. Template 4 offers an app (actionUrl) to download.
     */
    static JsonObject feedAd(long aid, int template, String title, String image) {
        JsonObject ad = new JsonObject();
        ad.addProperty("aid", aid);
        ad.addProperty("tid", "t" + aid);
        ad.addProperty("eid", "e" + aid);
        ad.addProperty("adsfrom", "lingxi");
        ad.addProperty("template", template);
        ad.addProperty("title", title);
        ad.addProperty("summary", title);
        ad.addProperty("source", "Sponsor");
        ad.addProperty("image", image);
        ad.addProperty("click_type", 0);
        ad.addProperty("url", "{server}/ads/landing/" + aid + ".html");
        ad.addProperty("expireTime", System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        ad.addProperty("startTime", System.currentTimeMillis() - 3600 * 1000);
        if (template == 4) {
            ad.addProperty("actionUrl", "{server}/ads/app/app_" + aid + ".apk");
            ad.addProperty("appName", "Sponsor App");
            ad.addProperty("pn", "com.example.sponsor");
        }
        ad.add("viewMonitorUrls", urls("{server}/ads/monitor?aid=" + aid + "&event=view"));
        ad.add("clickMonitorUrls", urls("{server}/ads/monitor?aid=" + aid + "&event=click"));
        return ad;
    }

    /** The ad channel's news list: ad card aid 5000+template, ctype "advertisement", in template order. */
    static Object adFeed(Req req) {
        JsonArray all = new JsonArray();
        for (int template : FEED_TEMPLATES) {
            long aid = 5000 + template;
            JsonObject ad = feedAd(aid, template, "Ad card " + template, "{server}/image/ad_" + aid + ".png");
            ad.addProperty("ctype", "advertisement");
            ad.add("image_urls", urls("{server}/image/ad_" + aid + "_1.png", "{server}/image/ad_" + aid + "_2.png",
                    "{server}/image/ad_" + aid + "_3.png"));
            if (template == 43 || template == 44) {
                // the picture gallery ads: each picture with its title, text and page
                JsonArray items = new JsonArray();
                for (int i = 1; i <= 3; i++) {
                    JsonObject item = new JsonObject();
                    item.addProperty("click_type", 0);
                    item.addProperty("ads_title", "Picture " + i + " of ad " + template);
                    item.addProperty("ads_summary", "About picture " + i);
                    item.addProperty("image", "{server}/image/ad_" + aid + "_" + i + ".png");
                    item.addProperty("url", "{server}/ads/landing/" + aid + "-" + i + ".html");
                    items.add(item);
                }
                ad.add("MultiClickType", items);
            }
            if (template == 7) {
                // the video ad: a tap opens its video page, whose details button is named here
                ad.addProperty("video_type", 1);
                ad.addProperty("videoUrl", "{server}/media/ad_" + aid + ".mp4");
                ad.addProperty("buttonName", "See more");
            }
            all.add(ad);
        }
        JsonObject json = NewsServer.page(req, all);
        json.addProperty("channel_name", "Ads");
        return json;
    }

    /** Keeps the report's JSON body. */
    private Object report(Req req) {
        JsonObject body;
        try {
            body = JsonParser.parseString(req.body).getAsJsonObject();
        } catch (RuntimeException e) {
            return NewsServer.fail(400, "not a json report");
        }
        synchronized (AdHandler.class) {
            reports.add(body);
        }
        return NewsServer.ok();
    }

    private Object monitor(Req req) {
        synchronized (AdHandler.class) {
            monitorHits.add(req.exchange.getRequestURI().toString());
        }
        return NewsServer.ok();
    }

    private Object landing(Req req) throws java.io.IOException {
        String name = req.exchange.getRequestURI().getPath().substring("/ads/landing/".length());
        String html = "<html><head><title>Sponsor</title></head><body><h1>Sponsor page</h1><p>Ad "
                + name.replaceAll("[^A-Za-z0-9_.]", "") + "</p></body></html>";
        NewsServer.send(req.exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        return null;
    }

    /** A small placeholder file for the app an ad offers. */
    private Object app(Req req) throws java.io.IOException {
        NewsServer.send(req.exchange, 200, "application/vnd.android.package-archive",
                "placeholder app".getBytes(StandardCharsets.UTF_8));
        return null;
    }

    private static JsonArray urls(String... values) {
        JsonArray array = new JsonArray();
        for (String v : values) {
            array.add(v);
        }
        return array;
    }

    private static JsonArray array(JsonObject... values) {
        JsonArray array = new JsonArray();
        for (JsonObject v : values) {
            array.add(v);
        }
        return array;
    }
}
