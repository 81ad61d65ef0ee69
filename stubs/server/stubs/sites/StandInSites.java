/*
 * Stand-in sites: a local replacement for every web site the app reads, answering under the real host names.
 * It listens on 127.0.0.1:80 (http) and 127.0.0.1:443 (https). The JVM reaches it by these options (surefire's
 * argLine), so the app's URLs stay as written:
 *   -Djdk.net.hosts.file=stubs/server/stand-in-hosts        (those names -> 127.0.0.1; other names don't resolve)
 *   -Djavax.net.ssl.trustStore=stubs/server/stand-in-sites.p12 -Djavax.net.ssl.trustStorePassword=stand-in
 *   -Djavax.net.ssl.trustStoreType=PKCS12                   (trust the stand-in's certificate from the start)
 * stand-in-sites.p12 holds one self-signed certificate naming every host in stand-in-hosts, made once with
 *   keytool -genkeypair -keystore stand-in-sites.p12 -storetype PKCS12 -storepass stand-in -keypass stand-in
 *     -alias sites -keyalg RSA -keysize 2048 -startdate "2020/01/01 00:00:00" -validity 9000
 *     -dname "CN=stand-in sites" -ext SAN=dns:<each host, comma-separated>
 * Start: StandInSites.start() from a test, or `java stubs.sites.StandInSites` to keep it up. Documents: Catalogue.
 */
package stubs.sites;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import stubs.sites.Catalogue.Reply;

public final class StandInSites {

    private static final String RUNNING = "stubs.sites.running";

    private static final char[] PASSWORD = "stand-in".toCharArray();

    private StandInSites() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in sites listening on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }

    /**
     * Starts the server once per JVM (a system property marks it, so test class loaders share it) and returns when
     * it listens. If another JVM's stand-in already holds the ports, that one is used.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty(RUNNING) != null) {
            return;
        }
        if (System.getProperty("jdk.net.hosts.file") == null) {
            throw new IllegalStateException("the stand-in sites need -Djdk.net.hosts.file=stubs/server/stand-in-hosts");
        }
        String store = System.getProperty("javax.net.ssl.trustStore", "stubs/server/stand-in-sites.p12");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD);
        }
        trust(keys, store);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext serverTls = SSLContext.getInstance("TLS");
        serverTls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        Exception[] failure = new Exception[1];
        // Started from a daemon thread, so the server's own threads are daemons and never keep the JVM alive.
        Thread starter = new Thread(() -> {
            try {
                listen(serverTls);
            } catch (BindException e) {
                if (!otherStandInAnswers()) {
                    failure[0] = e;
                }
            } catch (Exception e) {
                failure[0] = e;
            }
        }, "stand-in-sites");
        starter.setDaemon(true);
        starter.start();
        starter.join();
        if (failure[0] != null) {
            throw failure[0];
        }
        System.setProperty(RUNNING, "true");
    }

    private static void listen(SSLContext tls) throws IOException {
        InetSocketAddress http = new InetSocketAddress("127.0.0.1", 80);
        HttpServer plain = HttpServer.create(http, 50);
        HttpsServer secure;
        try {
            secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        } catch (IOException e) {
            plain.stop(0);
            throw e;
        }
        secure.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer server : new HttpServer[] {plain, secure}) {
            server.createContext("/", StandInSites::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-sites");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    private static boolean otherStandInAnswers() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://www.livemixtapes.com/").openConnection();
            return "sites".equals(c.getHeaderField("X-Stand-In"));
        } catch (IOException e) {
            return false;
        }
    }

    /** Without the trust-store options (a JVM started by hand), trusts the certificate from now on. */
    private static void trust(KeyStore keys, String store) throws Exception {
        if (System.getProperty("javax.net.ssl.trustStore") != null) {
            return;
        }
        System.setProperty("javax.net.ssl.trustStore", store);
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }

    private static void handle(HttpExchange ex) {
        try {
            URI uri = ex.getRequestURI();
            // Absolute-form request lines carry the host; "//path" (a doubled slash) parses as an authority.
            String host = uri.getScheme() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            String path = uri.getScheme() == null && uri.getRawAuthority() != null
                    ? "/" + uri.getRawAuthority() + uri.getRawPath() : uri.getRawPath();
            Reply reply = route(host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT),
                    path.replaceAll("/{2,}", "/"), query(uri.getRawQuery()));
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.getResponseHeaders().set("X-Stand-In", "sites");
            boolean head = ex.getRequestMethod().equals("HEAD");
            ex.sendResponseHeaders(reply.status(), head ? -1 : reply.body().length);
            if (!head) {
                ex.getResponseBody().write(reply.body());
            }
        } catch (IOException e) {
            // The client hung up early, as the app's audio probe does after reading the content type.
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return q;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static Reply route(String host, String path, Map<String, String> q) {
        String[] p = path.split("/");
        if (p.length == 4 && p[1].equals("img") && p[3].endsWith(".jpg")
                && (Catalogue.tape(p[2]) != null || Catalogue.single(s -> s.id().equals(p[2])) != null)) {
            boolean small = p[3].startsWith("tn_") || p[3].startsWith("small");
            return new Reply(200, "image/jpeg", Media.jpeg(p[2], small ? 120 : 480));
        }
        switch (host) {
            case "api.livemixtapes.com":
                return Catalogue.api(path, q);
            case "spinrilla.com":
                if (path.equals("/api/v5/singles")) {
                    return Catalogue.spinSingles(q);
                }
                return audio(path.startsWith("/audio/") ? Catalogue.single(s -> s.source().equals("spin")
                        && path.equals("/audio/" + s.id() + ".mp3")) : null);
            case "www.audiomack.com":
                return Catalogue.audiomack(path, q);
            case "music.audiomack.com":
                return audio(Catalogue.single(s -> s.source().equals("am") && (path.startsWith("/streaming/" + s.slugPath()
                        + ".mp3") || path.startsWith("/tracks/" + s.slugPath() + ".mp3"))));
            case "drive.google.com":
                return path.equals("/open") ? Catalogue.lookup(q.get("id")) : Catalogue.NOT_FOUND;
            default:
                return host.endsWith(".livemixtapes.com")
                        ? Catalogue.site(host.substring(0, host.indexOf('.')), path, q) : Catalogue.NOT_FOUND;
        }
    }

    private static Reply audio(Catalogue.Single s) {
        return s == null ? Catalogue.NOT_FOUND
                : new Reply(200, "audio/mpeg", Media.mp3(s.title(), s.artist(), "singles", 1));
    }
}
