// Stand-in for the municipality web API and push server, which cannot be reached from here.
// This file: the server itself (JDK com.sun.net.httpserver on 127.0.0.1 only), its start/stop
// entry for tests, and everything that is not the JSON API: push registration, weather, images,
// uploads, payment pages, print pages, documents, the video feed, and /dev/ views of the state.
//
// URL layout (BASE = http://127.0.0.1:PORT/):
//   BASE api/v1/...                 the app's API (ApiRequest.setApiUrl/setDebugApiUrl(BASE + "api/v1/")), see Api.java
//   BASE push/registerpush.php      push registration (GET/POST: token, osversion, format, activated, application,
//                                   [deviceid], [userid], [fm_deviceid]) -> {"status":"success","deviceid":"..."} (no envelope)
//   BASE push/subscriptions.php     push topics (application, subscriptions, deviceid) -> {"status":"success","deviceid":"..."}
//   BASE weather?place=NAME[&unit=c|f]
//                                   weather by place name (any of a municipality's names, or a seed weather "places" entry):
//                                   {"status":"success","place":"Zouk Mosbeh","code":32,"condition":"Sunny","temp":21,
//                                    "high":24,"low":15,"unit":"C","date":"2025-01-31",
//                                    "forecast":[{"day":0,"date":"..","code":32,"condition":"..","high":24,"low":15},{"day":1,...}]}
//                                   code = Yahoo condition code (0-47, 3200 = not available); unknown place -> HTTP 404
//                                   {"status":"error","message":"..."}; texts follow lang / x-lang (default English).
//   BASE images/NAME.png[?size=WxH] a solid-colour PNG (colour from a trailing -rrggbb in NAME)
//   BASE uploads/NAME               an uploaded image, as uploaded (Media/ImageUpload answers this URL as "path")
//   BASE files/NAME.pdf             a one-page PDF (news files)
//   BASE pay/TOKEN                  payment page (taxes/pay answers this URL); its links go to pay/TOKEN/confirm
//                                   (marks paid, then 302 to BASE success, or BASE error when already used) or pay/TOKEN/cancel (302 to BASE cancel);
//                                   BASE success, BASE error, BASE cancel are small pages (the app's ApiRequests.apiBaseUrl = BASE)
//   BASE print/TOKEN                printable page of a form (forms/print answers this URL as "path")
//   BASE media/Embed/ID             web page of a VOD video; media/mobilefeed/ID = the app's XML feed for it
//   BASE media/video/NAME.mp4       placeholder MP4 bytes (not a playable video); media/vast/ID.xml = an ad tag answer
//   BASE dev/NAME                   JSON views of the state for tests: outbox (codes "sent" by email/SMS), feedback,
//                                   push, applications, taxes, votes, uploads, sessions
//   BASE dev/maintenance?on=1|0     puts the API in maintenance (every call: MaintenanceModeException) or out of it
//   BASE dev/device?id=ID&state=blocked|invalid|ok
//                                   marks a device (the x-device, or x-device-uuid, it sends): BlockedDeviceException
//                                   or InvalidDeviceException on its calls
//   BASE dev/user?id=ID&blocked=1|0 blocks a user: BlockedException on calls with their session
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import stubserver.Web.Answer;
import stubserver.Web.ApiError;
import stubserver.Web.Part;
import stubserver.Web.Req;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static stubserver.Json.obj;
import static stubserver.Web.esc;
import static stubserver.Web.list;
import static stubserver.Web.map;

public final class MunicipalityServer {

    /**
     * Where the seed is looked for when none is given: relative to the working directory (the
     * system property stubserver.seed overrides it; stubserver/seed.json is tried as a fallback).
     */
    public static final String DEFAULT_SEED = System.getProperty("stubserver.seed", "stubs/server/stubserver/seed.json");

    private final HttpServer http;
    private final ExecutorService pool;
    private final String baseUrl;
    private final Api api;

