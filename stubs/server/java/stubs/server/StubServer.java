package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in server: one small program that stands in, on loopback, for every outside server the
 * app and its SDKs call. It is not any vendor's server. Each backend is a {@link StubService}
 * listed in {@link #SERVICES}.
 *
 * The host setting: the JVM is started with -Djdk.net.hosts.file=FILE; start() binds HTTP (80) and
 * HTTPS (443) on a free 127.0.0.x address and writes FILE so that every host in
 * stubs/server/hosts.txt resolves to it. The TLS certificate, made at run time with the JDK's
 * keytool, names those hosts, and javax.net.ssl.trustStore points at it. The hosts named in the
 * code stay as they are.
 *
 * Run on its own: java -cp ... stubs.server.StubServer (see README.md).
 */
public final class StubServer {

    /** Every backend; add one line per stand-in service. */
    static final List<StubService> SERVICES = new ArrayList<>();
    static { SERVICES.add(new PluginUpdateService()); }
    static { SERVICES.add(new RemoteConfigService()); }
    static { SERVICES.add(new OneChannelService()); }
    static { SERVICES.add(new CloudApiStubService()); }
    static { SERVICES.add(new GameUpdateService()); }
    static { SERVICES.add(new EventCollectorService()); }
    static { SERVICES.add(new WebViewSdksService()); }
    static { SERVICES.add(new HGAccountService()); }
    static { SERVICES.add(new PushService()); }

    /** Hosts a service serves on a loopback address of its own (a protocol the HTTP server can't speak). */
    static final Map<String, String> OWN_ADDRESSES = new ConcurrentHashMap<>();
    static { SERVICES.add(new CloudEngineService()); }

    private static StubServer instance;

    public final String address;
    private final HttpServer http;
    private final HttpsServer https;

    private StubServer(String address, HttpServer http, HttpsServer https) {
        this.address = address;
        this.http = http;
        this.https = https;
    }

    /** Starts the server once per JVM (or returns the running one). */
    public static synchronized StubServer start() {
        if (instance != null) return instance;
        try {
            Path root = projectRoot();
            List<String> hosts = readHosts(root.resolve("stubs/server/hosts.txt"));
            Path target = root.resolve("target");
            Files.createDirectories(target);
            Path keyStore = makeKeyStore(target.resolve("stub-tls.p12"), hosts);
            System.setProperty("javax.net.ssl.trustStore", keyStore.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            SSLContext tls = serverContext(keyStore);
            for (int last = 2; last < 250; last++) {
                String ip = "127.0.0." + last;
                HttpServer http;
                try {
                    http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(ipBytes(last)), 80), 64);
                } catch (BindException busy) {
                    continue;
                }
                HttpsServer https;
                try {
                    https = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(ipBytes(last)), 443), 64);
                } catch (BindException busy) {
                    http.stop(0);
                    continue;
                }
                https.setHttpsConfigurator(new HttpsConfigurator(tls));
                StubServer server = new StubServer(ip, http, https);
                for (StubService service : SERVICES) service.register(server);
                http.setExecutor(Executors.newCachedThreadPool());
                https.setExecutor(Executors.newCachedThreadPool());
                http.start();
                https.start();
                writeHostsFile(ip, hosts);
                instance = server;
                return server;
            }
            throw new IllegalStateException("no free loopback address for ports 80 and 443");
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** Routes a path prefix to a handler, over HTTP and HTTPS alike. */
    public void handle(String pathPrefix, HttpHandler handler) {
        http.createContext(pathPrefix, handler);
        https.createContext(pathPrefix, handler);
    }

    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    public static void reply(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    public static void json(HttpExchange exchange, String json) throws IOException {
        reply(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static Path projectRoot() {
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null && !Files.exists(dir.resolve("stubs/server/hosts.txt"))) dir = dir.getParent();
        if (dir == null) throw new IllegalStateException("run from the project");
        return dir;
    }

    static List<String> readHosts(Path file) throws IOException {
        List<String> hosts = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) hosts.add(line);
        }
        return hosts;
    }

    private static final String PASSWORD = "stubstub";

    private static Path makeKeyStore(Path file, List<String> hosts) throws Exception {
        Path names = file.resolveSibling("stub-tls.hosts");
        String san = "dns:" + String.join(",dns:", hosts) + ",dns:localhost,ip:127.0.0.1";
        if (Files.exists(file) && Files.exists(names) && Files.readString(names).equals(san)) return file;
        Files.deleteIfExists(file);
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=stand-in", "-ext", "SAN=" + san, "-validity", "3650", "-storetype", "PKCS12",
                "-keystore", file.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IllegalStateException("keytool: " + out);
        Files.writeString(names, san);
        return file;
    }

    private static SSLContext serverContext(Path keyStore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore.toFile())) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void writeHostsFile(String ip, List<String> hosts) throws IOException {
        String file = System.getProperty("jdk.net.hosts.file");
        if (file == null) return;
        StringBuilder sb = new StringBuilder("127.0.0.1 localhost\n");
        for (String host : hosts) sb.append(OWN_ADDRESSES.getOrDefault(host, ip)).append(' ').append(host).append('\n');
        Files.writeString(new File(file).toPath(), sb.toString());
    }

    private static byte[] ipBytes(int last) {
        return new byte[] {127, 0, 0, (byte) last};
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start();
        System.out.println("stand-in server on " + server.address + " (ports 80 and 443)");
        Thread.currentThread().join();
    }
}
