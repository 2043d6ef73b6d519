/*
 * Talks to one server's status resource: each call POSTs a JSON request naming a function and its
 * parameters, and exposes the array reply as a forward-only cursor. connect and refresh() each
 * make three calls (POS list, shop groups, shop list) and hand the cursors to the importer's
 * importData or importUpdates. refresh(mode) filters session rows and passes them to
 * applyToPositions with limits taken from the settings. Every request from one instance carries
 * the same random session id.
 */
package unnamed;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Client of the status resource ("scstatus") of one server, over its HTTP transport. connect
 * loads POS, shop groups and shops into the importer, refresh compares them again, and
 * refresh(mode) applies the client sessions the server reports to the loaded POS.
 */
public class DataSource {
    /**
     * One client is shared by all instances and calls.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private final String name;
    private final URI uri;
    /**
     * Created once per instance and sent as X-Session-Id on every call, so all requests from this
     * source carry the same id.
     */
    private final String sessionId = UUID.randomUUID().toString();

    public DataSource(String name, String host, int port) {
        this.name = name;
        // Only the host and port vary; the resource path is fixed.
        this.uri = URI.create("http://" + host + ":" + port + "/scstatus");
    }

    public String getName() {
        return name;
    }

    public void connect() throws SourceException {
        // Arguments are evaluated left to right: POS list, shop groups, shop list. If any call
        // throws SourceException, the importer is never called.
        AppContext.getImporter().importData(readPosList(), call("statusReadShopGroup", new DataMap()), readShopList());
    }

    public void refresh() throws SourceException {
        AppContext.getImporter().importUpdates(readPosList(), call("statusReadShopGroup", new DataMap()), readShopList());
    }

    /**
     * Session rows of other client types, and of POS numbers not loaded, are left out.
     */
    public void refresh(PosType mode) throws SourceException {
        DbCursor rows = call("statusReadInfoByTime", new DataMap());
        ArrayList<PosResult> results = new ArrayList<PosResult>();
        while (rows.next()) {
            DataNode row = rows.getRow();
            // ClientType is read leniently, so a row lacking it reads as "" and is compared like
            // any other text, ignoring case.
            if (!mode.toString().equalsIgnoreCase(DataReader.readString(row, "ClientType"))) continue;
            PosResult result = new PosResult(row, name);
            // posNumber is looked up in the importer's registry, so rows for POS that connect
            // never loaded are dropped.
            if (AppContext.getImporter().getPosRegistry().get(Integer.valueOf(result.posNumber)) != null) {
                results.add(result);
            }
        }
        // The settings are read once, after all rows have been filtered.
        AppSettings options = AppSettings.getOptions();
        AppContext.getImporter().applyToPositions(results, options.getSessionTimeLimit(), options.getMinutesLag(), options.getMaxClockDiff());
    }

    private DbCursor readPosList() throws SourceException {
        DataMap params = new DataMap();
        params.put("skipCentralStock", Boolean.FALSE);
        params.put("showJPCMReplShop", Boolean.FALSE);
        return call("statusReadPosList", params);
    }

    private DbCursor readShopList() throws SourceException {
        DataMap params = new DataMap();
        params.put("skipCentralStock", Boolean.FALSE);
        return call("statusReadShopList", params);
    }

    /**
     * Sends one function of the status resource and gives the rows of its reply. An unreachable
     * server gives NO_CONNECTION, an error reply SERVER_ERROR.
     */
    private DbCursor call(String function, DataMap params) throws SourceException {
        // The body takes the form {"Function": name, "Params": {...}}, built in a DataMap so the
        // names keep this order.
        DataMap request = new DataMap();
        request.put("Function", function);
        request.put("Params", params);
        Object reply;
        try {
            HttpResponse<String> response = HTTP.send(HttpRequest.newBuilder(uri)
                            .header("X-Session-Id", sessionId)
                            .POST(HttpRequest.BodyPublishers.ofString(JsonUtils.toJson(request), StandardCharsets.UTF_8))
                            .build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            // The HTTP status is not examined; the reply is judged by its body alone. A body that
            // is not JSON raises DataException, which is caught below.
            reply = JsonUtils.fromJson(response.body());
        } catch (IOException e) {
            throw new SourceException(SourceErrorReason.NO_CONNECTION, name + ": brak połączenia z serwerem", e);
        } catch (InterruptedException e) {
            throw new SourceException(SourceErrorReason.NO_CONNECTION, name + ": przerwano połączenie", e);
        } catch (DataException e) {
            throw new SourceException(SourceErrorReason.SERVER_ERROR, name + ": " + e.getMessage(), e);
        }
        // Any reply other than an array, such as an object or a single value, becomes
        // SERVER_ERROR, with the reply written back as JSON in the message.
        if (!(reply instanceof DataArray)) {
            throw new SourceException(SourceErrorReason.SERVER_ERROR, name + ": " + function + ": " + JsonUtils.toJson(reply), null);
        }
        final DataArray array = (DataArray) reply;
        return new DbCursor() {
            // Starts before the first element, so current is valid only after next has returned
            // true.
            private int index = -1;

            public boolean next() {
                return ++index < array.size();
            }

            public DataNode current() {
                // Each element is cast to DataNode; an element of any other type throws
                // ClassCastException here.
                return (DataNode) array.get(index);
            }

            public DataNode getRow() {
                return current();
            }

            // The whole reply is already in memory, so there is nothing to release.
            public void close() {
            }
        };
    }
}
