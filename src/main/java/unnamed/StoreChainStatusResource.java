/*
 * Answers status requests from two optional sources: a ServerRegistry for per-client session rows
 * and a ShopDataSource for shops, POS lists, shop groups, server time and config. execute
 * validates the request and starts a StoreChainStatusTask on a new thread. That task calls
 * dispatch, which reads the Function name and Params node and routes to one private handler per
 * function code. Handlers wrap source failures in ServerException. A handler whose source is null
 * throws one at once.
 */
package unnamed;

import java.util.ArrayList;
import java.util.logging.Level;

class StoreChainStatusResource extends BaseResource implements Resource {
    /**
     * Package-visible so that StoreChainStatusTask can log through it.
     */
    AppLogger logger = null;

    /**
     * May be null; statusReadInfoByTime is then refused.
     */
    private ServerRegistry clientSource = null;

    /**
     * May be null; every function except statusReadInfoByTime is then refused.
     */
    private ShopDataSource shopSource = null;

    StoreChainStatusResource(String name,
                             AppLogger logger,
                             ServerRegistry clientSource,
                             ShopDataSource shopSource) {
        this.shopSource = shopSource;
        this.logger = logger;
        this.clientSource = clientSource;
        init(name, Crypto.getLogPrefixFormat());
    }

    @Override
    public void execute(ResourceRequest request) throws ResourceException {
        // Validation failures marked ignorable are swallowed and the request still runs; any other
        // failure reaches the caller before a thread starts.
        try {
            validateRequest(request);
        } catch (ResourceException e) {
            if (!e.isIgnorable()) {
                throw e;
            }
        }

        // The answer is sent from the task's thread, so execute returns before the request has
        // been served.
        new Thread(new StoreChainStatusTask(this, request)).start();
    }

    @Override
    protected void cleanup() {}

    @Override
    public Resource copy() {
        // Only the shop source is copied (a null one stays null). The logger and the client
        // registry are shared with the copy.
        return new StoreChainStatusResource(super.getName(), this.logger,
                        this.clientSource, this.shopSource == null ? null : this.shopSource.copy());
    }

    @Override
    public void setName(String name) {
        super.setName(name);
    }

    /**
     * Nothing to open: both sources are used as they were passed in.
     */
    @Override
    public void open() {}

    @Override
    public void printInfo() {
        System.out.println("TStoreChainStatusResource, nazwa: " + super.getName() + ", typ: " + super.getType());
    }

    /**
     * Reads Function and Params from the request data and picks a handler through
     * ServiceCodes.parseFunction. A DataException while reading them becomes a ServerException,
     * and an InactiveAccountException becomes one carrying its message. A parsed code with no case
     * falls through to the final throw, which names the function.
     */
    Object dispatch(ServerRequest request) throws ServerException {
        DataNode root = request.getData();
        String function;
        try {
            function = root.getString("Function");
            DataNode params = root.getNode("Params");
            // statusReadShopGroup ignores params; every other case passes the Params node on as
            // read.
            switch (ServiceCodes.parseFunction(function)) {
            case statusReadShopGroup:
                return getShopGroups();
            case statusReadShopList:
                return getShopStatuses(params);
            case statusReadInfoByTime:
                return getClientStatuses(params);
            case statusReadServerTime:
                return getServerTime(params);
            case statusReadServerConfig:
                return getServerConfig(params);
            case statusReadPosList:
                return getPosAndShopList(params);
            default:
                break;
            }
        } catch (DataException e) {
            throw new ServerException("Brak kodu funkcji", e);
        } catch (InactiveAccountException e) {
            throw new ServerException(e.getMessage(), e);
        }
        // function is definitely assigned here because the DataException path has already thrown.
        throw new ServerException("Funkcja nie obsługiwana: " + function);
    }

