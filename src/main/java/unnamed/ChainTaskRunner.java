/*
 * Runs one request for a ChainServerTask on its own thread. It wraps the responder in a
 * ResponderRequest, passes it to the owner's dispatch under the owner's name, and sends the result
 * back through the same responder. Failures are logged through the owner's logger. A
 * ServerException or RuntimeException is also answered with a map whose Result is false and whose
 * Exception holds the converted exception.
 */
package unnamed;

import java.util.logging.Level;

class ChainTaskRunner implements Runnable
{
   final TaskResponder responder;  
   final ChainServerTask owner;

   ChainTaskRunner(ChainServerTask owner, TaskResponder responder)
   {
      this.owner = owner;
      this.responder = responder;
   }  

   @Override
   public void run()
   {
      try
      {
         Object response = owner.dispatch(owner.getName(),new ResponderRequest(responder));
         // Only DataNode and Cursor results can be sent. Any other result, including null, raises
         // a ServerException, which the catch below turns into a failure reply to the client.
         if(response instanceof DataNode)
            responder.send((DataNode)response);
         else if(response instanceof Cursor)
            responder.send((Cursor)response);
         else
            throw new ServerException("Nieprawid\u0142owa odpowied\u017a z obiektu \u017ar\u00f3d\u0142a danych");
      }
      catch(ResponderException e)
      {
         // A ResponderException means the channel itself failed, so no failure reply is attempted
         // and the error is only logged.
         owner.logger.log(Level.SEVERE,owner.getName() + " B\u0142\u0105d podczas wykonywania taska w serwerze sklep\u00f3w", e);
      }        
      catch(ServerException e)
      {         
         owner.logger.log(Level.SEVERE,owner.getName() + " B\u0142\u0105d podczas wykonywania taska w serwerze sklep\u00f3w", e);
         
         DataMap response = new DataMap();
         
         response.put("Result", new Boolean(false));
         response.put("Exception", Crypto.exceptionToMap(e));

         try
         {
            // If the failure reply cannot be sent either, that second error is only logged.
            responder.send(response);
         }
         catch(ResponderException e2)
         {
            owner.logger.log(Level.SEVERE,owner.getName() + " B\u0142\u0105d podczas wykonywania taska w serwerze sklep\u00f3w", e2);
         }      
      }
      catch(RuntimeException e)
      {
         owner.logger.log(Level.SEVERE,owner.getName() + " B\u0142\u0105d podczas wykonywania taska w serwerze sklep\u00f3w", e);
         
         DataMap response = new DataMap();
         
         response.put("Result", new Boolean(false));
         response.put("Exception", Crypto.exceptionToMap(e));

         try
         {
            responder.send(response);
         }
         catch(ResponderException e2)
         {
            owner.logger.log(Level.SEVERE,owner.getName() + " B\u0142\u0105d podczas wykonywania taska w serwerze sklep\u00f3w", e2);
         }           
      }
   }
}