    private MunicipalityServer(HttpServer http, ExecutorService pool, Api api) {
        this.http = http;
        this.pool = pool;
        this.api = api;
        this.baseUrl = api.base;
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the default seed file. */
    public static MunicipalityServer start(int port) throws IOException {
        return start(port, DEFAULT_SEED);
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the given seed file. */
    public static MunicipalityServer start(int port, String seedFile) throws IOException {
        Path seedPath = Paths.get(seedFile);
        if (!Files.exists(seedPath)) {
            // Tests may run with the module root or another folder as working directory.
            Path beside = Paths.get("stubserver", "seed.json");
            if (Files.exists(beside)) seedPath = beside;
        }
        String text = new String(Files.readAllBytes(seedPath), StandardCharsets.UTF_8);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        @SuppressWarnings("unchecked")
        Map<String, Object> seed = (Map<String, Object>) Json.parse(text.replace("{base}", base));
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-municipality-server");
            t.setDaemon(true);
            return t;
        });
        MunicipalityServer s = new MunicipalityServer(http, pool, new Api(seed, base));
        http.createContext("/", s::serve);
        http.setExecutor(pool);
        http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT/ */
    public String getBaseUrl() {
        return baseUrl;
    }

    /** The app's API base: http://127.0.0.1:PORT/api/v1/ */
    public String getApiUrl() {
        return baseUrl + "api/v1/";
    }

    /** The push base: http://127.0.0.1:PORT/push/ */
    public String getPushUrl() {
        return baseUrl + "push/";
    }

    /** The weather address: http://127.0.0.1:PORT/weather (add ?place=NAME). */
    public String getWeatherUrl() {
        return baseUrl + "weather";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Usage: java -cp DIR stubserver.MunicipalityServer [port (0 = any free)] [seed file]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        MunicipalityServer s = args.length > 1 ? start(port, args[1]) : start(port);
        System.out.println("Municipality stand-in server on port " + s.getPort());
        System.out.println("Base URL: " + s.getBaseUrl());
        System.out.println("API base: " + s.getApiUrl());
        System.out.println("Push base: " + s.getPushUrl());
        System.out.println("Weather: " + s.getWeatherUrl() + "?place=Zouk%20Mosbeh");
    }

    // ------------------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        Req r = null;
        Answer a;
        try {
            r = Web.read(ex);
            String p = r.path;
            if (p.startsWith("/api/v1/")) {
                a = Answer.json(200, api.handle(p.substring(8), r));
            } else {
                synchronized (api) {
                    a = other(p, r);
                }
            }
        } catch (ApiError e) {
            a = Answer.json(e.status, obj("meta", obj("status", "ERROR"), "response", obj("status", "ERROR", "exception", e.exception, "message", e.getMessage())));
        } catch (IllegalArgumentException e) {
            a = Answer.json(400, obj("meta", obj("status", "ERROR"), "response", obj("status", "ERROR", "exception", "BadRequestException", "message", String.valueOf(e.getMessage()))));
        } catch (RuntimeException e) {
            e.printStackTrace();
            a = Answer.json(500, obj("meta", obj("status", "ERROR"), "response", obj("status", "ERROR", "exception", "ServerException", "message", String.valueOf(e))));
        }
        Web.send(ex, a, r == null ? null : r.outHeaders);
    }

    private Answer other(String p, Req r) {
        String[] seg = p.substring(1).split("/");
        String first = seg[0], rest = seg.length > 1 ? p.substring(first.length() + 2) : "";
        switch (first) {
            case "":
                return Answer.html(200, "<html><body><h1>Municipality stand-in server</h1><p>API: " + esc(api.base) + "api/v1/</p>"
                        + "<p>Push: " + esc(api.base) + "push/registerpush.php</p><p>Weather: " + esc(api.base) + "weather?place=...</p></body></html>");
            case "push":
                return push(rest, r);
            case "weather":
                return weather(r);
            case "images": {
                String[] size = (r.str("size") == null ? "96x96" : r.str("size")).split("x");
                int w = Math.min(1024, Math.max(1, Api.num(size[0], 96))), h = size.length > 1 ? Math.min(1024, Math.max(1, Api.num(size[1], 96))) : w;
                return Answer.of(200, "image/png", Assets.png(w, h, Assets.colourFor(rest)));
            }
            case "uploads": {
                Part part = api.uploads.get(rest);
                return part == null ? notFound() : Answer.of(200, part.contentType, part.data);
            }
            case "files":
                return Answer.of(200, "application/pdf", Assets.pdf("Municipality document", rest.replace(".pdf", ""), "Generated by the stand-in server."));
            case "pay":
                return payment(seg, r);
            case "success":
            case "error":
            case "cancel":
                return Answer.html(200, "<html><body><h1>Payment " + esc(first) + "</h1><p>" + esc(r.params) + "</p></body></html>");
            case "print":
                return print(rest, r);
            case "media":
                return media(seg, r);
            case "dev":
                return dev(rest, r);
            default:
                return notFound();
        }
    }

    private static Answer notFound() {
        return Answer.html(404, "<html><body><h1>Not found</h1></body></html>");
    }

    // ----------------------------------------------------------------- push

