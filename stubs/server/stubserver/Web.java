// Stand-in for the municipality web API and push server, which cannot be reached from here.
// This file: reading a request the way the app sends it (GET query string, multipart/form-data
// POST with text parts and file parts, "PUT" = POST with a JSON object body, and urlencoded forms
// for curl), and writing answers.
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Web {

    private Web() {
    }

    /** One multipart part that carried a file name (an uploaded file). */
    static final class Part {
        final String name, filename, contentType;
        final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** A request: all parameters of query, form parts and JSON body in one map, plus files and headers. */
    static final class Req {
        String method, path;
        final Map<String, Object> params = new LinkedHashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();
        Headers headers;
        String lang = "ar";
        boolean langGiven;
        /** Extra top-level envelope fields (e.g. "notify") and extra "meta" fields (e.g. "action"). */
        final Map<String, Object> top = new LinkedHashMap<>(), meta = new LinkedHashMap<>();
        /** Answer headers (X-Session, X-Device). */
        final Map<String, String> outHeaders = new LinkedHashMap<>();

        String header(String name) {
            String v = headers == null ? null : headers.getFirst(name);
            return v == null || v.isEmpty() ? null : v;
        }

        /** The parameter as text; JSON numbers lose a ".0"; null when absent or empty. */
        String str(String k) {
            Object v = params.get(k);
            if (v == null) return null;
            String s = v instanceof Double && ((Double) v) == Math.rint((Double) v) ? String.valueOf(((Double) v).longValue()) : v.toString();
            s = s.trim();
            return s.isEmpty() || s.equalsIgnoreCase("null") ? null : s;
        }

        String need(String k) {
            String v = str(k);
            if (v == null) throw new ApiError(400, "BadRequestException", "Missing parameter '" + k + "'.");
            return v;
        }

        int integer(String k, int def) {
            String v = str(k);
            if (v == null) return def;
            try {
                return (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int needInt(String k) {
            String v = need(k);
            try {
                return (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new ApiError(400, "BadRequestException", "Parameter '" + k + "' must be a number.");
            }
        }
    }

    /** An error answered inside the envelope: {"meta":{"status":"ERROR"},"response":{"exception":..,"message":..}}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String exception;

        ApiError(int status, String exception, String message) {
            super(message);
            this.status = status;
            this.exception = exception;
        }
    }

    /** A raw answer: status, content type, body, extra headers. */
    static final class Answer {
        int status = 200;
        String type;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        static Answer of(int status, String type, byte[] body) {
            Answer a = new Answer();
            a.status = status;
            a.type = type;
            a.body = body;
            return a;
        }

        static Answer json(int status, Object value) {
            return of(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        static Answer html(int status, String html) {
            return of(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Answer redirect(String to) {
            Answer a = html(302, "<a href=\"" + to + "\">" + to + "</a>");
            a.headers.put("Location", to);
            return a;
        }
    }

    static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath();
        r.headers = ex.getRequestHeaders();
        query(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String ct = r.header("Content-Type");
        ct = ct == null ? "" : ct;
        String lower = ct.toLowerCase();
        if (body.length > 0) {
            if (lower.startsWith("multipart/")) {
                multipart(body, boundary(ct), r);
            } else if (lower.startsWith("application/json") || (body[0] == '{' && !lower.contains("urlencoded"))) {
                Object o = Json.parse(new String(body, StandardCharsets.UTF_8));
                if (o instanceof Map) {
                    @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) o;
                    r.params.putAll(m);
                }
            } else {
                query(new String(body, StandardCharsets.ISO_8859_1), r.params);
            }
        }
        String lang = r.header("x-lang");
        if (lang == null) lang = r.str("lang");
        if (lang == null) lang = r.str("language");
        if (lang != null && (lang.startsWith("en") || lang.startsWith("fr") || lang.startsWith("ar"))) {
            r.lang = lang.substring(0, 2);
            r.langGiven = true;
        }
        return r;
    }

    static void query(String q, Map<String, Object> into) {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String boundary(String ct) {
        for (String p : ct.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                String b = p.substring(9);
                return b.startsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        throw new ApiError(400, "BadRequestException", "Multipart body without boundary.");
    }

    /** Splits a multipart body: parts with a file name go to files, the others to params (UTF-8 text). */
    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next - 2; // CRLF before the next delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > end) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            String name = null, filename = null, type = "application/octet-stream";
            for (String line : head.split("\r\n")) {
                String l = line.toLowerCase();
                if (l.startsWith("content-disposition:")) {
                    name = attr(line, "name");
                    filename = attr(line, "filename");
                } else if (l.startsWith("content-type:")) {
                    type = line.substring(13).trim();
                }
            }
            if (name != null) {
                if (filename != null) r.files.put(name, new Part(name, filename, type, data));
                else r.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String line, String key) {
        for (String p : line.split(";")) {
            p = p.trim();
            if (p.startsWith(key + "=")) {
                String v = p.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, Answer a, Map<String, String> extraHeaders) throws IOException {
        Headers h = ex.getResponseHeaders();
        if (a.type != null) h.set("Content-Type", a.type);
        for (Map.Entry<String, String> e : a.headers.entrySet()) h.set(e.getKey(), e.getValue());
        if (extraHeaders != null) for (Map.Entry<String, String> e : extraHeaders.entrySet()) h.set(e.getKey(), e.getValue());
        byte[] body = a.body == null ? new byte[0] : a.body;
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(a.status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    /** Escapes text for HTML pages. */
    static String esc(Object o) {
        String s = String.valueOf(o);
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new java.util.ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }
}
