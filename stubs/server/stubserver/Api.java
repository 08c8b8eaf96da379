// Stand-in for the municipality web API and push server, which cannot be reached from here.
// This file: the API under /api/v1/ (the paths the app's ApiRequests builds, plus the content
// URLs that the seeded menus hand out) and the in-memory state behind it. Every answer is the
// app's envelope {"meta":{"status":"OK"},"response":{...}}; errors are
// {"meta":{"status":"ERROR"},"response":{"exception":"...","message":"..."}}.
//
// Calls marked * need a signed-in user: the x-session request header must carry a token handed
// out in the X-Session answer header (Register, Login, fblogin, SubmitCode); otherwise
// NotAuthorizedException. Other exceptions: InvalidCredentialsException (wrong password),
// InvalidCodeException (wrong/expired/used code), BadRequestException (missing or bad input),
// NotFoundException, UserExistsException, AlreadyVotedException, AlreadyPaidException. The state
// set through BASE dev/maintenance, dev/device and dev/user answers every call, before its own
// work: MaintenanceModeException while in maintenance, BlockedDeviceException or
// InvalidDeviceException for a device (x-device or x-device-uuid) marked so, BlockedException for
// a signed-in user marked blocked.
//   auth/Register auth/Login auth/fblogin auth/logout auth/Profile* auth/GetProfile*
//   auth/RequestCode auth/SubmitCode auth/change-password* auth/request-email-code*
//   auth/SubmitEmailCode* auth/SubmitOTP*   (SubmitCode and change-password take a POST only)
//   Municipalities/List Municipalities/Favorite* Municipalities/banner Menu/get news/Details
//   Polls/Results Polls/Answer taxes/apply* taxes/ValidateOTP* taxes/notify* taxes/Get* taxes/pay*
//   forms/inboxStar* forms/inbox* forms/DeleteMessage* Media/ImageUpload
//   content/news?section=news|explore content/polls content/feedback content/emergency
//   content/about content/forms content/form content/options?list=NAME content/applications*
//   forms/init forms/apply forms/print                 (the last two groups are the menus' URLs)
// Codes (email/SMS verification, password reset, tax OTP) are 6 digits, valid 15 minutes, used
// once; they are "sent" to the outbox (BASE dev/outbox) and printed on stdout. RequestCode also
// answers its code, because the app pre-fills it on the new-password screen.
package stubserver;

import stubserver.Web.ApiError;
import stubserver.Web.Part;
import stubserver.Web.Req;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static stubserver.Json.obj;
import static stubserver.Web.list;
import static stubserver.Web.map;

final class Api {

    final String base;
    final Map<String, Object> seed, config;
    final List<Object> users, municipalities, banners, menus, newsCategories, news, polls, forms,
            applications, departments, albums, inbox, taxes;
    final List<Object> feedback = new ArrayList<>(), outbox = new ArrayList<>(), pushDevices = new ArrayList<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, String> devices = new HashMap<>();
    /** Device id -> "blocked" or "invalid" (dev/device); maintenance mode (dev/maintenance). */
    final Map<String, String> deviceStates = new HashMap<>();
    boolean maintenance;
    final Map<String, Map<String, Object>> codes = new HashMap<>();
    final Map<String, Part> uploads = new LinkedHashMap<>();
    final Map<String, Integer> votes = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> payments = new HashMap<>(), prints = new HashMap<>();
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 5000;

    Api(Map<String, Object> seed, String base) {
        this.base = base;
        this.seed = seed;
        this.config = map(seed.get("config"));
        users = part("users");
        municipalities = part("municipalities");
        banners = part("banners");
        menus = part("menus");
        newsCategories = part("news_categories");
        news = part("news");
        polls = part("polls");
        forms = part("forms");
        applications = part("applications");
        departments = part("departments");
        albums = part("albums");
        inbox = part("inbox");
        taxes = part("tax_requests");
        routes();
    }

    private List<Object> part(String key) {
        List<Object> l = list(seed.get(key));
        seed.put(key, l);
        return l;
    }

    /** Answers one API call; the path is the part after "/api/v1/". Returns the whole envelope. */
    synchronized Object handle(String path, Req r) {
        Function<Req, Object> h = routes.get(path);
        if (h == null) throw new ApiError(404, "NotFoundException", "No API call " + path);
        device(r);
        refuse(r);
        Object resp = h.apply(r);
        Map<String, Object> meta = obj("status", "OK");
        meta.putAll(r.meta);
        Map<String, Object> env = obj("meta", meta, "response", resp == null ? obj() : resp);
        env.putAll(r.top);
        return Json.localize(env, r.lang);
    }

