/*
 * Handles store requests against a CashDeskStore connection. dispatch reads the Function name and
 * routes it to sendReceipt, stopSession or startPrinterSession. startPrinterSession turns
 * autocommit off and stopSession turns it back on and disconnects, so the two bracket a session on
 * one connection. Errors during dispatch mark the connection as failed, are logged and leave as
 * ServerException. connect only probes the database and disconnects again.
 */
package unnamed;

import java.util.UUID;
import java.util.logging.Level;
import lombok.SneakyThrows;

public class StoreChainServer implements PosServiceHandler
{
   protected CashDeskStore pcConnection = null;
   protected AppLogger logger = null;
   protected String sessionName = "";
   /**
    * Set when a printer session starts and read by getLogPrefix; it is null until then.
    */
   protected Integer cashRegisterNr = null;
   
   public StoreChainServer(CashDeskStore pcconnection, AppLogger logger)
   {
     this.pcConnection = pcconnection;
     this.logger = logger;
   } 
   
   @Override
   @SneakyThrows
   public Object dispatch(String sessionName, ServerRequest request)
   {
      String logPrefix = "";
      this.sessionName = sessionName;
      DataNode response = null;
      DataNode data = request.getData();
      String strfn;
      try
      {
         strfn = data.getString("Function");
         // Only these three functions are served. Any other function that fromName maps to reaches
         // the throw after the try, which lies outside the catch blocks and so does not set the
         // error state.
         switch(FunctionType.fromName(strfn))
         {
            case pcldxSendReceipt:
                response = sendReceipt(data);
                return response;
            case pcldxStopDbxSession:
                response = stopSession(data);   
                return response;
            case pcldxStartDbxSessionAsPrinter:
                response = startPrinterSession(data);
                return response;
            default:
               break;
         }
      }
      catch(DataException e)
      {
         // Every caught failure first marks the connection's error state, then is logged and
         // rethrown as a ServerException. A DataException here comes from reading Function and
         // gets a fixed message.
         pcConnection.setErrorState(true);
         logger.log(Level.SEVERE,e.getMessage(),e);
         throw new ServerException("Brak kodu funkcji", e);
      }
      catch(InactiveAccountException e)
      {
         pcConnection.setErrorState(true);
         logger.log(Level.SEVERE,e.getMessage(),e);
         throw new ServerException(e.getMessage(), e);
      }
      catch(ServerException e)
      {
          pcConnection.setErrorState(true);
          logger.log(Level.SEVERE,e.getMessage(),e);
          throw e;
      }
      catch(Throwable e)
      {
         // Anything else, including unchecked exceptions and errors, is wrapped. @SneakyThrows
         // lets the method throw the checked ServerException without declaring it.
         pcConnection.setErrorState(true);  
         ServerException ee = new ServerException(e.getMessage(), e);
         logger.log(Level.SEVERE,e.getMessage(),e);
         throw ee;
      }    
      throw new ServerException("Funkcja nie obs\u0142ugiwana: " + strfn);
   }  
   
   protected String getLogPrefix()
   {
      // For session S1 and register 3 this gives S1[nr kasy=3]. Before a printer session starts,
      // it is just the session name.
      String r = sessionName;
      if(cashRegisterNr!=null)
         r+="[nr kasy="+cashRegisterNr+"]";
      return r;
   }  
   
   @Override
   public void release()
   {
      if(pcConnection != null)
         pcConnection.disconnect();
   }  
   
   @Override
   public PosServiceHandler copy()
   {
      // The copy gets its own connection copy and the same logger. Its session name and register
      // number start at their defaults.
      return new StoreChainServer(pcConnection == null ? null : pcConnection.copy(), logger);
   }  
   
   @Override
   @SneakyThrows
   public void connect()
   {
      if(pcConnection != null)
      {
         // connect is a connectivity probe: it connects if needed, enables autocommit and tests
         // the connection. It always disconnects before turning a failed test into an exception.
         if(!pcConnection.isConnected())            
         {
           pcConnection.connect();
         }

         pcConnection.setAutoCommit(true);
         boolean b = pcConnection.testConnection();
         pcConnection.disconnect();
         if(!b)
            throw new Exception("[StoreChainServerDs] Brak po\u0142\u0105czenia z baz\u0105 PC Market'a");   
      }
   }  
   
