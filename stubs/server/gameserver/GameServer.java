/*
 * Stand-in for the game's HTTP server (a game's server is not rebuilt). It answers GET
 * /mmo/<name>.php in the client's wire format (booleans 1/0, enums by name, user_status with every
 * field) from one plain player record kept in memory, with no game rules beyond what each endpoint
 * says. Each area of the game registers its endpoints from its own class (see AREAS).
 *
 * Start it alone with: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=gameserver.GameServer
 * It listens on 127.0.0.1, port 80 (system properties gameserver.address and gameserver.port),
 * and over TLS on port 443 (gameserver.tlsport) with the key the build makes (gameserver.keystore,
 * see pom.xml; the tests' JVM trusts its certificate). The app signs in over plain HTTP and makes
 * its game calls over TLS. The app's fixed host api.game-backend.example is pointed there by
 * stubs/hosts (-Djdk.net.hosts.file).
 */
package gameserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {

    /** The classes that register the endpoints of each area of the game. */
    private static final Consumer<GameServer>[] AREAS = areas(StartEndpoints::register, HubEndpoints::register,
            WorkEndpoints::register, AttackEndpoints::register, GuildEndpoints::register, BattleEndpoints::register);

    /** Answers one call; a null answer sends an empty body, which the client reads as an error. */
    public interface Endpoint {
        JsonObject answer(Request request);
    }

    /** One call: its query parameters, as the client sent them. */
    public static class Request {
        public final String name;
        public final String query;
        public final String host;
        private final Map<String, String> params = new LinkedHashMap<>();

        Request(String name, String query, String host) {
            this.name = name;
            this.query = query == null ? "" : query;
            this.host = host;
            for (String pair : this.query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
                }
            }
        }

        private static String decode(String value) {
            try {
                return URLDecoder.decode(value, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return value;
            }
        }

        /** A parameter, or null when the call does not carry it. */
        public String param(String key) {
            return params.get(key);
        }

        public int intParam(String key) {
            String value = params.get(key);
            return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
        }

        /** The device id the client appends to every call. */
        public String device() {
            return params.get("id");
        }
    }

    private static GameServer running;

    public final World world = new World();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    /** The names of the calls that came over plain HTTP, in order. */
    public final List<String> plainCalls = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer http;
    private final HttpsServer https;

    @SafeVarargs
    private static Consumer<GameServer>[] areas(Consumer<GameServer>... areas) {
        return areas;
    }

    private GameServer(int port) throws IOException {
        for (Consumer<GameServer> area : AREAS) {
            area.accept(this);
        }
        String address = System.getProperty("gameserver.address", "127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(address, port), 50);
        https = HttpsServer.create(new InetSocketAddress(address, Integer.getInteger("gameserver.tlsport", 443)), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "game-server");
            t.setDaemon(true);
            return t;
        });
        for (HttpServer server : List.of(http, https)) {
            server.createContext("/mmo/", this::handle);
            server.setExecutor(executor);
            server.start();
        }
        ChatServer.start(world);
    }

    /** The TLS side, with the key and certificate for the game's host that the build made. */
    private static SSLContext tls() throws IOException {
        char[] password = "gameserver".toCharArray();
        try (InputStream in = Files.newInputStream(Path.of(System.getProperty("gameserver.keystore", "target/gameserver.p12")))) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException("The stand-in game server's TLS key cannot be read", e);
        }
    }

    /**
     * Starts the server once per process and returns it; null when another process already serves
     * the port (a stand-in started alone), which is then the one the app talks to.
     */
    public static synchronized GameServer start() {
        if (running == null) {
            try {
                running = new GameServer(Integer.getInteger("gameserver.port", 80));
            } catch (BindException e) {
                System.out.println("Port " + Integer.getInteger("gameserver.port", 80) + " is taken: using the stand-in game server already running there");
            } catch (IOException e) {
                throw new IllegalStateException("The stand-in game server cannot listen", e);
            }
        }
        return running;
    }

    public void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
        Request request = new Request(name, exchange.getRequestURI().getRawQuery(),
                exchange.getRequestHeaders().getFirst("Host"));
        if (!(exchange instanceof HttpsExchange)) {
            plainCalls.add(name);
        }
        Endpoint endpoint = endpoints.get(name);
        JsonObject answer;
        synchronized (world) {
            answer = endpoint == null ? null : endpoint.answer(request);
        }
        byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(endpoint == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A reply with the given code. */
    public static JsonObject code(int code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        return reply;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in game server listening on " + System.getProperty("gameserver.address", "127.0.0.1")
                + ":" + Integer.getInteger("gameserver.port", 80) + " and, over TLS, :" + Integer.getInteger("gameserver.tlsport", 443));
        Thread.currentThread().join();
    }
}
