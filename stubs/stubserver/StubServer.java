/*
 * Stub server: a stand-in, on this machine, for every server the app and its components talk to
 * (the app's channel list, programme and guide servers, the audience counter, the stream and stats
 * servers, and the player component's and the ad SDK's servers as their data and handlers arrive).
 * The URLs in the code stay as written; the JVM is pointed here by settings, not code.
 *
 * It listens on port 443 (HTTPS) and 80 (HTTP) of the address in the system property stubs.ip
 * (default 127.0.0.1; each helper running tests at once uses its own loopback address) and answers
 * by the request's Host header and path:
 *   1. a computed endpoint registered with handle(host, pathPrefix, handler) (longest prefix wins);
 *   2. else the data file stubs/stubserver-data/<host>/<path> (a folder answers its index.html),
 *      content type by extension; "{{name}}" in a text file is replaced by the variable registered
 *      with var(name, supplier), e.g. {{wmsAuthSign}} for a fresh stream signature;
 *   3. else 404.
 * Every request is recorded (method, host, path and query, time, body): requests(prefix).
 *
 * Files (stubs.out, default target/stubserver): "hosts" maps every served host name (each folder of
 * stubs/stubserver-data, and each host a handler is registered for) to stubs.ip; keystore.p12 holds a
 * self-signed certificate naming all of them (made anew with keytool when the names change), and
 * truststore.p12 that certificate (password "changeit"). The build writes them before the tests
 * (main with --files, in pom.xml) and surefire starts the test JVM with
 *   -Djdk.net.hosts.file=target/stubserver/hosts -Djavax.net.ssl.trustStore=target/stubserver/truststore.p12
 *   -Djavax.net.ssl.trustStorePassword=changeit -Dstubs.ip=...
 *
 * From a test: StubServer.start(), then e.g.
 *   StubServer.requests("api.example/V13a")   // hits of the audience counter, oldest first
 * start() is idempotent per JVM: if no stub answers on stubs.ip yet, it starts one in a child JVM
 * (which ends with its parent; log in target/stubserver/server.log) and waits for it. A child,
 * because Robolectric puts Conscrypt first among the JVM's security providers, which breaks the
 * JDK's own TLS server, and loads every class anew per sandbox on a fake clock. requests() asks the
 * running stub over HTTP (http://<stubs.ip>/__stub/requests?prefix=...), so a stub started alone
 * serves tests too.
 * Alone: mvn -q -o compile exec:java -Dexec.mainClass=stubserver.StubServer [-Dstubs.ip=127.0.0.1]
 *
 * Adding data: drop files under stubs/stubserver-data/<host>/<path>; a new folder is a new host.
 * Files directly in stubs/stubserver-data are read by handlers (schedule.json, live-streams.json).
 * Adding a computed endpoint: write a class in this package with
 *     static void register() { StubServer.handle("player.example", "/session/", ex -> StubServer.send(ex, 200, "application/json", json)); }
 * and add its register() call to routes() below. Helpers: send, query, data, var.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    public static final String PASSWORD = "changeit";

    private static final Map<String, Map<String, HttpHandler>> ROUTES = new ConcurrentHashMap<>();
    private static final Map<String, Supplier<String>> VARS = new ConcurrentHashMap<>();
    private static final List<String[]> LOG = Collections.synchronizedList(new ArrayList<>());
    private static final Pattern VAR = Pattern.compile("\\{\\{(\\w+)}}");

    static {
        routes();
    }

    /** Every computed endpoint, one line per component. */
    private static void routes() {
        AppEndpoints.register();
        AdEndpoints.register();
        PlayerEndpoints.register();
        PlayerMedia.register();
    }

    private StubServer() {
    }

    /** One recorded request. path holds the path and the raw query, as sent. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final long time;
        public final String body;

        Request(String[] row) {
            method = row[0];
            host = row[1];
            path = row[2];
            time = Long.parseLong(row[3]);
            body = new String(Base64.getDecoder().decode(row[4]), StandardCharsets.UTF_8);
        }

        /** The decoded value of a query parameter, or null. */
        public String param(String name) {
            int q = path.indexOf('?');
            return q < 0 ? null : query(path.substring(q + 1)).get(name);
        }

        @Override
        public String toString() {
            return method + " " + host + path;
        }
    }

    public static String ip() {
        return System.getProperty("stubs.ip", "127.0.0.1");
    }

    /** A file or folder in stubs/stubserver-data. */
    public static Path data(String relative) {
        return Paths.get(System.getProperty("stubs.data", "stubs/stubserver-data")).resolve(relative);
    }

    private static Path out(String name) {
        return Paths.get(System.getProperty("stubs.out", "target/stubserver")).resolve(name);
    }

    /** Registers a computed endpoint for requests to host whose path starts with pathPrefix. */
    public static void handle(String host, String pathPrefix, HttpHandler handler) {
        ROUTES.computeIfAbsent(host, h -> new ConcurrentHashMap<>()).put(pathPrefix, handler);
    }

    /** Registers a variable that text data files use as {{name}}. */
    public static void var(String name, Supplier<String> value) {
        VARS.put(name, value);
    }

    /** Starts the stub in a child JVM unless one answers on stubs.ip already; waits until it answers. */
    public static synchronized void start() {
        if (control("ping") != null)
            return;
        try {
            Files.createDirectories(out(""));
            Process child = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "-Xmx256m", "-cp", System.getProperty("java.class.path"),
                    "-Dstubs.ip=" + ip(), "-Dstubs.data=" + data("").toAbsolutePath(), "-Dstubs.out=" + out("").toAbsolutePath(),
                    StubServer.class.getName(), "--child")
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(out("server.log").toFile()))
                    .start();
            // Thread.sleep, not the clock: Robolectric's clock stands still in a test
            for (int i = 0; i < 120 && child.isAlive(); i++) {
                if (control("ping") != null)
                    return;
                Thread.sleep(250);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("stub server did not start on " + ip() + ", see " + out("server.log").toAbsolutePath());
    }

    /** The recorded requests whose host + path, or path alone, starts with prefix; oldest first. */
    public static List<Request> requests(String prefix) {
        String rows = control("requests?prefix=" + URLEncoder.encode(prefix, StandardCharsets.UTF_8));
        if (rows == null)
            throw new IllegalStateException("no stub server answers on " + ip());
        List<Request> list = new ArrayList<>();
        for (String row : rows.split("\n")) {
            if (!row.isEmpty())
                list.add(new Request(row.split("\t", -1)));
        }
        return list;
    }

    /** GET http://<stubs.ip>/__stub/<what>: the body, or null when no stub answers. */
    private static String control(String what) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + ip() + "/__stub/" + what).openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(10000);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** Rows of the record for /__stub/requests: method, host, path, time, body (Base64), tab-separated. */
    private static String rows(String prefix) {
        StringBuilder sb = new StringBuilder();
        synchronized (LOG) {
            for (String[] row : LOG) {
                if ((row[1] + row[2]).startsWith(prefix) || row[2].startsWith(prefix))
                    sb.append(String.join("\t", row)).append('\n');
            }
        }
        return sb.toString();
    }

    private static void startHere() {
        try {
            writeFiles();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(out("keystore.p12").toFile())) {
                keyStore.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keyStore, PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);

            HttpsServer https = HttpsServer.create(new InetSocketAddress(ip(), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            HttpServer http = HttpServer.create(new InetSocketAddress(ip(), 80), 0);
            for (HttpServer server : new HttpServer[]{https, http}) {
                server.createContext("/", StubServer::dispatch);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stubserver");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
        } catch (Exception e) {
            throw new IllegalStateException("stub server could not start on " + ip(), e);
        }
    }

    /** Host names served: each folder of the data, and each host with a handler. */
    static Set<String> hostNames() throws IOException {
        Set<String> names = new TreeSet<>(ROUTES.keySet());
        try (var dirs = Files.list(data(""))) {
            dirs.filter(Files::isDirectory).forEach(d -> names.add(d.getFileName().toString()));
        }
        return names;
    }

    /** Writes the hosts file, and the key and trust stores when the served names or the address changed. */
    static synchronized void writeFiles() throws Exception {
        Files.createDirectories(out(""));
        Set<String> names = hostNames();
        StringBuilder hosts = new StringBuilder("127.0.0.1 localhost\n");
        for (String name : names)
            hosts.append(ip()).append(' ').append(name).append('\n');
        Path tmp = Files.createTempFile(out(""), "hosts", ".tmp");
        Files.writeString(tmp, hosts);
        Files.move(tmp, out("hosts"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);

        String list = ip() + "," + String.join(",", names);
        Path namesFile = out("names.txt");
        if (Files.exists(out("truststore.p12")) && Files.exists(namesFile) && Files.readString(namesFile).equals(list))
            return;
        Files.deleteIfExists(out("keystore.p12"));
        Files.deleteIfExists(out("truststore.p12"));
        StringBuilder san = new StringBuilder("SAN=ip:" + ip());
        for (String name : names)
            san.append(",dns:").append(name);
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stubserver", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", out("keystore.p12").toString(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .inheritIO().start();
        if (keytool.waitFor() != 0)
            throw new IOException("keytool failed");

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(out("keystore.p12").toFile())) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("stub", keyStore.getCertificate("stub"));
        try (OutputStream os = new FileOutputStream(out("truststore.p12").toFile())) {
            trustStore.store(os, PASSWORD.toCharArray());
        }
        Files.writeString(namesFile, list);
    }

    private static void dispatch(HttpExchange ex) {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            byte[] body = ex.getRequestBody().readAllBytes();
            ex.setStreams(new ByteArrayInputStream(body), null);
            if (path.startsWith("/__stub/")) {
                String prefix = StubServer.query(ex).get("prefix");
                send(ex, 200, "text/plain; charset=utf-8", path.equals("/__stub/ping") ? "ok" : rows(prefix == null ? "" : prefix));
                return;
            }
            LOG.add(new String[]{ex.getRequestMethod(), host, query == null ? path : path + "?" + query,
                    Long.toString(System.currentTimeMillis()), Base64.getEncoder().encodeToString(body)});

            HttpHandler handler = null;
            int longest = -1;
            for (Map.Entry<String, HttpHandler> route : ROUTES.getOrDefault(host, Map.of()).entrySet()) {
                if (path.startsWith(route.getKey()) && route.getKey().length() > longest) {
                    handler = route.getValue();
                    longest = route.getKey().length();
                }
            }
            if (handler != null)
                handler.handle(ex);
            else
                serveFile(ex, host, ex.getRequestURI().getPath());
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", e.toString());
            } catch (IOException ignored) {
                // the answer had begun
            }
        } finally {
            ex.close();
        }
    }

    static void serveFile(HttpExchange ex, String host, String path) throws IOException {
        Path file = data(host).resolve(path.replaceFirst("^/+", ""));
        if (Files.isDirectory(file))
            file = file.resolve("index.html");
        if (host.isEmpty() || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found: " + host + path);
            return;
        }
        String name = file.getFileName().toString();
        String type = contentType(name.substring(name.lastIndexOf('.') + 1));
        byte[] body = Files.readAllBytes(file);
        if (type.startsWith("text/") || type.contains("json") || type.contains("xml")
                || type.contains("javascript") || type.contains("mpegurl")) {
            Matcher m = VAR.matcher(new String(body, StandardCharsets.UTF_8));
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                Supplier<String> value = VARS.get(m.group(1));
                m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value.get() : m.group()));
            }
            m.appendTail(sb);
            body = sb.toString().getBytes(StandardCharsets.UTF_8);
        }
        send(ex, 200, type, body);
    }

    static String contentType(String extension) {
        switch (extension.toLowerCase()) {
            case "json": return "application/json; charset=utf-8";
            case "html": return "text/html; charset=utf-8";
            case "js": return "application/javascript; charset=utf-8";
            case "xml": return "text/xml; charset=utf-8";
            case "txt": return "text/plain; charset=utf-8";
            case "vtt": return "text/vtt; charset=utf-8";
            case "m3u8": return "application/vnd.apple.mpegurl";
            case "mpd": return "application/dash+xml";
            case "ts": return "video/mp2t";
            case "mp4": return "video/mp4";
            case "png": return "image/png";
            case "jpg": return "image/jpeg";
            case "gif": return "image/gif";
            default: return "application/octet-stream";
        }
    }

    public static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        send(ex, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null)
            ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    /** The request's query parameters, decoded ('+' stays '+'). */
    public static Map<String, String> query(HttpExchange ex) {
        String raw = ex.getRequestURI().getRawQuery();
        return raw == null ? Map.of() : query(raw);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.putIfAbsent(decode(key), decode(value));
        }
        return params;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** No argument: serve until stopped. --files: only write the hosts file and the stores (the build runs this before the tests). */
    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("--files")) {
            writeFiles();
            return;
        }
        if (args.length > 0 && args[0].equals("--child"))
            ProcessHandle.current().parent().ifPresent(parent -> parent.onExit().thenRun(() -> System.exit(0)));
        startHere();
        System.out.println("stub server on " + ip() + ":443 and :80 for " + hostNames());
        System.out.println("hosts file " + out("hosts").toAbsolutePath() + ", trust store "
                + out("truststore.p12").toAbsolutePath() + " (password " + PASSWORD + ")");
    }
}