   @Override
   public void open()
   {
   }  
   
   @Override
   public void close()
   {
   }  
   
   private DataNode sendReceipt(DataNode request) throws ServerException
   {
      if(pcConnection == null)
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      try
      {
        // The request's Params node is passed as it is, and the store's answer is returned under
        // Return with Result true.
        DataNode returnNode = pcConnection.sendReceipt(request.getNode("Params"));
        DataMap response = new DataMap();
        response.put("Result",true);
        response.put("Return",returnNode);
        return response;
      }
      catch(DbException e)
      {
        e.printStackTrace();
        throw new ServerException(e.getMessage(), e);
      }
      catch(DataException e)
      {
        throw new ServerException(e.getMessage(), e);
      }
   }   
   
    protected DataNode startPrinterSession(DataNode request) throws ServerException
    {
      if(pcConnection == null)
        throw new ServerException("Funkcja nie obs\u0142ugiwana");
         
      DocumentWriteMode writeMode = DocumentWriteMode.Online;
      int cashRegisterNumber = 0;
      int[] applVersion = {};
      AppVersion version = null;
      String applType = "";
      String clientVerifyPassword = "";
      
      boolean premiumInvoiceIndependent = false;
      boolean premiumPaymentInOutIndependent = false;
      
      try
      {
         premiumInvoiceIndependent = DataReader.readBoolean(request.getNode("Params"), "PosPremiumInvoiceIndependent");
         premiumPaymentInOutIndependent = DataReader.readBoolean(request.getNode("Params"), "PosPremiumPaymentInOutIndependent");

         cashRegisterNumber = request.getNode("Params").getInt("PrinterNr");
         
         // For [3,1,0,7], applVersion is {3,1,0,7} and version is built. For [3,1], version stays
         // null. A non-integer element ends parsing, leaving later slots at 0, and the error is
         // only printed.
         if(request.getNode("Params").has("ApplicationVersion"))
         {
          try
          {
            DataArray versionParts = request.getNode("Params").getArray("ApplicationVersion");
            applVersion = new int[versionParts.size()];
            for(int i=0;i<versionParts.size();i++)
              applVersion[i] = (Integer)versionParts.get(i);

            if (applVersion.length==4) version =  AppVersionFactory.create(applVersion[0],applVersion[1],applVersion[2],applVersion[3]);
          }
          catch(Throwable e)
          {
            e.printStackTrace();
          }         
         }

         if(request.getNode("Params").has("ApplicationType"))
            applType = request.getNode("Params").getString("ApplicationType");
          
         if(request.getNode("Params").has("DocumentWriteMode"))
            writeMode = DocumentWriteMode.fromName(request.getNode("Params").getString("DocumentWriteMode"));
         
         // An empty password is accepted here; it only means no ClientVerifyResponse is added
         // below.
         clientVerifyPassword = request.getNode("Params").getString("ClientVerifyPassword");
      }
      catch(DataException e)
      {
         throw new ServerException(e.getMessage(), e);
      }

      try
      { 
         // Stored before connecting, so getLogPrefix, which is passed to startSession, already
         // includes the register number.
         this.cashRegisterNr = cashRegisterNumber;
               
         pcConnection.connect();
         pcConnection.startSession(cashRegisterNumber,applType,writeMode,premiumInvoiceIndependent, this.getLogPrefix(),version,premiumPaymentInOutIndependent);  
      }
      catch(Throwable e)
      {
         // Once connect has been attempted, a failure in this step or the next two database steps
         // disconnects before the ServerException is thrown.
         pcConnection.disconnect();
         throw new ServerException(e.getMessage(), e);
      }    

      DataNode dataDictionary = null;
     
      try
      {
        dataDictionary = pcConnection.getSessionParams();
      }
      catch(DbException e)
      {
         pcConnection.disconnect();
         throw new ServerException(e.getMessage(), e);
      }
      pcConnection.isConnected();
      // From here the session runs with autocommit off. stopSession turns it back on before
      // disconnecting.
      pcConnection.setAutoCommit(false);
      
      UUID dbUUID = null;

      try
      {
        pcConnection.registerApplication(applType, applVersion);
        dbUUID = pcConnection.getDbUuid();
      }
      catch(DbException e)
      {
         pcConnection.disconnect();
         throw new ServerException(e.getMessage(), e);
      }

      DataMap response= new DataMap();
         
      response.put("Result", true);
      DataMap r = new DataMap();
      // With no session parameters, the Return map starts empty and holds only the flags added
      // below.
      if (dataDictionary != null)
      {
        r = JsonUtils.toDataMap(dataDictionary);
      }
      
      r.put("IsLotControlSupported",pcConnection.isLotControlSupported());
      
      r.put("IsInventoryDefaultTypeFull",pcConnection.isInventoryDefaultTypeFull());
      
      r.put("InternalReturnDocumentOnPurchasePrice", pcConnection.getInternalReturnDocumentOnPurchasePrice());
      
      r.put("IsPriceFifoInThePriceStore", pcConnection.isPriceFifoInThePriceStore());
      
      r.put("ImportMMDocumentsBeforeDay",pcConnection.getImportMMDocumentsBeforeDay());      
      
      r.put("RegulyRabatowe",pcConnection.hasDiscountRules());    

      r.put("PcLoyaltyResourcesUrl",pcConnection.getPcLoyaltyResourcesUrl());  
      
      r.put("IsPCLPeriodicityRuleSupported", pcConnection.isPclPeriodicityRuleSupported());
      
      // A failed verification aborts the start with a ServerException.
      if(clientVerifyPassword.length() > 0)
      {
        try
        {
          r.put("ClientVerifyResponse", ClientVerifyUtils.verify(clientVerifyPassword, "Serwer nie odpowiada"));
        }
        catch(ClientVerifyException e)
        {
          throw new ServerException(e.getMessage(), e);
        }
      }
      
      // A missing UUID is sent as an empty string.
      r.put("PosDbUUID", dbUUID==null?"":dbUUID.toString());
      
      response.put("Return", r);
      
      logger.log(Level.INFO, this.getLogPrefix()+"[dbxStartSessionAsPrinter]");
     
      return response;
    }       
    
