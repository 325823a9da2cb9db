// Part of the news server stand-in: the app's own accounts (guest login, sign up, log in, user info,
// the captcha, the city of the user's local channel).
package newsserver;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class AccountHandler implements NewsServer.Area {
    private NewsServer server;
    /** The last code "sent by SMS" to each mobile number (printed, as no SMS goes out). */
    public static final Map<String, String> smsCodes = new HashMap<>();
    /** When this server last sent a code to each mobile number. */
    private final Map<String, Long> smsSentAt = new HashMap<>();
    /** The code of the captcha picture last served to each device ("deviceid"). */
    public static final Map<String, String> captchas = new HashMap<>();
    /** The code drawn in each captcha picture served, by its number in the picture's path. */
    private final Map<String, String> captchaImages = new HashMap<>();
    /** The digits 0-9 as 3x5 dots, a row of three bits each, top row first. */
    private static final int[][] DIGITS = {
        {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
        {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};
    private final Random random = new Random();
    /** The login types the app keeps for each way of signing in (LoginPresenterImpl's login ways). */
    private static final int GUEST = 0, ACCOUNT = 6, EMAIL = 7, MOBILE = 9;

    @Override
    public void register(NewsServer server) {
        this.server = server;
        server.api("user/login-as-guest", this::guestLogin);
        server.api("user/register", this::register);
        server.api("user/login", this::login);
        server.api("user/get-info", this::getInfo);
        server.api("user/set-nickname", this::setNickname);
        server.api("user/switch-location", this::switchLocation);
        // mobile accounts: a captcha picture whose code the typed text must match, then a code
        // "sent by SMS", then signing in (or up) with mobile, code and password (MobileLoginRequest)
        server.api("user/get-captcha", this::captcha);
        server.route("/captcha/", this::captchaImage);
        server.api("user/login-mobile", this::mobileLogin);
        // signing in with another platform's account is refused (sign-in services are stand-ins)
        server.api("user/login-other-account", req -> NewsServer.fail(21, "sign-in with other accounts is not available"));
    }

    /** A new code for the device, drawn in the picture the answer names. */
    private Object captcha(Req req) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        String image;
        synchronized (captchas) {
            captchas.put(req.param("deviceid"), code);
            image = String.valueOf(captchaImages.size());
            captchaImages.put(image, code);
        }
        JsonObject json = NewsServer.ok();
        json.addProperty("image", "{server}/captcha/" + image + ".png");
        return json;
    }

    /** Whether the text typed from the captcha picture ("captcha"), if sent, is the device's code. */
    static boolean captchaPasses(Req req) {
        String captcha = req.param("captcha");
        synchronized (captchas) {
            return captcha == null || captcha.equals(captchas.get(req.param("deviceid")));
        }
    }

    /** The captcha picture: its code's digits in dark dots on a light ground. */
    private Object captchaImage(Req req) throws IOException {
        String name = req.exchange.getRequestURI().getPath().substring("/captcha/".length()).replace(".png", "");
        String code;
        synchronized (captchas) {
            code = captchaImages.get(name);
        }
        if (code == null) {
            NewsServer.send(req.exchange, 404, "text/plain", NewsServer.bytes("no such captcha"));
            return null;
        }
        int dot = 6;
        BufferedImage img = new BufferedImage(code.length() * 4 * dot + dot, 7 * dot, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(new Color(0x333366));
        for (int i = 0; i < code.length(); i++) {
            int[] rows = DIGITS[code.charAt(i) - '0'];
            for (int y = 0; y < rows.length; y++) {
                for (int x = 0; x < 3; x++) {
                    if ((rows[y] >> (2 - x) & 1) != 0) {
                        g.fillRect((i * 4 + x + 1) * dot, (y + 1) * dot, dot, dot);
                    }
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        NewsServer.send(req.exchange, 200, "image/png", out.toByteArray());
        return null;
    }

    private Object mobileLogin(Req req) {
        String mobile = req.param("mobile");
        if (mobile == null || mobile.isEmpty()) {
            return NewsServer.fail(1, "mobile missing");
        }
        if (!captchaPasses(req)) {
            // the register form (MobileRegisterFragment) asks for a new picture on 220
            return NewsServer.fail(220, "Wrong characters from the picture");
        }
        String code = req.param("code");
        String password = req.param("password");
        if (code == null && password == null) {
            String sent = String.valueOf(1000 + random.nextInt(9000));
            synchronized (smsCodes) {
                // one code a minute to a number: the app counts that long before it offers another
                // (AccountApi.cacheTtlMs), and tells the user of too many codes on 221
                Long last = smsSentAt.get(mobile);
                if (last != null && System.currentTimeMillis() - last < 60000) {
                    return NewsServer.fail(221, "a code was sent to this number in the last minute");
                }
                smsSentAt.put(mobile, System.currentTimeMillis());
                smsCodes.put(mobile, sent);
            }
            System.out.println("news server: SMS code for " + mobile + " is " + sent);
            return NewsServer.ok();
        }
        Store.User u = server.store.findUser(mobile);
        boolean signUp = false;
        if (code != null) {
            synchronized (smsCodes) {
                if (!code.equals(smsCodes.get(mobile))) {
                    return NewsServer.fail(220, "wrong code");
                }
                smsCodes.remove(mobile);
            }
            if (u == null) {
                u = server.store.addUser(mobile, password, mobile, false);
                signUp = true;
            }
            // an existing number keeps its password: the code alone signs it in
        } else if (u == null) {
            return NewsServer.fail(30, "no such mobile");
        } else if (!password.equals(u.password)) {
            return NewsServer.fail(31, "wrong password");
        }
        return session(u, MOBILE, signUp);
    }

    /**
     * The city of the user's local channel: "location" and "fromid" become the user's current city
     * (get-info answers it); "freeze" keeps the channel's city without a new one.
     */
    private Object switchLocation(Req req) {
        Store.User u = server.store.bySession(req.session());
        if (u == null) {
            return NewsServer.fail(33, "not logged in");
        }
        JsonObject city = new JsonObject();
        if (!"true".equals(req.param("freeze"))) {
            String location = req.param("location");
            if (location == null || location.isEmpty() || req.param("fromid") == null) {
                return NewsServer.fail(1, "location missing");
            }
            try {
                // the app encodes the name once more before it is sent
                location = java.net.URLDecoder.decode(location, "UTF-8");
            } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
                // kept as it came
            }
            city.addProperty("current_city", location);
            city.addProperty("current_fromid", req.param("fromid"));
        }
        city.addProperty("channel_id", req.param("channel_id"));
        city.addProperty("frozen", "true".equals(req.param("freeze")));
        u.city = city;
        JsonObject json = NewsServer.ok();
        for (String key : city.keySet()) {
            json.add(key, city.get(key));
        }
        return json;
    }

    private Object setNickname(Req req) {
        Store.User u = server.store.bySession(req.session());
        if (u == null) {
            return NewsServer.fail(33, "not logged in");
        }
        String nickname = req.param("nickname");
        if (nickname == null || nickname.trim().isEmpty()) {
            return NewsServer.fail(1, "nickname missing");
        }
        u.nickname = nickname.trim();
        return user(u);
    }

    /** A guest account per device name; the same name logs in to the same guest. */
    private Object guestLogin(Req req) {
        String name = req.param("username");
        if (name == null || name.isEmpty()) {
            return NewsServer.fail(1, "username missing");
        }
        Store.User u = server.store.findUser(name);
        if (u == null) {
            u = server.store.addUser(name, req.param("password"), name, true);
        }
        return session(u, GUEST, false);
    }

    private Object register(Req req) {
        String name = req.param("username");
        String password = req.param("password");
        if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
            return NewsServer.fail(1, "username or password missing");
        }
        if (server.store.findUser(name) != null) {
            return NewsServer.fail(22, "user already exists");
        }
        int at = name.indexOf('@');
        Store.User u = server.store.addUser(name, password, at > 0 ? name.substring(0, at) : name, false);
        return session(u, at > 0 ? EMAIL : ACCOUNT, true);
    }

    /** Takes the password as stored or hashed as the app hashes it. */
    private Object login(Req req) {
        String name = req.param("username");
        String password = req.param("password");
        Store.User u = server.store.findUser(name);
        // the app tells these apart: 30 for a wrong user name, 31 for a wrong password
        if (u == null || u.guest) {
            return NewsServer.fail(30, "no such user");
        }
        if (password == null
                || !(password.equals(u.password) || password.equals(Store.hashPassword(name.toLowerCase(), u.password)))) {
            return NewsServer.fail(31, "wrong password");
        }
        return session(u, name.contains("@") ? EMAIL : ACCOUNT, false);
    }

    private Object getInfo(Req req) {
        Store.User u = server.store.bySession(req.session());
        if (u == null) {
            return NewsServer.fail(33, "not logged in");
        }
        JsonObject json = user(u);
        json.addProperty("profile_url", u.profileUrl != null ? u.profileUrl : "{server}/image/user" + u.id + ".png");
        JsonObject city = u.city;
        if (city != null && city.has("current_city")) {
            json.add("current_city", city.get("current_city"));
            json.add("current_fromid", city.get("current_fromid"));
        }
        json.add("user_channels", ListsHandler.userChannels(server.store, u));
        return json;
    }

    /**
     * The user's answer with a new session, the way of signing in ("login_type", 0 for a guest) and
     * the user's channels ("user_channels", which the app takes as its strip and bottom tabs).
     * A new user's: the sign-up's answer and the first login's (a guest's first is both) carry
     * "freshuser" true, the later ones false.
     */
    private JsonObject session(Store.User u, int loginType, boolean signUp) {
        JsonObject json = user(u);
        json.addProperty("login_type", loginType);
        json.addProperty("freshuser", signUp || !u.loggedIn);
        u.loggedIn |= !signUp;
        json.addProperty("cookie", "JSESSIONID=" + server.store.openSession(u));
        json.add("user_channels", ListsHandler.userChannels(server.store, u));
        return json;
    }

    private static JsonObject user(Store.User u) {
        JsonObject json = NewsServer.ok();
        json.addProperty("userid", u.id);
        json.addProperty("username", u.username);
        json.addProperty("nickname", u.nickname);
        json.addProperty("utk", "u" + u.id);
        return json;
    }
}