    /** Push server answers carry no envelope: {"status":"success","deviceid":"..."} or {"status":"error","message":"..."}. */
    private Answer push(String script, Req r) {
        String deviceId = r.str("deviceid");
        Map<String, Object> found = null;
        for (Object o : api.pushDevices) if (deviceId != null && deviceId.equals(map(o).get("deviceid"))) found = map(o);
        if (script.equals("registerpush.php")) {
            if (r.str("token") == null) return Answer.json(400, obj("status", "error", "message", "token missing"));
            if (found == null) {
                found = obj("deviceid", "push-" + api.token(8), "created_at", Api.now());
                api.pushDevices.add(found);
            }
            for (String k : new String[]{"token", "osversion", "application", "userid", "fm_deviceid", "client"}) if (r.str(k) != null) found.put(k, r.str(k));
            found.put("activated", r.str("activated") == null ? "1" : r.str("activated"));
            found.put("updated_at", Api.now());
            return Answer.json(200, obj("status", "success", "deviceid", found.get("deviceid")));
        }
        if (script.equals("subscriptions.php")) {
            if (found == null) return Answer.json(404, obj("status", "error", "message", "unknown deviceid"));
            found.put("subscriptions", r.str("subscriptions") == null ? "" : r.str("subscriptions"));
            if (r.str("application") != null) found.put("application", r.str("application"));
            found.put("updated_at", Api.now());
            return Answer.json(200, obj("status", "success", "deviceid", found.get("deviceid")));
        }
        return Answer.json(404, obj("status", "error", "message", "unknown push script " + script));
    }

    // ----------------------------------------------------------------- weather

    private Answer weather(Req r) {
        String place = r.str("place") == null ? r.str("q") : r.str("place");
        if (place == null) return Answer.json(400, obj("status", "error", "message", "place missing"));
        Map<String, Object> hit = null;
        Object name = null;
        for (Object o : api.municipalities) {
            Map<String, Object> m = map(o);
            List<Object> names = new ArrayList<>(list(map(m.get("weather")).get("places")));
            Object n = m.get("name");
            if (n instanceof Map) names.addAll(map(n).values()); else names.add(n);
            for (Object x : names) if (x != null && x.toString().trim().equalsIgnoreCase(place.trim())) { hit = map(m.get("weather")); name = n; }
        }
        if (hit == null || hit.isEmpty()) return Answer.json(404, obj("status", "error", "message", "no weather for " + place));
        boolean f = "f".equalsIgnoreCase(r.str("unit"));
        List<Object> forecast = new ArrayList<>();
        List<Object> days = list(hit.get("forecast"));
        for (int d = 0; d < days.size(); d++) {
            Map<String, Object> day = map(days.get(d));
            forecast.add(obj("day", d, "date", LocalDate.now().plusDays(d).toString(), "code", day.get("code"), "condition", day.get("condition"),
                    "high", temp(day.get("high"), f), "low", temp(day.get("low"), f)));
        }
        Map<String, Object> today = forecast.isEmpty() ? obj("code", 3200, "high", 0, "low", 0, "condition", "") : map(forecast.get(0));
        Map<String, Object> out = obj("status", "success", "place", name, "code", today.get("code"), "condition", today.get("condition"),
                "temp", temp(hit.get("temp"), f), "high", today.get("high"), "low", today.get("low"), "unit", f ? "F" : "C",
                "date", LocalDate.now().toString(), "forecast", forecast);
        return Answer.json(200, Json.localize(out, r.langGiven ? r.lang : "en"));
    }

    private static int temp(Object celsius, boolean fahrenheit) {
        int c = Api.num(celsius, 0);
        return fahrenheit ? Math.round(c * 9f / 5f + 32) : c;
    }

    // ----------------------------------------------------------------- payment and print pages

    private Answer payment(String[] seg, Req r) {
        if (seg.length < 2) return notFound();
        Map<String, Object> p = api.payments.get(seg[1]);
        if (p == null) return notFound();
        Map<String, Object> t = map(p.get("request"));
        if (seg.length > 2 && seg[2].equals("confirm")) {
            return api.pay(seg[1]) ? Answer.redirect(api.base + "success") : Answer.redirect(api.base + "error");
        }
        if (seg.length > 2 && seg[2].equals("cancel")) return Answer.redirect(api.base + "cancel");
        Object muni = Json.localize(api.find(api.municipalities, Api.num(t.get("municipality_id"), -1), "municipality").get("name"), String.valueOf(p.get("lang")));
        String paid = Api.truth(p.get("used")) || "1".equals(t.get("status")) ? "<p id=\"paid\">Already paid.</p>" : "";
        return Answer.html(200, "<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>Payment</title></head><body>"
                + "<h1>" + esc(muni) + "</h1><p>Request " + Api.id(t) + ", property " + esc(t.get("property_nbre")) + "</p>"
                + "<p id=\"amount\">" + String.format("%,.0f", ((Number) t.get("estimate")).doubleValue()) + " LBP</p>" + paid
                + "<p><a id=\"pay\" href=\"" + api.base + "pay/" + seg[1] + "/confirm\">Pay now</a></p>"
                + "<p><a id=\"cancel\" href=\"" + api.base + "pay/" + seg[1] + "/cancel\">Cancel</a></p></body></html>");
    }