    /**
     * Builds one list with a row per POS from getPosList and, when showJPCMReplShop is true, a row
     * per shop from getShopList. Each row carries ClientType, so a reader can tell the two kinds
     * apart. Any exception inside is rethrown as a ServerException with its message.
     */
    private Cursor getPosAndShopList(DataNode params) throws ServerException {
        if (shopSource == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }

        try {
             boolean skipCentralStock = params.getBoolean("skipCentralStock");
             boolean showJPCMReplShops = params.getBoolean("showJPCMReplShop");

            // No date is passed for the POS rows; only the shop list below uses OdCzasu.
            ArrayList posNumbers = shopSource.getPosList(null, skipCentralStock);
            ArrayList result = new ArrayList();

            for (int i = 0; i < posNumbers.size(); i++) {
                DataMap dm = new DataMap();
                // An element of another type raises ClassCastException, which the catch below
                // turns into a ServerException.
                ReceiptData pos = (ReceiptData) posNumbers.get(i);

                dm.put("ClientType", ServiceCodes.encode(PosType.Pos));
                dm.put("PosNumber", pos.getAmount());
                dm.put("PosId", pos.getItems());
                dm.put("PosAdvance", pos.getParams());

                result.add(dm);
            }

            if (showJPCMReplShops) {
                // OdCzasu is read only when shops are requested, so a POS-only request need not
                // send it.
                ChangeDate localLastUpdate = DateTimeFactory.of(params.getDate("OdCzasu"));
                Cursor cursor = shopSource.getShopList(localLastUpdate, skipCentralStock);

                while (cursor.hasNext()) {
                    DataNode shopNode = cursor.next();
                    DataMap dm = new DataMap();

                    dm.put("NrSklepu", shopNode.getInt("NrSklepu"));
                    dm.put("Skrot", shopNode.getString("Skrot"));
                    dm.put("Miasto", shopNode.getString("Miasto"));
                    dm.put("ClientType", ServiceCodes.encode(PosType.Sklep));

                    result.add(dm);
                }
            }

            return JsonUtils.toCursor(result);
        } catch (Exception e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    /**
     * Turns each ItemState collected from the registry into one row. Without a usable lastupdate
     * value, the query falls back to DateTimeFactory.of(1L). Only DataException is converted to
     * ServerException here.
     */
    private Cursor getClientStatuses(DataNode params) throws ServerException {
        if (clientSource == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            ChangeDate lastUpdate = DateTimeFactory.of(1L);
            // The key must be present with a non-null value; a key present with null keeps the
            // fallback.
            if (params.contains("lastupdate")) {
                if (params.get("lastupdate") != null) {
                    lastUpdate = DateTimeFactory.of(params.getDate("lastupdate"));
                }
            }
            ItemState[] source = clientSource.collectServers(lastUpdate);
            DataNode[] result = new DataNode[source.length];
            for (int i = 0; i < source.length; i++) {
                DataMap dm = new DataMap();
                dm.put("ClientType",
                      ServiceCodes.encode(source[i].getState()));
                dm.put("ClientNumber", new Integer(source[i].getIndex()));
                JsonArray appVers = new JsonArray(ParamType.INTEGER);
                // A DataException while reading versions leaves ApplicationVersion empty or partly
                // filled, and the row is still built.
                try {
                    int[] vers = source[i].getPositions();
                    for (int v = 0; v < vers.length; v++) {
                        appVers.add(new Integer(vers[v]));
                    }
                } catch (DataException e) {}
                dm.put("ApplicationVersion", appVers);
                // Each date and the ServerError field are added only when set, so a reader must
                // treat an absent key as no value. The three tables below are always encoded.
                if (source[i].getInput() != null) {
                    dm.put("LastSessionStart", source[i].getInput().toDate());
                }
                if (source[i].getOutput() != null) {
                    dm.put("LastSessionStop", source[i].getOutput().toDate());
                }
                if (source[i].getTarget() != null) {
                    dm.put("LastSessionSuccess", source[i].getTarget().toDate());
                }
                if (source[i].getResult() != null) {
                    dm.put("LastStatusChange", source[i].getResult().toDate());
                }
                if (source[i].getFrameRule() != null) {
                    dm.put("ServerError", ServiceCodes.encode(source[i].getFrameRule()));
                }
                if (source[i].getFrameSource() != null) {
                    dm.put("LocalClientTime",
                                       source[i].getFrameSource().toDate());
                }
                if (source[i].getFrameTarget() != null) {
                    dm.put("ServerTime", source[i].getFrameTarget().toDate());
                }
                dm.put("ClientErrorTab", ServiceCodes.encode(source[i].getFrameArgs()));
                dm.put("OldClientErrorTab", ServiceCodes.encode(source[i].getStackArgs()));
                dm.put("OldClientServerTab", ServiceCodes.encode(source[i].getStackRules()));
                result[i] = dm;
            }
            return JsonUtils.toCursor(result);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    /**
     * Logs at INFO when a logger exists, then returns the source's time node as is; params are not
     * read.
     */
    private DataNode getServerTime(DataNode params) throws ServerException {
        System.out.println("statusReadServerTime - 1");
        if (shopSource == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            if (this.logger != null) {
                this.logger.log(Level.INFO, "[statusReadServerTime]");
            }
            DataNode result = shopSource.getServerTime();
            System.out.println("statusReadServerTime - 2");
            return result;

        } catch (Exception e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    /**
     * Same pattern as getServerTime: an optional INFO log, then the source's config node, with
     * params unused.
     */
    private DataNode getServerConfig(DataNode params) throws ServerException {
        if (shopSource == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            if (this.logger != null) {
                this.logger.log(Level.INFO, "[statusReadServerConfig]");
            }
            DataNode result = shopSource.getServerConfig();
            return result;

        } catch (Exception e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    /**
     * Needs no params; the group list from the source is converted to a Cursor unchanged.
     */
    private Cursor getShopGroups() throws ServerException {
        if (shopSource == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            ArrayList source = shopSource.getShopGroups();
            return JsonUtils.toCursor(source);

        } catch (Exception e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    /**
     * Starts from DateTimeFactory.of(1L) and replaces that with a date read from params only when
     * a non-null LastUpdate entry exists. Any exception becomes a ServerException.
     */
    private Cursor getShopStatuses(DataNode params) throws ServerException {
        if (shopSource == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            ChangeDate localLastUpdate = DateTimeFactory.of(1L);
            if (params.contains("LastUpdate")) {
                if (params.get("LastUpdate") != null) {
                    localLastUpdate = DateTimeFactory.of(params.getDate("lastupdate"));
                }
            }

            // The flag comes from the request itself and is passed to the source as given.
            boolean skipCentralStock = params.getBoolean("skipCentralStock");

            ArrayList shopStatuses = shopSource.getShopStatuses(localLastUpdate, skipCentralStock);

            return JsonUtils.toCursor(shopStatuses);
        } catch (Exception e) {
            throw new ServerException(e.getMessage(), e);
        }
    }
}
