/*
 * Serves one request on its own thread: the owner's handler dispatches it with the owner's log
 * prefix, and the result goes back through the same ResourceRequest. Only DataNode and Cursor
 * results are sent. ServerException and RuntimeException are logged and answered with an error
 * map. A TaskException is only logged, without a reply.
 */
package unnamed;

import java.util.logging.Level;

class SimpleStatusTask implements Runnable {
    final SimpleStatusResource owner;
    final ResourceRequest callback;

    SimpleStatusTask(SimpleStatusResource owner, ResourceRequest callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            Object result = owner.source.dispatch(owner.getLogPrefix(), new WrappedRequest(callback));
            if (result instanceof DataNode) {
                callback.sendResult((DataNode)result);
            } else if (result instanceof Cursor) {
                callback.sendResult((Cursor)result);
            } else {
                // This throw is caught by the ServerException handler below, so the caller still
                // receives an error map. A null result also ends up here.
                throw new ServerException(owner.getLogPrefix() + "Nieprawidłowa odpowiedź z obiektu źródła danych");
            }
        } catch (TaskException e) {
            owner.logger.log(Level.SEVERE,
                           owner.getLogPrefix() + "Błąd podczas wykonywania taska w serwerze sklepów",
                           e);
        } catch (ServerException e) {
            owner.logger.log(Level.SEVERE, 
                           owner.getLogPrefix() + "Błąd podczas wykonywania taska w serwerze sklepów", 
                           e);
            DataMap errorNode = new DataMap();
            // The error map holds Result false and the exception as converted by
            // Crypto.exceptionToMap.
            errorNode.put("Result", new Boolean(false));
            errorNode.put("Exception", Crypto.exceptionToMap(e));
            try {
                callback.sendResult(errorNode);    
            } catch (TaskException _e) {
                owner.logger.log(Level.SEVERE, 
                               owner.getLogPrefix() + "Błąd podczas wykonywania taska w serwerze sklepów", 
                               _e);
            }
            
        } catch (RuntimeException e) {
            owner.logger.log(Level.SEVERE, 
                           owner.getLogPrefix() + "Błąd podczas wykonywania taska w serwerze sklepów", 
                           e);
            DataMap errorNode = new DataMap();
            errorNode.put("Result", new Boolean(false));
            errorNode.put("Exception", Crypto.exceptionToMap(e));
            try {
                callback.sendResult(errorNode);    
            } catch (TaskException _e) {
                owner.logger.log(Level.SEVERE,
                               owner.getLogPrefix() + "Błąd podczas wykonywania taska w serwerze sklepów", 
                               _e);
            }
        }
    }
}