    private Answer print(String token, Req r) {
        Map<String, Object> p = api.prints.get(token);
        if (p == null) return notFound();
        String lang = String.valueOf(p.get("lang"));
        Map<String, Object> form = map(p.get("form"));
        StringBuilder rows = new StringBuilder();
        List<Object> fields = new ArrayList<>(list(map(form.get("menu")).get("fields")));
        fields.addAll(list(map(map(form.get("menu")).get("next")).get("fields")));
        for (Object o : fields) {
            Map<String, Object> f = map(o);
            Object v = map(p.get("answers")).get(f.get("key"));
            if (v != null) rows.append("<tr><th>").append(esc(Json.localize(f.get("name"), lang))).append("</th><td>")
                    .append(esc(Json.localize(Api.shown(f, v), lang))).append("</td></tr>");
        }
        Object title = Json.localize(form.get("title"), lang);
        return Answer.html(200, "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body"
                + (lang.equals("ar") ? " dir=\"rtl\"" : "") + "><h1>" + esc(title) + "</h1><table>" + rows + "</table></body></html>");
    }

    // ----------------------------------------------------------------- video

    private Answer media(String[] seg, Req r) {
        if (seg.length < 3) return notFound();
        String kind = seg[1], id = seg[2];
        if (kind.equals("video")) return Answer.of(200, "video/mp4", Assets.mp4Header());
        if (kind.equals("vast")) {
            return Answer.of(200, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"3.0\"><Ad id=\"" + esc(id)
                    + "\"><InLine><AdSystem>stub</AdSystem><AdTitle>Municipality</AdTitle><Impression/><Creatives><Creative><Linear>"
                    + "<Duration>00:00:05</Duration><MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
                    + api.base + "media/video/ad.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>").getBytes(StandardCharsets.UTF_8));
        }
        Map<String, Object> v = map(map(api.seed.get("videos")).get(id));
        if (v.isEmpty()) return notFound();
        if (kind.equals("Embed")) {
            return Answer.html(200, "<html><body><video controls src=\"" + esc(v.get("high")) + "\"></video></body></html>");
        }
        if (kind.equals("mobilefeed")) {
            // Read by the app with the regex <T>(\S+)</T>: no whitespace inside any value or inside <advertisement>.
            String ads = v.get("ad_tag") == null ? "" : "<advertisement><ads><tag>" + v.get("ad_tag").toString().replace("&", "&amp;")
                    + "</tag><offset>" + v.getOrDefault("ad_offset", 0) + "</offset></ads></advertisement>";
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><feed><id>" + esc(id) + "</id><iOSLowlink>" + v.get("low") + "</iOSLowlink><iOSHighlink>"
                    + v.get("high") + "</iOSHighlink><AndroidLowLink>" + v.get("low") + "</AndroidLowLink><AndroidHighLink>" + v.get("high")
                    + "</AndroidHighLink>" + ads + "</feed>";
            return Answer.of(200, "application/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        }
        return notFound();
    }

    // ----------------------------------------------------------------- state views for tests

    private Answer dev(String what, Req r) {
        Object v;
        switch (what) {
            case "maintenance": api.maintenance = "1".equals(r.need("on")); v = obj("maintenance", api.maintenance); break;
            case "device": {
                String id = r.need("id"), state = r.need("state");
                if (state.equals("ok")) api.deviceStates.remove(id); else api.deviceStates.put(id, state);
                v = api.deviceStates;
                break;
            }
            case "user": {
                Map<String, Object> u = api.find(api.users, r.needInt("id"), "user");
                u.put("blocked", "1".equals(r.need("blocked")));
                v = obj("id", r.needInt("id"), "blocked", u.get("blocked"));
                break;
            }
            case "outbox": v = api.outbox; break;
            case "feedback": v = api.feedback; break;
            case "push": v = api.pushDevices; break;
            case "applications": v = api.applications; break;
            case "taxes": v = api.taxes; break;
            case "votes": v = api.votes; break;
            case "sessions": v = api.sessions; break;
            case "uploads": {
                Map<String, Object> m = new LinkedHashMap<>();
                for (Map.Entry<String, Part> e : api.uploads.entrySet())
                    m.put(e.getKey(), obj("filename", e.getValue().filename, "type", e.getValue().contentType, "bytes", e.getValue().data.length));
                v = m;
                break;
            }
            default: return notFound();
        }
        return Answer.json(200, Json.parse(Json.write(v)));
    }
}
