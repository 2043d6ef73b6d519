package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers POST /scstatus as StoreChainStatusResource does (statusReadPosList, statusReadShopGroup,
 * statusReadShopList, statusReadInfoByTime), from rows the test sets; failing gives its error reply.
 */
class StatusResourceStub {
    final HttpServer server;
    final List<DataMap> pos = new CopyOnWriteArrayList<>();
    final List<DataMap> groups = new CopyOnWriteArrayList<>();
    final List<DataMap> shops = new CopyOnWriteArrayList<>();
    final Map<Integer, DataMap> sessions = new ConcurrentHashMap<>();
    volatile boolean failing = false;

    StatusResourceStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/scstatus", this::handle);
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    /** Groups Północ (shops 1, 2) and Południe (none); shops 1, 2 (POS 101, 102 / 201, 202) and 3 (no POS). */
    StatusResourceStub chain() {
        groups.add(row("parnazwa", "SCOUNTPółnoc", "parwartosc", "2"));
        groups.add(row("parnazwa", "SCOUNTPołudnie", "parwartosc", "0"));
        groups.add(row("parnazwa", "SGRUPAPółnoc", "parwartosc", "S1"));
        groups.add(row("parnazwa", "SGRUPAPółnoc", "parwartosc", "S2"));
        shops.add(shop(1, 11, "Sklep Gdańsk", "Gdańsk", "MAG Gdańsk", "Sprzedaż"));
        shops.add(shop(2, 12, "Sklep Gdynia", "Gdynia", "MAG Gdynia", "Hurt"));
        shops.add(shop(3, 13, "Sklep Kraków", "Kraków", "MAG Kraków", "Sprzedaż"));
        pos.add(pos(101, "Kasa A", 11, "PcPos7"));
        pos.add(pos(102, "Kasa B", 11, "MiniMarket"));
        pos.add(pos(201, "Kasa C", 12, "PcPos7"));
        pos.add(pos(202, "Kasa D", 12, "PcPos7 Petrol"));
        return this;
    }

    static DataMap shop(int id, int warehouse, String name, String city, String warehouseName, String role) {
        return row("NrSklepu", id, "MagId", warehouse, "Skrot", name, "Miasto", city, "Magazyn", warehouseName, "Rola", role,
                        "Ulica", "Długa 1", "KodPocztowy", "80-001", "Nazwa", name, "Telefon", "", "Email", "", "Opis", "", "Region", "");
    }

    static DataMap pos(int number, String name, int warehouse, String type) {
        return row("ClientType", "Pos", "PosNumber", number, "PosId", number,
                        "PosAdvance", row("PosNumber", number, "Name", name, "ShopId", warehouse, "TypeName", type, "Date", null));
    }

    /** A session of the POS started minutes ago, still open, or stopped when stopped. */
    void session(int number, int minutesAgo, boolean stopped, String serverError) {
        DataMap row = row("ClientType", "Pos", "ClientNumber", number, "ApplicationVersion", new JsonArray(ParamType.INTEGER),
                        "LastSessionStart", new Date(System.currentTimeMillis() - minutesAgo * 60000L),
                        "ClientErrorTab", new JsonArray(ParamType.STRUCT), "OldClientErrorTab", new JsonArray(ParamType.STRUCT),
                        "OldClientServerTab", new JsonArray(ParamType.STRUCT));
        if (stopped) row.put("LastSessionStop", new Date());
        if (serverError != null) row.put("ServerError", row("ErrorMsg", serverError, "Time", new Date()));
        sessions.put(number, row);
    }

    static DataMap row(Object... keysAndValues) {
        DataMap row = new DataMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    private void handle(HttpExchange exchange) throws IOException {
        DataNode request = (DataNode) JsonUtils.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Object reply;
        switch (failing ? "" : request.getString("Function")) {
        case "statusReadPosList":
            reply = JsonUtils.toCursor(pos);
            break;
        case "statusReadShopGroup":
            reply = JsonUtils.toCursor(groups);
            break;
        case "statusReadShopList":
            reply = JsonUtils.toCursor(shops);
            break;
        case "statusReadInfoByTime":
            reply = JsonUtils.toCursor(new ArrayList<>(sessions.values()));
            break;
        default:
            reply = row("Result", false, "Exception", row("ErrorMsg", "Funkcja nie obsługiwana"));
        }
        byte[] body = JsonUtils.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