    private void routes() {
        routes.put("auth/Register", this::register);
        routes.put("auth/Login", this::login);
        routes.put("auth/logout", r -> { String t = r.header("x-session"); if (t != null) sessions.remove(t); return obj(); });
        routes.put("auth/Profile", this::profile);
        routes.put("auth/fblogin", this::facebookLogin);
        routes.put("auth/GetProfile", r -> obj("user", userJson(needUser(r)), "should_validate", 0));
        routes.put("auth/RequestCode", this::requestCode);
        routes.put("auth/SubmitCode", this::submitCode);
        routes.put("auth/change-password", this::changePassword);
        routes.put("auth/request-email-code", r -> { sendCode(needUser(r), "email"); return obj(); });
        routes.put("auth/SubmitEmailCode", r -> verify(r, "email", "code"));
        routes.put("auth/SubmitOTP", r -> verify(r, "sms", "otp"));
        routes.put("Municipalities/List", r -> obj("list", contacts(user(r)), "has_more", false, "current_page", 1));
        routes.put("Municipalities/Favorite", this::favorite);
        routes.put("Municipalities/banner", r -> obj("home_banners", byMunicipality(banners, municipalityId(r))));
        routes.put("Menu/get", this::menu);
        routes.put("news/Details", r -> obj("news", newsJson(find(news, r.needInt("news_id"), "news item"))));
        routes.put("Polls/Results", r -> obj("list", List.of(pollJson(find(polls, r.needInt("poll_id"), "poll"), voter(r)))));
        routes.put("Polls/Answer", this::vote);
        routes.put("taxes/apply", this::taxApply);
        routes.put("taxes/ValidateOTP", this::taxOtp);
        routes.put("taxes/notify", this::taxNotify);
        routes.put("taxes/Get", this::taxList);
        routes.put("taxes/pay", this::taxPay);
        routes.put("forms/inboxStar", this::inboxStar);
        routes.put("forms/inbox", this::inboxPage);
        routes.put("forms/DeleteMessage", this::deleteMessage);
        routes.put("Media/ImageUpload", this::upload);
        routes.put("content/news", this::newsFeed);
        routes.put("content/polls", r -> { String v = voter(r); List<Object> l = new ArrayList<>(); for (Object p : byMunicipality(polls, municipalityId(r))) l.add(pollJson(map(p), v)); return obj("list", l); });
        routes.put("content/feedback", this::sendFeedback);
        routes.put("content/emergency", r -> obj("list", byMunicipality(departments, municipalityId(r))));
        routes.put("content/about", this::about);
        routes.put("content/forms", this::formList);
        routes.put("content/form", r -> obj("menu", List.of(formMenu(map(find(forms, formId(r), "form").get("menu"))))));
        routes.put("content/options", r -> { Object l = map(seed.get("options")).get(r.need("list")); if (l == null) throw notFound("option list"); return obj("services", l, "list", l); });
        routes.put("content/applications", this::applicationList);
        routes.put("forms/init", this::formInit);
        routes.put("forms/apply", this::formApply);
        routes.put("forms/print", this::formPrint);
    }

