package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The account screens' endpoints beyond sign-in (AccountHandler): binding a mobile number and
 * resetting a password with a code "sent by SMS" (printed, and kept for tests in
 * {@link #lastCode}), the profile introduction, feedback, deleting a published joke and the
 * message center. Codes the app
 * tells apart: 220 wrong code, 246 number bound to another account, 33 not logged in.
 * <p>
 * Also: the user's published jokes (ugc/publish-joke, ugc/news-list, joke/delete-joke), the
 * message center's messages (the comments others left after the user's own comment on a document,
 * the replies others left under it) and notices (clearing them keeps them cleared), reporting a
 * user (kept, see {@link #reports}), the apps to recommend (data.json's friend_apps), the activity
 * feed of a profile (the purchase record's orders are PaidAudioHandler's) and the avatar a user
 * uploads, served back at its URL.
 */
public class UserCenterHandler implements NewsServer.Area {

    private static final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private final Map<Long, String> intros = new HashMap<>();
    /** The avatars uploaded (user/upload-profile), by the file name they are served under. */
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    /** Per user: the ids of the messages and notices cleared (message/clear-message). */
    private final Map<Long, Set<String>> cleared = new HashMap<>();
    private static final Map<NewsServer, List<String[]>> REPORTED = Collections.synchronizedMap(new WeakHashMap<>());
    /** Published jokes, oldest first; "userid" tells whose. */
    private final List<JsonObject> jokes = new ArrayList<>();
    private int nextJokeId = 1;
    private NewsServer server;

    @Override
    public void register(NewsServer server) {
        this.server = server;
        server.api("user/binding-mobile2", this::bindMobile);
        server.api("user/reset-password", this::resetPassword);
        server.api("user/user-info", this::userInfo);
        // ProfilePicUploadTask's avatar (multipart part "pic"), served back at the URL answered
        server.api("user/upload-profile", this::uploadProfile);
        server.route("/profile-pic/", this::profilePic);
        server.api("proxy/feedback", this::addFeedback);
        server.api("feedback/get-feedback", this::getFeedback);
        synchronized (jokes) {
            jokes.clear();
        }
        server.api("ugc/publish-joke", this::publishJoke);
        server.api("ugc/news-list", this::jokeList);
        server.api("joke/delete-joke", this::deleteJokes);
        server.api("message/get-message", this::messages);
        server.api("message/clear-message", this::clearMessages);
        server.api("interact/report-user", this::reportUser);
        server.api("user/get-activity", this::activity);
        server.api("feedback/send-feedback", this::sendFeedback);
        // the apps to recommend, from data.json
        server.api("data/friend-apps", req -> {
            JsonObject json = NewsServer.ok();
            json.add("result", JsonParser.parseReader(NewsServer.resource("data.json")).getAsJsonObject()
                    .getAsJsonArray("friend_apps"));
            return json;
        });
    }

    /** The users reported so far: reporter's id, the reported user's "utk" and the reason. */
    public static List<String[]> reports(NewsServer server) {
        return REPORTED.computeIfAbsent(server, s -> Collections.synchronizedList(new ArrayList<>()));
    }

    private Object reportUser(Req req) {
        Store.User u = user(req);
        if (u == null) {
            return NewsServer.fail(33, "not logged in");
        }
        String utk = req.param("utk");
        if (utk == null || utk.isEmpty()) {
            return NewsServer.fail(1, "utk missing");
        }
        reports(server).add(new String[] {String.valueOf(u.id), utk, req.param("reason")});
        return NewsServer.ok();
    }

    /**
     * "type" 0 clears the user's messages, 1 the notices (those shown now; later ones still come);
     * a parameter named by a message id clears that one.
     */
    private Object clearMessages(Req req) {
        Store.User u = user(req);
        if (u == null) {
            return NewsServer.fail(33, "not logged in");
        }
        JsonObject shown = messageLists(u, 0, null);
        Set<String> ids = new HashSet<>();
        for (Map.Entry<String, String> p : req.params.entrySet()) {
            if ("type".equals(p.getKey())) {
                for (JsonElement m : shown.getAsJsonArray("1".equals(p.getValue()) ? "notifications" : "messages")) {
                    ids.add(m.getAsJsonObject().get("msgid").getAsString());
                }
            } else if (p.getKey().matches("[mn]\\d+")) {
                ids.add(p.getKey());
            }
        }
        synchronized (cleared) {
            cleared.computeIfAbsent(u.id, k -> new HashSet<>()).addAll(ids);
        }
        return NewsServer.ok();
    }

    /** The last code sent to a mobile number, or null. */
    public static String lastCode(String mobile) {
        synchronized (codes) {
            return codes.get(mobile);
        }
    }

    private String send(String mobile) {
        String sent = String.valueOf(1000 + random.nextInt(9000));
        synchronized (codes) {
            codes.put(mobile, sent);
        }
        System.out.println("news server: SMS code for " + mobile + " is " + sent);
        return sent;
    }

    private boolean checkCode(String mobile, String code) {
        synchronized (codes) {
            if (code == null || !code.equals(codes.get(mobile))) {
                return false;
            }
            codes.remove(mobile);
            return true;
        }
    }

    private Store.User user(Req req) {
        Store.User u = server.store.bySession(req.session());
        return u;
    }

    /** Without "code": sends a code to binding_mobile. With it: binds the number (and password). */
    private Object bindMobile(Req req) {
        Store.User u = user(req);
        if (u == null) {
            return NewsServer.fail(33, "not logged in");
        }
        String mobile = req.param("binding_mobile");
        if (mobile == null || mobile.isEmpty()) {
            return NewsServer.fail(1, "mobile missing");
        }
        Store.User other = server.store.findUser(mobile);
        if (other != null && other.id != u.id && !"true".equals(req.param("user_confirm"))) {
            return NewsServer.fail(246, other.nickname);
        }
        String code = req.param("code");
        if (code == null) {
            // the binding form's captcha picture (BindMobileFragment): the form shows the reason
            if (!AccountHandler.captchaPasses(req)) {
                return NewsServer.fail(220, "Wrong characters from the picture");
            }
            send(mobile);
            return NewsServer.ok();
        }
        if (!checkCode(mobile, code)) {
            return NewsServer.fail(220, "wrong code");
        }
        String password = req.param("password");
        if (password != null && !password.isEmpty()) {
            u.password = password;
        }
        JsonObject json = NewsServer.ok();
        json.addProperty("mobile", mobile);
        return json;
    }

    /** Without "code": sends a code to the number in "username". With code and password: sets it. */
    private Object resetPassword(Req req) {
        String mobile = req.param("username");
        if (mobile == null || mobile.isEmpty()) {
            return NewsServer.fail(1, "mobile missing");
        }
        Store.User u = server.store.findUser(mobile);
        if (u == null) {
            return NewsServer.fail(32, "no such user");
        }
        String code = req.param("code");
        if (code == null) {
            send(mobile);
            return NewsServer.ok();
        }
        if (!checkCode(mobile, code)) {
            return NewsServer.fail(220, "wrong code");
        }
        String password = req.param("password");
        if (password == null || password.isEmpty()) {
            return NewsServer.fail(1, "password missing");
        }
        u.password = password;
        return NewsServer.ok();
    }

    /** The introduction of the signed-in user: a JSON body {utk, intro} sets it. */
    private Object userInfo(Req req) {
        Store.User u = user(req);
        if (u == null) {
            return NewsServer.fail(33, "not logged in");
        }
        if (req.body != null && req.body.startsWith("{")) {
            JsonObject body = JsonParser.parseString(req.body).getAsJsonObject();
            if (body.has("intro")) {
                synchronized (this) {
                    intros.put(u.id, body.get("intro").getAsString());
                }
            }
        }
        JsonObject json = NewsServer.ok();
        synchronized (this) {
            json.addProperty("intro", intros.get(u.id));
        }
        json.addProperty("following_count", 0);
        json.addProperty("follower_count", 0);
        return json;
    }

    /**
     * Keeps the "pic" part of the signed-in user's multipart upload under a new name (the app keeps
     * the picture it shows by its URL) as the user's picture, and answers that URL as profile_url.
     */
    private Object uploadProfile(Req req) {
        Store.User u = user(req);
        if (u == null) {
            return NewsServer.fail(33, "not logged in");
        }
        String type = req.exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        // ISO-8859-1 keeps one char per byte, so the picture's bytes come back as they were sent
        String body = new String(req.raw, StandardCharsets.ISO_8859_1);
        int part = body.indexOf("name=\"pic\"");
        if (part < 0) {
            return NewsServer.fail(1, "pic missing");
        }
        int start = body.indexOf("\r\n\r\n", part) + 4;
        byte[] pic = body.substring(start, body.indexOf("\r\n" + boundary, start)).getBytes(StandardCharsets.ISO_8859_1);
        String name;
        synchronized (pictures) {
            name = "user" + u.id + "-" + (pictures.size() + 1) + ".jpg";
            pictures.put(name, pic);
        }
        u.profileUrl = "{server}/profile-pic/" + name;
        JsonObject json = NewsServer.ok();
        json.addProperty("profile_url", u.profileUrl);
        return json;
    }

    /** A picture kept by user/upload-profile. */
    private Object profilePic(Req req) throws IOException {
        String path = req.exchange.getRequestURI().getPath();
        byte[] pic;
        synchronized (pictures) {
            pic = pictures.get(path.substring(path.lastIndexOf('/') + 1));
        }
        if (pic == null) {
            NewsServer.send(req.exchange, 404, "text/plain", new byte[0]);
        } else {
            NewsServer.send(req.exchange, 200, "image/jpeg", pic);
        }
        return null;
    }

    private Object addFeedback(Req req) {
        String text = req.param("feedback");
        if (text == null || text.isEmpty()) {
            return NewsServer.fail(1, "feedback missing");
        }
        JsonObject msg = new JsonObject();
        synchronized (feedback) {
            msg.addProperty("msgid", String.valueOf(feedback.size() + 1));
            msg.addProperty("type", 0);
            msg.addProperty("text", text);
            msg.addProperty("userid", req.param("userid"));
            msg.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            feedback.add(msg);
        }
        return NewsServer.ok();
    }

    private Object getFeedback(Req req) {
        JsonObject json = NewsServer.ok();
        JsonArray arr = new JsonArray();
        synchronized (feedback) {
            for (JsonObject m : feedback) {
                arr.add(m);
            }
        }
        json.add("feedback", arr);
        return json;
    }

    /** Body {content, token, ...}: the joke of the signed-in user, answered with its id. */
    private Object publishJoke(Req req) {
        Store.User u = user(req);
        if (u == null) {
            return NewsServer.fail(33, "not logged in");
        }
        JsonObject body = req.body != null && req.body.startsWith("{")
                ? JsonParser.parseString(req.body).getAsJsonObject() : new JsonObject();
        if (!body.has("content") || body.get("content").getAsString().isEmpty()) {
            return NewsServer.fail(1, "content missing");
        }
        JsonObject joke = new JsonObject();
        synchronized (jokes) {
            joke.addProperty("docid", "j" + nextJokeId);
            joke.addProperty("id", "j" + nextJokeId);
            nextJokeId++;
            joke.addProperty("ctype", "joke");
            // a joke card shows its text as the title
            joke.addProperty("title", body.get("content").getAsString());
            joke.addProperty("content", body.get("content").getAsString());
            joke.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            joke.addProperty("userid", u.id);
            joke.addProperty("delete_info", "own");
            JsonObject author = new JsonObject();
            author.addProperty("name", u.nickname);
            author.addProperty("avatar", "{server}/image/user" + u.id + ".png");
            joke.add("author", author);
            jokes.add(joke);
        }
        JsonObject json = NewsServer.ok();
        json.addProperty("docid", joke.get("docid").getAsString());
        return json;
    }

    /** The signed-in user's jokes, newest first, 10 a page after "last_id". */
    private Object jokeList(Req req) {
        Store.User u = user(req);
        if (u == null) {
            return NewsServer.fail(33, "not logged in");
        }
        String lastId = req.param("last_id");
        JsonArray result = new JsonArray();
        boolean more = false;
        synchronized (jokes) {
            boolean started = lastId == null || lastId.isEmpty();
            for (int i = jokes.size() - 1; i >= 0; i--) {
                JsonObject j = jokes.get(i);
                if (j.get("userid").getAsLong() != u.id) {
                    continue;
                }
                if (!started) {
                    started = j.get("id").getAsString().equals(lastId);
                    continue;
                }
                if (result.size() == 10) {
                    more = true;
                    break;
                }
                result.add(j.deepCopy());
            }
        }
        JsonObject json = NewsServer.ok();
        json.add("result", result);
        json.addProperty("load_more", more);
        return json;
    }

    /** "joke_ids", comma separated: removes those of the signed-in user's jokes. */
    private Object deleteJokes(Req req) {
        Store.User u = user(req);
        if (u == null) {
            return NewsServer.fail(33, "not logged in");
        }
        String ids = req.param("joke_ids");
        if (ids == null || ids.isEmpty()) {
            return NewsServer.fail(1, "joke_ids missing");
        }
        List<String> list = java.util.Arrays.asList(ids.split(","));
        synchronized (jokes) {
            jokes.removeIf(j -> j.get("userid").getAsLong() == u.id && list.contains(j.get("id").getAsString()));
        }
        return NewsServer.ok();
    }

    /**
     * Messages: each comment another user left on a document after one of the signed-in user's
     * comments (type 1, quoting the user's comment) and each reply another user left under one of
     * them (type 7, the same), newest first, those after "last_msgid" only.
     * Notifications: one welcome notice that opens the first document.
     */
    private Object messages(Req req) {
        Store.User u = user(req);
        if (u == null) {
            return NewsServer.fail(33, "not logged in");
        }
        JsonObject json = messageLists(u, number(req.param("last_msgid")), req.param("last_ntfid"));
        Set<String> gone;
        synchronized (cleared) {
            gone = new HashSet<>(cleared.getOrDefault(u.id, new HashSet<>()));
        }
        for (String list : new String[] {"messages", "notifications"}) {
            JsonArray kept = new JsonArray();
            for (JsonElement m : json.getAsJsonArray(list)) {
                if (!gone.contains(m.getAsJsonObject().get("msgid").getAsString())) {
                    kept.add(m);
                }
            }
            json.add(list, kept);
        }
        return json;
    }

    /** All of the user's messages after "last" and the notices (unless lastNtf is the last one). */
    private JsonObject messageLists(Store.User u, long last, String lastNtf) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (server.store) {
            for (Map.Entry<String, List<JsonObject>> e : server.store.comments.entrySet()) {
                JsonObject mine = null;
                for (JsonObject c : e.getValue()) {
                    boolean own = c.has("userid") && c.get("userid").getAsString().equals(String.valueOf(u.id));
                    if (own) {
                        mine = c;
                        // the replies other users left under it (Store.addReply keeps them there)
                        for (JsonElement r : c.has("replies") ? c.getAsJsonArray("replies") : new JsonArray()) {
                            JsonObject reply = r.getAsJsonObject();
                            if (!reply.get("userid").getAsString().equals(String.valueOf(u.id))
                                    && number(reply.get("reply_id").getAsString()) > last) {
                                JsonObject m = message(reply, 7, e.getKey(), c);
                                m.addProperty("comment_id", c.get("comment_id").getAsString());
                                m.addProperty("reply_id", reply.get("reply_id").getAsString());
                                found.add(m);
                            }
                        }
                    } else if (mine != null && number(c.get("comment_id").getAsString()) > last) {
                        found.add(message(c, 1, e.getKey(), mine));
                    }
                }
            }
        }
        found.sort((a, b) -> Long.compare(number(b.get("msgid").getAsString()), number(a.get("msgid").getAsString())));
        JsonArray messages = new JsonArray();
        for (JsonObject m : found) {
            messages.add(m);
        }
        JsonArray notifications = new JsonArray();
        if (!"n1".equals(lastNtf) && !server.store.docs.isEmpty()) {
            JsonObject n = new JsonObject();
            n.addProperty("msgid", "n1");
            n.addProperty("type", 0);
            n.addProperty("userid", String.valueOf(u.id));
            n.addProperty("date", "2026-01-01 12:00:00");
            n.addProperty("nickname", "News");
            n.addProperty("content", "Welcome to the message center");
            n.addProperty("action", "openDoc");
            n.addProperty("actionParam", server.store.docs.get(0).get("docid").getAsString());
            n.addProperty("actionName", "Read it");
            notifications.add(n);
        }
        JsonObject json = NewsServer.ok();
        json.add("messages", messages);
        json.add("notifications", notifications);
        return json;
    }

    /**
     * The message of type 1 (a later comment) or 7 (a reply) that c, on document docId, makes,
     * quoting the user's comment.
     */
    private static JsonObject message(JsonObject c, int type, String docId, JsonObject mine) {
        JsonObject m = new JsonObject();
        m.addProperty("msgid", "m" + number(c.get("comment_id").getAsString()));
        m.addProperty("type", type);
        m.addProperty("date", c.get("createAt").getAsString());
        m.addProperty("comment_id", c.get("comment_id").getAsString());
        m.addProperty("docid", docId);
        m.addProperty("comment", c.get("comment").getAsString());
        m.addProperty("quote", mine.get("comment").getAsString());
        m.addProperty("nickname", c.get("nickname").getAsString());
        m.addProperty("userid", c.has("userid") ? c.get("userid").getAsString() : "");
        m.addProperty("profile", c.has("profile") ? c.get("profile").getAsString() : "");
        return m;
    }

    /** The digits of an id such as "c12" or "m12"; 0 for none. */
    private static long number(String id) {
        if (id == null) {
            return 0;
        }
        String digits = id.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /** The profile feed of user "utk" (u + id): that user's comments, with the user's info. */
    private Object activity(Req req) {
        String utk = req.param("utk");
        long id = number(utk);
        JsonArray result = new JsonArray();
        String nickname = null;
        synchronized (server.store) {
            for (Map.Entry<String, List<JsonObject>> e : server.store.comments.entrySet()) {
                for (JsonObject c : e.getValue()) {
                    if (c.has("userid") && c.get("userid").getAsString().equals(String.valueOf(id))) {
                        nickname = c.get("nickname").getAsString();
                        JsonObject item = new JsonObject();
                        item.addProperty("ctype", "comment");
                        item.addProperty("comment", c.get("comment").getAsString());
                        item.addProperty("nickname", nickname);
                        item.addProperty("docid", e.getKey());
                        item.add("comment_info", c.deepCopy());
                        JsonObject doc = server.store.findDoc(e.getKey());
                        if (doc != null) {
                            JsonObject info = doc.deepCopy();
                            info.remove("content");
                            item.add("doc_info", info);
                        }
                        result.add(item);
                    }
                }
            }
        }
        JsonObject user = new JsonObject();
        user.addProperty("userid", id);
        user.addProperty("utk", utk);
        user.addProperty("nickname", nickname);
        user.addProperty("profile", "{server}/image/user" + id + ".png");
        JsonObject json = NewsServer.ok();
        json.add("user_info", user);
        json.add("result", result);
        json.addProperty("has_more", false);
        return json;
    }

    /** Body {text, ...}: a feedback message of the signed-in user, answered with the stored message. */
    private Object sendFeedback(Req req) {
        Store.User u = user(req);
        if (u == null) {
            return NewsServer.fail(33, "not logged in");
        }
        JsonObject body = req.body != null && req.body.startsWith("{")
                ? JsonParser.parseString(req.body).getAsJsonObject() : new JsonObject();
        if (!body.has("text") || body.get("text").getAsString().isEmpty()) {
            return NewsServer.fail(1, "feedback missing");
        }
        JsonObject msg = new JsonObject();
        synchronized (feedback) {
            msg.addProperty("msgid", String.valueOf(feedback.size() + 1));
            msg.addProperty("type", 0);
            msg.addProperty("text", body.get("text").getAsString());
            msg.addProperty("userid", String.valueOf(u.id));
            msg.addProperty("nickname", u.nickname);
            msg.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            feedback.add(msg);
        }
        JsonObject json = NewsServer.ok();
        json.add("feedback", msg);
        return json;
    }
}
