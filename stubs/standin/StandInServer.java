// Stand-in for the remote servers the app calls, none of which can be reached here: its own backend on
// the *.example hosts, the Yandex and Bing geocoders, worldweatheronline, Foursquare and the
// flight-search API. Plain HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 (orders.example,
// api.foursquare.com; key from the keystore named by -Dstandin.keystore, made at build time).
// The code's host names reach it through -Djdk.net.hosts.file (src/test/hosts). Each reply is
// computed by StandInData from the request and its small data set; what is posted is kept here.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.simple.JSONAware;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves plain HTTP on port 80 and HTTPS on port 443 of a loopback address, and sends each request
 * to dispatch. Dispatch records requests that carry a body in POSTED, then hands host plus path to
 * the first registered route pattern that matches it fully. It answers 404 when no route matches
 * and 500 when a handler throws. Handlers return a Reply to set the status, a byte array sent as
 * octet-stream, or another object sent as JSON text. start must run before any request arrives,
 * and it first stops servers that another class loader left in the system properties so the ports
 * are free. clear resets the recorded posts and the searches between runs.
 */
public final class StandInServer {

    /** Folder whose files are served under /files/NAME on every host (default target/standin-files). */
    public static final String FILES_PROPERTY = "standin.files";
    /** PKCS12 keystore holding the HTTPS key (password "standin"). */
    public static final String KEYSTORE_PROPERTY = "standin.keystore";
    /** The loopback address it listens on; the hosts file maps the code's host names to the same one. */
    static final String ADDRESS = System.getProperty("standin.address", "127.0.0.1");
    static final String RUNNING_KEY = "standin.running";

    /** One request that carried a body: form fields in their order, uploaded files by part name. */
    public static final class Posted {
        public final String method, host, path;
        public final Map<String, String> query;
        public final List<String[]> fields = new ArrayList<String[]>();
        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        public String body = "";
        public String remoteIp = "";
        /** Whether the server took it (answered success). */
        public boolean accepted;

        Posted(String method, String host, String path, Map<String, String> query) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
        }

        /** First value of a form field, or null. */
        public String get(String name) {
            for (String[] f : fields) {
                if (f[0].equals(name)) return f[1];
            }
            return null;
        }
    }

    /** A reply with its own status code. */
    static final class Reply {
        final int code;
        final Object body;

        Reply(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }

    interface Handler {
        Object handle(Posted request, Matcher match) throws Exception;
    }

    static final List<Posted> POSTED = Collections.synchronizedList(new ArrayList<Posted>());
    private static final Map<Pattern, Handler> ROUTES = new LinkedHashMap<Pattern, Handler>();
    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService executor;

    static void route(String hostAndPath, Handler handler) {
        ROUTES.put(Pattern.compile(hostAndPath), handler);
    }

    static {
        StandInData.register();
        route("[^/]+/files/([\\w.-]+)", (r, m) -> {
            File file = new File(filesDir(), m.group(1));
            return file.isFile() ? readAll(new FileInputStream(file)) : new Reply(404, StandInData.error("no file " + m.group(1)));
        });
    }

    private StandInServer() {
    }

    /** Starts both servers; a second call does nothing. */
    public static synchronized void start() throws IOException {
        if (http != null) return;
        // Servers left running by another class loader (another Robolectric sandbox) hold the ports.
        Object left = System.getProperties().get(RUNNING_KEY);
        if (left instanceof HttpServer[]) {
            for (HttpServer s : (HttpServer[]) left) s.stop(0);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 0);
        https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", StandInServer::dispatch);
            s.setExecutor(executor);
            s.start();
        }
        System.getProperties().put(RUNNING_KEY, new HttpServer[]{http, https});
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
        http = null;
        https = null;
        System.getProperties().remove(RUNNING_KEY);
    }

    public static File filesDir() {
        File dir = new File(System.getProperty(FILES_PROPERTY, "target/standin-files"));
        dir.mkdirs();
        return dir;
    }

    /** Every request with a body so far, oldest first. */
    public static List<Posted> posted() {
        synchronized (POSTED) {
            return new ArrayList<Posted>(POSTED);
        }
    }

    /** Forgets what was posted and the flight searches. */
    public static void clear() {
        POSTED.clear();
        StandInData.SEARCHES.clear();
    }

    private static SSLContext sslContext() throws IOException {
        String path = System.getProperty(KEYSTORE_PROPERTY, "target/standin-key.p12");
        try (InputStream in = new FileInputStream(path)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "standin".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "standin".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw new IOException("stand-in HTTPS key missing: " + path + " (made by the build)", e);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
        String path = exchange.getRequestURI().getRawPath();
        Posted request = new Posted(exchange.getRequestMethod(), host, path, decodeForm(exchange.getRequestURI().getRawQuery()));
        Object reply = new Reply(404, StandInData.error("not found: " + host + path));
        try {
            byte[] body = readAll(exchange.getRequestBody());
            if (body.length > 0) {
                readBody(request, body, String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
                request.body = new String(body, StandardCharsets.UTF_8);
            }
            request.remoteIp = exchange.getRemoteAddress().getAddress().getHostAddress();
            if (body.length > 0) POSTED.add(request);
            for (Map.Entry<Pattern, Handler> e : ROUTES.entrySet()) {
                Matcher m = e.getKey().matcher(host + path);
                if (m.matches()) {
                    reply = e.getValue().handle(request, m);
                    break;
                }
            }
        } catch (Exception e) {
            reply = new Reply(500, StandInData.error(String.valueOf(e)));
        }
        int code = 200;
        if (reply instanceof Reply) {
            code = ((Reply) reply).code;
            reply = ((Reply) reply).body;
        }
        byte[] bytes;
        if (reply instanceof byte[]) {
            bytes = (byte[]) reply;
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        } else {
            bytes = (reply instanceof JSONAware ? ((JSONAware) reply).toJSONString() : String.valueOf(reply)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> decodeForm(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.putIfAbsent(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static void readBody(Posted request, byte[] body, String contentType) throws IOException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (contentType.startsWith("multipart/") && boundary.find()) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote("--" + boundary.group(1)))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("(?<!file)name=\"([^\"]*)\"").matcher(part);
                if (head < 0 || !name.find() || name.start() > head) continue;
                String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, head).contains("filename=")) {
                    request.files.put(name.group(1), bytes);
                } else {
                    request.fields.add(new String[]{name.group(1), new String(bytes, StandardCharsets.UTF_8)});
                }
            }
        } else if (contentType.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                request.fields.add(new String[]{URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8")});
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
