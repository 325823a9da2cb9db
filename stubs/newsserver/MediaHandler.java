// Part of the news server stand-in: the video-parse service (a video page URL to its streams, as
// the video-parse SDK asks for it), the videos to play after a video and the related audios of an
// audio card.
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;

public class MediaHandler implements NewsServer.Area {
    private NewsServer server;

    /** The hosts whose pages the parse service knows. */
    static final String[] PAGE_HOSTS = {"miaopai.com", "www.miaopai.com", "m.miaopai.com"};

    @Override
    public void register(NewsServer server) {
        this.server = server;
        // ParseUrl2 (videoparsesdk): POST url, quality; headers clientType, clientVersion,
        // sdkVersion, t, signature. Answer: code, msg, data (VideoThirdModle's fields).
        server.route("/api/parse", this::parse);
        // RelatedAudioLoader via AccountApi.fetchRelatedAudios: docid, start, length
        server.api("contents/related-audios", this::relatedAudios);
        // ImmersiveVideoPresenter via AccountApi.requestRecommendVideos: docid, sourceId, rectype
        server.api("contents/recommend-vedios", this::recommendVideos);
        // the streams the answers above point at: a second of silence for any of them
        server.route("/media/", this::media);
        // AudioTestActivity's three songs (its test server's root): the same audio
        for (String song : new String[]{"/ybn.mp3", "/houlai.mp3", "/laputa.mp3"}) {
            server.route(song, this::media);
        }
    }

    /** One second of 8 kHz, 16-bit mono silence as a WAV file. */
    private Object media(Req req) throws java.io.IOException {
        int samples = 8000;
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes("US-ASCII")).putInt(36 + samples * 2).put("WAVE".getBytes("US-ASCII"));
        wav.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes("US-ASCII")).putInt(samples * 2);
        NewsServer.send(req.exchange, 200, "audio/wav", wav.array());
        return null;
    }

    private Object parse(Req req) {
        String page = req.param("url");
        String quality = req.param("quality") == null ? "normal" : req.param("quality");
        if (req.exchange.getRequestHeaders().getFirst("signature") == null) {
            return answer(1002, "unsigned request", null);
        }
        if (page == null || page.isEmpty()) {
            return answer(1000, "no url", null);
        }
        String host;
        try {
            host = new URI(page).getHost();
        } catch (Exception e) {
            host = null;
        }
        boolean known = false;
        for (String h : PAGE_HOSTS) {
            known |= h.equalsIgnoreCase(host);
        }
        if (!known) {
            return answer(1001, "unsupported page", null);
        }
        String id = page.substring(page.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9_-]", "");
        JsonObject stream = new JsonObject();
        stream.addProperty("C", quality);
        stream.addProperty("U", "{server}/media/miaopai/" + id + ".mp4");
        JsonArray streams = new JsonArray();
        streams.add(stream);
        JsonObject data = new JsonObject();
        data.addProperty("source", "miaopai");
        data.addProperty("url", page);
        data.addProperty("title", "Miaopai video " + id);
        data.addProperty("thumb", "{server}/images/placeholder.png");
        data.add("V", streams);
        return answer(0, "", data);
    }

    private static JsonObject answer(int code, String msg, JsonObject data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("msg", msg);
        json.add("data", data == null ? com.google.gson.JsonNull.INSTANCE : data);
        return json;
    }

    /** The stand-in's own videos (the clips') to play after the one that plays, which is left out. */
    private Object recommendVideos(Req req) {
        String docId = req.param("docid");
        if (docId == null || docId.isEmpty()) {
            return NewsServer.fail(31, "no docid");
        }
        JsonArray videos = new JsonArray();
        for (com.google.gson.JsonElement e : FeedHandler.clipDocs()) {
            JsonObject doc = e.getAsJsonObject();
            if ("video".equals(doc.get("ctype").getAsString()) && !docId.equals(doc.get("docid").getAsString())) {
                videos.add(doc);
            }
        }
        JsonObject json = NewsServer.ok();
        json.add("recommend_video", videos);
        return json;
    }

    /**
     * The audio's playlist, as the article page's "more" replaces the card's with it: its album's
     * parts (its related_audios, the audio itself among them), else the talks of the audio list
     * that holds it; none for an audio of neither.
     */
    private Object relatedAudios(Req req) {
        String docId = req.param("docid");
        if (docId == null || docId.isEmpty()) {
            return NewsServer.fail(31, "no docid");
        }
        JsonObject doc = server.store.findDoc(docId);
        if (doc == null) {
            return NewsServer.fail(2, "no such document");
        }
        JsonArray album = doc.has("related_audios") ? doc.getAsJsonArray("related_audios") : new JsonArray();
        for (JsonObject list : server.store.docsOf(null)) {
            if ("audiolist".equals(list.get("ctype").getAsString())) {
                for (com.google.gson.JsonElement talk : list.getAsJsonArray("documents")) {
                    if (docId.equals(talk.getAsJsonObject().get("docid").getAsString())) {
                        album = list.getAsJsonArray("documents");
                    }
                }
            }
        }
        int start = req.intParam("start", 0);
        int length = req.intParam("length", 10);
        JsonArray result = new JsonArray();
        for (int i = start; i < album.size() && i < start + length; i++) {
            result.add(album.get(i));
        }
        JsonObject json = NewsServer.ok();
        json.add("result", result);
        return json;
    }
}
