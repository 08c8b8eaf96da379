/*
 * Runs ApiRequest against a local HTTP server on a free loopback port. The server's one handler
 * records every request into received and answers by path. Login also returns session and device
 * headers, fail returns an ERROR status, broken returns non-JSON, slow waits a second, and
 * anything else returns an OK answer with a name. send fires a request and polls the main looper
 * until the Listener sees a result, an error or a cancel, so each test can read results
 * synchronously. stopServer resets ApiRequest's static fields so one test's certificate setup does
 * not carry into the next.
 */
package mobi.ixtevan.http;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import mobi.ixtevan.framework.TestApp;
import mobi.ixtevan.http.api.ApiResponse;
import mobi.ixtevan.http.api.StringResponseParser;
import mobi.ixtevan.http.json.SafeJsonObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ApiRequestTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private HttpHandler handler;
    private String base;
    /** What the server last received: method, query, content type, x-session, x-device, body. */
    private volatile String[] received;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back when base is built.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads the whole body in 4096-byte chunks until end of stream, so the recorded
                // body is complete before the answer goes out.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                // Recorded before the path is examined, so even the slow path records its request
                // at once.
                received = new String[]{exchange.getRequestMethod(), exchange.getRequestURI().getRawQuery(),
                        exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestHeaders().getFirst("x-session"),
                        exchange.getRequestHeaders().getFirst("x-device"), body.toString("UTF-8")};
                String path = exchange.getRequestURI().getPath();
                String answer = "{\"meta\":{\"status\":\"OK\"},\"response\":{\"name\":\"Zouk Mosbeh\"}}";
                if (path.endsWith("/login")) {
                    // The client must keep these headers and send them back as x-session and
                    // x-device on later requests.
                    exchange.getResponseHeaders().add("X-Session", "session-42");
                    exchange.getResponseHeaders().add("X-Device", "device-7");
                } else if (path.endsWith("/fail")) {
                    answer = "{\"meta\":{\"status\":\"ERROR\"},\"response\":{\"exception\":\"BlockedException\",\"message\":\"Blocked\"}}";
                } else if (path.endsWith("/broken")) {
                    answer = "<html>Bad gateway</html>";
                } else if (path.endsWith("/slow")) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // If interrupted while waiting, the handler returns without answering.
                        return;
                    }
                }
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                // The length is the byte count, not the character count, since the answer may hold
                // multi-byte characters.
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/";
        // init gives ApiRequest the application context, and stopServer sets appContext back to
        // null.
        ApiRequest.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        // stop(0) closes without waiting for open exchanges.
        server.stop(0);
        // These fields are static, so they are cleared for the next test.
        ApiRequest.appContext = null;
        ApiRequest.certResourceIds = null;
        ApiRequest.certHosts = null;
        ApiRequest.customKeyStore = null;
    }

    @Test
    public void requestsGoOutAsGetMultipartAndJsonAndCarryTheSessionBack() throws Exception {
        // Login goes out as GET, with the parameter percent-encoded in the query and
        // client=android added; no session exists yet, so x-session is absent.
        Listener get = send(new ApiRequest(base + "login", new Municipality(), 1, false).addParam("q", "بلدية"));
        assertEquals("GET", received[0]);
        assertTrue(received[1], received[1].contains("q=%D8%A8%D9%84%D8%AF%D9%8A%D8%A9") && received[1].contains("client=android"));
        assertNull(received[3]);
        assertTrue(get.result.isOk());
        assertEquals("Zouk Mosbeh", ((Municipality) get.result).name);

        // This request is sent as multipart and carries the session and device values taken from
        // login's response headers.
        send(new ApiRequest(base + "feedback", new Municipality(), 2, false).addParam("text", "Hello"));
        assertEquals("POST", received[0]);
        assertTrue(received[2], received[2].startsWith("multipart/form-data"));
        assertTrue(received[5], received[5].contains("name=\"text\"") && received[5].contains("Hello"));
        assertEquals("session-42", received[3]);
        assertEquals("device-7", received[4]);

        // This one is sent as a JSON body whose field equals the parameter, and it still carries
        // the session.
        Listener json = send(new ApiRequest(base + "profile", new Municipality(), 3, false).addParam("email", "a@b.c"));
        assertEquals("POST", received[0]);
        assertTrue(received[2].startsWith("application/json"));
        assertEquals("a@b.c", new JSONObject(received[5]).getString("email"));
        assertEquals("session-42", received[3]);
        assertTrue(json.result.isOk());
    }

    @Test
    public void aFailedStatusOrABrokenBodyReachesTheErrorPath() {
        // An ERROR status still reaches onResult, not onError: isOk is false, the exception name
        // is kept, and handleError turns the message "Blocked" into "error Blocked".
        Listener failed = send(new ApiRequest(base + "fail", new Municipality(), 1, false));
        assertFalse(failed.result.isOk());
        assertEquals("BlockedException", ((ApiResponse) failed.result).getException());
        assertEquals("error Blocked", ((Municipality) failed.result).name);

        // A body that is not JSON ends in onError with no result.
        Listener broken = send(new ApiRequest(base + "broken", new Municipality(), 1, false));
        assertTrue(broken.error);
        assertNull(broken.result);
    }

    @Test
    public void aTimeoutSetOnTheBuilderBoundsTheRequestAndKeepsItsMethod() {
        HttpRequestBuilder<String> request = new HttpRequestBuilder<>();
        // The timeout is 200 ms against a path that waits 1000 ms, so perform gives up and returns
        // null.
        request.setUrl2(base + "slow").setMethod(1).setTimeout(200);
        assertNull(request.perform(new StringResponseParser(), new Municipality(), new org.apache.http.impl.client.DefaultHttpClient(), null, null));
        // The handler records the request before waiting, so the method can be checked even though
        // the client gave up.
        assertEquals("GET", received[0]);
    }

    @Test
    public void cachingARequestWithoutParamsStartsIt() {
        // The instance initializer sets useCache before the task is used.
        CachingRequestTask<String> task = new CachingRequestTask<String>() {
            { useCache = true; }
            public void addHeaders(URL url) { }
        };
        task.getRequest().setUrl(base + "login");
        Listener listener = new Listener();
        task.setListener(listener);
        // Called directly with no params set, yet the listener's onStart must still run.
        task.onPreExecute();
        assertTrue(listener.started);
    }

    @Test
    public void eachRequestChecksTheServerAgainstItsOwnPinsAndABadCertificateSendsNothing() throws Exception {
        File keys = new File(folder.getRoot(), "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-storetype", "PKCS12",
                "-storepass", "changeit", "-keystore", keys.getPath()).inheritIO().start();
        // A non-zero exit means no key was made.
        assertEquals(0, keytool.waitFor());
        KeyStore serverKeys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            serverKeys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(serverKeys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are supplied; the server needs no trust managers.
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        // The same handler is reused, so received also records HTTPS requests.
        https.createContext("/", handler);
        https.start();
        try {
            String httpsBase = "https://127.0.0.1:" + https.getAddress().getPort() + "/api/v1/";
            // An empty key store that holds only the generated certificate.
            ApiRequest.customKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            ApiRequest.customKeyStore.load(null, null);
            ApiRequest.customKeyStore.setCertificateEntry("server", serverKeys.getCertificate("server"));
            // The pin is the Base64 of the certificate's encoded public key.
            String pin = Base64.getEncoder().encodeToString(serverKeys.getCertificate("server").getPublicKey().getEncoded());
            ApiRequest.setCertHosts(new ArrayList<>(Arrays.asList(pin)));
            ApiRequest pinned = new ApiRequest(httpsBase + "login", new Municipality(), 1, false);
            ApiRequest.setCertHosts(new ArrayList<>(Arrays.asList("another key")));
            // Each request is built while a different pin list is set, and both are sent only
            // afterwards. The outcome therefore shows that each request keeps the pins that were
            // current when it was constructed: the matching one succeeds and the one built under
            // "another key" errors.
            ApiRequest other = new ApiRequest(httpsBase + "login", new Municipality(), 1, false);
            assertTrue(send(pinned).result.isOk());
            assertTrue(send(other).error);
        } finally {
            https.stop(0);
        }

        // A bundled certificate that does not parse leaves no client to send with.
        ApiRequest.certResourceIds = new ArrayList<>(Arrays.asList(android.R.drawable.ic_delete));
        // Cleared so that a null afterwards proves the server received nothing.
        received = null;
        assertTrue(send(new ApiRequest(base + "login", new Municipality(), 1, false)).error);
        assertNull(received);
    }

    /**
     * Polls instead of blocking: idle runs queued main-looper work such as listener callbacks, and
     * after 10 seconds the test fails with "no answer".
     */
    private Listener send(ApiRequest request) {
        Listener listener = new Listener();
        request.setListener(listener);
        request.send();
        long end = System.currentTimeMillis() + 10000;
        while (!listener.done) {
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return listener;
    }

    /** The shape of the app's answers: reads one field of "response", or keeps the error. */
    static class Municipality extends ApiResponse {
        /**
         * Holds the name on success, or "error " plus the message on failure, so a test can tell
         * which path ran.
         */
        String name;

        @Override
        public void handleSuccess(SafeJsonObject json) throws JSONException {
            // Reads from the inherited response field, not from the json argument.
            name = response.getString("name");
        }

        @Override
        public void handleError(SafeJsonObject json, String message, String exception) {
            // The fail path gives "error Blocked".
            name = "error " + message;
        }
    }

    static class Listener implements ResponseListener<String> {
        /**
         * Set last in each ending callback and volatile, so the polling loop in send sees the
         * write from any thread.
         */
        volatile boolean done;
        boolean started;
        boolean error;
        RequestResult<String> result;

        /**
         * Only flags the start, which the cache test checks.
         */
        public void onStart(CachingRequestTask<String> r) { started = true; }
        /**
         * Cached responses are ignored; only onResult counts as a result.
         */
        public void onSuccess(CachingRequestTask<String> r, RequestResult<String> cachedResponse) { }
        public void onResult(CachingRequestTask<String> r, RequestResult<String> result, boolean changed) {
            this.result = result;
            done = true;
        }
        public void onError(CachingRequestTask<String> r) {
            error = true;
            done = true;
        }
        public void onCancel(CachingRequestTask<String> r) {
            done = true;
        }
        /**
         * Returns itself and ignores the cache flag.
         */
        public ResponseListener<String> setFromCache(boolean fromCache) { return this; }
    }
}
