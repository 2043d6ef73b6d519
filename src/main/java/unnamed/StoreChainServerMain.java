package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import pl.com.galnolix.pcm72.pcmrepl.ReplParameters;

/**
 * The store-chain function server: builds the store, admin and head-office database links, the
 * client registry and every resource of ResourceFactory, and serves them over HTTP on 127.0.0.1.
 * POST /<resource name> with {"Function": ..., "Params": {...}}; requests with the same
 * X-Session-Id header share one copy of the resource. Run: java unnamed.StoreChainServerMain config-file
 */
public class StoreChainServerMain {

    /**
     * The prototypes by name are filled only in the constructor before the server starts, and are
     * only read by handler threads after that.
     */
    private final HashMap<String, Resource> resources = new HashMap<String, Resource>();

    /**
     * The key is the resource name and session id joined by a newline; the map is guarded by
     * locking on itself, and copies stay until stop.
     */
    private final HashMap<String, Resource> sessions = new HashMap<String, Resource>();

    private final AppLogger logger;

    /**
     * The timeout is in seconds, 120 by default, and applies to each call's wait for a reply.
     */
    private final int requestTimeout;

    private final HttpServer server;

    /**
     * Config sections: Server (Port, LogDir, LogLevel, RequestTimeout in seconds,
     * UseAlternateAddress), Database (the store), AdminDatabase (CMarket accounts), CentralDatabase
     * (head office); each database section has Host, Port, Database, User, Password.
     */
    StoreChainServerMain(ConfigStore config) throws IOException {
        this.logger = LogFactory.createLogger("storechain", config.readStringOrDefault("Server", "LogDir", "log"), 1000000, 5,
                Level.parse(config.readStringOrDefault("Server", "LogLevel", "INFO")));
        this.requestTimeout = config.readIntOrDefault("Server", "RequestTimeout", 120);
        CashDeskStore store = new CashDeskStore(config, "Database");
        store.importLogger = this.logger;
        CMarketDatabase admin = new CMarketDatabase(config, "AdminDatabase");
        ChainServerLink central = new ChainServerLink(config, "CentralDatabase");
        ServerRegistry registry = new ServerRegistry();
        boolean alternateAddress = config.readBooleanOrDefault("Server", "UseAlternateAddress", false);
        add(ResourceFactory.createSimpleStatusResource(central, store, admin, this.logger, registry, alternateAddress));
        add(ResourceFactory.createPrinterSessionResource(central, store, admin, this.logger, registry, alternateAddress));
        add(ResourceFactory.createStoreServerResource(store, this.logger));
        add(ResourceFactory.createStoreChainStatusResource(this.logger, registry, new StoreShopDataSource(config, "Database")));
        add(ResourceFactory.createReplResource(this.logger, new ReplParameters(), registry, ""));
        // The port defaults to 8090; a backlog of 0 lets the system choose its default queue
        // length.
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", config.readIntOrDefault("Server", "Port", 8090)), 0);
        // The cached pool can give each exchange its own thread, so requests for different
        // sessions or session-less requests run in parallel.
        this.server.setExecutor(Executors.newCachedThreadPool());
        this.server.createContext("/", this::serve);
        // The server starts only after every resource has been added, so handlers never see a
        // partly filled map.
        this.server.start();
        this.logger.log(Level.INFO, "Serwer funkcji sieci sklepów nasłuchuje na porcie " + getPort());
    }

    public static void main(String[] args) throws IOException {
        // The configuration file path is the first argument and is required.
        new StoreChainServerMain(ConfigLoader.load(args[0]));
    }

    int getPort() {
        return this.server.getAddress().getPort();
    }

    /**
     * Stops listening and closes every session's copy of its resource.
     */
    void stop() {
        // stop(0) does not wait for exchanges in progress; session copies are then closed and
        // released in the same order as in answer.
        this.server.stop(0);
        synchronized (this.sessions) {
            for (Resource session : this.sessions.values()) {
                session.close();
                session.release();
            }
            this.sessions.clear();
        }
    }

    private void add(Resource resource) {
        this.resources.put(resource.getName(), resource);
    }

    /**
     * Any exception from answer, such as an unknown resource, a body that is not an object, or a
     * timeout, is logged and turned into an error reply; the path loses its leading slash, so
     * "/status" asks for "status" and "/a/b" for "a/b".
     */
    private void serve(HttpExchange exchange) throws IOException {
        String reply;
        try {
            reply = answer(exchange.getRequestURI().getPath().substring(1), exchange.getRequestHeaders().getFirst("X-Session-Id"),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            this.logger.log(Level.SEVERE, e.getMessage(), e);
            reply = errorReply(e);
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        // The status is always 200 with a fixed length, so clients tell failure only by the Result
        // field in the body.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String name, String sessionId, String body) throws Exception {
        Resource prototype = this.resources.get(name);
        if (prototype == null) {
            throw new ServerException("Nieznany zasób: " + name);
        }
        // The body must parse to a DataNode; a JSON array or scalar is rejected.
        Object data = JsonUtils.fromJson(body);
        if (!(data instanceof DataNode)) {
            throw new ServerException("Żądanie nie jest obiektem JSON");
        }
        // The finally block closes and releases the one-off copy even when the call fails or times
        // out.
        if (sessionId == null) {
            Resource resource = begin(prototype);
            try {
                return call(resource, (DataNode) data);
            } finally {
                resource.close();
                resource.release();
            }
        }
        Resource session;
        synchronized (this.sessions) {
            // The lookup and the creation happen under the map lock, so two first requests with
            // the same id share one copy; begin runs while the lock is held, which delays other
            // session lookups meanwhile.
            session = this.sessions.get(name + "\n" + sessionId);
            if (session == null) {
                session = begin(prototype);
                this.sessions.put(name + "\n" + sessionId, session);
            }
        }
        // Locking the copy makes requests of one session run one at a time, and the lock is held
        // while waiting for the reply, up to the timeout.
        synchronized (session) {
            return call(session, (DataNode) data);
        }
    }

    /**
     * The steps run in the order copy, connect, open; answer and stop undo them with close then
     * release.
     */
    private static Resource begin(Resource prototype) {
        Resource resource = prototype.copy();
        resource.connect();
        resource.open();
        return resource;
    }

    /**
     * Runs one request and waits for the reply the resource's thread sends.
     */
    private String call(Resource resource, final DataNode data) throws Exception {
        // Whichever sendResult the resource calls first completes the future, and later
        // completions are ignored. If no reply comes within the timeout, a ServerException is
        // thrown, and a reply arriving after that is dropped.
        final CompletableFuture<String> reply = new CompletableFuture<String>();
        resource.execute(new ResourceRequest() {
            @Override
            public DataNode getData() {
                return data;
            }

            @Override
            public void sendResult(DataNode result) {
                reply.complete(JsonUtils.toJson(result));
            }

            @Override
            public void sendResult(Cursor result) {
                reply.complete(JsonUtils.toJson(result));
            }
        });
        try {
            return reply.get(this.requestTimeout, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            throw new ServerException("Brak odpowiedzi na żądanie w ciągu " + this.requestTimeout + " s");
        }
    }

    /**
     * The error body holds Result false and the exception as a map from Crypto.exceptionToMap.
     */
    private static String errorReply(Exception e) {
        DataMap error = new DataMap();
        error.put("Result", false);
        error.put("Exception", Crypto.exceptionToMap(e));
        return JsonUtils.toJson(error);
    }
}
