// Part of the news server stand-in: the home screen's other bottom-tab groups (video g184 and the
// follow group "wellatro_hao"), the mixed cards of the video group's "Clips" channel (its last two
// short videos open the immersive video page) and the Local channel's local and channel cards.
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The user's groups beside the home group, as the bottom tabs look them up by id: g184 (the video
 * tab, with the Clips channel) and "wellatro_hao" (the follow tab, with the we-media channel the
 * app shows as its own feed). The Clips channel holds one document of each main card kind the feed
 * maps: joke (plain, with picture, gif), picture gallery, video, three-image news. NewsHandler's
 * channel lists hand these channels' requests here.
 */
public class FeedHandler {
    static final String CLIPS_CHANNEL = "c_clips";
    static final String FOLLOW_GROUP = "wellatro_hao";
    static final String LOCAL_CHANNEL = "c_local";

    /** The Clips channel (the home's editor may also add it to other groups). */
    static JsonObject clipsChannel() {
        JsonObject clips = new JsonObject();
        clips.addProperty("channel_id", CLIPS_CHANNEL);
        clips.addProperty("fromId", CLIPS_CHANNEL);
        clips.addProperty("name", "Clips");
        clips.addProperty("type", "category");
        return clips;
    }

    static void addGroups(JsonArray groups) {
        groups.add(group("g184", "Video", clipsChannel()));

        // the we-media feed: a URL channel whose address is not a web page (ChannelInfo2.isExtraChannel)
        JsonObject weMedia = new JsonObject();
        weMedia.addProperty("channel_id", ListsHandler.WEMEDIA_CHANNEL);
        weMedia.addProperty("fromId", ListsHandler.WEMEDIA_CHANNEL);
        weMedia.addProperty("name", "We-media");
        weMedia.addProperty("type", "url_channel");
        weMedia.addProperty("url", "wemedia");
        groups.add(group(FOLLOW_GROUP, "Following", weMedia));
    }

    private static JsonObject group(String id, String name, JsonObject channel) {
        JsonArray channels = new JsonArray();
        channels.add(channel);
        JsonObject group = new JsonObject();
        group.addProperty("type", "group");
        group.addProperty("group_id", id);
        group.addProperty("fromId", id);
        group.addProperty("name", name);
        group.add("channels", channels);
        return group;
    }

    static Object clips(Req req) {
        JsonObject json = NewsServer.page(req, clipDocs());
        json.addProperty("channel_name", "Clips");
        return json;
    }

