package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The account screens' endpoints beyond sign-in (AccountHandler): binding a mobile number and
 * resetting a password with a code "sent by SMS" (printed, and kept for tests in
 * {@link #lastCode}), the profile introduction, feedback, deleting a published joke and the
 * message center. Codes the app
 * tells apart: 220 wrong code, 246 number bound to another account, 33 not logged in.
 */
public class UserCenterHandler implements NewsServer.Area {

    private static final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private final Map<Long, String> intros = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private NewsServer server;

    @Override
    public void register(NewsServer server) {
        this.server = server;
        server.api("user/binding-mobile2", this::bindMobile);
        server.api("user/reset-password", this::resetPassword);
        server.api("user/user-info", this::userInfo);
        server.api("proxy/feedback", this::addFeedback);
        server.api("feedback/get-feedback", this::getFeedback);
        // the profile feed's own jokes: deleting answers success (the feed has none stored here)
        server.api("joke/delete-joke", req -> NewsServer.ok());
        server.api("message/get-message", req -> {
            JsonObject json = NewsServer.ok();
            json.add("messages", new JsonArray());
            json.add("notifications", new JsonArray());
            return json;
        });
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
}
