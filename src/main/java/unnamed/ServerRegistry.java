/*
 * Keeps one ItemState per client, keyed by client type and number, and updates it from the
 * listener callbacks. Every callback and collectServers are synchronized on the registry, so the
 * HashMap and getServer are only used under that lock. Entries are created on first mention and
 * are not removed by any method here.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ServerRegistry implements ExchangeListener
{   
   private HashMap servers = new HashMap();
   static int poolSizeLimit = 8;
   private static int maxCacheSize = 64; 
    
   @Override
   public synchronized void onClientTime(PosType posType, int clientNumber, ChangeDate clientTime, ChangeDate serverTime)
   {
      getServer(posType, clientNumber).setClientTime(clientTime, serverTime);
   }
   
   @Override
   public synchronized void onExceptionTab(PosType posType, int clientNumber, ItemInfo[] items)
   {
      getServer(posType, clientNumber).setExceptionTab(items);
   }  
   
   @Override
   public synchronized void onError(PosType posType, int clientNumber, ChangeDate time, Exception e)
   {
      getServer(posType, clientNumber).setError(e, time);
   }  
   
   @Override
   public synchronized void onApplicationVersion(PosType posType, int clientNumber, ChangeDate time, int[] version)
   {
      getServer(posType, clientNumber).startSession(time, version);
   }
   
   @Override
   public synchronized void onSessionStop(PosType posType, int clientNumber, ChangeDate time)
   {
      getServer(posType, clientNumber).setSessionStop(time);
   }
   
   @Override
   public synchronized void onSessionSuccess(int posNumber, ChangeDate time)
   {
      // Success is always recorded for a PosType.Pos client.
      getServer(PosType.Pos, posNumber).setSessionSuccess(time);
   }

   private ItemState getServer(PosType posType, int serNr)
   {
      // The key joins the type's string form and the number, so the same number under two types
      // gives two entries. For example, client 5 gets a key ending in ":5".
      String key = posType.toString() + ":" + Integer.toString(serNr);
      ItemState server = (ItemState)servers.get(key);
      if(server == null)
      {
         server = new ItemState(this, posType, serNr);
         servers.put(key,server);
      }
      return server;
   }
   
   synchronized ItemState[] collectServers(ChangeDate date)
   {
      ArrayList out = new ArrayList(); 
      for(String serverId : (Set<String>)servers.keySet())
      {
         ItemState server = (ItemState)servers.get(serverId);         
         // With a null date every entry is returned. Otherwise, entries whose result is at or
         // before the date are skipped, and entries with no result are always kept.
         if(date != null && server.result != null && server.result.compareTo(date) <= 0) continue;
         out.add(server.copy());
      }
      
      ItemState[] outarr = new ItemState[out.size()];
      for(int i=0;i<out.size();i++)
         outarr[i] = (ItemState)out.get(i);
      
      return outarr;
   }
}