    /** The Clips channel's document with this id (its page asks for it as for any other); null if none. */
    static JsonObject findClip(String docId) {
        for (JsonElement doc : clipDocs()) {
            if (doc.getAsJsonObject().get("docid").getAsString().equals(docId)) {
                return doc.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonArray clipDocs() {
        JsonArray all = new JsonArray();
        all.add(doc("clip01", "joke", 0, "A made-up joke: the robot asked for a byte to eat."));
        all.add(withPictures(doc("clip02", "joke", 11, "A made-up joke with a picture."), 1, true));
        all.add(withPictures(doc("clip03", "joke", 13, "A made-up joke with a gif."), 1, true));
        JsonObject gallery = withPictures(doc("clip04", "picture_gallery", 57, "Three made-up pictures"), 3, false);
        JsonArray items = new JsonArray();
        for (int i = 1; i <= 3; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("img", "{server}/image/clip04_" + i + ".png");
            p.addProperty("desc", "Picture " + i);
            items.add(p);
        }
        gallery.add("gallery_items", items);
        all.add(gallery);
        JsonObject video = withPictures(doc("clip05", "video", 21, "A made-up video of a quiet lake"), 1, false);
        video.addProperty("video_url", "{server}/video/clip05.mp4");
        video.addProperty("video_image", "{server}/image/clip05_1.png");
        video.addProperty("duration", 42);
        all.add(video);
        all.add(withPictures(doc("clip06", "news", 3, "Three pictures of a made-up market"), 3, false));
        // two short videos of the immersive page (2): a small card opened by a tap (viewType), a
        // large one by its play button (playType)
        JsonObject shortVideo = withPictures(doc("clip07", "video", 22, "A made-up short video of a river"), 1, false);
        shortVideo.addProperty("video_url", "{server}/media/video/clip07.mp4");
        shortVideo.addProperty("duration", 60);
        shortVideo.addProperty("viewType", 2);
        all.add(shortVideo);
        JsonObject shortLarge = withPictures(doc("clip08", "video", 21, "A made-up short video of a bridge"), 1, false);
        shortLarge.addProperty("video_url", "{server}/media/video/clip08.mp4");
        shortLarge.addProperty("duration", 60);
        shortLarge.addProperty("playType", 2);
        all.add(shortLarge);
        return all;
    }

    /**
     * The Local channel, from the data's channels (but the city's, type local): a four-entry local
     * card (card58: each channel's name and picture, linking to its first article) and the Food
     * channel promoted with its first document (channel_promotion).
     */
    static Object local(Store store, Req req) {
        JsonArray columns = new JsonArray();
        JsonObject food = null;
        for (int i = 0; i < store.channels.size(); i++) {
            JsonObject channel = store.channels.get(i).getAsJsonObject();
            if ("local".equals(channel.get("type").getAsString())) {
                continue;
            }
            JsonObject column = new JsonObject();
            column.addProperty("name", channel.get("name").getAsString());
            column.addProperty("image", channel.get("image").getAsString());
            column.addProperty("url", store.docsOf(channel.get("channel_id").getAsString()).get(0).get("url").getAsString());
            columns.add(column);
            if ("c_food".equals(channel.get("channel_id").getAsString())) {
                food = channel;
            }
        }
        JsonObject services = new JsonObject();
        services.addProperty("docid", "local_services");
        services.addProperty("ctype", "card58");
        services.add("columns", columns);

        JsonObject first = store.docsOf("c_food").get(0);
        JsonObject doc = new JsonObject();
        doc.addProperty("cardStyle", "picture_1");
        doc.addProperty("docId", first.get("docid").getAsString());
        doc.addProperty("title", first.get("title").getAsString());
        doc.add("image_urls", first.get("image_urls"));
        JsonArray docs = new JsonArray();
        docs.add(doc);
        JsonObject promotion = new JsonObject();
        promotion.addProperty("docid", "promote_c_food");
        promotion.addProperty("ctype", "channel_promotion");
        promotion.add("docs", docs);
        promotion.addProperty("force_docid", first.get("docid").getAsString());
        promotion.addProperty("source", first.get("source").getAsString());
        promotion.addProperty("date", first.get("date").getAsString());
        promotion.add("channel", food);

        JsonArray all = new JsonArray();
        all.add(services);
        all.add(promotion);
        JsonObject json = NewsServer.page(req, all);
        json.addProperty("channel_name", "Local");
        return json;
    }

    private static JsonObject doc(String docId, String ctype, int subType, String title) {
        JsonObject doc = new JsonObject();
        doc.addProperty("docid", docId);
        doc.addProperty("ctype", ctype);
        doc.addProperty("sub_type", subType);
        doc.addProperty("channel_id", CLIPS_CHANNEL);
        doc.addProperty("title", title);
        doc.addProperty("summary", title);
        doc.addProperty("content", title);
        doc.addProperty("source", "Example Clips");
        doc.addProperty("date", "2026-01-05 09:00:00");
        doc.addProperty("url", "{server}/article/" + docId + ".html");
        doc.addProperty("comment_count", 0);
        doc.addProperty("like", 1);
        return doc;
    }

    /** n pictures; with sizes for the joke cards (img_scores, keyed by URL). */
    private static JsonObject withPictures(JsonObject doc, int n, boolean scores) {
        String docId = doc.get("docid").getAsString();
        JsonArray urls = new JsonArray();
        JsonObject sizes = new JsonObject();
        for (int i = 1; i <= n; i++) {
            String url = "{server}/image/" + docId + "_" + i + ".png";
            urls.add(url);
            JsonObject size = new JsonObject();
            size.addProperty("w", 320);
            size.addProperty("h", 240);
            sizes.add(url, size);
        }
        doc.addProperty("image", urls.get(0).getAsString());
        doc.add("image_urls", urls);
        if (scores) {
            doc.add("img_scores", sizes);
        }
        return doc;
    }
}
