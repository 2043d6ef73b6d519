/*
 * Static builders that pair each Resource type with its data source or server object and a name
 * taken from Crypto, ServiceCodes, ReplServiceCodes or FunctionType. Callers get back only the
 * Resource interface, so the concrete classes behind it can stay package-private. Each call
 * creates new objects with `new`; nothing is cached between calls, and only the arguments passed
 * in are shared.
 */
package unnamed;

import pl.com.galnolix.pcm72.pcmrepl.ReplParameters;
import pl.com.galnolix.pcm72.pcmrepl.ReplServiceCodes;

public class ResourceFactory {
    /**
     * Builds the status resource over a StoreChainServerDs. useAlternateAddress is passed to that source
     * unchanged.
     */
    public static Resource createSimpleStatusResource(
                                                      ChainServerLink link,
                                                      CashDeskStore store,
                                                      CMarketDatabase shopDatabase,
                                                      AppLogger logger,
                                                      ExchangeListener exchangeListener,
                                                      boolean useAlternateAddress) {
        // The same logger goes both to the data source and to the resource, so both write to one
        // log.
        return new SimpleStatusResource(Crypto.getSimpleStatusName(),
                                        new StoreChainServerDs(link,
                                                  store,
                                                  shopDatabase,
                                                  logger,
                                                  exchangeListener,
                                                  useAlternateAddress),
                                        logger);
    }

    /**
     * Builds the printer session resource. useAlternateAddress goes to PrinterChainServer as given.
     */
    public static Resource createPrinterSessionResource(
                ChainServerLink chainServerLink,
                CashDeskStore cdStore,
                CMarketDatabase shopDatabase,
                AppLogger appLogger,
                ExchangeListener exchangeListener,
                boolean useAlternateAddress) {
            // As with the status resource, the logger is shared between the PrinterChainServer and
            // the task that wraps it.
            return new PrinterSessionTask(
                    Crypto.getPrinterSessionName(),
                    new PrinterChainServer(
                            chainServerLink,
                            cdStore,
                            shopDatabase,
                            appLogger,
                            exchangeListener,
                            useAlternateAddress
                    ),
                    appLogger);
    }

    /**
     * Either source may be null: StoreChainStatusResource then answers the functions that need it
     * with a ServerException instead of failing here.
     */
    public static Resource createStoreChainStatusResource(
                                                          AppLogger logger,
                                                          ServerRegistry clientSource,
                                                          ShopDataSource shopSource) {
        return new StoreChainStatusResource(ServiceCodes.getResourceName(), logger, clientSource, shopSource);
    }

    public static Resource createReplResource(AppLogger appLogger, ReplParameters replParameters, ExchangeListener exchangeListener, String menuPrefix) {
        // The replication parameters, listener and menuPrefix are handed to ReplicationTask as
        // given; the name comes from ReplServiceCodes in the imported replication package.
        return new ReplicationTask(ReplServiceCodes.getResourceName(),
                                    replParameters,
                                   appLogger,
                                   exchangeListener,
                                    menuPrefix);
    }

    /**
     * Unlike the other builders, this one needs no link or listener: the store server is built
     * from the CashDeskStore and logger alone.
     */
    public static Resource createStoreServerResource(CashDeskStore storeFactory,
            AppLogger appLogger) {
        return new StoreServerTask(FunctionType.getResourceName(),
                                   new StoreChainServer(storeFactory, appLogger),
                                   appLogger);
    }
}
