/*
 * Serves one status request on its own thread through the owner's dispatch and sends the DataNode
 * or Cursor back on the same ResourceRequest. It follows SimpleStatusTask, but logs without a
 * prefix and encodes exceptions with ServiceCodes.encode. ServerException and RuntimeException are
 * logged and answered with a map holding Result false.
 */
package unnamed;

import java.util.logging.Level;

class StoreChainStatusTask implements Runnable {
    final StoreChainStatusResource owner;
    final ResourceRequest callback;

    StoreChainStatusTask(StoreChainStatusResource owner,
                             ResourceRequest callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            Object result = owner.dispatch(new WrappedRequest(callback));
            if (result instanceof DataNode) {
                callback.sendResult((DataNode)result);
            } else if (result instanceof Cursor) {
                callback.sendResult((Cursor)result);
            } else {
                // Any other result, including null, is answered by the ServerException handler
                // below.
                throw new ServerException("Nieprawidłowa odpowiedź z obiektu źródła danych");
            }
        } catch (TaskException e) {
            // A TaskException is only logged; no reply is attempted.
            owner.logger.log(Level.SEVERE, 
                           "Błąd podczas wykonywania taska w serwerze sklepów", 
                           e);
        } catch (ServerException e) {
            owner.logger.log(Level.SEVERE, 
                           "Błąd podczas wykonywania taska w serwerze sklepów", 
                           e);
            DataMap errorNode = new DataMap();
            errorNode.put("Result", new Boolean(false));
            errorNode.put("Exception", ServiceCodes.encode(e));
            try {
                callback.sendResult(errorNode);    
            } catch (TaskException _e) {
                // If the error reply also fails, the request gets no answer and the thread ends.
                owner.logger.log(Level.SEVERE, 
                               "Błąd podczas wykonywania taska w serwerze sklepów", 
                               _e);
            }
            
        } catch (RuntimeException e) {
            owner.logger.log(Level.SEVERE, 
                           "Błąd podczas wykonywania taska w serwerze sklepów", 
                           e);
            DataMap errorNode = new DataMap();
            errorNode.put("Result", new Boolean(false));
            errorNode.put("Exception", ServiceCodes.encode(e));
            try {
                callback.sendResult(errorNode);    
            } catch (TaskException _e) {
                owner.logger.log(Level.SEVERE, 
                               "Błąd podczas wykonywania taska w serwerze sklepów", 
                               _e);
            }
        }
    }
}
