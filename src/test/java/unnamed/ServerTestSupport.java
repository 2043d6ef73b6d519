package unnamed;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * Runs StoreChainServerMain's HTTP server for tests: start() on port 0 against the test database
 * of db.conf (also used as AdminDatabase and CentralDatabase), start(config) with that config
 * changed, or start(configPath) with a config file; post(...) sends {"Function": ..., "Params": ...}
 * to a resource; stop() ends it.
 */
class ServerTestSupport {

    private static StoreChainServerMain server;

    private static String url;

    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    /**
     * Starts the server from the test database's config; returns its base URL.
     */
    static String start() throws Exception {
        return start(config());
    }

    /**
     * The server's config on the test database (every section) that start() uses.
     */
    static MemoryConfig config() throws ConfigException {
        ConfigStore db = ConfigLoader.load(System.getProperty("db.conf", DbTestSupport.class.getResource("/db.conf").getPath()));
        MemoryConfig config = new MemoryConfig();
        for (String section : new String[] {"Database", "AdminDatabase", "CentralDatabase"}) {
            for (String key : new String[] {"Host", "Port", "Database", "User", "Password"}) {
                config.writeString(section, key, db.readString("Database", key));
            }
        }
        config.writeInt("Server", "Port", 0);
        config.writeString("Server", "LogDir", "target/test-logs");
        config.writeInt("Server", "RequestTimeout", 20);
        return config;
    }

    static String start(String configPath) throws Exception {
        return start(ConfigLoader.load(configPath));
    }

    static String start(ConfigStore config) throws IOException {
        server = new StoreChainServerMain(config);
        url = "http://127.0.0.1:" + server.getPort();
        return url;
    }

    static void stop() {
        server.stop();
    }

    static JsonNode post(String resource, String function, String paramsJson) throws Exception {
        return post(resource, function, paramsJson, null);
    }

    /**
     * Requests with the same sessionId are served by one copy of the resource.
     */
    static JsonNode post(String resource, String function, String paramsJson, String sessionId) throws Exception {
        return new ObjectMapper().readTree(postText(resource, "{\"Function\": \"" + function + "\", \"Params\": " + paramsJson + "}", sessionId));
    }

    static String postText(String resource, String body, String sessionId) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url + "/" + resource)).POST(HttpRequest.BodyPublishers.ofString(body));
        if (sessionId != null) {
            request.header("X-Session-Id", sessionId);
        }
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }
}