    private DataNode stopSession(DataNode request) throws ServerException
    {      
       if(pcConnection == null)
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
       
       logger.log(Level.INFO, this.getLogPrefix()+"[dbxStopSession] prepare");
       
       // Lot control is finished only when the store supports it. A DbException there is printed
       // and does not stop the shutdown.
       if(pcConnection.isLotControlSupported())
       {
          try
          {
            pcConnection.finishLotControl();
          }
          catch(DbException e)
          {
            e.printStackTrace();
          }
       }
       
        DateTimeFactory.now();
        
        // The last successful communication is saved only when the session recorded no error and
        // Params sets saveLastCommunicationSuccessTime to true. has is checked first so an absent
        // flag does not raise, and read or save errors are only printed.
        if (!pcConnection.hasSessionError())
        {
          try
          {
            if(request != null && request.getNode("Params") != null && request.getNode("Params").has("saveLastCommunicationSuccessTime")
               && request.getNode("Params").getBoolean("saveLastCommunicationSuccessTime") == true)
            {
               pcConnection.saveLastCommunicationSuccess();
            }
          }
          catch(DbException e)
          {
            e.printStackTrace();
          }
          catch(DataException e)
          {
            e.printStackTrace();
          }
        }
        // Autocommit is restored before disconnecting, undoing the change made when the session
        // started.
        pcConnection.setAutoCommit(true);
        
        pcConnection.disconnect();
        logger.log(Level.INFO,this.getLogPrefix()+"[dbxStopSession] stopped"); 
        // The reply is always Result true with an empty Return map, even when lot control or the
        // save failed.
        DataMap out = new DataMap();
        out.put("Result", true);
        out.put("Return", new DataMap());
        
        return out;
    } 
}
