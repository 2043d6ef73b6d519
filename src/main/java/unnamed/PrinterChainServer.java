/*
 * Starts a printer session on the data service and answers the client with session parameters and
 * feature flags. startSessionAsPrinter reads the request's Params node and reports the client's
 * application version to the context listener. It then connects, opens a session on dataService,
 * turns autocommit off and registers the application. The reply holds the session dictionary, the
 * service's flags, a client verification response and the database UUID. Each failure along the
 * way leaves as a ServerException.
 */
package unnamed;

import java.util.UUID;
import java.util.logging.Level;

public class PrinterChainServer extends StoreChainServerDs
{
   PrinterChainServer(ChainServerLink centralDatabase, CashDeskStore dataService, CMarketDatabase cMarketDb, AppLogger logger, ExchangeListener context, boolean useAlternateAddress)
   {
      super(centralDatabase, dataService, cMarketDb, logger, context, useAlternateAddress);
   }
   
   @Override
   public PosServiceHandler copy() {
      // copy() is called on each connection that is not null. The logger, context and useAlternateAddress
      // flag are passed on as they are.
      return new PrinterChainServer(centralDatabase == null ? null : centralDatabase.copy(), dataService == null ? null : dataService.copy(), cMarketDb == null ? null : cMarketDb.copy(), logger, context, useAlternateAddress);
   }   
   
   @Override
   protected DataNode startSessionAsPrinter(DataNode request) throws ServerException
   {
       if(dataService == null)
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
       
       DocumentWriteMode writeMode = DocumentWriteMode.Online;
       int cashRegisterNumber = 0;
       int[] applVersion = {};
       AppVersion version = null;
       String applType = "";
       String clientVerifyPassword = "";
       
       boolean premiumInvoiceIndependent = false;
       boolean premiumPaymentInOutIndependent = false;
       
       // A DataException from any read in this block is rethrown as a ServerException carrying the
       // same message.
       try
       {
          premiumInvoiceIndependent = DataReader.readBoolean(request.getNode("Params"), "PosPremiumInvoiceIndependent");
          premiumPaymentInOutIndependent = DataReader.readBoolean(request.getNode("Params"), "PosPremiumPaymentInOutIndependent");

         cashRegisterNumber = request.getNode("Params").getInt("PrinterNr");
         
         if(request.getNode("Params").has("ApplicationVersion"))
         {
             // Version parsing is best effort. For [3,1,0,7], applVersion becomes {3,1,0,7} and
             // version is built from the four parts. For [3,1], applVersion is {3,1} and version
             // stays null. A non-integer element stops the loop, leaving later slots at 0, and the
             // error is only printed.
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
          
         // The version is reported under PosType.Pos with the printer number before the session
         // starts, so the listener sees it even if a later step fails. ServerRegistry records it
         // as a session start for that entry.
         if (context != null)
           context.onApplicationVersion(PosType.Pos, cashRegisterNumber, DateTimeFactory.now(), applVersion);
         
         if(request.getNode("Params").has("DocumentWriteMode"))
            writeMode = DocumentWriteMode.fromName(request.getNode("Params").getString("DocumentWriteMode"));
         
         // The password is required and must not be empty. The empty case throws a
         // ServerException, which is not a DataException and so passes the catch below unchanged.
         clientVerifyPassword = request.getNode("Params").getString("ClientVerifyPassword");
         if(clientVerifyPassword.length() == 0)
            throw new ServerException("Pole ClientVerifyPassword nie mo\u017ce by\u0107 puste");
      }
      catch(DataException e)
      {
         throw new ServerException(e.getMessage(), e);
      }

      try
      { 
         // The number is stored on the instance before connecting, so it is set even when
         // connecting or starting the session fails.
         this.cashRegisterNumber = cashRegisterNumber;
               
         dataService.connect();
         dataService.startSession(cashRegisterNumber,applType,writeMode,premiumInvoiceIndependent, this.getDisplayName(),version,premiumPaymentInOutIndependent);  
      }
      catch(Throwable e)
      {
         throw new ServerException(e.getMessage(), e);
      }    

      DataNode dataDictionary = null;
     
      try
      {
        dataDictionary = dataService.getSessionParams();
      }
      catch(DbException e)
      {
         throw new ServerException(e.getMessage(), e);
      }
      dataService.isConnected();
      // Autocommit is switched off only after the session parameters are read, so the rest of the
      // session's work runs in explicit transactions.
      dataService.setAutoCommit(false);
      
      UUID dbUUID = null;

      try
      {
        dataService.registerApplication(applType, applVersion);
        dbUUID = dataService.getDbUuid();
      }
      catch(DbException e)
      {
         throw new ServerException(e.getMessage(), e);
      }

      DataMap response= new DataMap();  
      
      response.put("Result", true);
      DataMap r = new DataMap();
      // When the service returns no session parameters, the Return map starts empty and holds only
      // the flags added below.
      if (dataDictionary != null)
      {
        r = JsonUtils.toDataMap(dataDictionary);
      }
      
      r.put("IsLotControlSupported",dataService.isLotControlSupported());
      
      r.put("IsInventoryDefaultTypeFull",dataService.isInventoryDefaultTypeFull());
      
      r.put("InternalReturnDocumentOnPurchasePrice",dataService.getInternalReturnDocumentOnPurchasePrice());
      
      r.put("IsPriceFifoInThePriceStore",dataService.isPriceFifoInThePriceStore());
      
      r.put("ImportMMDocumentsBeforeDay",dataService.getImportMMDocumentsBeforeDay());      
      
      r.put("RegulyRabatowe",dataService.hasDiscountRules());  

      r.put("PcLoyaltyResourcesUrl",dataService.getPcLoyaltyResourcesUrl());  
      
      r.put("IsPCLPeriodicityRuleSupported", dataService.isPclPeriodicityRuleSupported());
      
      try
      {
        // The verification response is built from a fixed key and the client's password. Any
        // failure here aborts the whole start with a ServerException.
        r.put("ClientVerifyResponse", Crypto.createVerifyResponse("CLIENT_VERIFY_KEY_PLACEHOLDER",clientVerifyPassword));
      }
      catch(Exception e)
      {
        throw new ServerException(e.getMessage(), e);
      }
      
      // A database without a UUID is reported as an empty string rather than left out.
      r.put("PosDbUUID", dbUUID==null?"":dbUUID.toString());
      
      response.put("Return", r);
      
      logger.log(Level.INFO, this.getDisplayName()+"[dbxStartSessionAsPrinter]");
     
      return response;
   }  
}