    // ----------------------------------------------------------------- helpers

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    int newId() {
        return ++nextId;
    }

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static int num(Object o, int def) {
        if (o instanceof Number) return ((Number) o).intValue();
        try {
            return o == null ? def : (int) Double.parseDouble(o.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static int id(Object item) {
        return num(map(item).get("id"), -1);
    }

    static boolean truth(Object o) {
        return o instanceof Boolean ? (Boolean) o : num(o, 0) != 0;
    }

    static ApiError notFound(String what) {
        return new ApiError(404, "NotFoundException", "Unknown " + what + ".");
    }

    static ApiError bad(String message) {
        return new ApiError(400, "BadRequestException", message);
    }

    /** A server text from the seed's "messages" (a translation object), or the English default. */
    Object msg(String key, String english) {
        Object m = map(seed.get("messages")).get(key);
        return m == null ? english : m;
    }

    String msgText(Req r, String key, String english) {
        return String.valueOf(Json.localize(msg(key, english), r.lang));
    }

    Map<String, Object> find(List<Object> items, int id, String what) {
        for (Object o : items) if (id(o) == id) return map(o);
        throw notFound(what + " " + id);
    }

    static List<Object> byMunicipality(List<Object> items, int municipalityId) {
        List<Object> out = new ArrayList<>();
        for (Object o : items) if (num(map(o).get("municipality_id"), -1) == municipalityId) out.add(o);
        out.sort(Comparator.comparingInt(o -> num(map(o).get("order"), 0)));
        return out;
    }

    /** municipality_id, else unique_municipality_id (sent with every app request), else the seed's default. */
    int municipalityId(Req r) {
        int id = r.integer("municipality_id", r.integer("unique_municipality_id", num(config.get("default_municipality"), 19)));
        find(municipalities, id, "municipality");
        return id;
    }

    /** Hands out a device id in X-Device when the app sends only its x-device-uuid. */
    private void device(Req r) {
        String uuid = r.header("x-device-uuid");
        if (r.header("x-device") == null && uuid != null) {
            r.outHeaders.put("X-Device", devices.computeIfAbsent(uuid, u -> "dev-" + token(6)));
        }
    }

    /** The answers of a server in maintenance, to a blocked or invalid device, or to a blocked user. */
    private void refuse(Req r) {
        if (maintenance) throw new ApiError(503, "MaintenanceModeException", msgText(r, "maintenance", "The service is under maintenance, please try again later."));
        String state = deviceStates.get(r.header("x-device") != null ? r.header("x-device") : String.valueOf(r.header("x-device-uuid")));
        if ("blocked".equals(state)) throw new ApiError(403, "BlockedDeviceException", msgText(r, "blocked_device", "This device has been blocked."));
        if ("invalid".equals(state)) throw new ApiError(403, "InvalidDeviceException", msgText(r, "invalid_device", "This device is not recognised, please sign in again."));
        Map<String, Object> u = user(r);
        if (u != null && Boolean.TRUE.equals(u.get("blocked"))) throw new ApiError(403, "BlockedException", msgText(r, "blocked_user", "Your account has been blocked."));
    }

    // ----------------------------------------------------------------- accounts

    Map<String, Object> user(Req r) {
        String t = r.header("x-session");
        Integer uid = t == null ? null : sessions.get(t);
        return uid == null ? null : find(users, uid, "user");
    }

    Map<String, Object> needUser(Req r) {
        if (r.header("x-session") == null) throw new ApiError(401, "NotAuthorizedException", msgText(r, "no_session", "Please sign in first."));
        Map<String, Object> u = user(r);
        if (u == null) throw new ApiError(401, "NotAuthorizedException", msgText(r, "bad_session", "Your session has expired, please sign in again."));
        return u;
    }

    private void startSession(Req r, Map<String, Object> u) {
        String t = token(16);
        sessions.put(t, id(u));
        r.outHeaders.put("X-Session", t);
        u.put("lastlogin", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    static Map<String, Object> profileOf(Map<String, Object> u) {
        Map<String, Object> p = map(u.get("profile"));
        u.put("profile", p);
        return p;
    }

    Map<String, Object> userJson(Map<String, Object> u) {
        Map<String, Object> p = new LinkedHashMap<>();
        for (String k : new String[]{"fname", "lname", "image", "dob", "country_id", "about", "age", "address1", "address2",
                "address3", "legal_number", "phone", "profession"}) p.put(k, profileOf(u).getOrDefault(k, ""));
        p.put("user_id", id(u));
        p.put("fullname", (p.get("fname") + " " + p.get("lname")).trim());
        return obj("id", id(u), "email", u.getOrDefault("email", ""), "username", u.get("username"),
                "app_id", u.getOrDefault("app_id", 1), "client_id", u.getOrDefault("client_id", 1),
                "lastlogin", u.getOrDefault("lastlogin", ""), "active", 1, "profile", p);
    }

    /** 0 when verified; 1 = email code pending; 3 = phone (SMS) code pending. */
    static int shouldValidate(Map<String, Object> u) {
        if (truth(u.get("verified"))) return 0;
        return "phone".equals(u.get("login_type")) ? 3 : 1;
    }

    private Map<String, Object> findAccount(String name) {
        if (name == null) return null;
        String n = name.trim();
        for (Object o : users) {
            Map<String, Object> u = map(o);
            if (n.equalsIgnoreCase(String.valueOf(u.get("username"))) || n.equalsIgnoreCase(String.valueOf(u.get("email")))
                    || n.equals(profileOf(u).get("phone"))) return u;
        }
        return null;
    }

    /** Makes a code, stores it under purpose:userId (valid 15 minutes) and "sends" it to the outbox. */
    String sendCode(Map<String, Object> u, String channel) {
        return sendCode(u, channel, channel, channel.equals("sms") ? profileOf(u).get("phone") : u.get("email"), null);
    }

    String sendCode(Map<String, Object> u, String purpose, String channel, Object to, Object ref) {
        int len = num(config.get("code_length"), 6);
        StringBuilder c = new StringBuilder();
        for (int k = 0; k < len; k++) c.append(random.nextInt(10));
        codes.put(purpose + ":" + id(u), obj("code", c.toString(), "expires", now() + 900, "ref", ref));
        outbox.add(obj("id", newId(), "channel", channel, "to", to == null ? "" : to, "user_id", id(u), "purpose", purpose,
                "code", c.toString(), "created_at", now()));
        System.out.println("[stub server] " + channel + " to " + to + ": " + purpose + " code " + c);
        return c.toString();
    }

    /** Checks and consumes a code; returns what was stored with it. */
    Map<String, Object> checkCode(Req r, Map<String, Object> u, String purpose, String given) {
        Map<String, Object> c = codes.get(purpose + ":" + id(u));
        if (c == null || given == null || !c.get("code").equals(given.trim()) || num(c.get("expires"), 0) < now())
            throw new ApiError(400, "InvalidCodeException", msgText(r, "wrong_code", "The code is wrong or has expired."));
        codes.remove(purpose + ":" + id(u));
        return c;
    }

    private Object register(Req r) {
        // A sign-up by phone sends its email field (which may be empty) as the username.
        String username = "phone".equals(r.str("loginType")) && r.str("username") == null ? r.need("phone") : r.need("username"), password = r.need("password");
        String type = r.str("loginType") != null ? r.str("loginType") : username.contains("@") ? "email" : "phone";
        r.need("fname");
        r.need("lname");
        if (password.length() < 6) throw bad(msgText(r, "short_password", "The password needs at least 6 characters."));
        if (type.equals("email") && !username.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw bad(msgText(r, "bad_email", "Please enter a valid email address."));
        String phone = r.str("phone") != null ? r.str("phone") : type.equals("phone") ? username : null;
        if (phone != null && phone.trim().matches("\\+?\\d{0,4}")) phone = null; // only the dial code: no phone
        if (type.equals("phone") && (phone == null || !phone.startsWith("+")))
            throw bad(msgText(r, "bad_phone", "The phone number must start with + and the country code."));
        if (findAccount(type.equals("phone") ? phone : username) != null) // the account is known by its loginType's name
            throw new ApiError(409, "UserExistsException", msgText(r, "user_exists", "An account with this email or phone already exists."));
        Map<String, Object> u = obj("id", newId(), "username", username, "email", type.equals("email") ? username : "",
                "password", password, "login_type", type, "verified", false, "favorites", new ArrayList<>());
        users.add(u);
        profileFrom(r, profileOf(u));
        if (phone != null) profileOf(u).put("phone", phone);
        sendCode(u, type.equals("phone") ? "sms" : "email");
        startSession(r, u);
        return obj("user", userJson(u), "should_validate", shouldValidate(u));
    }

    private static void profileFrom(Req r, Map<String, Object> p) {
        for (String k : new String[]{"fname", "lname", "address1", "address3", "legal_number", "profession", "phone"})
            if (r.str(k) != null) p.put(k, r.str(k));
        String a2 = r.str("adress2") != null ? r.str("adress2") : r.str("address2"); // the app spells it "adress2"
        if (a2 != null) p.put("address2", a2);
    }

    private Object login(Req r) {
        Map<String, Object> u = findAccount(r.need("username"));
        if (u == null || !String.valueOf(u.get("password")).equals(r.need("password")))
            throw new ApiError(401, "InvalidCredentialsException", msgText(r, "wrong_password", "Wrong username or password."));
        startSession(r, u);
        int sv = shouldValidate(u);
        String purpose = sv == 3 ? "sms" : "email";
        if (sv != 0 && !codes.containsKey(purpose + ":" + id(u))) sendCode(u, purpose);
        return obj("user", userJson(u), "should_validate", sv);
    }

    private Object profile(Req r) {
        Map<String, Object> u = needUser(r);
        String email = r.str("email");
        if (email != null && !email.equalsIgnoreCase(String.valueOf(u.get("email")))) {
            Map<String, Object> other = findAccount(email);
            if (other != null && other != u) throw new ApiError(409, "UserExistsException", msgText(r, "user_exists", "An account with this email or phone already exists."));
            u.put("email", email);
            if ("email".equals(u.get("login_type"))) u.put("username", email);
        }
        profileFrom(r, profileOf(u));
        return obj("user", userJson(u), "should_validate", shouldValidate(u));
    }

    private Object facebookLogin(Req r) {
        String fbid = r.need("fbid");
        r.need("fbtoken");
        Map<String, Object> u = null;
        for (Object o : users) if (fbid.equals(map(o).get("fbid"))) u = map(o);
        if (u == null && r.str("email") != null) u = findAccount(r.str("email"));
        if (u == null) {
            String email = r.str("email") == null ? "" : r.str("email");
            u = obj("id", newId(), "username", email.isEmpty() ? "fb-" + fbid : email, "email", email, "password", token(8),
                    "login_type", "facebook", "verified", true, "favorites", new ArrayList<>());
            users.add(u);
        }
        u.put("fbid", fbid);
        startSession(r, u);
        return obj("user", userJson(u), "should_validate", 0);
    }

    private Object requestCode(Req r) {
        Map<String, Object> u = findAccount(r.need("email"));
        if (u == null) throw new ApiError(404, "NotFoundException", msgText(r, "no_account", "No account uses this email or phone."));
        boolean byPhone = !r.need("email").contains("@");
        String code = sendCode(u, "reset", byPhone ? "sms" : "email", r.need("email"), null);
        // The app pre-fills the returned code on its "new password" screen.
        return obj("code", code);
    }

    /** Password calls take their secrets in a POST body, never in the URL. */
    static void needPost(Req r) {
        if (!"POST".equals(r.method)) throw new ApiError(405, "BadRequestException", "Send this call as a POST.");
    }

    private Object submitCode(Req r) {
        needPost(r);
        Map<String, Object> u = findAccount(r.need("email"));
        if (u == null) throw new ApiError(404, "NotFoundException", msgText(r, "no_account", "No account uses this email or phone."));
        checkCode(r, u, "reset", r.need("code"));
        String password = r.need("password");
        if (password.length() < 6) throw bad(msgText(r, "short_password", "The password needs at least 6 characters."));
        u.put("password", password);
        startSession(r, u);
        return obj("user", userJson(u));
    }

    private Object changePassword(Req r) {
        needPost(r);
        Map<String, Object> u = needUser(r);
        if (!String.valueOf(u.get("password")).equals(r.need("old")))
            throw new ApiError(401, "InvalidCredentialsException", msgText(r, "wrong_old_password", "The current password is wrong."));
        if (r.need("new").length() < 6) throw bad(msgText(r, "short_password", "The password needs at least 6 characters."));
        u.put("password", r.need("new"));
        return obj();
    }

    private Object verify(Req r, String purpose, String param) {
        Map<String, Object> u = needUser(r);
        checkCode(r, u, purpose, r.need(param));
        u.put("verified", true);
        return obj("user", userJson(u), "should_validate", 0);
    }

    // ----------------------------------------------------------------- municipalities and menus

    List<Object> contacts(Map<String, Object> u) {
        List<Object> favs = u == null ? List.of() : list(u.get("favorites"));
        List<Object> out = new ArrayList<>();
        for (Object o : municipalities) {
            Map<String, Object> m = map(o);
            boolean fav = false;
            for (Object f : favs) fav |= num(f, -2) == id(m);
            out.add(obj("id", id(m), "name", m.get("name"), "phone", m.get("phone"), "icon_url", m.get("icon_url"),
                    "favorites_count", fav ? 1 : 0, "favorite", fav));
        }
        return out;
    }

    private Object favorite(Req r) {
        Map<String, Object> u = needUser(r);
        Object raw = r.params.get("favorite_ids");
        List<Object> ids = raw instanceof List ? list(raw) : new ArrayList<>();
        if (raw instanceof String) {
            String s = ((String) raw).replaceAll("[\\[\\]\\s]", "");
            for (String x : s.split(",")) if (!x.isEmpty()) ids.add(x);
        }
        List<Object> clean = new ArrayList<>();
        for (Object x : ids) clean.add((long) id(find(municipalities, num(x, -1), "municipality")));
        u.put("favorites", clean);
        return obj("municipalities", contacts(u));
    }

    private Object menu(Req r) {
        int mid = municipalityId(r);
        int levels = Math.max(1, r.integer("levels", 2));
        boolean onlyPrivate = r.integer("only_private", 0) == 1;
        int wanted = r.integer("id", -1);
        List<Object> out = new ArrayList<>();
        for (Object o : byMunicipality(menus, mid)) {
            Map<String, Object> m = map(o);
            if (wanted != -1) {
                Map<String, Object> hit = findMenu(m, wanted);
                if (hit != null) out.add(trim(hit, levels));
            } else if (!onlyPrivate || truth(m.get("is_private"))) {
                out.add(trim(m, levels));
            }
        }
        if (wanted != -1 && out.isEmpty()) throw notFound("menu " + wanted);
        return obj("menu", out);
    }

    private static Map<String, Object> findMenu(Map<String, Object> m, int id) {
        if (id(m) == id) return m;
        for (Object s : list(m.get("submenu"))) {
            Map<String, Object> hit = findMenu(map(s), id);
            if (hit != null) return hit;
        }
        return null;
    }

    private static Map<String, Object> trim(Map<String, Object> m, int levels) {
        Map<String, Object> c = new LinkedHashMap<>(m);
        List<Object> subs = new ArrayList<>();
        if (levels > 1) for (Object s : list(m.get("submenu"))) subs.add(trim(map(s), levels - 1));
        c.put("submenu", subs);
        return c;
    }

    // ----------------------------------------------------------------- news and the in-the-municipality tabs

    private Object newsFeed(Req r) {
        int mid = municipalityId(r);
        String section = r.str("section") == null ? "news" : r.str("section");
        int size = num(config.get("news_page_size"), 3);
        int page = Math.max(1, r.integer("current_page", r.integer("page", 1)));
        int cat = r.integer("category_id", 0);
        if (cat != 0) {
            List<Object> items = newsOf(find(newsCategories, cat, "category"));
            Map<String, Object> out = page(items, page, size, "news");
            List<Object> l = new ArrayList<>();
            for (Object o : list(out.get("news"))) l.add(newsJson(map(o)));
            out.put("news", l);
            return out;
        }
        List<Object> cats = new ArrayList<>();
        for (Object o : byMunicipality(newsCategories, mid)) {
            Map<String, Object> c = map(o);
            if (!section.equals(c.getOrDefault("section", "news"))) continue;
            List<Object> items = newsOf(c);
            List<Object> first = new ArrayList<>();
            for (int k = 0; k < Math.min(size, items.size()); k++) first.add(newsJson(map(items.get(k))));
            cats.add(obj("id", id(c), "municipality_id", mid, "order", c.get("order"), "type", c.getOrDefault("type", section),
                    "active", 1, "title", c.get("title"), "has_more", items.size() > size, "news", first));
        }
        List<Object> bannerItems = new ArrayList<>();
        for (Object o : news) {
            Map<String, Object> n = map(o);
            if (truth(n.get("is_banner")) && num(n.get("municipality_id"), -1) == mid && section.equals("news")) bannerItems.add(newsJson(n));
        }
        return obj("categories", cats, "banners", bannerItems, "current_page", 1, "last_page", 1, "has_more", false, "total", cats.size());
    }

    private List<Object> newsOf(Map<String, Object> category) {
        List<Object> items = new ArrayList<>();
        for (Object o : news) if (num(map(o).get("category_id"), -1) == id(category)) items.add(o);
        items.sort(Comparator.comparingLong(o -> -Long.parseLong(String.valueOf(map(o).getOrDefault("date", "0")))));
        return items;
    }

    Map<String, Object> newsJson(Map<String, Object> n) {
        Map<String, Object> c = new LinkedHashMap<>(n);
        c.putIfAbsent("active", 1);
        c.putIfAbsent("approved", 1);
        c.putIfAbsent("is_banner", false);
        c.put("date", String.valueOf(n.getOrDefault("date", now())));
        c.putIfAbsent("newsmedia", new ArrayList<>());
        c.putIfAbsent("newsfiles", new ArrayList<>());
        return c;
    }

    /** One page of items: {key: [...], current_page, last_page, has_more, total}. */
    static Map<String, Object> page(List<Object> items, int page, int size, String key) {
        int last = Math.max(1, (items.size() + size - 1) / size);
        int from = Math.min(items.size(), (page - 1) * size), to = Math.min(items.size(), from + size);
        return obj(key, new ArrayList<>(items.subList(from, to)), "current_page", page, "last_page", last,
                "has_more", page < last, "total", items.size());
    }

    // ----------------------------------------------------------------- polls

    /** Who votes: the signed-in user, else the device, else the caller's address. */
    String voter(Req r) {
        Map<String, Object> u = user(r);
        if (u != null) return "user:" + id(u);
        if (r.header("x-device") != null) return "device:" + r.header("x-device");
        if (r.header("x-device-uuid") != null) return "device:" + r.header("x-device-uuid");
        return "anonymous";
    }

    /** answers_count of the poll = this voter's answers (0 lets the app show the vote screen); of an option = all votes. */
    Map<String, Object> pollJson(Map<String, Object> p, String voter) {
        List<Object> opts = new ArrayList<>();
        int total = 0;
        for (Object o : list(p.get("options"))) {
            Map<String, Object> op = map(o);
            int count = num(op.get("votes"), 0);
            for (Map.Entry<String, Integer> v : votes.entrySet())
                if (v.getKey().startsWith(id(p) + "|") && v.getValue() == id(op)) count++;
            total += count;
            Map<String, Object> c = new LinkedHashMap<>(op);
            c.remove("votes");
            c.put("poll_id", id(p));
            c.put("answers_count", count);
            opts.add(c);
        }
        Map<String, Object> c = new LinkedHashMap<>(p);
        c.put("options", opts);
        c.put("answers_count", votes.containsKey(id(p) + "|" + voter) ? 1 : 0);
        c.put("total_answers", total);
        c.put("my_answer", votes.getOrDefault(id(p) + "|" + voter, 0));
        return c;
    }

    private Object vote(Req r) {
        Map<String, Object> p = find(polls, r.needInt("poll_id"), "poll");
        int option = r.needInt("option_id");
        boolean known = false;
        for (Object o : list(p.get("options"))) known |= id(o) == option;
        if (!known) throw bad(msgText(r, "bad_option", "This answer does not belong to the poll."));
        if (!truth(p.getOrDefault("active", 1))) throw bad(msgText(r, "poll_closed", "This poll is closed."));
        String v = voter(r);
        if (votes.containsKey(id(p) + "|" + v))
            throw new ApiError(409, "AlreadyVotedException", msgText(r, "already_voted", "You have already answered this poll."));
        votes.put(id(p) + "|" + v, option);
        return obj("list", List.of(pollJson(p, v)));
    }

    // ----------------------------------------------------------------- feedback, departments, about, uploads

    private Object sendFeedback(Req r) {
        int mid = municipalityId(r);
        String text = r.need("feedback");
        boolean anonymous = "1".equals(r.str("is_anonymous"));
        if (!anonymous && (r.str("full_name") == null || (r.str("email") == null && r.str("telephone") == null)))
            throw bad(msgText(r, "feedback_contact", "Please give your name and an email or phone number, or send anonymously."));
        String image = r.str("image_url");
        if (image != null && image.startsWith(base + "uploads/") && !uploads.containsKey(image.substring((base + "uploads/").length())))
            throw bad(msgText(r, "bad_image", "The attached image was not uploaded."));
        Map<String, Object> u = user(r);
        Map<String, Object> f = obj("id", newId(), "municipality_id", mid, "user_id", u == null ? 0 : id(u), "feedback", text,
                "is_anonymous", anonymous ? 1 : 0, "full_name", anonymous ? "" : r.str("full_name"),
                "email", anonymous ? "" : r.str("email"), "telephone", anonymous ? "" : r.str("telephone"),
                "image_url", image == null ? "" : image, "created_at", now());
        feedback.add(f);
        r.meta.put("action", obj("type", "dialog", "title", msg("feedback_title", "Thank you"),
                "message", msg("feedback_thanks", "Your feedback has been sent to the municipality."), "ok", msg("ok", "OK"), "back", 0));
        return obj("feedback_id", f.get("id"));
    }

    private Object about(Req r) {
        List<Object> l = byMunicipality(albums, municipalityId(r));
        if (l.isEmpty()) throw notFound("album");
        return obj("info", l.get(0));
    }

    private Object upload(Req r) {
        Part p = r.files.get("image");
        if (p == null && !r.files.isEmpty()) p = r.files.values().iterator().next();
        if (p == null || p.data.length == 0)
            throw bad(msgText(r, "no_image", "Send the picture as a file part named 'image'."));
        String ext = p.filename.contains(".") ? p.filename.substring(p.filename.lastIndexOf('.') + 1).toLowerCase().replaceAll("[^a-z0-9]", "") : "";
        if (ext.isEmpty()) ext = p.contentType.contains("png") ? "png" : "jpg";
        String name = "img-" + newId() + "." + ext;
        uploads.put(name, p);
        return obj("path", base + "uploads/" + name);
    }

    // ----------------------------------------------------------------- forms (list menus), tracked applications

    private Object formList(Req r) {
        int mid = municipalityId(r);
        List<Object> items = new ArrayList<>();
        String group = r.str("group");
        for (Object o : byMunicipality(forms, mid)) {
            if (!java.util.Objects.equals(group, map(o).get("group"))) continue; // a list without group: the ungrouped forms
            Map<String, Object> c = new LinkedHashMap<>(map(o));
            c.remove("menu");
            items.add(c);
        }
        return page(items, Math.max(1, r.integer("page", r.integer("current_page", 1))), num(config.get("forms_page_size"), 10), "services");
    }

    private int formId(Req r) {
        return r.str("form_id") != null ? r.needInt("form_id") : r.needInt("id");
    }

    private Map<String, Object> formMenu(Map<String, Object> m) {
        Map<String, Object> c = new LinkedHashMap<>(m);
        c.putIfAbsent("submenu", new ArrayList<>());
        return c;
    }

    /**
     * The answers of a form action: "fields" (the app's <fields> map) and "answers" (carried from a review step).
     * The app sends each <fields> answer as its UTF-8 bytes read as Latin-1; this turns them back into the typed text.
     */
    private Map<String, Object> answers(Req r) {
        Map<String, Object> a = new LinkedHashMap<>();
        for (String k : new String[]{"answers", "fields"}) {
            Object v = r.params.get(k);
            if (v instanceof String && ((String) v).trim().startsWith("{")) v = Json.parse((String) v);
            for (Map.Entry<String, Object> e : map(v).entrySet())
                a.put(e.getKey(), k.equals("fields") && e.getValue() instanceof String
                        ? new String(((String) e.getValue()).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : e.getValue());
        }
        return a;
    }

    /** Checks that every mandatory input of the form has an answer. */
    private Map<String, Object> checkedAnswers(Req r, Map<String, Object> form) {
        Map<String, Object> a = answers(r);
        for (Object o : formFields(form)) {
            Map<String, Object> f = map(o);
            Object v = a.get(f.get("key"));
            if (num(f.get("mandatory"), 0) == 1 && (v == null || v.toString().trim().isEmpty()))
                throw bad(msgText(r, "missing_answer", "Please fill in every field marked with *.") + " (" + f.get("key") + ")");
        }
        return a;
    }

    /** The inputs of a form: its menu's fields and those of its "next" step. */
    private static List<Object> formFields(Map<String, Object> form) {
        Map<String, Object> menu = map(form.get("menu"));
        List<Object> l = new ArrayList<>(list(menu.get("fields")));
        l.addAll(list(map(menu.get("next")).get("fields")));
        return l;
    }

    /** form_init: a service's "next" step (the form to fill), else a review of the answers with a confirm action. */
    private Object formInit(Req r) {
        Map<String, Object> form = find(forms, formId(r), "form");
        Map<String, Object> next = map(map(form.get("menu")).get("next"));
        if (!next.isEmpty()) return obj("menu", List.of(formMenu(next)));
        Map<String, Object> a = checkedAnswers(r, form);
        List<Object> fields = new ArrayList<>();
        for (Object o : formFields(form)) {
            Map<String, Object> f = map(o);
            if (a.containsKey(f.get("key")))
                fields.add(obj("id", newId(), "type", "splitdisplay", "key", f.get("key"), "name", f.get("name"),
                        "description", shown(f, a.get(f.get("key"))), "value_type", "text"));
        }
        fields.add(obj("id", newId(), "type", "display", "key", "details.fee", "name", msg("fee", "Fee"), "value_type", "money", "description", ""));
        Map<String, Object> apply = map(Json.parse(Json.write(map(form.get("menu")).get("review_action"))));
        map(apply.get("parameters")).put("answers", a);
        return obj("menu", List.of(obj("id", newId(), "content_type", "form", "display_type", "form", "title", msg("review", "Review"),
                "active", 1, "fields", fields, "actions", List.of(apply), "submenu", new ArrayList<>())));
    }

    /** How an answer reads: the display value of a dropdown choice, a date for unix seconds, else the text. */
    static Object shown(Map<String, Object> field, Object answer) {
        List<Object> values = list(field.get("values")), shown = list(field.get("display_values"));
        int k = values.indexOf(String.valueOf(answer));
        if (k >= 0 && k < shown.size()) return shown.get(k);
        if ("date".equals(field.get("value_type")) && String.valueOf(answer).matches("\\d{9,11}"))
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(String.valueOf(answer)) * 1000));
        return String.valueOf(answer);
    }

    private Object formApply(Req r) {
        Map<String, Object> form = find(forms, formId(r), "form");
        Map<String, Object> a = checkedAnswers(r, form);
        Map<String, Object> u = user(r);
        int id = newId();
        Map<String, Object> app = obj("id", id, "user_id", u == null ? 0 : id(u), "municipality_id", num(form.get("municipality_id"), 0),
                "form_id", id(form), "created_at", String.valueOf(now()), "updated_at", String.valueOf(now()), "form_status", "Pending",
                "release_date", "", "expired_date", "", "app_nbre", "APP-" + id, "answers", a,
                "services", obj("id", id(form), "name", form.get("title")));
        applications.add(app);
        if (u != null) addMessage(u, num(form.get("municipality_id"), 0), msg("application_received", "Your application was received."), "2", menuIdOf(num(form.get("municipality_id"), 0), "track_form"), 0);
        return obj("application", app, "message", msg("application_received", "Your application was received."));
    }

    private int menuIdOf(int mid, String contentType) {
        for (Object o : byMunicipality(menus, mid)) if (contentType.equals(map(o).get("content_type"))) return id(o);
        return 0;
    }

    private Object formPrint(Req r) {
        Map<String, Object> form = find(forms, formId(r), "form");
        String t = token(8);
        prints.put(t, obj("form", form, "answers", answers(r), "lang", r.lang, "created_at", now()));
        return obj("path", base + "print/" + t);
    }

    private Object applicationList(Req r) {
        Map<String, Object> u = needUser(r);
        int mid = municipalityId(r);
        List<Object> out = new ArrayList<>();
        for (Object o : applications) {
            Map<String, Object> a = map(o);
            if (num(a.get("user_id"), -1) == id(u) && num(a.get("municipality_id"), -1) == mid) out.add(a);
        }
        out.sort(Comparator.comparingLong(o -> -Long.parseLong(String.valueOf(map(o).get("created_at")))));
        return obj("services", out);
    }

    // ----------------------------------------------------------------- inbox

    void addMessage(Map<String, Object> u, int mid, Object title, String type, int menuId, int newsId) {
        inbox.add(obj("id", newId(), "user_id", id(u), "municipality_id", mid, "title", title, "type", type, "seen", 0,
                "created_at", now(), "updated_at", now(), "menu_id", menuId, "news_id", newsId));
    }

    private List<Object> messagesOf(Map<String, Object> u, Req r) {
        int mid = r.integer("municipality_id", 0);
        List<Object> out = new ArrayList<>();
        for (Object o : inbox) {
            Map<String, Object> m = map(o);
            int mm = num(m.get("municipality_id"), 0);
            if (num(m.get("user_id"), -1) == id(u) && (mid == 0 || mm == 0 || mm == mid)) out.add(m);
        }
        out.sort(Comparator.comparingLong(o -> -(long) num(map(o).get("created_at"), 0)));
        return out;
    }

    private Object inboxStar(Req r) {
        boolean star = false;
        for (Object o : messagesOf(needUser(r), r)) star |= num(map(o).get("seen"), 0) == 0;
        return obj("show_star", star);
    }

    /** A page of the user's messages; the messages handed out count as seen afterwards. */
    private Object inboxPage(Req r) {
        Map<String, Object> u = needUser(r);
        Map<String, Object> out = page(messagesOf(u, r), Math.max(1, r.integer("current_page", 1)), num(config.get("inbox_page_size"), 5), "pushmsgs");
        List<Object> l = new ArrayList<>();
        for (Object o : list(out.get("pushmsgs"))) {
            Map<String, Object> m = map(o);
            Map<String, Object> c = new LinkedHashMap<>(m);
            c.put("type", String.valueOf(m.get("type")));
            l.add(c);
            m.put("seen", 1);
        }
        out.put("pushmsgs", l);
        return out;
    }

    private Object deleteMessage(Req r) {
        Map<String, Object> u = needUser(r);
        int id = r.needInt("msg_id");
        for (Object o : inbox) {
            if (id(o) == id && num(map(o).get("user_id"), -1) == id(u)) {
                inbox.remove(o);
                return obj("deleted", id);
            }
        }
        throw notFound("message " + id);
    }

    // ----------------------------------------------------------------- taxes (property dues)

    private Object taxApply(Req r) {
        Map<String, Object> u = needUser(r);
        int mid = municipalityId(r);
        String phone = r.need("phone_number");
        if (!phone.startsWith("+")) throw bad(msgText(r, "bad_phone", "The phone number must start with + and the country code."));
        int id = newId();
        Map<String, Object> t = obj("id", id, "user_id", id(u), "municipality_id", mid, "user_name", r.need("user_name"),
                "user_code", r.need("user_code"), "property_nbre", r.need("property_nbre"), "section_nbre", r.need("section_nbre"),
                "block_nbre", r.need("block_nbre"), "status", "0", "estimate", -1, "created_at", String.valueOf(now()),
                "updated_at", String.valueOf(now()), "is_seen", 0, "phone_number", phone);
        taxes.add(t);
        sendCode(u, "tax", "sms", phone, id);
        return obj("should_validate", 3, "request_id", id);
    }

    private Object taxOtp(Req r) {
        Map<String, Object> u = needUser(r);
        Map<String, Object> c = checkCode(r, u, "tax", r.need("otp"));
        Map<String, Object> t = find(taxes, num(c.get("ref"), -1), "tax request");
        int digits = 0;
        for (char ch : String.valueOf(t.get("property_nbre")).toCharArray()) if (Character.isDigit(ch)) digits += ch - '0';
        Map<String, Object> m = find(municipalities, num(t.get("municipality_id"), -1), "municipality");
        t.put("estimate", (double) (num(m.get("tax_base"), 150000) + digits * num(m.get("tax_per_digit"), 25000)));
        t.put("status", "2");
        t.put("updated_at", String.valueOf(now()));
        return obj("request_id", id(t), "estimate", t.get("estimate"));
    }

    private List<Object> taxesOf(Map<String, Object> u, int mid) {
        List<Object> out = new ArrayList<>();
        for (Object o : taxes) {
            Map<String, Object> t = map(o);
            if (num(t.get("user_id"), -1) == id(u) && num(t.get("municipality_id"), -1) == mid) out.add(t);
        }
        out.sort(Comparator.comparingLong(o -> -Long.parseLong(String.valueOf(map(o).get("created_at")))));
        return out;
    }

    private Object taxNotify(Req r) {
        boolean any = false;
        for (Object o : taxesOf(needUser(r), municipalityId(r))) any |= !"0".equals(map(o).get("status"));
        r.top.put("notify", any);
        return obj("notify", any);
    }

    private Object taxList(Req r) {
        Map<String, Object> u = needUser(r);
        int mid = municipalityId(r);
        List<Object> out = new ArrayList<>();
        for (Object o : taxesOf(u, mid)) {
            Map<String, Object> t = map(o);
            Map<String, Object> c = new LinkedHashMap<>(t);
            c.remove("phone_number");
            out.add(c);
            t.put("is_seen", 1);
        }
        return obj("list", out, "hasPayment", truth(find(municipalities, mid, "municipality").get("has_payment")));
    }

    private Object taxPay(Req r) {
        Map<String, Object> u = needUser(r);
        Map<String, Object> t = find(taxes, r.needInt("id"), "tax request");
        if (num(t.get("user_id"), -1) != id(u)) throw notFound("tax request " + id(t));
        if ("1".equals(t.get("status"))) throw new ApiError(409, "AlreadyPaidException", msgText(r, "already_paid", "This request is already paid."));
        if ("0".equals(t.get("status"))) throw bad(msgText(r, "not_validated", "Confirm the request with the SMS code first."));
        if (!truth(find(municipalities, num(t.get("municipality_id"), -1), "municipality").get("has_payment")))
            throw bad(msgText(r, "no_payment", "This municipality does not take payments online."));
        String token = token(12);
        payments.put(token, obj("request", t, "user", u, "used", false, "lang", r.lang));
        return obj("url", base + "pay/" + token);
    }

    /** Payment page confirmation: marks the request paid and tells the user in the inbox. */
    boolean pay(String token) {
        Map<String, Object> p = payments.get(token);
        if (p == null || truth(p.get("used"))) return false;
        p.put("used", true);
        Map<String, Object> t = map(p.get("request"));
        t.put("status", "1");
        t.put("updated_at", String.valueOf(now()));
        addMessage(map(p.get("user")), num(t.get("municipality_id"), 0), msg("payment_received", "Your payment was received."), "3",
                menuIdOf(num(t.get("municipality_id"), 0), "taxes"), 0);
        return true;
    }
}
