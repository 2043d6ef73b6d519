/*
 * Handles the requests of a POS service. dispatch reads the Function name, maps it through
 * Crypto.functionOf and calls a private handler. The handler unpacks the Params node, calls the
 * store data service (dataService), the central link (centralDatabase) or the administrative
 * database (cMarketDb), and wraps the outcome in a map with Result and Return. Most handlers
 * refuse with ServerException when dataService is null, while the central reads report failures
 * inside the reply. The clPos functions share state: clPosLoginRequest stores a one-time salt that
 * the next password check consumes, and initExchangeSession sets clientAccount and cashRegister
 * for later requests. startSessionAsPrinter and stopSession bracket a printer session, and the
 * listener (context) hears of errors, session stops and successful sends.
 */
package unnamed;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.logging.Level;

import lombok.SneakyThrows;
import pl.com.galnolix.pos72db.DocumentType;

/**
 * The function server for a store.
 */
class StoreChainServerDs
	implements PosServiceHandler
{
	/**
	 * Access to store data in the database.
	 */
	protected CashDeskStore dataService= null;
	/**
	 * The server which gains access to another store's data in the central database.
	 */
	protected CMarketDatabase cMarketDb= null;
	/**
	 * Access to the central database.
	 */
	protected ChainServerLink centralDatabase= null;
	
	/**
	 * The application logger[can be null: not initialized.]
	 */
	protected AppLogger logger= null;
	/**
	 * The listener told of each POS session's start, stop, errors and times.
	 */
	protected ExchangeListener context= null;
	/**
	 * The message prefix.
	 */
	protected String logPrefix= "";
	
	/**
	 * Cash register number if linked.
	 */
	protected Integer cashRegisterNumber= null;

	/**
	 * Salt made by the last clPosLoginRequest: 24 lowercase hex characters, or empty once used.
	 * verifyPosConnect, registerPos, unregisterPos, initExchangeSession and startDataExchange each
	 * read it for one password comparison and then reset it to empty. With an empty salt the
	 * expected value is null, and String.equalsIgnoreCase(null) is false, so every supplied
	 * password fails. Each successful login request therefore allows exactly one check, and a new
	 * login request replaces any salt not yet used.
	 */
	private String passwordSalt = "";

	// Informacje o kasie aktualizowane przy zamknięciu sesji
	private CashRegister cashRegister = null;
   /**
    * Fixed at construction and passed on by copy(). registerPos and initExchangeSession read it to
    * choose the endpoint's alternate address instead of its main address for AdresSerwera.
    */
   boolean useAlternateAddress = false;
   /**
    * Account matched by the last initExchangeSession that got past the account lookup, null before
    * that. While it is null, checkClientAccount returns at once, so account status is only
    * re-checked on requests after an exchange session was started.
    */
   private DbAccount clientAccount = null;


    /**
     * True from the moment beginTransaction opens cMarketDb until endTransaction or release closes
     * it. It makes repeated beginTransaction calls open the database only once, which matters
     * because each clPos case in dispatch calls beginTransaction and saveCashRegisterState calls
     * it again.
     */
    private boolean exchangeActive = false;

	
	/**
	 * Returns product stock from the central database.
	 * @param functionName
	 * @param args
	 * @return Result map with product stock.
	 */
	private DataNode readProductStock(String functionName, DataNode args)
		throws ServerException
	{
		// Unlike most handlers here, a failure of the central call is not thrown. A missing link
		// or a CentralDbException becomes Result false plus the exception, converted by
		// Crypto.exceptionToMap, under Exception. Only a DataException while reading Params
		// escapes, as ServerException with the fixed message. dispatch wraps the call in commit
		// and closeSession.
		DataMap result= new DataMap();
		try	{
			DataNode params= args.getNode("Params");
			String skladKod= "";
			Integer towId= null;
			boolean onlyNonZeroStock= false;
			boolean readFromMag= false;
			int mag= 0;

			// ProductId, TowId, CzytacWgMag and ShopNr are optional, with defaults of the empty
			// string, null, false and 0. OnlyNonZeroStock is read without a presence check. All
			// five go to the central link, with the store number first and the two flags swapped
			// relative to the order they are read here.
			if(params.has("ProductId"))	skladKod= params.getString("ProductId");
			if(params.has("TowId"))	towId= params.getInteger("TowId");
			onlyNonZeroStock= params.getBoolean("OnlyNonZeroStock");
			if(params.has("CzytacWgMag"))	readFromMag= params.getBoolean("CzytacWgMag");
			if(params.has("ShopNr"))	mag= params.getInteger("ShopNr");
			logger.log(Level.INFO, getDisplayName()+" ReadProductStock, ProductId: "+skladKod+" Nr Sklepu: "+mag);

			try	{
				// Call the function on the central database
				if (centralDatabase == null) {	// Central database not initialized
					throw new CentralDbException("Baza centrali nie została zainicjowana");
				}
				DataNode ret= centralDatabase.readProductStock(mag, skladKod, towId, readFromMag, onlyNonZeroStock);
				result.put("Result", new Boolean(true));
				result.put("Return", ret);
			} catch(CentralDbException ex) {
				result.put("Result", new Boolean(false));
				result.put("Exception", Crypto.exceptionToMap(ex));
			}
		} catch(DataException ex) {
			throw new ServerException("Brak parametrów dla funkcji: ReadProductStock", ex);
		}
		return result;
	}
	
	/**
	 * Returns all product stock from the database.
	 * @param functionName
	 * @param args
	 * @return Result map with product stock.
	 */
	private DataNode readAllProductStock(String functionName, DataNode args)
		throws ServerException
	{
		// Same reply shape and failure split as readProductStock. MagId is required. LastTowId and
		// Zmiana are optional and stay null when absent, and are handed to readAllProductStock as
		// they are, with the store id first.
		DataMap result= new DataMap();
		try	{
			DataNode params= args.getNode("Params");
			int magId= 0;
			Integer lastTowId= null;
			
			ChangeDate changeDate= null;
			
			magId= params.getInteger("MagId");
			if(params.has("LastTowId"))	lastTowId= params.getInteger("LastTowId");
			// Zmiana is read as a date and wrapped by DateTimeFactory.of before it reaches the
			// central link. Without the key, changeDate stays null rather than taking a default
			// date.
			if(params.has("Zmiana"))	changeDate= DateTimeFactory.of(params.getDate("Zmiana"));

			// The log line uses getDisplayName, so after startSessionAsPrinter it carries the
			// register number as well as the request prefix.
			logger.log(Level.INFO, getDisplayName()+" ReadAllProductStock, MagId: "+magId);

			try	{
				// Call the function on the central database
				if (centralDatabase == null) {	// Central database not initialized
					throw new CentralDbException("Baza centrali nie została zainicjowana");
				}
				DataNode ret= centralDatabase.readAllProductStock(magId, lastTowId, changeDate);
				result.put("Result", Boolean.TRUE);
				result.put("Return", ret);
			} catch(CentralDbException ex) {
				result.put("Result", Boolean.FALSE);
				result.put("Exception", Crypto.exceptionToMap(ex));
			}
		} catch(DataException ex) {
			throw new ServerException("Brak parametrów dla funkcji: ReadAllProductStock", ex);
		}
		return result;
	}
	
	/**
	 * Returns a customer's payment limit info from the central database.
	 * @param functionName
	 * @param args
	 * @return customer's payment limit info.
	 */
	private DataNode readCustomerLimitInfo(String functionName, DataNode args)
		throws ServerException
	{
		// CustomerId is required. A DataException while reading it becomes ServerException, while
		// a missing or failing central link is reported in the reply with Result false and an
		// Exception map, as in the other central reads.
		DataMap result= new DataMap();
		try	{
			DataNode params= args.getNode("Params");
			String customerId= "";
			
			customerId= params.getString("CustomerId");

			logger.log(Level.INFO, getDisplayName()+" ReadCustomerLimitInfo, CustomerId: "+customerId);

			try	{
				if (centralDatabase == null) {	// Central database not initialized
					throw new CentralDbException("Baza centrali nie została zainicjowana");
				}
				DataNode ret= centralDatabase.readCustomerLimitInfo(customerId);
				result.put("Result", new Boolean(true));
				result.put("Return", ret);
			} catch(CentralDbException ex) {
				result.put("Result", new Boolean(false));
				result.put("Exception", Crypto.exceptionToMap(ex));
			}
		} catch(DataException ex) {
			throw new ServerException("Brak parametrów dla funkcji: ReadCustomerLimitInfo", ex);
		}
		return result;
	}
	
	/**
	 * Returns the arguments of the call that came to the department. 
	 * @param functionName
	 * @param args
	 * @return Result map with the call's parameters.
	 */
	private DataNode echoParams(String functionName, DataNode args) {
		// Returns the request's Params node unchanged under Return. It calls neither the store nor
		// the central link, so it works whatever back ends are set. If reading Params throws a
		// DataException, the exception is printed and answered with Result false and its map, not
		// thrown.
		DataMap result= new DataMap();
		try	{
			DataNode params= args.getNode("Params");
			
			result.put("Result", new Boolean(true));
			result.put("Return", params);
		} catch(DataException ex) {
			ex.printStackTrace();
			result.put("Result", new Boolean(false));
			result.put("Exception", Crypto.exceptionToMap(ex));
		}
		return result;
	}

	/**
	 * Returns the state of the virtual POS
	 * @param functionName
	 * @param args
	 * @return Result map with the POS state.
	 */
	private DataNode readPosState(String functionName, DataNode args) {
		// The null-link check sits inside the try, so its CentralDbException lands in the first
		// catch and comes back as Result false. ShopNumber and PosNumber are both required. A
		// DataException is printed and also answered in the reply, so this method never throws a
		// checked exception.
		DataMap result= new DataMap();
		try	{
			if (centralDatabase == null) {	// Central database not initialized
				throw new CentralDbException("Baza centrali nie została zainicjowana");
			}
			DataNode params= args.getNode("Params");
			
			int posNumber;
			int shopNumber;
			
			shopNumber=params.getInteger("ShopNumber");
			posNumber=params.getInteger("PosNumber");
			
			DataNode ret= centralDatabase.readPosState(shopNumber, posNumber);
			// A null state from the central link is not treated as an error: the reply gets Result
			// false, an empty map under Return and no Exception entry. A caller can tell this case
			// from a failure by the absent Exception key.
			if(ret == null)	{
				ret= new DataMap();
				result.put("Result", new Boolean(false));
			} else	result.put("Result", new Boolean(true));
			
			result.put("Return", ret);
		} catch(CentralDbException ex) {
			result.put("Result", new Boolean(false));
			result.put("Exception", Crypto.exceptionToMap(ex));
		} catch(DataException ex) {
			ex.printStackTrace();
			result.put("Result", new Boolean(false));
			result.put("Exception", Crypto.exceptionToMap(ex));
		}
		return result;
	}

	/**
	 * Returns document number.
	 * @param functionName
	 * @param args
	 * @return Result map with the document number.
	 */
	private DataNode readDocNumber(String functionName, DataNode args) {
		// Asks the central link to number the Doc node for the store given by ShopNumber. Only the
		// DocNumber field of the returned node is copied into the reply, so any other fields it
		// carries are not sent back. Failures are answered in the reply as in readPosState.
		DataMap result= new DataMap();
		try	{
			if (centralDatabase == null) {	// Central database not initialized
				throw new CentralDbException("Baza centrali nie została zainicjowana");
			}
			DataNode params= args.getNode("Params");
			
			int shopNumber= params.getInteger("ShopNumber");
			
			DataNode doc= centralDatabase.readDocNumber(params.getNode("Doc"), shopNumber);
			DataMap m;
			// With no node back from the central link, Return is an empty map and Result false,
			// again without an Exception entry.
			if(doc == null)	{
				m= new DataMap();
				result.put("Result", new Boolean(false));
			} else	{
				m= new DataMap();
				m.put("DocNumber", doc.getString("DocNumber"));
				result.put("Result", new Boolean(true));
			}
			
			result.put("Return", m);
		} catch(CentralDbException ex) {
			result.put("Result", new Boolean(false));
			result.put("Exception", Crypto.exceptionToMap(ex));
		} catch(DataException ex) {
			ex.printStackTrace();
			result.put("Result", new Boolean(false));
			result.put("Exception", Crypto.exceptionToMap(ex));
		}
		return result;
	}
		
	/**
	 * Updates the last update time of the document in the central database
	 * @param functionName
	 * @param args
	 * @return Result map.
	 */
	private DataNode updateDocLastUpdate(String functionName, DataNode args) {
		// ShopNumber, PosNumber, DocId and LastUpdate are all required; LastUpdate is wrapped with
		// DateTimeFactory.of. On success the reply holds Result true and no Return entry at all,
		// unlike the read functions. dispatch calls this for notifySavedDocument between commit
		// and closeSession.
		DataMap result= new DataMap();
		try	{
			if (centralDatabase == null) {	// Central database not initialized
				throw new CentralDbException("Baza centrali nie została zainicjowana");
			}
			DataNode params= args.getNode("Params");
			int shopNumber;
			int posNumber;
			String docId;
			ChangeDate lastUpdate;
			
			shopNumber = params.getInteger("ShopNumber");
			posNumber = params.getInteger("PosNumber");
			docId = params.getString("DocId");
			lastUpdate= DateTimeFactory.of(params.getDate("LastUpdate"));
			centralDatabase.updateDocLastUpdate(shopNumber, posNumber, docId, lastUpdate);
			result.put("Result", new Boolean(true));
		} catch(CentralDbException ex) {
			result.put("Result", new Boolean(false));
			result.put("Exception", Crypto.exceptionToMap(ex));
		} catch(DataException ex) {
			ex.printStackTrace();
			result.put("Result", new Boolean(false));
			result.put("Exception", Crypto.exceptionToMap(ex));
		}
		return result;
	}

	/**
	 * Returns airport data according to the parameters.
	 * @param args
	 * @return Cursor with airport data
	 */
	private Cursor readAirportData(DataNode args)
		throws ServerException
	{
		// Returns the store's cursor itself. dispatch passes it back as the reply object, so no
		// Result/Return wrapper is added here, as in every handler returning a Cursor. Without a
		// data service the function is refused before Params is read.
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			DataNode params= args.getNode("Params");

			// AirportDataType arrives as an int and is mapped through StationType.fromCode. OnlyActive is
			// read without a presence check, so it is required.
			StationType typ= StationType.fromCode(params.getInteger("AirportDataType").intValue());
			// dt is read through DataReader.readDate; what comes back for an absent dt is decided
			// by DataReader, and the value is passed to readAirportData as it is.
			ChangeDate lastUpdate= DataReader.readDate(params, "dt");
			boolean onlyActive= params.getBoolean("OnlyActive").booleanValue();
			
			Cursor c= dataService.readAirportData(typ, lastUpdate, onlyActive);
			return c;
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		} catch(DataException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns the discount levels.
	 * @return Cursor with the discount levels
	 */
	private Cursor readDiscountLevels()
		throws ServerException
	{
		// Every data-service handler starts with this null check, so a handler without a store
		// answers with ServerException instead of a NullPointerException. A DbException keeps its
		// message and becomes the cause.
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			return dataService.readDiscountLevels();
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns database updates since the specified date,
	 * according to the params.
	 * @return Cursor with updated tables
	 */
	private Cursor readWebDiscountLoyaltyRules(DataNode args)
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			// Starts from the date built from 1L. Only a lastupdate key that is present and not
			// null replaces it, so omitting the key and sending null both fall back to that fixed
			// date rather than to null.
			ChangeDate lastUpdate= DateTimeFactory.of(1L);
			DataNode p= args.getNode("Params");
	
			String lastupdate= "lastupdate";
			if(p.has(lastupdate)) {
				if (p.get(lastupdate) != null) {
					lastUpdate= DateTimeFactory.of(p.getDate("lastupdate"));
				}
			}
			Cursor c= dataService.readWebDiscountLoyaltyRules(lastUpdate);
			return c;
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		} catch(DataException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns product categories.
	 * @return Result DataNode with product categories.
	 */
	private DataNode readCategories(DataNode args)
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			// Same lastupdate default and override rule as readWebDiscountLoyaltyRules.
			ChangeDate lastUpdate= DateTimeFactory.of(1L);
			DataNode p= args.getNode("Params");
	
			String lastupdate= "lastupdate";
			if(p.has(lastupdate)) {
				if (p.get(lastupdate) != null) {
					lastUpdate= DateTimeFactory.of(p.getDate("lastupdate"));
				}
			}
			// The store's array is nested under Kategorie inside Return, so the client finds the
			// list at Return.Kategorie rather than directly under Return.
			DataArray kategorie = dataService.readCategories(lastUpdate);
			DataMap kategorieMap = new DataMap();
			kategorieMap.put("Kategorie", kategorie);
			DataMap result = new DataMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", kategorieMap);
			return result;
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		} catch(DataException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns a node with a single property "IsAllDocsOneCommentList".
	 * If true, all documents on the same list of comments.
	 * If false, documents can have their own unique lists of comments.
	 * @return Result DataNode with a parameter indicating that all documents are on the same main comments list.
	 */
	private DataNode readAllDocsOneCommentList()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			// The store's boolean is boxed and placed under IsAllDocsOneCommentList inside Return.
			// Only a DbException from the store is converted; there is no request data to fail on.
			boolean isAllDocsOneCommentList = dataService.readAllDocsOneCommentList();
			DataMap valueMap = new DataMap();
			valueMap.put("IsAllDocsOneCommentList", Boolean.valueOf(isAllDocsOneCommentList));
			DataMap result = new DataMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", valueMap);
			return result;
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns document codes.
	 * @param request may contain posDocCode and pcmDocCode of type int and allDocsOneCommentList of type boolean.
	 * @return Result node containing the document codes.
	 */
	private DataNode readDocCodes(DataNode request)
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			//Declaring with default values.
			int posDocCode = -1, pcmDocCode = -1;
			boolean allDocsOneCommentList = true;
			
			DataNode params = request.getNode("Params");
			// Each key is optional. An absent posDocCode or pcmDocCode stays -1 and an absent
			// allDocsOneCommentList stays true, and all three go to readCommentForDoc as they are.
			// A present key with a value of the wrong kind fails in the getter and becomes
			// ServerException.
			if (params.has("posDocCode"))
				posDocCode = params.getInteger("posDocCode");
			if (params.has("pcmDocCode"))
				pcmDocCode = params.getInteger("pcmDocCode");
			if (params.has("allDocsOneCommentList"))
				allDocsOneCommentList = params.getBoolean("allDocsOneCommentList");

			DataNode ret = dataService.readCommentForDoc(posDocCode, pcmDocCode, allDocsOneCommentList);
			DataMap result = new DataMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", ret);
			return result;
		} catch(DataException ex) {
			throw new ServerException(ex.getMessage(), ex);
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns gastro set content.
	 * @param request may contain one parameter: gastroSetId, of type int.
	 * @return Result node containing content of the gastro set.
	 */
	private DataNode readGastroSet(DataNode request)
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			//Declaring with default values.
			int gastroSetId = -1;

			DataNode params = request.getNode("Params");
			// Without gastroSetId the store receives -1. The store's node comes back under Return
			// unchanged.
			if (params.has("gastroSetId"))
				gastroSetId = params.getInteger("gastroSetId");

			DataNode ret = dataService.readGastroSet(gastroSetId);
			DataMap result = new DataMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", ret);
			return result;
		} catch(DataException ex) {
			throw new ServerException(ex.getMessage(), ex);
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the comments for pay-ins.
	 * @return result DataNode with the comments.
	 */
	private DataNode readCommentsForPayIn()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			// This handler and the five comment readers after it share one shape: no request data
			// is read, the store's node goes under Return with Result true, and a DbException
			// becomes ServerException with the same message.
			DataNode ret = dataService.readCommentsForPayIn();
			DataMap result = new DataMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", ret);
			return result;
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the comments for pay-outs.
	 * @return result DataNode with the comments.
	 */
	private DataNode readCommentsForPayOut()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			// Same shape as readCommentsForPayIn, for the pay-out comment list.
			DataNode ret = dataService.readCommentsForPayOut();
			DataMap result = new DataMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", ret);
			return result;
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the comments for invoices for receipts.
	 * @return result DataNode with the comments.
	 */
	private DataNode readCommentsForInvoiceForReceipt()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			// Same shape as readCommentsForPayIn, for the comment list of invoices made for
			// receipts.
			DataNode ret = dataService.readCommentsForInvoiceForReceipt();
			DataMap result = new DataMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", ret);
			return result;
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the comments for receipt refunds.
	 * @return result DataNode with the comments.
	 */
	private DataNode readCommentsForReceiptRefund()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			// Same shape as readCommentsForPayIn, for the receipt refund comment list.
			DataNode ret = dataService.readCommentsForReceiptRefund();
			DataMap result = new DataMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", ret);
			return result;
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the comments for internal delivery corrections.
	 * @return result DataNode with the comments.
	 */
	private DataNode readCommentsForInternalDeliveryCorrection()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			// Same shape as readCommentsForPayIn, for the internal delivery correction comment
			// list.
			DataNode ret = dataService.readCommentsForInternalDeliveryCorrection();
			DataMap result = new DataMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", ret);
			return result;
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the comments for domestic releases.
	 * @return result DataNode with the comments.
	 */
	private DataNode readCommentsForDomesticRelease()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			// Same shape as readCommentsForPayIn, for the domestic release comment list.
			DataNode ret = dataService.readCommentsForDomesticRelease();
			DataMap result = new DataMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", ret);
			return result;
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the currencies.
	 * @return Cursor with the currencies.
	 */
	private Cursor readCurrencies()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			// Returns the store's currency cursor unwrapped, as dispatch expects for
			// readCurrencies.
			return dataService.readCurrencies();
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the currency rates since the last date.
	 * @param args may contain one parameter: lastDate.
	 * @return Result cursor with the currency rates.
	 */
	private Cursor readCurrencyRates(DataNode args)
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			DataNode params = args.getNode("Params");
			// getDate is called twice, once to test for null and once to wrap. When it returns
			// null, readCurrencyRates receives a null ChangeDate rather than a default date such
			// as the 1L date used by other readers.
			ChangeDate lastDate= params.getDate("lastDate") == null ? null: DateTimeFactory.of(params.getDate("lastDate"));
			return dataService.readCurrencyRates(lastDate);
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		} catch(DataException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns a list of allowed sale formats.
	 * @return Result DataNode with allowed sale formats.
	 */
	private DataNode readFormats()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			// Same nesting as readCategories: the store's array is placed under Formaty inside
			// Return. dispatch routes readCustomerCardFormats here.
			DataArray formaty = dataService.readFormats();
			DataMap formatyMap = new DataMap();
			formatyMap.put("Formaty", formaty);
			DataMap result = new DataMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", formatyMap);
			return result;
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns the customers changed since the start time.
	 * @param args must contain the parameter "StartTime"; may contain "readAllCustomerType".
	 * @return Result cursor with the customers.
	 */
	private Cursor readCustomersByTime(DataNode args)
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			DataNode params = args.getNode("Params");
			// StartTime is required. readAllCustomerType changes the default false only when it is
			// present, not null and a Boolean, so a string such as "true" is ignored rather than
			// rejected.
			ChangeDate startTime= DateTimeFactory.of(params.getDate("StartTime"));
			boolean readAllCustomerType= false;
			String key= "readAllCustomerType";
			if(params.has(key) && params.get(key) != null && params.get(key) instanceof Boolean)	readAllCustomerType= params.getBoolean(key);
			return dataService.readCustomersByTime(startTime, readAllCustomerType);
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		} catch(DataException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns customers.
	 * @param args must contain the parameters "StartTime" and "LastKontrId"; may contain "readAllCustomerType".
	 * @return Result DataNode with customers.
	 */
	private DataNode readKontrahentsSince(DataNode args)
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			DataNode params = args.getNode("Params");
			// StartTime and LastKontrId are required and go with the customer-type flag to
			// readKontrahentsSince; the store's node is wrapped under Return, whereas
			// readCustomersByTime returns a bare cursor.
			ChangeDate startTime= DateTimeFactory.of(params.getDate("StartTime"));
			int lastKontrId = params.getInteger("LastKontrId");
			boolean readAllCustomerType= false;
			String key= "readAllCustomerType";
			// Same readAllCustomerType rule as readCustomersByTime: only a non-null Boolean
			// changes the default false.
			if(params.has(key) && params.get(key) != null && params.get(key) instanceof Boolean)	readAllCustomerType= params.getBoolean(key);
			DataNode kontrahenty = dataService.readKontrahentsSince(startTime, lastKontrId, readAllCustomerType);
			DataMap result = new DataMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", kontrahenty);
			return result;
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		} catch(DataException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the banks changed since the given time.
	 * @param args must contain "StartTime".
	 * @return Result DataNode with the banks.
	 */
	private DataNode readBanks(DataNode args)
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			// Catches every Exception, not only DbException and DataException, so any failure
			// reading StartTime or the banks, runtime errors included, becomes ServerException
			// with the original as cause.
			ChangeDate startTime= DateTimeFactory.of(args.getNode("Params").getDate("StartTime"));
			DataNode ret = dataService.readBanks(startTime);
			DataMap result = new DataMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", ret);
			return result;
		} catch(Exception ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns admission groups.
	 * @return Cursor with grupa przyjęcia.
	 */
	private Cursor readProductGroups()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			// Returns the store's product group cursor unwrapped; only a DbException is converted.
			return dataService.readProductGroups();
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the list of units of measure.
	 * @return Cursor with units of measure.
	 */
	private Cursor readUnitNames()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			// Returns the unit-name cursor unwrapped, with the same null check and DbException
			// conversion as the other cursor readers.
			return dataService.readUnitNames();
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns etykiety.
	 * @return Cursor with etykiety.
	 */
	private Cursor readDocNumberFormats()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			// Returns the document number format cursor from the store unwrapped.
			return dataService.readDocNumberFormats();
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns all payment forms.
	 * @return Cursor with the payment forms.
	 */
	private Cursor readPaymentForms()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			// Returns the payment form cursor unwrapped.
			return dataService.readPaymentForms();
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns the active operators, with their passwords when open passwords are asked for.
	 * @return Result cursor with the operators.
	 */
	private Cursor readOperators(DataNode args)
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			// Params and HasloOtwarte are both optional here, unlike most handlers: a null args, a
			// request without Params or a null HasloOtwarte all leave the flag false, and the flag
			// is passed to readOperators.
			boolean hasloOtwarte = false;
			if ((args != null) && args.has("Params")) {
				DataNode params= args.getNode("Params");
				if (params.has("HasloOtwarte") && params.get("HasloOtwarte") != null)	{
					hasloOtwarte= params.getBoolean("HasloOtwarte");
				}
			}
			return dataService.readOperators(hasloOtwarte);
		} catch(Throwable ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns a list of codes.
	 * @return Result cursor with codes.
	 */
	private Cursor readBarcodeFormats()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			// Returns the barcode format cursor unwrapped; any Throwable is converted, as in
			// readOperators.
			return dataService.readBarcodeFormats();
		} catch(Throwable ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns all product asort assignments from the current site.
	 * @return Cursor with towary_assorty.
	 */
	private Cursor readLoyaltyPointsRules()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			// Returns the store's loyalty points rule cursor unwrapped.
			return dataService.readLoyaltyPointsRules();
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns product identificators added since the given time.
	 * @param args must contain the parameter "StartTime"; may contain "ExtId", "readOnlyMPlatform" and "ImportRuleSkipShop".
	 * @return Result cursor of products.
	 */
	private Cursor readProductsByTime(DataNode args)
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			DataNode p= args.getNode("Params");
	
			ChangeDate startTime= DateTimeFactory.of(p.getDate("StartTime"));
			// Without ExtId the store receives an empty array, never null. With it, each element
			// is cast to String; a non-string element throws ClassCastException, which neither
			// catch below handles, so it reaches the Throwable catch in dispatch.
			String[] ids= new String[0];
			if(p.has("ExtId")) {
				DataArray tArray= p.getArray("ExtId");
				ids= new String[tArray.size()];
				for(int i= 0; i < tArray.size(); i++)	ids[i]= (String)tArray.get(i);
			}
			boolean readOnlyMPlatform= false;
			String key= "readOnlyMPlatform";
			// readOnlyMPlatform and ImportRuleSkipShop default to false and are read only when
			// their keys are present.
			if(p.has(key))	readOnlyMPlatform= p.getBoolean(key);
			boolean importRuleSkipShop= false;
			key= "ImportRuleSkipShop";
			if(p.has(key))	importRuleSkipShop= p.getBoolean(key);
			
			return dataService.readProductsByTime(startTime, ids, readOnlyMPlatform, importRuleSkipShop);
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		} catch(DataException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns schedule data from the server.
	 * @param request must contain the parameters "StartTime", "onlyActive" and "LastHarmId".
	 * @return Result DataNode with schedule data.
	 */
	private DataNode readPricePlanProducts(DataNode request)
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			// StartTime, onlyActive and LastHarmId are all read without presence checks, and the
			// Params node is fetched anew for each. The store's node is wrapped under Return.
			ChangeDate startTime= DateTimeFactory.of(request.getNode("Params").getDate("StartTime"));
			boolean onlyActive= request.getNode("Params").getBoolean("onlyActive");
			int lastHarmId = request.getNode("Params").getInteger("LastHarmId");
			
			DataNode ret = dataService.readPricePlanProducts(startTime, onlyActive, lastHarmId);
			DataMap result = new DataMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", ret);
			
			return result;
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		} catch(DataException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the parameters of a parameter group.
	 * @param args may contain one parameter: paramGroup of type String.
	 * @return Result cursor.
	 */
	private Cursor readParamGroup(DataNode args)
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			DataNode params= args.getNode("Params");
			// Without paramGroup the store receives the empty string, not null. dispatch routes
			// readProfiles here.
			String paramGroup= "";
			if(params.has("paramGroup")) {
				paramGroup= params.getString("paramGroup");
			}
			return dataService.readParamGroup(paramGroup);
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		} catch(DataException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns the list of cash registers.
	 * @return Cursor with the cash registers.
	 */
	private Cursor readPos()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			// Besides answering readPos, this is called by getReceiptFooter, which scans the
			// cursor for the register's KasaId by Numer.
			return dataService.readPos();
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns the list of warehouses.
	 * @return Result DataNode with the warehouses.
	 */
	private DataNode readMagazyny()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			// The store's warehouse node is wrapped under Return; any Exception is converted to
			// ServerException.
			DataNode ret = dataService.readMagazyny();
			DataMap result = new DataMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", ret);
			return result;
		} catch(Exception ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns a summary of data.
	 * @return Cursor with data summary.
	 */
	private Cursor readDiscountLoyaltyRules()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			// Returns the discount and loyalty rule cursor unwrapped; any Exception is converted.
			return dataService.readDiscountLoyaltyRules();
		} catch(Exception ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the asort with the given id.
	 * @param args must contain the parameter "AsortId".
	 * @return Cursor with the asort.
	 * @throws ServerException
	 */
	private Cursor readProductsToDeleteByAsort(DataNode args)
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			// AsortId is required; any failure, a missing Params node included, becomes
			// ServerException.
			int id= args.getNode("Params").getInteger("AsortId");
			return dataService.readProductsToDeleteByAsort(id);
		} catch(Exception ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns product asort assignments since the given time.
	 * @param args must contain "StartTime" and "LastTowId"; may contain "PominPrzydzialAsort".
	 * @return  Cursor with towary_assorty.
	 */
	private Cursor readProductsByAsort(DataNode args)
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			// StartTime and LastTowId are required; PominPrzydzialAsort defaults to false and is
			// read only when present. The Params node is fetched again for each read.
			ChangeDate startTime= DateTimeFactory.of(args.getNode("Params").getDate("StartTime"));
			int lastTowId= args.getNode("Params").getInteger("LastTowId");
			boolean pominPrzydzialAsort= false;
			if(args.getNode("Params").has("PominPrzydzialAsort"))	pominPrzydzialAsort= args.getNode("Params").getBoolean("PominPrzydzialAsort");
			return dataService.readProductsByAsort(startTime, lastTowId, pominPrzydzialAsort);
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		} catch(DataException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Unlike readProductsByTime, this wraps the store's getTowRecords node in a Result/Return map.
	 * It reads StartTime through getDateValue and DateTimeFactory.fromValue, requires LastTowId,
	 * and takes an optional MagId that stays null when absent and an optional PominPrzydzialAsort
	 * that defaults to false.
	 */
	private DataNode readProductsByTimeBatch(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		DataNode towRecords;
		try
		{
			ChangeDate startTime = DateTimeFactory.fromValue(request.getNode("Params").getDateValue("StartTime"));
			int lastTowId = request.getNode("Params").getInt("LastTowId");
			Integer magId = null;
			if (request.getNode("Params").has("MagId"))
				magId = request.getNode("Params").getInt("MagId");
			boolean skipAsortAssignment = false;
			if (request.getNode("Params").has("PominPrzydzialAsort"))
				skipAsortAssignment = request.getNode("Params").getBoolean("PominPrzydzialAsort");

			towRecords = dataService.getTowRecords(startTime, lastTowId, magId, skipAsortAssignment);

			DataMap response = new DataMap();
			response.put("Result", true);
			response.put("Return", towRecords);
			return response;
		}
		catch(DbException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
		catch(DataException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
	}


	/**
	 * Reads the required ImportTime and returns the cursor from getDocumentsByImportTime without a
	 * Result wrapper. dispatch routes readCategoryGroups here.
	 */
	private Cursor readCategoryGroups(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		Cursor cursor;
		try
		{
			ChangeDate importTime = DateTimeFactory.fromValue(request.getNode("Params").getDateValue("ImportTime"));
			cursor = dataService.getDocumentsByImportTime(importTime);
		}
		catch(DbException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
		catch(DataException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
		return cursor;
	}

	/**
	 * Builds the list of PcmParameter constants whose keys appear in Params. Only key presence
	 * counts, not values, so a key sent with false or null still requests that parameter. The list
	 * order follows the order of the checks below, not the order in the request.
	 */
	private DataNode getPcmParameters(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		DataNode paramsData;
		try
		{
			DataNode parameters = request.getNode("Params");
			ArrayList<PcmParameter> pcmParameters = new ArrayList<PcmParameter>();
			if (parameters.has("pcmparKoniecOkresuZamknietego"))
				pcmParameters.add(PcmParameter.pcmparKoniecOkresuZamknietego);
			if (parameters.has("pcmparDomyslnaDataWaznosciKartyKontr"))
				pcmParameters.add(PcmParameter.pcmparDomyslnaDataWaznosciKartyKontr);
			if (parameters.has("pcmparKilkaKontUJednegoStalegoKlienta"))
				pcmParameters.add(PcmParameter.pcmparKilkaKontUJednegoStalegoKlienta);
			if (parameters.has("pcmparRecepturaAutoCenaEw"))
				pcmParameters.add(PcmParameter.pcmparRecepturaAutoCenaEw);
			if (parameters.has("pcmparSprzedazRealizacjaZamCeneDetZawszeZKarty"))
				pcmParameters.add(PcmParameter.pcmparSprzedazRealizacjaZamCeneDetZawszeZKarty);
			if (parameters.has("pcmparSprzedazOgraniczListeStatusuZamO"))
				pcmParameters.add(PcmParameter.pcmparSprzedazOgraniczListeStatusuZamO);
			if (parameters.has("pcmparSprzedazMoznaPlacicZaDokMagazynowe"))
				pcmParameters.add(PcmParameter.pcmparSprzedazMoznaPlacicZaDokMagazynowe);
			if (parameters.has("pcmparSzukanieKontrahentaPoNrNIPNaNowyDok"))
				pcmParameters.add(PcmParameter.pcmparSzukanieKontrahentaPoNrNIPNaNowyDok);
			if (parameters.has("pcmparKontrolaPoprawnosciNIP"))
				pcmParameters.add(PcmParameter.pcmparKontrolaPoprawnosciNIP);
			if (parameters.has("pcmparZakupyKontrolaCzynnyPodatnikNonUE"))
				pcmParameters.add(PcmParameter.pcmparZakupyKontrolaCzynnyPodatnikNonUE);
			if (parameters.has("pcmparZakupyKontrolaCzynnyPodatnikUE"))
				pcmParameters.add(PcmParameter.pcmparZakupyKontrolaCzynnyPodatnikUE);
			if (parameters.has("pcmparSprzBlokWystFaktDoParZNIPDlaParZNIp450"))
				pcmParameters.add(PcmParameter.pcmparSprzBlokWystFaktDoParZNIPDlaParZNIp450);
			if (parameters.has("pcmparZakupyKontrolaCzynnyPodatnikVat"))
				pcmParameters.add(PcmParameter.pcmparZakupyKontrolaCzynnyPodatnikVat);
			if (parameters.has("pcmparSprzedazKontrolaCzynnyPodatnikNonUE"))
				pcmParameters.add(PcmParameter.pcmparSprzedazKontrolaCzynnyPodatnikNonUE);
			if (parameters.has("pcmparSprzedazKontrolaCzynnyPodatnikUE"))
				pcmParameters.add(PcmParameter.pcmparSprzedazKontrolaCzynnyPodatnikUE);
			if (parameters.has("pcmparSprzedazKontrolaCzynnyPodatnikVat"))
				pcmParameters.add(PcmParameter.pcmparSprzedazKontrolaCzynnyPodatnikVat);
			if (parameters.has("pcmparSprzedazFVatNaOsobeFizyczna"))
				pcmParameters.add(PcmParameter.pcmparSprzedazFVatNaOsobeFizyczna);
			if (parameters.has("pcmparImportKontr_CEIDG_Token"))
				pcmParameters.add(PcmParameter.pcmparImportKontr_CEIDG_Token);
			if (parameters.has("pcmparImportKontr_GUS_KluczUzytk"))
				pcmParameters.add(PcmParameter.pcmparImportKontr_GUS_KluczUzytk);
			if (parameters.has("pcmparKomplety"))
				pcmParameters.add(PcmParameter.pcmparKomplety);
			if (parameters.has("mplatformLastUpdate"))
				pcmParameters.add(PcmParameter.mplatformLastUpdate);
			if (parameters.has("mplatformLastErrorMsg"))
				pcmParameters.add(PcmParameter.mplatformLastErrorMsg);
			if (parameters.has("pcmparPasswordCaseSensitive"))
				pcmParameters.add(PcmParameter.pcmparPasswordCaseSensitive);
			if (parameters.has("pcmparNumerRejestrowyBDO"))
				pcmParameters.add(PcmParameter.pcmparNumerRejestrowyBDO);
			if (parameters.has("pcmparDrukFirmaNumerRejestrowyBDO"))
				pcmParameters.add(PcmParameter.pcmparDrukFirmaNumerRejestrowyBDO);
			if (parameters.has("pcmparSprawdzacUnikalnoscNIP"))
				pcmParameters.add(PcmParameter.pcmparSprawdzacUnikalnoscNIP);
			if (parameters.has("pcmparArtykuly"))
				pcmParameters.add(PcmParameter.pcmparArtykuly);
			if (parameters.has("pcmparSprzedazFaktDoParZNIPPrzed2020"))
				pcmParameters.add(PcmParameter.pcmparSprzedazFaktDoParZNIPPrzed2020);
			if (parameters.has("pcmparSprzedazFOdbMPPTylkoGdySpelniaWarunki"))
				pcmParameters.add(PcmParameter.pcmparSprzedazFOdbMPPTylkoGdySpelniaWarunki);
			if (parameters.has("pcmparSprzedazFaktDoParZNIP90Dni"))
				pcmParameters.add(PcmParameter.pcmparSprzedazFaktDoParZNIP90Dni);

			// An empty Params yields an empty list, which is still passed to getPcmParameters. The
			// store's node is wrapped under Return.
			paramsData = dataService.getPcmParameters(pcmParameters);

			DataMap response = new DataMap();
			response.put("Result", true);
			response.put("Return", paramsData);
			return response;
		}
		catch(DbException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
		catch(DataException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Same ImportTime handling as readCategoryGroups, returning the cursor of getImportedDocuments
	 * unwrapped. dispatch routes readImagesForConfig here.
	 */
	private Cursor getImportedDocuments(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		try
		{
			ChangeDate importTime = DateTimeFactory.fromValue(request.getNode("Params").getDateValue("ImportTime"));
			return dataService.getImportedDocuments(importTime);
		}
		catch(DbException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
		catch(DataException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the formula pattern cursor unwrapped.
	 */
	private Cursor readFormulaPatterns()
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		try
		{
			return dataService.readFormulaPatterns();
		}
		catch(DbException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * StartTime, StopTime and kasaid, spelled in lower case, are required; type is optional and
	 * null when absent. They go to getKasaTransactions in the order start, stop, type, register
	 * id.
	 */
	private Cursor readServiceReceiptsOnMarketDb(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		try
		{
			ChangeDate startTime = DateTimeFactory.fromValue(request.getNode("Params").getDateValue("StartTime"));
			ChangeDate stopTime = DateTimeFactory.fromValue(request.getNode("Params").getDateValue("StopTime"));
			int kasaId = request.getNode("Params").getInt("kasaid");
			Integer type = null;
			if (request.getNode("Params").has("type"))
				type = request.getNode("Params").getInt("type");

			return dataService.getKasaTransactions(startTime, stopTime, type, kasaId);
		}
		catch(DbException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
		catch(DataException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Both Params and ShopNr are optional here; with either absent getShopInfo receives null. The
	 * store's node is wrapped under Return.
	 */
	private DataNode readShopInfo(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		DataNode shopData;
		try
		{
			Integer shopNr = null;
			if (request.has("Params") && request.getNode("Params").has("ShopNr"))
				shopNr = request.getNode("Params").getInt("ShopNr");

			shopData = dataService.getShopInfo(shopNr);

			DataMap response = new DataMap();
			response.put("Result", true);
			response.put("Return", shopData);
			return response;
		}
		catch(DbException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
		catch(DataException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * The request is not read; only the store's company node is wrapped under Return.
	 */
	private DataNode readCompanyInfo(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		DataNode posData;
		try
		{
			posData = dataService.readCompanyInfo();

			DataMap response = new DataMap();
			response.put("Result", true);
			response.put("Return", posData);
			return response;
		}
		catch(DbException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
	}


	/**
	 * Returns the cursor of getAllShops unwrapped; dispatch routes readProductShiftPatterns here.
	 */
	private Cursor readProductShiftPatterns()
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		try
		{
			return dataService.getAllShops();
		}
		catch(DbException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the store's stock cursor unwrapped; dispatch routes readLotProfiles here.
	 */
	private Cursor getAllStocks()
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		try
		{
			return dataService.getAllStocks();
		}
		catch(DbException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Opens a printer session in phases: read Params, reset and start the store session, read
	 * session parameters, prepare the session and register the application, then build the reply
	 * from the parameters and the store's flags. Each phase converts its own failures to
	 * ServerException. A refusal before the first phase needs only a null data service.
	 */
	protected DataNode startSessionAsPrinter(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		boolean invoiceIndependent;
		boolean paymentInOutIndependent;
		int printerNr;
		int[] versionParts =  {};
		DocumentWriteMode writeMode = DocumentWriteMode.Online;
		AppVersion appVersion = null;
		String applicationType = "";
		String clientVerifyPassword;

		try
		{
			// The two PosPremium flags go through DataReader.readBoolean. PrinterNr and
			// ClientVerifyPassword are read directly without presence checks and are required.
			invoiceIndependent = DataReader.readBoolean(request.getNode("Params"), "PosPremiumInvoiceIndependent");
			paymentInOutIndependent = DataReader.readBoolean(request.getNode("Params"), "PosPremiumPaymentInOutIndependent");

			printerNr = request.getNode("Params").getInt("PrinterNr");

			// ApplicationVersion is optional. A failure while copying it, such as a non-Integer
			// element, is printed and ignored, leaving versionParts empty or filled up to the
			// failing element with zeros after it. Only exactly four parts build appVersion: [7,
			// 1, 0, 12] gives one, while [7, 1] leaves appVersion null but is still reported.
			if (request.getNode("Params").has("ApplicationVersion")) {
				try {
					DataArray ver = request.getNode("Params").getArray("ApplicationVersion");
					versionParts = new int[ver.size()];
					for (int i=0; i < ver.size(); ++i)
						versionParts[i] = (Integer) ver.get(i);
					if (versionParts.length == 4)
						appVersion = AppVersionFactory.create(versionParts[0], versionParts[1], versionParts[2], versionParts[3]);
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
			}

			if (request.getNode("Params").has("ApplicationType"))
				applicationType = request.getNode("Params").getString("ApplicationType");

			// Except for the one application type excluded here by name, ignoring case, the
			// listener is told the raw version parts with the current time and the printer number.
			if (!applicationType.equalsIgnoreCase("AndroInvent") && context != null)
				context.onApplicationVersion(PosType.Pos, printerNr, DateTimeFactory.now(), versionParts);

			// The write mode defaults to Online and is replaced through DocumentWriteMode.fromName
			// only when the key is present.
			if (request.getNode("Params").has("DocumentWriteMode"))
				writeMode = DocumentWriteMode.fromName(request.getNode("Params").getString("DocumentWriteMode"));

			clientVerifyPassword = request.getNode("Params").getString("ClientVerifyPassword");
		}
		catch(DataException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}

		try
		{
			// cashRegisterNumber is set before the session starts, so getDisplayName already
			// includes the register number in the startSession call and in every later log line,
			// and it stays set even if startSession fails.
			cashRegisterNumber = Integer.valueOf(printerNr);
			// resetSession always runs before startSession; a Throwable from either is wrapped in
			// ServerException.
			dataService.resetSession();
			dataService.startSession(printerNr, applicationType, writeMode, invoiceIndependent, getDisplayName(), appVersion, paymentInOutIndependent);
		}
		catch(final Throwable ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}

		DataNode paramsData = null;
		try
		{
			paramsData = dataService.getSessionParams();
		}
		catch(DbException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}

		// initSessionData and setAutoCommit(false) run outside any try. Auto-commit stays off for
		// the session; stopSession switches it back on before commitSession.
		dataService.initSessionData();

		dataService.setAutoCommit(false);

		UUID dbUUID;
		try
		{
			// registerApplication receives the raw versionParts, which may be empty or partly zero
			// when ApplicationVersion was absent or unreadable. The store's UUID is read in the
			// same try.
			dataService.registerApplication(applicationType, versionParts);
			dbUUID = dataService.getDbUuid();
		}
		catch(DbException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}

		DataMap response = new DataMap();
		response.put("Result", true);
		DataMap dm = new DataMap();
		// The session parameters form the base map, or an empty map when getSessionParams gave
		// null, and the store's flags below are added to it.
		if (paramsData != null)
			dm = JsonUtils.toDataMap(paramsData);

		dm.put("IsLotControlSupported", dataService.isLotControlSupported());
		dm.put("IsInventoryDefaultTypeFull", dataService.isInventoryDefaultTypeFull());
		dm.put("InternalReturnDocumentOnPurchasePrice", dataService.getInternalReturnDocumentOnPurchasePrice());
		dm.put("IsPriceFifoInThePriceStore", dataService.isPriceFifoInThePriceStore());
		dm.put("ImportMMDocumentsBeforeDay", dataService.getImportMMDocumentsBeforeDay());
		dm.put("RegulyRabatowe", dataService.hasDiscountRules());
		dm.put("PcLoyaltyResourcesUrl", dataService.getPcLoyaltyResourcesUrl());
		dm.put("IsPCLPeriodicityRuleSupported", dataService.isPclPeriodicityRuleSupported());

		try
		{
			// Unlike the flags above, FakturaDoParInfo is read in a try, and its failure aborts
			// the reply with ServerException after the session was already started.
			dm.put("FakturaDoParInfo", dataService.getInvoiceForReceiptInfo());
		}
		catch(Throwable ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}

		// An empty ClientVerifyPassword skips verification and leaves ClientVerifyResponse out; a
		// non-empty one is checked by ClientVerifyUtils.verify, and a ClientVerifyException aborts
		// the reply.
		if (clientVerifyPassword.length() > 0)
		{
			try
			{
				String clientVerifyResponse = ClientVerifyUtils.verify(clientVerifyPassword, "Serwer nie odpowiada");
				dm.put("ClientVerifyResponse", clientVerifyResponse);
			}
			catch(ClientVerifyException ex)
			{
				throw new ServerException(ex.getMessage(), ex);
			}
		}
		// PosDbUUID is the empty string when the store reports no UUID. checkPosDb reads a value
		// of the same name from its Params.
		dm.put("PosDbUUID", dbUUID == null ? "" : dbUUID.toString());

		response.put("Return", dm);

		logger.log(Level.INFO, getDisplayName() + "[dbxStartSessionAsPrinter]");

		return response;
	}

	public DataNode getDocument(DataNode request)
	throws DbException
	{

		// Public, and called by dispatch for readFakturaDoZwrotu. A missing or null Params or
		// dokId leaves dokId at 0; a DataException while reading them is printed and also leaves
		// 0, so getDocument is still called.
		int dokId = 0;
		DataNode doc = null;
		try 
		{
			if (request.has("Params") && request.get("Params") != null) 
			{
				DataNode params = request.getNode("Params");
				if (params.has("dokId") && params.get("dokId") != null)
					dokId = params.getInt("dokId");
			}
		} catch (final DataException ex) 
		{
			ex.printStackTrace();
		}

		// Auto-commit is turned off before the read, as startSessionAsPrinter does, and this
		// method does not turn it back on.
		dataService.setAutoCommit(false);
		doc = dataService.getDocument(dokId);
		// The store's node is converted with JsonUtils.toDataMap and returned without a
		// Result/Return wrapper; a DbException goes straight to dispatch.
		return JsonUtils.toDataMap(doc);
	}


	private DataNode stopSession(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		// Ends a printer session in a fixed order: finish lot control, tell the listener, record
		// the outcome, save the register state, switch auto-commit on, commit and disconnect.
		// Failures in lot control, in recording the outcome and in the commit are printed or
		// logged, not thrown, so they do not stop the disconnect or change the Result true reply.
		logger.log(Level.INFO, getDisplayName() + "[dbxStopSession] prepare");

		// finishLotControl runs only when the store supports lot control; its DbException is
		// printed and ignored.
		if(dataService.isLotControlSupported())
		{
			try
			{
				dataService.finishLotControl();
			}
			catch(DbException ex)
			{
				ex.printStackTrace();
			}
		}

		ChangeDate dt = DateTimeFactory.now();
		// The listener hears of the stop before the outcome is saved. It gets the printer number
		// from the data service and the same timestamp later passed to onSessionSuccess.
		if(context != null)
			context.onSessionStop(PosType.Pos, dataService.getPosId(), dt);

		// sesja bez błędu: zapisujemy czas ostatniej prawidłowej komunikacji,
		// w przeciwnym razie czas ostatniego błędu
		if (!dataService.hasSessionError())
		{
			try 
			{
				// A time is saved only when Params carries saveLastCommunicationSuccessTime as
				// true; the same flag decides whether the error time is saved in the branch below.
				// A null request skips both saves, and any Throwable there is logged at INFO.
				if (request != null && request.getNode("Params") != null && request.getNode("Params").has("saveLastCommunicationSuccessTime") && request.getNode("Params").getBoolean("saveLastCommunicationSuccessTime"))
					dataService.saveLastCommunicationSuccess();
			} 
			catch(Throwable ex)
			{
				logger.log(Level.INFO, "[dbxStopSession.saveLastSuccess]", ex);
			}

			// Success is reported to the listener whenever the store recorded no session error,
			// whether or not the time was saved.
			if(context != null)
				context.onSessionSuccess(dataService.getPosId(), dt);
		}
		else
		{
			try 
			{
				if (request != null && request.getNode("Params") != null && request.getNode("Params").has("saveLastCommunicationSuccessTime") && request.getNode("Params").getBoolean("saveLastCommunicationSuccessTime"))
					dataService.saveLastCommunicationError();
			} 
			catch(Throwable ex)
			{
				logger.log(Level.INFO, "[dbxStopSession.saveLastError]", ex);
			}
		}

		// zakończ sesję klienta
		saveCashRegisterState();
		// Auto-commit is turned back on before commitSession. A commit failure is logged at SEVERE
		// and the store is still disconnected.
		dataService.setAutoCommit(true);

		try
		{
			dataService.commitSession();
		}
		catch(final Throwable ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		dataService.disconnect();

		// The reply is always an empty map under Return with Result true once the steps above
		// complete.
		logger.log(Level.INFO, getDisplayName() + "[dbxStopSession] stopped");

		DataMap response = new DataMap();
		response.put("Result", true);
		DataMap d = new DataMap();
		response.put("Return", d);

		return response;
	}

	private void saveCashRegisterState()
	{
		// Does nothing unless initExchangeSession set cashRegister. It reads four config values
		// from the store and copies those present onto the register read afresh from cMarketDb by
		// id, then writes it back. Any failure is logged and swallowed, and cashRegister is
		// cleared afterwards in both outcomes, so the next stopSession skips this unless a new
		// exchange session sets it again.
		if(cashRegister == null)
			return;

		try
		{
			// beginTransaction opens cMarketDb only if no exchange is active. When an earlier step
			// throws, endTransaction is not reached and cMarketDb stays open until a later
			// endTransaction or release.
			beginTransaction();

			String[] parametrs =  {
				"Pos7_TypAplikacji",
				"Pos7_NumerWersji",

				"Pos7_OstatniaPrawidlowaKomunikacja",
				"mPos_OstatnieArchiwum",
			};
			HashMap<String, String> temp = dataService.getConfigValues(parametrs);

			CashRegister cash = cMarketDb.getCashRegister(cashRegister.getId().intValue());

			String entry;
			entry = temp.get(parametrs[0]);
			// Application type and version are copied whenever present, even if empty; the two
			// time entries also need a non-empty value and are parsed with
			// CashDeskStore.DATE_FORMAT.
			if (entry != null)
				cash.setApplicationType(entry);
			entry = temp.get(parametrs[1]);
			if (entry != null)
				cash.setVersion(entry);

			entry = temp.get(parametrs[2]);
			if (entry != null && entry.length() > 0)
				cash.setLastCommunicationTime(DateTimeFactory.parse(CashDeskStore.DATE_FORMAT, entry));

			entry = temp.get(parametrs[3]);
			if (entry != null && entry.length() > 0)
				cash.setLastArchiveTime(DateTimeFactory.parse(CashDeskStore.DATE_FORMAT, entry));

			cMarketDb.updateCashRegister(cash);

			endTransaction();
		}
		catch(final Throwable ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		cashRegister = null;
	}

	private DataNode readProductGroupAllocationInfo()
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		// Reads no request data. The store's flag goes under GetInfoAllocateProductGroupOnPos
		// inside Return.
		boolean getInfoAllocateProductGroup = dataService.isAllocateProductGroupOnPos();

		DataMap response = new DataMap();
		DataMap Params = new DataMap();
		response.put("Result", true);
		Params.put("GetInfoAllocateProductGroupOnPos", getInfoAllocateProductGroup);
		response.put("Return", Params);
		return response;
	}

	private DataNode sendCorrectionFormula(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		DataNode result;
		try
		{
			// This handler and the seven document handlers after it pass the Params node to the
			// store untouched and return the store's node under Return. dispatch stamps a session
			// success after each, and only once the handler returns, because an exception leaves
			// dispatch first.
			result = dataService.sendCorrectionFormula(request.getNode("Params"));

			DataMap response = new DataMap();
			response.put("Result", true);
			response.put("Return", result);
			return response;
		}
		catch(DbException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
		catch(DataException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	private DataNode sendDailyFiscalReport(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		DataNode result;
		try
		{
			// Same shape as sendCorrectionFormula, for the daily fiscal report.
			result = dataService.sendDailyFiscalReport(request.getNode("Params"));

			DataMap response = new DataMap();
			response.put("Result", true);
			response.put("Return", result);
			return response;
		}
		catch(DbException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
		catch(DataException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	private DataNode sendEKopiaRaportuFiskalnego(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		DataNode result;
		try
		{
			// Same shape, for sending an electronic copy of a fiscal report.
			result = dataService.sendEKopiaRaportuFiskalnego(request.getNode("Params"));

			DataMap response = new DataMap();
			response.put("Result", true);
			response.put("Return", result);
			return response;
		}
		catch(DbException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
		catch(DataException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	private DataNode deleteEKopieRaportuFiskalnego(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		DataNode result;
		try
		{
			// Same shape, for deleting electronic fiscal report copies; dispatch stamps a success
			// after it as after the sends.
			result = dataService.deleteEKopieRaportuFiskalnego(request.getNode("Params"));

			DataMap response = new DataMap();
			response.put("Result", true);
			response.put("Return", result);
			return response;
		}
		catch(DbException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
		catch(DataException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	private DataNode sendFormula(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		DataNode result;
		try
		{
			// Same shape as sendCorrectionFormula, for a formula document.
			result = dataService.sendFormula(request.getNode("Params"));

			DataMap response = new DataMap();
			response.put("Result", true);
			response.put("Return", result);
			return response;
		}
		catch(DbException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
		catch(DataException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	private DataNode sendDomesticRelease(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		DataNode result;
		try
		{
			// Same shape, for a domestic release document.
			result = dataService.sendDomesticRelease(request.getNode("Params"));

			DataMap response = new DataMap();
			response.put("Result", true);
			response.put("Return", result);
			return response;
		}
		catch(DbException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
		catch(DataException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	private DataNode sendExternalRelease(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		DataMap result;
		try
		{
			// The store returns a DataMap here rather than a DataNode; the reply shape is the
			// same.
			result = dataService.sendExternalRelease(request.getNode("Params"));

			DataMap response = new DataMap();
			response.put("Result", true);
			response.put("Return", result);
			return response;
		}
		catch(DbException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
		catch(DataException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	private DataNode sendInvoice(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		DataNode result;
		try
		{
			// Same shape as sendCorrectionFormula, for an invoice.
			result = dataService.sendInvoice(request.getNode("Params"));

			DataMap response = new DataMap();
			response.put("Result", true);
			response.put("Return", result);
			return response;
		}
		catch(DbException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
		catch(DataException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
	}


    private DataNode sendReclamation(DataNode request) throws ServerException {

        // The DataException catch comes first; any other Exception, from the store or elsewhere,
        // is wrapped by the second catch with the same message.
        try {
            DataNode params = request.getNode("Params");
            DataNode result = dataService.sendReclamation(params);
            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", result);
            return response;
        } catch (DataException datasetex) {
            throw new ServerException(datasetex.getMessage(), datasetex);
        } catch (Exception ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }


    private DataNode sendInternalIssue(DataNode request) throws ServerException {
        try {
            // The null check throws from inside the try. A DbException is printed before being
            // wrapped; a DataException is only wrapped.
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            DataNode result = dataService.sendInternalIssue(request.getNode("Params"));

            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", result);
            return response;
        } catch (DbException dbex) {
            dbex.printStackTrace();
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (DataException datasetex) {
            throw new ServerException(datasetex.getMessage(), datasetex);
        }
    }


    private DataNode sendFifo(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            // Same shape as sendInternalIssue; dispatch stamps a success after it.
            DataNode result = dataService.sendFifo(request.getNode("Params"));

            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", result);
            return response;
        } catch (DbException dbex) {
            dbex.printStackTrace();
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (DataException datasetex) {
            throw new ServerException(datasetex.getMessage(), datasetex);
        }
    }


    private DataNode sendObrotOpakowaniami(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            // Same shape as sendInternalIssue, for packaging turnover.
            DataNode result = dataService.sendObrotOpakowaniami(request.getNode("Params"));

            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", result);
            return response;
        } catch (DbException dbex) {
            dbex.printStackTrace();
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (DataException datasetex) {
            throw new ServerException(datasetex.getMessage(), datasetex);
        }
    }


    private DataNode sendExternalIssue(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            // Same shape as sendInternalIssue, for an external issue.
            DataNode result = dataService.sendExternalIssue(request.getNode("Params"));

            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", result);
            return response;
        } catch (DbException dbex) {
            dbex.printStackTrace();
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (DataException datasetex) {
            throw new ServerException(datasetex.getMessage(), datasetex);
        }
    }


    private DataNode sendMonitoringValChange(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            // Same shape as sendInternalIssue, for a monitoring value change.
            DataNode result = dataService.sendMonitoringValChange(request.getNode("Params"));

            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", result);
            return response;
        } catch (DbException dbex) {
            dbex.printStackTrace();
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (DataException datasetex) {
            throw new ServerException(datasetex.getMessage(), datasetex);
        }
    }


    private Object fetchDbInfo() throws ServerException {
        try {
            // Returns the store's server info object as it is, with no Result wrapper; dispatch
            // uses it for readMMDocParam, while getServerInfo wraps the same call.
            return dataService.getServerInfo();
        } catch (Exception ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }


    private DataNode sendZamowienieWewnetrzne(DataNode request) throws ServerException {

        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            // dispatch wraps this call in its own connect and disconnect when the store is not yet
            // connected. Here Params goes to the store and its node comes back under Return.
            DataNode params = request.getNode("Params");
            DataNode result = dataService.sendZamowienieWewnetrzne(params);
            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", result);
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (DataException ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private DataNode sendLotClear(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            DataNode params = request.getNode("Params");
            // Same shape, with a second catch that wraps any other Exception.
            DataNode result = dataService.sendLotClear(params);
            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", result);
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (Exception ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private DataNode sendMonitoringOperation(DataNode request) throws ServerException {

        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            DataNode params = request.getNode("Params");
            // Same shape as sendLotClear, for a monitoring operation.
            DataNode result = dataService.sendMonitoringOperation(params);
            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", result);
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (Exception ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }


    private DataNode isInventoryLotCleared(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }

            // The check result from the store is returned under Return; dispatch does not stamp a
            // success for it.
            DataNode result = dataService.isInventoryLotCleared(request.getNode("Params"));

            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", result);
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (Exception ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private DataNode sendLotStore(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }

            // Same shape as sendLotClear, for a lot store document.
            DataNode result = dataService.sendLotStore(request.getNode("Params"));

            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", result);
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (Exception ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }


    private DataNode sendMonitoringTypeDef(DataNode request) throws ServerException {

        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            // The store's call returns nothing used here; the reply carries an empty map under
            // Return.
            dataService.sendMonitoringTypeDef(request.getNode("Params"));
            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", new DataMap());
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (Exception ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private DataNode checkPosDb(DataNode request) throws ServerException {

        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            DataNode params = request.getNode("Params");
            // PosDbUUID must parse with UUID.fromString; a malformed value throws
            // IllegalArgumentException, which the Exception catch turns into ServerException.
            UUID posDbUuid = UUID.fromString(params.getString("PosDbUUID"));
            // An unknown database is not an error: the reply is still Result true, with IsError
            // true inside Return, while a known one gets an empty Return map. dispatch stamps a
            // session success in both cases.
            if (dataService.findPosDatabase(posDbUuid) == null) {
                DataMap errorResponse = new DataMap();
                errorResponse.put("IsError", Boolean.valueOf(true));

                DataMap errorCopy = new DataMap();
                errorCopy.put("Result", Boolean.valueOf(true));
                errorCopy.put("Return", errorResponse);
                return errorCopy;
            }
            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", new DataMap());
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (Exception ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }


    // <editor-fold defaultstate="collapsed" desc='funkcje do dokumentow'>

    private DataNode getDocumentCounter(DataNode request) throws ServerException {

        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            // request is reassigned to its Params node, so DocType and ExtType are read from
            // Params. DocType goes through parseDocType, which never rejects a name. dispatch
            // routes documentCounterRead here.
            request = request.getNode("Params");
            String docTypeString = request.getString("DocType");
            DocumentType docType = parseDocType(docTypeString);
            int extType = request.getInt("ExtType");
            int counter = dataService.getDocumentCounter(docType, extType);
            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            DataMap returnData = new DataMap();
            returnData.put("DocumentCounter", Integer.valueOf(counter));
            response.put("Return", returnData);
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (DataException ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }


    private DataNode nextDocumentCounter(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            // Same reading as getDocumentCounter, but calls nextDocumentCounter; dispatch routes
            // documentCounterIncAndRead here. The counter comes back under DocumentCounter.
            request = request.getNode("Params");
            String docTypeString = request.getString("DocType");
            DocumentType docType = parseDocType(docTypeString);
            int extType = request.getInt("ExtType");
            int counter = dataService.nextDocumentCounter(docType, extType);
            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            DataMap returnData = new DataMap();
            returnData.put("DocumentCounter", Integer.valueOf(counter));
            response.put("Return", returnData);
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (DataException ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private DataNode checkQuantityAvailable(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            request = request.getNode("Params");
            // TowId and quantity are required; quantity is read as a number and converted with
            // DecimalValues.valueOf. The store's answer comes back under quantityIsAvailable.
            int towarId = request.getInt("TowId");
            DecimalValue quantity = DecimalValues.valueOf(request.getNumber("quantity"));
            boolean available = dataService.isQuantityAvailable(towarId, quantity);

            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            DataMap returnData = new DataMap();
            returnData.put("quantityIsAvailable", Boolean.valueOf(available));
            response.put("Return", returnData);
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (DataException ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private DataNode lockQuantity(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            request = request.getNode("Params");
            int towarId = request.getInt("TowId");
            DecimalValue quantity = DecimalValues.valueOf(request.getNumber("quantity"));
            // negativeQuantityAllowed is required as well. The store's boolean is returned under
            // the same quantityIsAvailable key as checkQuantityAvailable.
            boolean negativeQuantityAllowed = request.getBoolean("negativeQuantityAllowed");
            boolean available = dataService.lockQuantity(towarId, quantity, negativeQuantityAllowed);

            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            DataMap returnData = new DataMap();
            returnData.put("quantityIsAvailable", Boolean.valueOf(available));
            response.put("Return", returnData);
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (DataException ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }


    private DataNode getQuantity(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            request = request.getNode("Params");
            int towarId = request.getInt("TowId");
            // The stock level comes back as the raw value of the DecimalValue, under quantity.
            DecimalValue quantity = dataService.getStockQuantity(towarId);

            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            DataMap returnData = new DataMap();
            returnData.put("quantity", quantity.getValue());
            response.put("Return", returnData);
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (DataException ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private DataNode removeQuantity(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            request = request.getNode("Params");
            int towarId = request.getInt("TowId");
            DecimalValue quantity = DecimalValues.valueOf(request.getNumber("quantity"));
            // IsIncome and PurchasePrice are also required and go to changeStock with the
            // quantity. The reply echoes the requested quantity, not a stock level read after the
            // change.
            boolean isIncome = request.getBoolean("IsIncome");
            DecimalValue purchasePrice = DecimalValues.valueOf(request.getNumber("PurchasePrice"));

            dataService.changeStock(towarId, quantity, isIncome, purchasePrice);

            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            DataMap returnData = new DataMap();
            returnData.put("quantity", quantity.getValue());
            response.put("Return", returnData);
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (DataException ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private DataNode removeLockedQuantity(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            request = request.getNode("Params");
            int towarId = request.getInt("TowId");
            DecimalValue quantity = DecimalValues.valueOf(request.getNumber("quantity"));

            // The reply echoes the requested quantity under quantity, as in removeQuantity.
            dataService.removeLockedQuantity(towarId, quantity);

            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            DataMap returnData = new DataMap();
            returnData.put("quantity", quantity.getValue());
            response.put("Return", returnData);
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (DataException ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private DataNode unlockQuantity(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            request = request.getNode("Params");
            int towarId = request.getInt("TowId");
            DecimalValue quantity = DecimalValues.valueOf(request.getNumber("quantity"));

            // Same reading and reply as removeLockedQuantity, calling unlockQuantity.
            dataService.unlockQuantity(towarId, quantity);

            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            DataMap returnData = new DataMap();
            returnData.put("quantity", quantity.getValue());
            response.put("Return", returnData);
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (DataException ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private DataNode readConfigParamsForPos(DataNode request) throws ServerException {

        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }

            DataNode params = request.getNode("Params");
            // Params goes to readConfiguration whole; any Exception is converted.
            DataNode result = dataService.readConfiguration(params);
            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", result);
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (Exception ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    // Unknown names fall back to CANCEL_RECEIPT
    private DocumentType parseDocType(String docTypeString) {
        // Compares the name with toString() of each DocumentType constant, ignoring case, and
        // returns the first match, so letter case in the request does not matter.
        for (DocumentType docType : DocumentType.values()) {
            if (docTypeString.compareToIgnoreCase(docType.toString()) == 0) {
                return docType;
            }
        }
        return DocumentType.CANCEL_RECEIPT;
    }

    private DataNode getCustomerAccounts(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            DataNode params = request.getNode("Params");
            // StartTime is read with getDateTime and DateTimeFactory.create, unlike the getDate
            // path elsewhere. readAllCustomerAccount follows the same rule as readAllCustomerType:
            // only a present, non-null Boolean changes the default false.
            ChangeDate lastSyncTime = DateTimeFactory.create(params.getDateTime("StartTime"));
            int lastSyncId = params.getInt("LastKontrId");
            boolean readAllCustomerAccount = false;
            String readAllCustomerAccountsKey = "readAllCustomerAccount";
            if (params.hasKey(readAllCustomerAccountsKey) && params.get(readAllCustomerAccountsKey) != null) {
                if (params.get(readAllCustomerAccountsKey) instanceof Boolean) {
                    readAllCustomerAccount = params.getBoolean(readAllCustomerAccountsKey);
                }
            }
            DataNode result = dataService.readCustomerChanges(lastSyncTime, lastSyncId, readAllCustomerAccount);

            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", result);
            return response;
        } catch (DbException dbe) {
            throw new ServerException(dbe.getMessage(), dbe);
        } catch (DataException de) {
            throw new ServerException(de.getMessage(), de);
        }
    }

    // </editor-fold>


    @Override
    @SneakyThrows
    public void connect() {
        // A connectivity probe that leaves each back end closed. With cMarketDb set, only
        // cMarketDb is tried; otherwise dataService is connected if needed, tested with
        // auto-commit on and disconnected. Then the central link is committed and closed, and a
        // commit failure is rethrown with its own message. @SneakyThrows lets these checked
        // Exceptions leave a method declared without throws.
        if (cMarketDb != null) {
            if (!cMarketDb.isConnected()) {
                cMarketDb.open();
            }
            // The result is captured before close, so the connection is closed whether or not it
            // worked.
            boolean ok = cMarketDb.isConnected();
            cMarketDb.close();
            if (!ok) {
                throw new Exception("[StoreChainServerDs] Brak po\u0142\u0105czenia z baz\u0105 administracyjn\u0105 CMarket");
            }
        } else if (dataService != null) {
            if (!dataService.isConnected()) {
                dataService.connect();
            }
            dataService.setAutoCommit(true);
            boolean ok = dataService.testConnection();
            dataService.disconnect();
            if (!ok) {
                throw new Exception("[StoreChainServerDs] Brak po\u0142\u0105czenia z baz\u0105 PC Market'a");
            }
        }
        try {
            commit();
            closeSession();
        } catch (ServerException ex) {
            throw new Exception("[StoreChainServerDs] Brak po\u0142aczenia z baz\u0105 Centrali", ex);
        }
    }

    private DataNode clPosLoginRequest(DataNode request) throws ServerException {
        try {
            // The value of getServerTime is not used; if the call throws, no salt is made and
            // ServerException follows.
            cMarketDb.getServerTime();
            String pss = "";
            String[] HEX = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

            SecureRandom ran = new SecureRandom();

            // 24 draws from 16 hex digits give a 24-character lowercase salt carrying 96 bits of
            // randomness. It replaces any earlier unused salt, so only the newest login request
            // can be answered.
            for (int i = 0; i < 24; i++) {
                pss += HEX[ran.nextInt(16)];
            }
            passwordSalt = pss;

            DataMap response = new DataMap();
            DataMap returnData = new DataMap();

            // The salt goes to the client under KluczHasla. The next password check compares the
            // client's HasloWymiany with Crypto.encode of the account's exchange password and this
            // salt.
            returnData.put("KluczHasla", pss);
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", returnData);

            return response;
        } catch (Exception ex) {
            logger.logException(Level.INFO, "[TStoreChainServerDs.clPosLoginRequest] " + ex.getMessage(), ex);
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private void connectDatabase(DbEngineDefinition dbed, DbAccount dba) throws DbException {

        // Builds a JDBC URL from the engine type, host and database name, then opens the store
        // through dataService.openConnection with the decoded account password. For an engine type
        // matching none of the three constants, driver and URL stay empty strings and are still
        // passed on.
        String driverString = "";
        String dburl = "";

        if (dbed.getEngineType().intValue() == DbEngineDefinition.ENGINE_SQL_SERVER) {
            driverString = "net.sourceforge.jtds.jdbc.Driver";

            dburl = "jdbc:jtds:sqlserver://" + dbed.getHost() + "/" + dba.getDatabaseName();

        } else if (dbed.getEngineType().intValue() == DbEngineDefinition.ENGINE_MARIADB) {

            driverString = "org.mariadb.jdbc.Driver";

            dburl = "jdbc:mariadb://" + dbed.getHost() + "/" + dba.getDatabaseName() + "?useUnicode=yes&characterEncoding=UTF-8";
        } else if (dbed.getEngineType().intValue() == DbEngineDefinition.ENGINE_POSTGRESQL) {
            driverString = "org.postgresql.Driver";
            dburl = "jdbc:postgresql://" + dbed.getHost() + "/" + dba.getDatabaseName();
        }

        dataService.openConnection(driverString, dba.getDatabaseUser(), dburl, DbAccount.decodePassword(dba.getDatabasePassword()));
    }

    private DataNode unregisterPos(DataNode request) throws ServerException {
        DataMap response = new DataMap();
        DataMap returnData = new DataMap();
        try {


            // sprawdzam dane podane w klauzuli do zalogowania
            DataNode params = request.getNode("Params");
            // Checks the account, the salted password, the registered register and the engine
            // definition in that order. Each refusal returns Result true with WynikWyrejestrowania
            // false and an ErrorMsg, so the client reads the outcome from Return rather than from
            // an exception.
            String accountName = params.getString("NazwaKonta");
            int posId = params.getInt("NrKasy");

            logger.log(Level.INFO, "Inicjacja sesji: NazwaKonta=" + accountName + ", NrKasy=" + Integer.toString(posId));

            String passwd = params.getString("HasloWymiany");

            DbAccount dba = cMarketDb.findAccountByName(accountName);
            if (dba == null) {
                // NIE ZNALAZL zadnej bazy
                logger.log(Level.INFO, "Inicjacja sesji: NazwaKonta=" + accountName + ", NrKasy=" + Integer.toString(posId) + "; Nie znaleziono bazy wg podanej nazwy konta");
                returnData.put("WynikWyrejestrowania", Boolean.valueOf(false));
                returnData.put("ErrorMsg", "Nie znaleziono bazy wg podanej nazwy konta:\n\r" + accountName);
                response.put("Result", Boolean.valueOf(true));
                response.put("Return", returnData);
                return response;
            }

            // Once the account is found, the salt is consumed whether or not the password matches,
            // so a retry needs a new clPosLoginRequest.
            String passwordHash = passwordSalt.isEmpty() ? null : Crypto.encode(DbAccount.decodePassword(dba.getExchangePassword()), this.passwordSalt);
            passwordSalt = "";

            if (!passwd.equalsIgnoreCase(passwordHash)) {
                // podano nieprawidlowe haslo
                logger.log(Level.INFO, "Inicjacja sesji: NazwaKonta=" + accountName + ", NrKasy=" + Integer.toString(posId) + "; Podane haslo wymiany danych jest nieprawidlowe");
                returnData.put("WynikWyrejestrowania", Boolean.valueOf(false));
                returnData.put("ErrorMsg", "Podane has\u0142o wymiany danych jest nieprawid\u0142owe");
                response.put("Result", Boolean.valueOf(true));
                response.put("Return", returnData);
                return response;
            }
            // upewnic sie ze dana kasa jest zarejestrowana
            CashRegister cashRegister = cMarketDb.findRegisteredCashRegister(dba.getId().intValue(), Integer.toString(posId));
            if (cashRegister == null) {
                logger.log(Level.INFO, "Inicjacja sesji: NazwaKonta=" + accountName + ", NrKasy=" + Integer.toString(posId) + "; Nie znaleziono zarejestrowanej kasy o podanym numerze");
                returnData.put("WynikWyrejestrowania", Boolean.valueOf(false));
                returnData.put("ErrorMsg", "Nie znaleziono zarejestrowanej kasy o podanym numerze: " + Integer.toString(posId));
                response.put("Result", Boolean.valueOf(true));
                response.put("Return", returnData);
                return response;
            }

            // sprawdzam w bazie kontroli sklepu czy istnieje definicja silnika bazy danych
            DbEngineDefinition dbed = cMarketDb.getEngineDefinition(dba.getEngineId().intValue());
            if (dbed == null) {
                logger.log(Level.INFO, "Inicjacja sesji: NazwaKonta=" + accountName + ", NrKasy=" + Integer.toString(posId) + "; Nie znaleziono definicji silnika bazy danych");
                returnData.put("WynikWyrejestrowania", Boolean.valueOf(false));
                returnData.put("ErrorMsg", "Nie znaleziono definicji silnika bazy danych");
                response.put("Result", Boolean.valueOf(true));
                response.put("Return", returnData);
                return response;
            }
            // Zwracam odpowiedz

            ChangeDate currdt = cMarketDb.getServerTime();
            // The success reply is filled before the detach and the store update. If either
            // throws, the catch below sets WynikWyrejestrowania to false and adds ErrorCode -14
            // while the other success fields stay in the map.
            returnData.put("WynikWyrejestrowania", Boolean.valueOf(true));
            returnData.put("CzasSerwera", currdt.toDate());
            returnData.put("NrKasy", Integer.valueOf(posId));
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", returnData);
            try {
                // cMarketDb detaches the register first; the store database is then opened just
                // for unregisterPos and disconnected in finally, so a store failure comes after
                // the detach has already run.
                cMarketDb.detachCashRegister(cashRegister);
                try {

                    connectDatabase(dbed, dba);

                    dataService.unregisterPos(cashRegister.getPosId().intValue());
                } finally {
                    dataService.disconnect();
                }

            } catch (Throwable ex) {
                logger.logException(Level.INFO, "Rejestracja kasy: Nie udalo sie wyrejestrowac kasy", ex);

                returnData.put("WynikWyrejestrowania", Boolean.valueOf(false));
                returnData.put("ErrorMsg", "Nie uda\u0142o si\u0119 wyrejestrowa\u0107 kasy");
                returnData.put("ErrorCode", Integer.valueOf(-14));
                response.put("Result", Boolean.valueOf(true));
                response.put("Return", returnData);
                return response;
            }

            logger.log(Level.INFO, "Wyrejestrowanie kasy: Kasa wyrejestrowana");
            return response;
        } catch (Exception ex) {
            logger.logException(Level.INFO, "[TStoreChainServerDs.clPosInitExchangeSession] " + ex.getMessage(), ex);
            throw new ServerException(ex.getMessage(), ex);
        }
    }


   private DataNode initExchangeSession(DataNode params) throws ServerException {
      // Accepts or refuses a register's exchange session and returns the settings the client
      // needs. Checks run in this order, each refusal answering Result true with WynikInicjacji
      // false: account, PCL server, salted password, registered register, register allowance for
      // one application type, engine definition. On success it also returns server address, time,
      // account status and whether transmission is stopped.
      DataMap conn = new DataMap();
      DataMap result = new DataMap();

      try {
         params = params.getNode("Params");
         String accountName = params.getString("NazwaKonta");
         int registerNumber = params.getInteger("NrKasy");
         this.logger.log(Level.INFO, this.logPrefix + " Inicjacja sesji: NazwaKonta=" + accountName + ", NrKasy=" + Integer.toString(registerNumber));
         String passwdUnhashed = params.getString("HasloWymiany");
         // OstCzasSerwera and DataUpgrade are optional dates the client holds; below they decide
         // whether the serialization parameters are sent again.
         ChangeDate serverTime = null;
         if (params.has("OstCzasSerwera")) {
            serverTime = DateTimeFactory.of(params.getDate("OstCzasSerwera"));
         }

         ChangeDate upgradeData = null;
         if (params.has("DataUpgrade")) {
            upgradeData = DateTimeFactory.of(params.getDate("DataUpgrade"));
         }

         DbAccount clientsInfo = this.cMarketDb.findAccountByName(accountName);
         if (clientsInfo == null) {
            this.logger.log(Level.INFO, this.logPrefix + " Inicjacja sesji: NazwaKonta=" + accountName + ", NrKasy=" + Integer.toString(registerNumber) + "; Nie znaleziono bazy wg podanej nazwy konta");
            result.put("WynikInicjacji", false);
            result.put("ErrorMsg", "Nie znaleziono bazy wg podanej nazwy konta:\n\r" + accountName);
            conn.put("Result", true);
            conn.put("Return", result);
            return conn;
         }

         // clientAccount is set as soon as the account is found, so checkClientAccount checks this
         // account on every later dispatch, even if a later step here refuses the session.
         this.clientAccount = clientsInfo;
         // The subscription may be null; it is used only in the DataUpgrade comparison and for
         // NowaDataUpgrade.
         Subscription productInfo = this.cMarketDb.getSubscription(clientsInfo.getId());
         ServerEndpoint conSettings = null;
         // A null getScServerId() is only logged. conSettings stays null, so AdresSerwera is later left out
         // instead of refusing the session.
         if (clientsInfo.getScServerId() != null) {
            conSettings = this.cMarketDb.getScServer(clientsInfo.getScServerId());
         } else {
            this.logger.log(Level.INFO, this.logPrefix + " BazyDanych.Sscsid jest null");
         }

         PclServer pclSettings = null;
         // With no getPclServerId() value on the account, the PCL server check is skipped and PclUrl is left
         // out. With a value that cannot be read, the session is refused with ErrorCode -15.
         if (clientsInfo.getPclServerId() != null) {
            pclSettings = this.cMarketDb.getPclServer(clientsInfo.getPclServerId());
            if (pclSettings == null) {
               this.logger.log(Level.INFO, "Rejestracja kasy: Nie udalo sie odczytac danych pclserwera");
               result.put("WynikInicjacji", false);
               result.put("ErrorMsg", "Nie uda\u0142o si\u0119 odczyta\u0107 danych docelowego pclserwera");
               result.put("ErrorCode", -15);
               conn.put("Result", true);
               conn.put("Return", result);
               return conn;
            }
         }

         String passwd = this.passwordSalt.isEmpty() ? null : Crypto.encode(DbAccount.decodePassword(clientsInfo.getExchangePassword()), this.passwordSalt);
         this.passwordSalt = "";
         // The HasloWymiany value is compared, ignoring case, with the Crypto.encode result computed
         // from the account's exchange password and passwordSalt, which serves this one check. Without
         // a salt, or on a mismatch, the session is refused before any register lookup.
         if (!passwdUnhashed.equalsIgnoreCase(passwd)) {
            this.logger.log(Level.INFO, this.logPrefix + " Inicjacja sesji: NazwaKonta=" + accountName + ", NrKasy=" + Integer.toString(registerNumber) + "; Podane haslo wymiany danych jest nieprawidlowe");
            result.put("WynikInicjacji", false);
            result.put("ErrorMsg", "Podane has\u0142o wymiany danych jest nieprawid\u0142owe");
            conn.put("Result", true);
            conn.put("Return", result);
            return conn;
         }

         CashRegister cashRegInfo = this.cMarketDb.findRegisteredCashRegister(clientsInfo.getId(), Integer.toString(registerNumber));
         if (cashRegInfo == null) {
            this.logger.log(Level.INFO, this.logPrefix + " Inicjacja sesji: NazwaKonta=" + accountName + ", NrKasy=" + Integer.toString(registerNumber) + "; Nie znaleziono zarejestrowanej kasy o podanym numerze");
            result.put("WynikInicjacji", false);
            result.put("ErrorMsg", "Nie znaleziono zarejestrowanej kasy o podanym numerze: " + Integer.toString(registerNumber));
            conn.put("Result", true);
            conn.put("Return", result);
            return conn;
         }

         // cashRegister is kept for stopSession and getReceiptFooter before the remaining checks,
         // so a refusal below still leaves it set.
         this.cashRegister = cashRegInfo;
         String deviceId = "";
         int cashRegistersRegistered;
         if (this.cashRegister.getApplicationType().equalsIgnoreCase("PcPos7")) {
            // PcPos7 registers are limited by the number allowed in the serialization
            cashRegistersRegistered = this.cMarketDb.getAllowedPos7Count(clientsInfo.getId());
            int cashRegisterPos7QueuePos = this.cMarketDb.countCashRegisters(clientsInfo.getId(), "PcPos7");

            // The register is refused only when the count exceeds the allowance: with 3 allowed, a
            // count of 3 passes and 4 is refused. registerPos instead refuses once the count
            // reaches the allowance.
            if (cashRegisterPos7QueuePos > cashRegistersRegistered) {
               this.logger.log(Level.INFO, this.logPrefix + " Inicjacja sesji: NazwaKonta=" + accountName + ", NrKasy=" + Integer.toString(registerNumber) + "; Ilosc zarejestrowanych kas PcPos7 przekracza ilosc dopuszczalna w serializacji");
               result.put("WynikInicjacji", false);
               result.put("ErrorMsg", "Ilo\u015b\u0107 zarejestrowanych kas PcPos7 przekracza ilo\u015b\u0107 dopuszczaln\u0105 w serializacji");
               conn.put("Result", true);
               conn.put("Return", result);
               return conn;
            }

            if (params.has("NumerUnikatowyEcr")) {
               deviceId = params.getString("NumerUnikatowyEcr");
            }
         }

         // && binds tighter than ||, so this reads as two alternatives: (client sent
         // OstCzasSerwera, the account has a last parameter change date, and that date compares greater than it) or
         // (client sent DataUpgrade and a subscription date compares greater than it). Either one
         // sends the full serialization parameter list. Without either optional input, neither
         // alternative holds and nothing is sent.
         if (serverTime != null && clientsInfo.getLastParamChange() != null && clientsInfo.getLastParamChange().compareTo(serverTime) > 0 || upgradeData != null && productInfo != null && productInfo.getUpgradeDate().compareTo(upgradeData) > 0) {
            // Each parameter becomes a map with Grupa, Nazwa, Wartosc and CzyChroniony, the same
            // shape registerPos sends at registration.
            JsonArray ar = new JsonArray(ParamType.STRUCT);
            SerializationParam[] paramsList = this.cMarketDb.getSerializationParams(clientsInfo.getId());

            for(int i = 0; i < paramsList.length; ++i) {
               SerializationParam pls = paramsList[i];
               DataMap node = new DataMap();
               node.put("Grupa", pls.getGroup());
               node.put("Nazwa", pls.getName());
               node.put("Wartosc", pls.getValue());
               node.put("CzyChroniony", pls.isProtected());
               ar.add(node);
            }

            result.put("ParametrySerializacji", ar);
            // NowaDataUpgrade is added whenever a subscription exists, even when only the
            // OstCzasSerwera alternative caused the list to be sent.
            if (productInfo != null) {
               result.put("NowaDataUpgrade", productInfo.getUpgradeDate().asDate());
            }
         }

         // A missing PCM link is only logged and does not refuse the session. getKasaId() is still passed
         // as null to dataService.prepareExchangeSession and isTransmissionStopped below.
         if (this.cashRegister.getKasaId() == null) {
            this.logger.log(Level.INFO, this.logPrefix + " Inicjacja sesji: NazwaKonta=" + accountName + ", NrKasy=" + Integer.toString(registerNumber) + "; Kasa nie ma powiazania w bazie PCM");
         }

         DbEngineDefinition driver = this.cMarketDb.getEngineDefinition(clientsInfo.getEngineId());
         if (driver == null) {
            this.logger.log(Level.INFO, this.logPrefix + " Inicjacja sesji: NazwaKonta=" + accountName + ", NrKasy=" + Integer.toString(registerNumber) + "; Nie znaleziono definicji silnika bazy danych");
            result.put("WynikInicjacji", false);
            result.put("ErrorMsg", "Nie znaleziono definicji silnika bazy danych");
            conn.put("Result", true);
            conn.put("Return", result);
            return conn;
         }

         if (conSettings != null) {
            // useAlternateAddress chooses between Url2 (getAlternateAddress()) and Url (getAddress()). If the chosen field is null,
            // AdresSerwera is left out and the other field is not tried.
            if (this.useAlternateAddress) {
               this.logger.log(Level.INFO, this.logPrefix + " Uzywane pole Url2");
               if (conSettings.getAlternateAddress() != null) {
                  result.put("AdresSerwera", conSettings.getAlternateAddress());
               } else {
                  this.logger.log(Level.INFO, this.logPrefix + " Url2 z tabeli Scserwery jest null");
               }
            } else if (conSettings.getAddress() != null) {
               result.put("AdresSerwera", conSettings.getAddress());
            } else {
               this.logger.log(Level.INFO, this.logPrefix + " Url z tabeli Scserwery jest null");
            }
         } else {
            this.logger.log(Level.INFO, this.logPrefix + " Brak rekordu scserwera");
         }

         if (pclSettings != null) {
            result.put("PclUrl", pclSettings.getUrl());
         }

         // CzasSerwera is read from cMarketDb at reply time, and StatusKonta passes the account
         // status through unchanged.
         result.put("CzasSerwera", this.cMarketDb.getServerTime().asDateTime());
         result.put("StatusKonta", clientsInfo.getStatus());
         // The store database opened here is not closed by this method on either the success or
         // the refusal path that follows.
         this.connectDatabase(driver, clientsInfo);
         // deviceId can only be non-empty for a PcPos7 register that sent NumerUnikatowyEcr. The
         // record is rewritten only when that value differs, ignoring case, from the stored getIdentifier().
         // It is passed on to dataService only when the register has a PCM link (getKasaId() not null).
         if (!deviceId.isEmpty() && !deviceId.equalsIgnoreCase(this.cashRegister.getIdentifier())) {
            this.cashRegister.setEcrNumber(deviceId);
            this.cMarketDb.updateCashRegister(this.cashRegister);
            if (this.cashRegister.getKasaId() != null) {
               this.dataService.registerKasa(this.cashRegister.getKasaId(), this.cashRegister.getIdentifier(), this.cashRegister.getDetails(), false);
            }
         }

         this.dataService.prepareExchangeSession(this.cashRegister.getKasaId());
         boolean transmissionStopped = this.dataService.isTransmissionStopped(this.cashRegister.getKasaId());
         this.dataService.finishExchangeSession();
         // TransmisjaStop carries the isTransmissionStopped result for this register's getKasaId() link. It is read after
         // prepareExchangeSession runs for the same link.
         result.put("TransmisjaStop", transmissionStopped);
         result.put("WynikInicjacji", true);
         conn.put("Result", true);
         conn.put("Return", result);
         // The success log line and the reply are reached only after the store's session
         // preparation returned without an exception.
         this.logger.log(Level.INFO, this.logPrefix + " Inicjacja sesji: NazwaKonta=" + accountName + ", NrKasy=" + Integer.toString(registerNumber) + "; OK");
         return conn;
      } catch (Exception e) {
         this.logger.log(Level.INFO, this.logPrefix + " [TStoreChainServerDs.clPosInitExchangeSession] " + e.getMessage(), e);
         throw new ServerException(e.getMessage(), e);
      }
   }

   private DataNode fetchSalesData(DataNode params) throws ServerException {
      // The fetch and save wrappers below share one shape: check the store, pass the Params node,
      // wrap the store's node with Result true, and wrap any Throwable in ServerException.
      // dispatch reaches them through the initDb and localParam names and stamps a success after
      // each except fetchReportData.
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataMap conn = new DataMap();
            DataNode changes = this.dataService.fetchSalesData(params.getNode("Params"));
            conn.put("Result", true);
            conn.put("Return", changes);
            return conn;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode fetchPaymentData(DataNode params) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataMap conn = new DataMap();
            // Same shape as fetchSalesData; dispatch routes initDbUnitName here.
            DataNode changes = this.dataService.fetchPaymentData(params.getNode("Params"));
            conn.put("Result", true);
            conn.put("Return", changes);
            return conn;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode fetchCashierData(DataNode params) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataMap conn = new DataMap();
            // Same shape; dispatch routes initDbRegula here.
            DataNode changes = this.dataService.fetchCashierData(params.getNode("Params"));
            conn.put("Result", true);
            conn.put("Return", changes);
            return conn;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode fetchArticleData(DataNode params) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataMap conn = new DataMap();
            // Same shape; dispatch routes initDbCustomerCardFormat here.
            DataNode changes = this.dataService.fetchArticleData(params.getNode("Params"));
            conn.put("Result", true);
            conn.put("Return", changes);
            return conn;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode fetchTaxData(DataNode params) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataMap conn = new DataMap();
            // Same shape; dispatch routes initDbProductGroup here.
            DataNode changes = this.dataService.fetchTaxData(params.getNode("Params"));
            conn.put("Result", true);
            conn.put("Return", changes);
            return conn;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode fetchDiscountData(DataNode params) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataMap conn = new DataMap();
            // Same shape; dispatch routes initDbProductGroupTree here.
            DataNode changes = this.dataService.fetchDiscountData(params.getNode("Params"));
            conn.put("Result", true);
            conn.put("Return", changes);
            return conn;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode fetchReceiptData(DataNode params) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataMap conn = new DataMap();
            // Same shape; dispatch routes initDbCurrency here.
            DataNode changes = this.dataService.fetchReceiptData(params.getNode("Params"));
            conn.put("Result", true);
            conn.put("Return", changes);
            return conn;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode fetchStockData(DataNode params) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataMap conn = new DataMap();
            // Same shape; dispatch routes initDbPaymentForm here.
            DataNode changes = this.dataService.fetchStockData(params.getNode("Params"));
            conn.put("Result", true);
            conn.put("Return", changes);
            return conn;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode fetchClientData(DataNode params) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataMap conn = new DataMap();
            // Same shape; dispatch routes initDbBarcodeFormat here.
            DataNode changes = this.dataService.fetchClientData(params.getNode("Params"));
            conn.put("Result", true);
            conn.put("Return", changes);
            return conn;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode saveReceiptData(DataNode params) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataMap conn = new DataMap();
            // Result is filled before the save runs. If the save throws, conn is dropped and a
            // ServerException goes out, so a failed save never reports Result true.
            conn.put("Result", true);
            conn.put("Return", new DataMap());
            this.dataService.saveReceiptData(params.getNode("Params"));
            return conn;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode saveSalesData(DataNode params) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataMap conn = new DataMap();
            // Same order as saveReceiptData: a failing save call replaces the prepared success
            // reply with a ServerException.
            conn.put("Result", true);
            conn.put("Return", new DataMap());
            this.dataService.saveSalesData(params.getNode("Params"));
            return conn;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode fetchReportData(DataNode params) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataMap conn = new DataMap();
            // Same shape as the fetch wrappers; dispatch routes localParamRead here and stamps no
            // success after it.
            DataNode changes = this.dataService.fetchReportData(params.getNode("Params"));
            conn.put("Result", true);
            conn.put("Return", changes);
            return conn;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode saveConfigData(DataNode params) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataMap conn = new DataMap();
            // Same order as the other save calls: a failure in the save discards the prepared reply.
            conn.put("Result", true);
            conn.put("Return", new DataMap());
            this.dataService.saveConfigData(params.getNode("Params"));
            return conn;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode getReceiptFooter(DataNode params) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataMap conn = new DataMap();
            // Result is set first and Return last; a failure in between drops the map and a
            // ServerException goes out instead.
            conn.put("Result", true);
            // readPos checks the store again and returns the register cursor, which is closed
            // after the scan.
            Cursor csAsort = this.readPos();
            Integer asortId = null;

            // The first row whose Numer equals the number of the clPos session's register (of the
            // printer session without one) supplies KasaId. With no match, asortId stays null.
            while(csAsort.hasNext()) {
               DataNode asort = csAsort.next();
               // For a register numbered 12, the first row with Numer 12 supplies its KasaId,
               // which becomes asortId for the footer lookup.
               if ((this.cashRegister != null ? Integer.valueOf(this.cashRegister.getNumber()) : this.cashRegisterNumber).equals(asort.getInteger("Numer"))) {
                  asortId = asort.getInteger("KasaId");
                  break;
               }
            }

            csAsort.close();

            // Asks for PARAGON_STOPKA_LINIA_1, _2 and _3. A key the store leaves out, or returns
            // as null, becomes the empty string, so the reply always holds three entries.
            ArrayList<String> properties = new ArrayList<>(3);

            for(int i = 1; i <= 3; ++i) {
               properties.add(String.format("PARAGON_STOPKA_LINIA_%d", i));
            }

            HashMap<String, String> propValues = this.dataService.getReceiptFooter(asortId, properties);
            DataMap stopkaParagonu = new DataMap();

            for (String prop : properties) {
               String val = propValues.get(prop);
               stopkaParagonu.put(prop, val == null ? "" : val);
            }

            conn.put("Return", stopkaParagonu);
            return conn;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode getProvinces(DataNode conn) throws WrappedException {
      try {
         // Throws WrappedException rather than ServerException. Each province string is copied
         // into a STRING-typed JsonArray placed under Wojewodztwa.
         String[] provinces = this.dataService.getProvinces();
         JsonArray nodes = new JsonArray(ParamType.STRING);

         for(int i = 0; i < provinces.length; ++i) {
            nodes.add(provinces[i]);
         }

         DataMap provinces_map = new DataMap();
         provinces_map.put("Wojewodztwa", nodes);
         DataMap ret_map = new DataMap();
         ret_map.put("Result", true);
         ret_map.put("Return", provinces_map);
         return ret_map;
      } catch (Throwable e) {
         throw new WrappedException(e.getMessage(), e);
      }
   }

   private DataNode getCountries(DataNode conn) throws WrappedException {
      try {
         // The store's array goes under Kraje without copying, and any Throwable becomes
         // WrappedException.
         DataArray countries = this.dataService.getCountries();
         DataMap countries_map = new DataMap();
         countries_map.put("Kraje", countries);
         DataMap ret_map = new DataMap();
         ret_map.put("Result", true);
         ret_map.put("Return", countries_map);
         return ret_map;
      } catch (Throwable e) {
         throw new WrappedException(e.getMessage(), e);
      }
   }

   private DataNode getCashRegisterInfo(DataNode conn) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            // Split into this wrapper and a call method that declares the checked exceptions; only
            // DbException and DataException are converted here, and dispatch routes sendInvoiceVAT
            // here.
            return this.callClPosGetCashRegisterInfo(conn);
         } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
         } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode callClPosGetCashRegisterInfo(DataNode conn) throws DbException, DataException {
      // The whole Params node goes to the store; its node comes back under Return.
      DataNode cashRegisterInfo = this.dataService.getCashRegisterInfo(conn.getNode("Params"));
      DataMap ret_map = new DataMap();
      ret_map.put("Result", true);
      ret_map.put("Return", cashRegisterInfo);
      return ret_map;
   }

   private DataNode findByBarcode(DataNode conn) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            // Barcode is required; the store's result is placed under Return as returned, and any
            // Throwable becomes ServerException.
            String barcode = conn.getNode("Params").getString("Barcode");
            DataMap ret_map = new DataMap();
            ret_map.put("Result", true);
            ret_map.put("Return", this.dataService.findByBarcode(barcode));
            return ret_map;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   /**
    * Same split as getCashRegisterInfo: only DbException and DataException are turned into
    * ServerException.
    */
   private DataNode getItemsChangedSince(DataNode conn) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            return this.callClPosGetItemsChangedSince(conn);
         } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
         } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode callClPosGetItemsChangedSince(DataNode conn) throws DbException, DataException {
      // TimeFrom is fetched only when present; if getDate returns null for a present key, the 1L
      // fallback below applies as well.
      Date lastChange = conn.getNode("Params").has("TimeFrom") ? conn.getNode("Params").getDate("TimeFrom") : null;
      ChangeDate changedSince = null;
      // A request without TimeFrom falls back to DateTimeFactory.of(1L), so the data service never
      // receives a null date.
      if (lastChange == null) {
         changedSince = DateTimeFactory.of(1L);
      } else {
         changedSince = DateTimeFactory.of(lastChange);
      }

      DataNode items = this.dataService.getItemsChangedSince(changedSince);
      DataMap ret_map = new DataMap();
      ret_map.put("Result", true);
      ret_map.put("Return", items);
      return ret_map;
   }

   private DataNode getCashiersChangedSince(DataNode conn) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            return this.callClPosGetCashiersChangedSince(conn);
         } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
         } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode callClPosGetCashiersChangedSince(DataNode conn) throws DbException, DataException {
      // Same TimeFrom handling and fallback as callClPosGetItemsChangedSince, for cashiers.
      Date lastChange = conn.getNode("Params").has("TimeFrom") ? conn.getNode("Params").getDate("TimeFrom") : null;
      ChangeDate changedSince = null;
      if (lastChange == null) {
         changedSince = DateTimeFactory.of(1L);
      } else {
         changedSince = DateTimeFactory.of(lastChange);
      }

      DataNode cashiers = this.dataService.getCashiersChangedSince(changedSince);
      DataMap ret_map = new DataMap();
      ret_map.put("Result", true);
      ret_map.put("Return", cashiers);
      return ret_map;
   }

   private DataNode getChangesSince(DataNode conn) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            return this.callClPosGetChangesSince(conn);
         } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
         } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode callClPosGetChangesSince(DataNode conn) throws DbException, DataException {
      Date lastChange = conn.getNode("Params").has("TimeFrom") ? conn.getNode("Params").getDate("TimeFrom") : null;
      // LastKontrId and LastZgId are read as plain ints next to TimeFrom, and all three go to getChangesSince
      // together.
      int kontrId = conn.getNode("Params").getInteger("LastKontrId");
      int zgId = conn.getNode("Params").getInteger("LastZgId");
      ChangeDate changedSince = null;
      // Same fallback to the 1L date as the other changed-since readers.
      if (lastChange == null) {
         changedSince = DateTimeFactory.of(1L);
      } else {
         changedSince = DateTimeFactory.of(lastChange);
      }

      DataNode changes = this.dataService.getChangesSince(changedSince, kontrId, zgId);
      DataMap ret_map = new DataMap();
      ret_map.put("Result", true);
      ret_map.put("Return", changes);
      return ret_map;
   }

   private DataNode findByLastName(DataNode conn) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            return this.callClPosFindByLastName(conn);
         } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
         } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode callClPosFindByLastName(DataNode conn) throws DbException, DataException {
      Date lastChange = conn.getNode("Params").has("TimeFrom") ? conn.getNode("Params").getDate("TimeFrom") : null;
      // LastName is required and passed with the TimeFrom date, which falls back as in the other
      // changed-since readers.
      String lastName = conn.getNode("Params").getString("LastName");
      ChangeDate changedSince = null;
      if (lastChange == null) {
         changedSince = DateTimeFactory.of(1L);
      } else {
         changedSince = DateTimeFactory.of(lastChange);
      }

      DataNode clients = this.dataService.findByLastName(changedSince, lastName);
      DataMap ret_map = new DataMap();
      ret_map.put("Result", true);
      ret_map.put("Return", clients);
      return ret_map;
   }

   private DataNode getServerInfo() throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            // Wraps the same store call as fetchDbInfo in a Result/Return map; dispatch routes
            // readArticle here.
            DataNode serverInfo = this.dataService.getServerInfo();
            DataMap ret_map = new DataMap();
            ret_map.put("Result", true);
            ret_map.put("Return", serverInfo);
            return ret_map;
         } catch (Exception e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode getDocumentsChangedSince(DataNode conn) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            return this.callClPosGetDocumentsChangedSince(conn);
         } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
         } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode callClPosGetDocumentsChangedSince(DataNode conn) throws DbException, DataException {
      // Same TimeFrom fallback as the other changed-since readers, for documents.
      Date lastChange = conn.getNode("Params").has("TimeFrom") ? conn.getNode("Params").getDate("TimeFrom") : null;
      ChangeDate changedSince = null;
      if (lastChange == null) {
         changedSince = DateTimeFactory.of(1L);
      } else {
         changedSince = DateTimeFactory.of(lastChange);
      }

      DataNode documents = this.dataService.getDocumentsChangedSince(changedSince);
      DataMap ret_map = new DataMap();
      ret_map.put("Result", true);
      ret_map.put("Return", documents);
      return ret_map;
   }

   private DataNode getPaymentsChangedSince(DataNode conn) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            // The whole Params node goes to the store. Any Exception is printed and wrapped;
            // dispatch routes zapiszDokument here.
            DataNode data = this.dataService.getPaymentsChangedSince(conn.getNode("Params"));
            DataMap ret_map = new DataMap();
            ret_map.put("Result", true);
            ret_map.put("Return", data);
            return ret_map;
         } catch (Exception e) {
            e.printStackTrace();
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode getDiscountsChangedSince(DataNode conn) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            // Same shape as getPaymentsChangedSince; dispatch routes odczytajDokumenty here.
            DataNode data = this.dataService.getDiscountsChangedSince(conn.getNode("Params"));
            DataMap ret_map = new DataMap();
            ret_map.put("Result", true);
            ret_map.put("Return", data);
            return ret_map;
         } catch (Exception e) {
            e.printStackTrace();
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode getTaxesChangedSince(DataNode conn) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            // Same shape as getPaymentsChangedSince; dispatch routes aktualizujDokument here.
            DataNode data = this.dataService.getTaxesChangedSince(conn.getNode("Params"));
            DataMap ret_map = new DataMap();
            ret_map.put("Result", true);
            ret_map.put("Return", data);
            return ret_map;
         } catch (Exception e) {
            e.printStackTrace();
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   @Override
   public void open() {
      // Connects only the store; cMarketDb and centralDatabase are left as they are.
      if (this.dataService != null) {
         this.dataService.connect();
      }

   }

   @Override
   public void close() {
      // Disconnects only the store; release is the call that also closes the central link and
      // cMarketDb.
      if (this.dataService != null) {
         this.dataService.disconnect();
      }

   }


    @Override
    @SneakyThrows
    public Object dispatch(String prefix, ServerRequest request) {
        // logPrefix is replaced on every request, so getDisplayName and this request's log lines
        // carry the caller's prefix.
        logPrefix = prefix;
        Object returnValue = null;
        String functionName = "";
        boolean supported = true;

        DataNode json = request.getData();
        try {
            // The function name is read before the account check. checkClientAccount runs before
            // every function, the clPos ones included, but checks only once initExchangeSession
            // has set clientAccount.
            functionName = json.getString("Function");
            checkClientAccount();
            // The handler called for each case is the one written below, whatever the case is
            // named.
            switch (Crypto.functionOf(functionName)) {
                case dataExchangeObject:
                    returnValue = readDataExchangeObject(json);
                    break;
                case readProductStock:
                    // Central-database reads follow the same order: commit first, then read, then
                    // close the link. A read that can throw closes the link also then.
                    commit();
                    try {
                        returnValue = readProductStock(prefix, json);
                    } finally {
                        closeSession();
                    }
                    break;
                case readAllProductStock:
                    commit();
                    try {
                        returnValue = readAllProductStock(prefix, json);
                    } finally {
                        closeSession();
                    }
                    break;
                case readCustomerSaleLimitInfo:
                    commit();
                    try {
                        returnValue = readCustomerLimitInfo(prefix, json);
                    } finally {
                        closeSession();
                    }
                    break;
                // readPosState and updateDocLastUpdate catch their own central and data failures,
                // so closeSession is reached without a finally.
                case readMW:
                    commit();
                    returnValue = readPosState(prefix, json);
                    closeSession();
                    break;
                case notifySavedDocument:
                    commit();
                    returnValue = updateDocLastUpdate(prefix, json);
                    closeSession();
                    break;
                case echo:
                    returnValue = echoParams(prefix, json);
                    break;
                // The central link numbers the document, but the reply is the incoming request
                // node itself, not the map built by readDocNumber.
                case saveDocument:
                    commit();
                    readDocNumber(prefix, json);
                    closeSession();
                    returnValue = json;
                    break;
                case getInfoAllocateProductGroupOnPos:
                    returnValue = readProductGroupAllocationInfo();
                    break;
                case readBarcodeFormats:
                    returnValue = readBarcodeFormats();
                    break;
                case readCategories:
                    returnValue = readCategories(json);
                    break;
                case readCommentsForPayIn:
                    returnValue = readCommentsForPayIn();
                    break;
                case readCommentsForPayOut:
                    returnValue = readCommentsForPayOut();
                    break;
                case readCommentsForInvoiceForReceipt:
                    returnValue = readCommentsForInvoiceForReceipt();
                    break;
                case readCommentsForReceiptRefund:
                    returnValue = readCommentsForReceiptRefund();
                    break;
                case readCommentsForInternalDeliveryCorrection:
                    returnValue = readCommentsForInternalDeliveryCorrection();
                    break;
                case readCommentsForDomesticRelease:
                    returnValue = readCommentsForDomesticRelease();
                    break;
                case readCurrencies:
                    returnValue = readCurrencies();
                    break;
                case readCurrencyRates:
                    returnValue = readCurrencyRates(json);
                    break;
                case readCustomerCardFormats:
                    returnValue = readFormats();
                    break;
                case readCustomersByTime:
                    returnValue = readCustomersByTime(json);
                    break;
                case readCustomersByTimePaczka:
                    returnValue = readKontrahentsSince(json);
                    break;
                case readDiscountLevel:
                    returnValue = readDiscountLevels();
                    break;
                case readDocNumberFormats:
                    returnValue = readDocNumberFormats();
                    break;
                case readFormulaPatterns:
                    returnValue = readFormulaPatterns();
                    break;
                case readProductShiftPatterns:
                    returnValue = readProductShiftPatterns();
                    break;
                case readOperators:
                    returnValue = readOperators(json);
                    break;
                case readProfiles:
                    returnValue = readParamGroup(json);
                    break;
                case readPaymentForms:
                    returnValue = readPaymentForms();
                    break;
                case readPricePlanProducts:
                    returnValue = readPricePlanProducts(json);
                    break;
                case readPos:
                    returnValue = readPos();
                    break;
                case readProductGroups:
                    returnValue = readProductGroups();
                    break;
                case readProductsByAsort:
                    returnValue = readProductsByAsort(json);
                    break;
                case readProductsByTime:
                    returnValue = readProductsByTime(json);
                    break;
                case readProductsByTimePaczka:
                    returnValue = readProductsByTimeBatch(json);
                    break;
                case readProductsToDeleteByAsort:
                    returnValue = readProductsToDeleteByAsort(json);
                    break;
                case readRulesDiscountLoyaltySystem:
                    returnValue = readDiscountLoyaltyRules();
                    break;
                case readServiceReceiptsOnMarketDb:
                    returnValue = readServiceReceiptsOnMarketDb(json);
                    break;
                case readShopInfo:
                    returnValue = readShopInfo(json);
                    break;
                case readCompanyInfo:
                    returnValue = readCompanyInfo(json);
                    break;
                case readUnitNames:
                    returnValue = readUnitNames();
                    break;
                case readVatRates:
                    returnValue = readVatRates();
                    break;
                case sendCorrectionFormula:
                    returnValue = sendCorrectionFormula(json);
                    // Each send case stamps a session success only after its handler returns; a
                    // thrown handler skips notifyExchangeListener.
                    notifyExchangeListener();
                    break;
                case sendDailyFiscalReport:
                    returnValue = sendDailyFiscalReport(json);
                    notifyExchangeListener();
                    break;
                case sendDomesticRelease:
                    returnValue = sendDomesticRelease(json);
                    notifyExchangeListener();
                    break;
                case sendExternalRelease:
                    returnValue = sendExternalRelease(json);
                    notifyExchangeListener();
                    break;
                case sendFormula:
                    returnValue = sendFormula(json);
                    notifyExchangeListener();
                    break;
                case sendInvoice:
                    returnValue = sendInvoice(json);
                    notifyExchangeListener();
                    break;
                case sendReceipt:
                    returnValue = sendReceipt(json);
                    notifyExchangeListener();
                    break;
                case sendReceiptBill:
                    returnValue = sendReceiptBill(json);
                    notifyExchangeListener();
                    break;
                case sendReceiptRefund:
                    returnValue = sendReceiptRefund(json);
                    notifyExchangeListener();
                    break;
                case sendServiceReceipt:
                    returnValue = sendServiceReceipt(json);
                    notifyExchangeListener();
                    break;
                case sendShiftClearingDoc:
                    returnValue = sendShiftClearingDoc(json);
                    notifyExchangeListener();
                    break;
                case signalPosPremiumExportCompleted:
                    // cleanUp answers signalPosPremiumExportCompleted with no success stamp.
                    returnValue = cleanUp(json);
                    break;
                case startDbxSessionAsPrinter:
                    returnValue = startSessionAsPrinter(json);
                    break;
                case stopDbxSession:
                    returnValue = stopSession(json);
                    break;
                case sendExternalDelivery:
                    returnValue = sendExternalDelivery(json);
                    notifyExchangeListener();
                    break;
                case sendInternalDelivery:
                    returnValue = sendInternalDelivery(json);
                    notifyExchangeListener();
                    break;
                case sendInternalDeliveryCorrection:
                    returnValue = sendInternalDeliveryCorrection(json);
                    notifyExchangeListener();
                    break;
                case sendInventory:
                    returnValue = sendInventory(json);
                    notifyExchangeListener();
                    break;
                case sendWaste:
                    returnValue = sendWaste(json);
                    notifyExchangeListener();
                    break;
                case getPartieTowaru:
                    // The get cases from here to getContract return their handler's cursor
                    // directly as the reply.
                    returnValue = getCardPaymentsOnDate(json);
                    break;
                case getExternalDelivery:
                    returnValue = getSalesSince(json);
                    break;
                case getPW:
                    returnValue = getSalesOnDate(json);
                    break;
                case getRW:
                    returnValue = getReturnsOnDate(json);
                    break;
                case getZwrotDoDostawy:
                    returnValue = getPurchasesSince(json);
                    break;
                case getZamowienieWewnetrzne:
                    returnValue = getReturnsSince(json);
                    break;
                case getMW:
                    returnValue = getSalesByShop(json);
                    break;
                case getWZ:
                    returnValue = getSalesSummary2(json);
                    break;
                case getObrotOpakowaniami:
                    returnValue = getPurchasesOnDate(json);
                    break;
                case getReklamacja:
                    returnValue = getTransfersOnDate(json);
                    break;
                case getContract:
                    returnValue = getAdjustmentsOnDate(json);
                    break;
                case sendInternalIssue:
                    returnValue = sendInternalIssue(json);
                    notifyExchangeListener();
                    break;
                case sendExternalIssue:
                    returnValue = sendExternalIssue(json);
                    notifyExchangeListener();
                    break;
                case sendObrotOpakowaniami:
                    returnValue = sendObrotOpakowaniami(json);
                    notifyExchangeListener();
                    break;
                case sendReclamation:
                    returnValue = sendReclamation(json);
                    notifyExchangeListener();
                    break;
                case sendZamowienieWewnetrzne: {
                    boolean openSession = false;
                    // This case opens the data service only when it is not already open, and
                    // closes only a session it opened itself, also when sendZamowienieWewnetrzne or the
                    // listener throws. A session the caller opened before this request stays open
                    // afterwards.
                    if (!dataService.isConnected()) {
                        openSession = true;
                        dataService.connect();
                    }
                    try {
                        returnValue = sendZamowienieWewnetrzne(json);
                        notifyExchangeListener();
                    } finally {
                        if (openSession) {
                            dataService.disconnect();
                        }
                    }
                }
                break;
                case sendExternalDeliveryCorrection:
                    returnValue = sendExternalDeliveryCorrection(json);
                    notifyExchangeListener();
                    break;
                case getInventory:
                    returnValue = getOrdersSince(json);
                    break;
                case getExternalDeliveryCorrection:
                    returnValue = getWriteOffsOnDate(json);
                    break;
                case readConfigParamsForPos:
                    returnValue = readConfigParamsForPos(json);
                    break;
                case readPointsRuleLoyaltySystem:
                    returnValue = readLoyaltyPointsRules();
                    break;
                case readWebRulesDiscountLoyaltySystem:
                    returnValue = readWebDiscountLoyaltyRules(json);
                    break;
                case sendCustomer:
                    returnValue = sendCustomer(json);
                    notifyExchangeListener();
                    break;
                case sendProduct:
                    returnValue = sendProduct(json);
                    notifyExchangeListener();
                    break;
                case sendZwrotDoDostawcy:
                    returnValue = sendSupplierReturn(json);
                    notifyExchangeListener();
                    break;
                case sendPrzesuniecieTowarowPrzecenionych:
                    returnValue = sendMarkdownGoodsTransfer(json);
                    notifyExchangeListener();
                    break;
                case getWaste:
                    returnValue = getPaymentsOnDate(json);
                    break;
                case sendVignetteDoc:
                    // sendVignetteDoc, like sendReceiptRefundInvoice and sendStanStacji below, is
                    // not followed by a success stamp.
                    returnValue = sendVignetteDoc(json);
                    break;
                case sendOperator:
                    returnValue = sendOperator(json);
                    notifyExchangeListener();
                    break;
                case ReadDokumentZmianaVat:
                    returnValue = getOrdersOnDate(json);
                    break;
                case readMinimarketDok:
                    returnValue = openDocument(json);
                    break;
                case readInternalOrderFromCustomer:
                    returnValue = openInternalOrder(json);
                    break;
                case readMinimarketPozDok:
                    returnValue = openPositionDocument(json);
                    break;
                case sendFifo:
                    returnValue = sendFifo(json);
                    notifyExchangeListener();
                    break;
                case sendLotClear:
                    returnValue = sendLotClear(json);
                    notifyExchangeListener();
                    break;
                case sendLotStore:
                    returnValue = sendLotStore(json);
                    notifyExchangeListener();
                    break;
                case sendZamowienieZewnetrzne:
                    returnValue = sendZamowienieZewnetrzne(json);
                    notifyExchangeListener();
                    break;


                case documentCounterIncAndRead:
                    // The counter and quantity cases below answer without a success stamp.
                    returnValue = nextDocumentCounter(json);
                    break;
                case documentCounterRead:
                    returnValue = getDocumentCounter(json);
                    break;
                case quantityIsAvailable:
                    returnValue = checkQuantityAvailable(json);
                    break;
                case quantityLock:
                    returnValue = lockQuantity(json);
                    break;
                case quantityRead:
                    returnValue = getQuantity(json);
                    break;
                case quantityRemove:
                    returnValue = removeQuantity(json);
                    break;
                case quantityRemoveLocked:
                    returnValue = removeLockedQuantity(json);
                    break;
                case quantityUnlock:
                    returnValue = unlockQuantity(json);
                    break;
                case readAirportData:
                    returnValue = readAirportData(json);
                    break;

                case sendReceiptRefundInvoice:
                    returnValue = sendReceiptRefundInvoice(json);
                    break;

                case mmBlockDocumentToEdit:
                    returnValue = mmBlockDocumentToEdit(json);
                    break;

                case sendExceptionTab:
                    returnValue = handleExceptionTab(json);
                    break;

                case sendAndReadTime:
                    returnValue = syncServerTime(json);
                    break;

                case sendStanStacji:
                    returnValue = sendStanStacji(json);
                    break;

                case readCashOutForLatestShift:
                    returnValue = readOperator(json);
                    break;

                case isAllDocsOneCommentList:
                    returnValue = readAllDocsOneCommentList();
                    break;

                case readCommentForDoc:
                    returnValue = readDocCodes(json);
                    break;
                case readDataForGastroSet:
                    returnValue = readGastroSet(json);
                    break;

                case isInventoryLotCleared:
                    returnValue = isInventoryLotCleared(json);
                    break;

                case readMMDocParam:
                    returnValue = fetchDbInfo();
                    break;
                case readImagesForConfig:
                    returnValue = getImportedDocuments(json);
                    break;
                case readLotProfiles:
                    returnValue = getAllStocks();
                    break;
                case sendMonitoringTypeDef:
                    returnValue = sendMonitoringTypeDef(json);
                    notifyExchangeListener();
                    break;
                case sendMonitoringOperation:
                    returnValue = sendMonitoringOperation(json);
                    notifyExchangeListener();
                    break;

                case sendMonitoringValChange:
                    returnValue = sendMonitoringValChange(json);
                    notifyExchangeListener();
                    break;

                case sendPartClearingDoc:
                    returnValue = sendPartClearingDoc(json);
                    notifyExchangeListener();
                    break;

                case readConfigParams:
                    returnValue = getPcmParameters(json);
                    break;


                case readReceipt:
                    returnValue = readReceipt(json);
                    break;

                case readDocuments:
                    returnValue = readDocumentByNumber(json);
                    break;

                case readCustomerAccount:
                    returnValue = getCustomerAccounts(json);
                    break;

                case sendPosDbUUID:
                    // A success is stamped even when checkPosDb reports IsError in its reply.
                    returnValue = checkPosDb(json);
                    notifyExchangeListener();
                    break;

                case rcpEventSend:
                    returnValue = sendRcpEvent(json);
                    notifyExchangeListener();
                    break;


                //---------------CLPos---------------------

                case clPosVerifyConnect:
                    // Each clPos case opens cMarketDb through beginTransaction before its handler
                    // and leaves it open. Later beginTransaction calls do nothing until
                    // endTransaction, called by saveCashRegisterState, or release closes it.
                    beginTransaction();
                    returnValue = verifyPosConnect(json);
                    break;
                case clPosLoginRequest:
                    beginTransaction();
                    returnValue = clPosLoginRequest(json);
                    break;
                case clPosRegister:
                    beginTransaction();
                    returnValue = registerPos(json);
                    break;
                case clPosUnRegister:
                    beginTransaction();
                    returnValue = unregisterPos(json);
                    break;
                case clPosInitExchangeSession:
                    beginTransaction();
                    returnValue = initExchangeSession(json);
                    break;
                case clPosStartDataExchange:
                    beginTransaction();
                    returnValue = startDataExchange(json);
                    break;
                case initDbVatRate:
                    // The initDb and localParam cases route to the fetch and save wrappers; the
                    // pairing is by case label only.
                    returnValue = fetchSalesData(json);
                    notifyExchangeListener();
                    break;
                case initDbUnitName:
                    returnValue = fetchPaymentData(json);
                    notifyExchangeListener();
                    break;
                case initDbRegula:
                    returnValue = fetchCashierData(json);
                    notifyExchangeListener();
                    break;
                case initDbCustomerCardFormat:
                    returnValue = fetchArticleData(json);
                    notifyExchangeListener();
                    break;
                case initDbProductGroup:
                    returnValue = fetchTaxData(json);
                    notifyExchangeListener();
                    break;
                case initDbCurrency:
                    returnValue = fetchReceiptData(json);
                    notifyExchangeListener();
                    break;
                case initDbPaymentForm:
                    returnValue = fetchStockData(json);
                    notifyExchangeListener();
                    break;
                case initDbBarcodeFormat:
                    returnValue = fetchClientData(json);
                    notifyExchangeListener();
                    break;
                case initDbDiscountLevel:
                    returnValue = saveReceiptData(json);
                    notifyExchangeListener();
                    break;
                case localParamRead:
                    returnValue = fetchReportData(json);
                    break;
                case localParamWrite:
                    returnValue = saveSalesData(json);
                    notifyExchangeListener();
                    break;
                case initDbProductGroupTree:
                    returnValue = fetchDiscountData(json);
                    notifyExchangeListener();
                    break;
                case readReceiptFooter:
                    returnValue = getReceiptFooter(json);
                    break;
                case readWojewodztwa:
                    returnValue = getProvinces(json);
                    break;
                case readKraje:
                    returnValue = getCountries(json);
                    break;
                case readCategoryGroups:
                    returnValue = readCategoryGroups(json);
                    break;
                case sendInvoiceVAT:
                    returnValue = getCashRegisterInfo(json);
                    notifyExchangeListener();
                    break;
                case initDbGastroSet:
                    returnValue = saveConfigData(json);
                    notifyExchangeListener();
                    break;
                case sendEKopiaRaportuFiskalnego:
                    returnValue = sendEKopiaRaportuFiskalnego(json);
                    notifyExchangeListener();
                    break;
                case deleteEKopieRaportuFiskalnego:
                    returnValue = deleteEKopieRaportuFiskalnego(json);
                    notifyExchangeListener();
                    break;
                case readBarcode:
                    returnValue = findByBarcode(json);
                    break;
                case readConsent:
                    returnValue = getItemsChangedSince(json);
                    break;
                case readPersonType:
                    returnValue = getCashiersChangedSince(json);
                    break;
                case readConsentStatus:
                    returnValue = getChangesSince(json);
                    break;
                case readKomplety:
                    returnValue = findByLastName(json);
                    break;
                case readArticle:
                    returnValue = getServerInfo();
                    break;
                case zapiszDokument:
                    returnValue = getPaymentsChangedSince(json);
                    break;
                case readMagazyny:
                    returnValue = readMagazyny();
                    break;
                case readDefinicjeKodu:
                    returnValue = getDocumentsChangedSince(json);
                    break;
                case readBanks:
                    returnValue = readBanks(json);
                    break;
                case readFakturaDoZwrotu:
                    returnValue = getDocument(json);
                    break;
                case odczytajDokumenty:
                    returnValue = getDiscountsChangedSince(json);
                    break;
                case aktualizujDokument:
                    returnValue = getTaxesChangedSince(json);
                    break;
                default:
                    // The exception for an unknown name is built after the try, outside the
                    // catches below.
                    supported = false;
                    break;
            }
        } catch (DataException ex) {
            // Each catch marks the data service, when there is one, as failed before it reports,
            // logs and rethrows.
            if (dataService != null) dataService.setErrorState(true);
            if (context != null && dataService != null) {
                this.context.onError(PosType.Pos, dataService.getPosId(), DateTimeFactory.now(), ex);
            }
            // A DataException at this level is reported with the fixed message "Brak kodu
            // funkcji", whatever its source; the original is kept as cause.
            ServerException exNaN = new ServerException("Brak kodu funkcji", ex);
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw exNaN;
        } catch (InactiveAccountException ex) {
            if (dataService != null) dataService.setErrorState(true);
            if (context != null && dataService != null) {
                this.context.onError(PosType.Pos, dataService.getPosId(), DateTimeFactory.now(), ex);
            }
            // The account exception's own message is kept in the ServerException sent to the
            // caller.
            ServerException exNaN = new ServerException(ex.getMessage(), ex);
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw exNaN;
        } catch (ServerException ex) {
            if (dataService != null) dataService.setErrorState(true);
            if (context != null && dataService != null) {
                this.context.onError(PosType.Pos, dataService.getPosId(), DateTimeFactory.now(), ex);
            }
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            // A ServerException is rethrown as it is after the error state and listener report, so
            // a handler's message reaches the caller unchanged.
            throw ex;
        } catch (Throwable ex) {
            if (dataService != null) dataService.setErrorState(true);
            // For any other Throwable the listener receives the wrapping ServerException, not the
            // raw error.
            ServerException exNaN = new ServerException(ex.getMessage(), ex);
            if (context != null && dataService != null) {
                this.context.onError(PosType.Pos, dataService.getPosId(), DateTimeFactory.now(), exNaN);
            }
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw exNaN;
        }
        // an unknown function is reported but neither logged nor marked as an error
        if (!supported) {
            ServerException exNaN = new ServerException("Funkcja nie obsługiwana: " + functionName);
            if (context != null && dataService != null) {
                this.context.onError(PosType.Pos, dataService.getPosId(), DateTimeFactory.now(), exNaN);
            }
            throw exNaN;
        }
        return returnValue;
    }


    /**
     * useAlternateAddress is kept, and copy() passes it on to each copy.
     */
    StoreChainServerDs(ChainServerLink centralDatabase, CashDeskStore dataService, CMarketDatabase cMarketDatabase, AppLogger logger, ExchangeListener context, boolean useAlternateAddress) {
        // The logger and listener are taken by reference, so copies share them. logPrefix starts
        // empty, passwordSalt empty and clientAccount, cashRegister and cashRegisterNumber unset.
        this.centralDatabase = centralDatabase;
        this.logger = logger;
        this.dataService = dataService;
        this.cMarketDb = cMarketDatabase;
        this.context = context;
        this.useAlternateAddress = useAlternateAddress;
    }


    public void commit() throws ServerException {
        // Commits the central link when there is one; a CommitException becomes ServerException.
        // connect and the central read cases in dispatch call it before using the link.
        if (centralDatabase != null) {
            try {
                centralDatabase.commit();
            } catch (CommitException ex) {
                throw new ServerException(ex.getMessage(), ex);
            }
        }
    }

    public void closeSession() {
        // Closes the central link if set; dispatch pairs it with commit around each central read.
        if (centralDatabase != null) {
            centralDatabase.close();
        }
    }

    public void beginTransaction() throws ServerException {
        try {
            // cMarketDb is opened only when no exchange is active. With cMarketDb null this does
            // nothing, and a failed open leaves exchangeActive false, so the next call tries
            // again.
            if (cMarketDb != null && !exchangeActive) {
                cMarketDb.open();
                exchangeActive = true;
            }
        } catch (Throwable ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    public void endTransaction() {
        // Closes cMarketDb whenever it exists and clears the flag, even if beginTransaction had
        // not opened it.
        if (cMarketDb != null) {
            cMarketDb.close();
            exchangeActive = false;
        }
    }

    protected String getDisplayName() {
        // For logPrefix "srv" and register 5 this gives "srv[nr kasy=5]"; without a register
        // number it is just the prefix.
        String prefix = logPrefix;
        if (cashRegisterNumber != null) {
            prefix += "[nr kasy=" + cashRegisterNumber + "]";
        }
        return prefix;
    }


    private Object handleExceptionTab(DataNode args) throws ServerException {
        try {
            // ExceptionTab is parsed into ItemInfo entries and handed to the listener with the
            // store's POS id; without a listener the parsed list is not used. Any failure becomes
            // ServerException.
            DataNode arr = args.getNode("Params").getList("ExceptionTab");
            ItemInfo[] errors = ExceptionTabParser.parse(arr);

            if (context != null) {
                this.context.onExceptionTab(PosType.Pos, dataService.getPosId(), errors);
            }
            DataMap ret = new DataMap();
            ret.put("Result", true);
            ret.put("Return", new DataMap());
            return ret;
        } catch (Exception ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private Object syncServerTime(DataNode args) throws ServerException {
        try {
            // The client's ClientTime and the store's current time both go to the listener; only
            // the server time comes back, as ServerTime through toValue().
            ChangeDate date = DateTimeFactory.of(args.getNode("Params").getDate("ClientTime"));
            ChangeDate serverTime = dataService.getCurrentTime();

            if (context != null) {
                this.context.onClientTime(PosType.Pos, dataService.getPosId(), date, serverTime);
            }
            DataMap ret = new DataMap();
            DataMap serverTimeNode = new DataMap();
            serverTimeNode.put("ServerTime", serverTime.toValue());
            ret.put("Result", true);
            ret.put("Return", serverTimeNode);
            return ret;
        } catch (Exception ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private Object readOperator(DataNode args) throws ServerException {
        try {
            // Reads OperatorId and returns the node readCashOut gives for it; dispatch routes
            // readCashOutForLatestShift here.
            Integer operatorId = args.getNode("Params").getInteger("OperatorId");
            DataNode operator = dataService.readCashOut(operatorId);

            DataMap ret = new DataMap();
            ret.put("Result", true);
            ret.put("Return", operator);
            return ret;
        } catch (Exception ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private Object readReceipt(DataNode args) throws ServerException {
        try {
            DataNode params = args.getNode("Params");
            Integer shopNumber = null;
            Integer posNumber = null;
            Integer kasaNumber = null;
            ChangeDate receiptDate = null;
            boolean readFromKK = false;
            Integer nrSklepuPytajacego = null;
            Integer dokId = null;

            // PosNumber, SystemNumber, NumerSklepuPytajacego and NumerSklepu arrive as strings and
            // are parsed with Integer.parseInt, so "12" works but a non-numeric value throws
            // NumberFormatException, wrapped as ServerException. Each is optional and stays null;
            // DokId alone is read as an integer.
            if (params.has("PosNumber")) posNumber = Integer.parseInt(params.getString("PosNumber"));
            if (params.has("SystemNumber")) kasaNumber = Integer.parseInt(params.getString("SystemNumber"));
            if (params.has("Date")) receiptDate = DateTimeFactory.of(params.getDate("Date"));
            if (params.has("ReadFromKK")) readFromKK = params.getBoolean("ReadFromKK");
            if (params.has("NumerSklepuPytajacego"))
                nrSklepuPytajacego = Integer.parseInt(params.getString("NumerSklepuPytajacego"));
            if (params.has("NumerSklepu")) shopNumber = Integer.parseInt(params.getString("NumerSklepu"));
            if (params.has("DokId")) dokId = params.getInteger("DokId");

            DataNode receipt = dataService.readReceipt(shopNumber, posNumber, kasaNumber, receiptDate, readFromKK, nrSklepuPytajacego, dokId);

            DataMap ret = new DataMap();
            ret.put("Result", true);
            ret.put("Return", receipt);
            return ret;
        } catch (Exception ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private Object readDocumentByNumber(DataNode args) throws ServerException {
        try {
            DataNode params = args.getNode("Params");

            String docNumber = "";

            // Without DocNumber the store searches for the empty string.
            if (params.has("DocNumber")) docNumber = params.getString("DocNumber");

            DataNode receipt = dataService.readDocuments(docNumber);

            DataMap ret = new DataMap();
            ret.put("Result", true);
            ret.put("Return", receipt);
            return ret;
        } catch (Exception ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private Object sendSupplierReturn(DataNode args) throws ServerException {

        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            // Params goes to the store whole; a DbException is printed before being wrapped.
            DataNode r = dataService.sendSupplierReturn(args.getNode("Params"));
            DataMap ret = new DataMap();
            ret.put("Result", true);

            ret.put("Return", r);
            return ret;
        } catch (DbException ex) {
            ex.printStackTrace();
            throw new ServerException(ex.getMessage(), ex);
        } catch (DataException ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private Object sendMarkdownGoodsTransfer(DataNode args) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            // Same shape as sendSupplierReturn, for a transfer of marked-down goods.
            DataNode r = dataService.sendMarkdownGoodsTransfer(args.getNode("Params"));
            DataMap ret = new DataMap();
            ret.put("Result", true);
            ret.put("Return", r);
            return ret;
        } catch (DbException ex) {
            ex.printStackTrace();
            throw new ServerException(ex.getMessage(), ex);
        } catch (DataException ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private DataNode readDataExchangeObject(DataNode args) throws ServerException {
        try {
            // The whole request, not just Params, is decoded by Crypto.decodeObject before
            // reaching the store, and the holder's value becomes Return.
            ValueHolder oper = dataService.readDataExchangeObject(Crypto.decodeObject(args));
            DataMap result = new DataMap();
            result.put("Result", true);
            result.put("Return", oper.getValue());
            return result;
        } catch (DataException ex) {
            throw new ServerException(ex.getMessage(), ex);
        } catch (DbException ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }


    @Override
    public PosServiceHandler copy() {
        // Each copy gets the same logger, listener and useAlternateAddress, and copy() results of
        // the three back ends. Session state such as passwordSalt, clientAccount, cashRegister,
        // cashRegisterNumber and logPrefix starts fresh.
        return new StoreChainServerDs(centralDatabase == null ? null : centralDatabase.copy(), dataService == null ? null : dataService.copy(), cMarketDb == null ? null : cMarketDb.copy(), logger, context, useAlternateAddress);
    }


    @Override
    public void release() {
        // Closes every back end that is set and clears exchangeActive, so a later beginTransaction
        // opens cMarketDb again.
        if (centralDatabase != null) centralDatabase.close();
        if (dataService != null) dataService.disconnect();
        if (cMarketDb != null) {
            cMarketDb.close();
            exchangeActive = false;
        }
    }

    private DataNode sendReceiptRefundInvoice(DataNode request) throws ServerException {
        if (dataService == null) {
            // Its refusal message names the function, unlike the generic message elsewhere.
            throw new ServerException("Funkcja dbxSendReceiptRefundInvoice nie obsługiwana");
        }
        DataNode ret;
        try {
            ret = dataService.sendReceiptRefundInvoice(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", ret);
            return ret2;
        } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode processRequest(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        DataNode ret;
        try {
            // Passes Params to readDictionaryData and wraps the node under Return; a DbException
            // is printed first.
            ret = dataService.readDictionaryData(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", ret);
            return ret2;
        } catch (DbException e) {
            e.printStackTrace();
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }


    private DataNode sendStanStacji(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            // The store's call returns nothing used here; the reply carries an empty map under
            // Return.
            dataService.sendStanStacji(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", new DataMap());
            return ret2;
        } catch (DbException e) {
            e.printStackTrace();
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode sendReceiptBill(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            // Same shape as sendStanStacji: an empty Return after the store accepts the bill.
            dataService.sendReceiptBill(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", new DataMap());
            return ret2;
        } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode sendReceiptRefund(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            // The store's node comes back under Return, and dispatch stamps a success.
            DataNode ret = dataService.sendReceiptRefund(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", ret);
            return ret2;
        } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode sendServiceReceipt(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            // Same shape as sendReceiptBill, for a service receipt.
            dataService.sendServiceReceipt(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", new DataMap());
            return ret2;
        } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode sendShiftClearingDoc(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            // Result is set before the store call; a failure drops the map and a ServerException
            // goes out.
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", dataService.sendShiftClearingDoc(request.getNode("Params")));
            return ret2;
        } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode sendPartClearingDoc(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            // Same order as sendShiftClearingDoc, for a partial clearing document.
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", dataService.sendPartClearingDoc(request.getNode("Params")));
            return ret2;
        } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode sendVignetteDoc(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            // An empty Return is sent once the store accepts the vignette document; a DbException
            // is printed first.
            dataService.sendVignetteDoc(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", new DataMap());
            return ret2;
        } catch (DbException e) {
            e.printStackTrace();
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode sendCustomer(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            // Same order as sendShiftClearingDoc, for a customer.
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", dataService.sendCustomer(request.getNode("Params")));
            return ret2;
        } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode sendProduct(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            // Same order as sendShiftClearingDoc, for a product.
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", dataService.sendProduct(request.getNode("Params")));
            return ret2;
        } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode sendOperator(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            // Same order as sendShiftClearingDoc, for an operator.
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", dataService.sendOperator(request.getNode("Params")));
            return ret2;
        } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode cleanUp(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            // The clean value is read through DataReader.readValue and passed to the store as it
            // is.
            dataService.cleanUp(DataReader.readValue(request.getNode("Params"), "clean"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", new DataMap());
            return ret2;
        } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    /**
     * The delivery sends share one pattern: the store's node goes under "Return", and a
     * DbException is printed before being wrapped.
     */
    private DataNode sendExternalDelivery(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            // A DbException is printed first; a DataException is only wrapped.
            DataNode ret = dataService.sendExternalDelivery(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", ret);
            return ret2;
        } catch (DbException e) {
            e.printStackTrace();
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode sendInternalDelivery(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            // Same pattern as sendExternalDelivery, for an internal delivery.
            DataNode ret = dataService.sendInternalDelivery(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", ret);
            return ret2;
        } catch (DbException e) {
            e.printStackTrace();
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode sendInternalDeliveryCorrection(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            // Same pattern as sendExternalDelivery, for an internal delivery correction.
            DataNode ret = dataService.sendInternalDeliveryCorrection(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", ret);
            return ret2;
        } catch (DbException e) {
            e.printStackTrace();
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode sendExternalDeliveryCorrection(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            // Same pattern as sendExternalDelivery, for an external delivery correction.
            DataNode ret = dataService.sendExternalDeliveryCorrection(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", ret);
            return ret2;
        } catch (DbException e) {
            e.printStackTrace();
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode sendWaste(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            // Same pattern as sendExternalDelivery, for a waste document.
            DataNode ret = dataService.sendWaste(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", ret);
            return ret2;
        } catch (DbException e) {
            e.printStackTrace();
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode mmBlockDocumentToEdit(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            // The store's call returns nothing used here; the reply is an empty Return map.
            dataService.mmBlockDocumentToEdit(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", new DataMap());
            return ret2;
        } catch (DbException e) {
            e.printStackTrace();
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode sendInventory(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            // Same pattern as sendExternalDelivery, for an inventory document.
            DataNode ret = dataService.sendInventory(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", ret);
            return ret2;
        } catch (DbException e) {
            e.printStackTrace();
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode sendZamowienieZewnetrzne(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            // Same pattern as sendExternalDelivery, for an external order.
            DataNode ret = dataService.sendZamowienieZewnetrzne(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", ret);
            return ret2;
        } catch (DbException e) {
            e.printStackTrace();
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }


    private Cursor getSalesSince(DataNode request) throws ServerException {
        try {
            DateValue lastStopSession = null;
            DataNode _params = request.getNode("Params");
            // FromDate comes as a string parsed by DateTimeFactory.parseDate; magId, with a
            // lower-case m, and KasaId are required. FirstDataExchangeStart is optional:
            // lastStopSession stays null unless getString returns a non-null value.
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int magId = _params.getInt("magId");
            int kasaId = _params.getInt("KasaId");
            if (_params.getString("FirstDataExchangeStart") != null) {
                lastStopSession = DateTimeFactory.parseDate(_params.getString("FirstDataExchangeStart"));
            }
            return dataService.getSalesSince(fromDate, lastStopSession, magId, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DbException er) {
            throw new ServerException(er.getMessage(), er);
        }
    }

    private Cursor getSalesOnDate(DataNode request) throws ServerException {
        try {
            DataNode _params = request.getNode("Params");
            // The on-date readers take only FromDate, magId and KasaId and return the store's
            // cursor directly.
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int magId = _params.getInt("magId");
            int kasaId = _params.getInt("KasaId");
            return dataService.getSalesOnDate(fromDate, magId, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DbException er) {
            throw new ServerException(er.getMessage(), er);
        }
    }

    private Cursor getSalesByShop(DataNode request) throws ServerException {
        try {
            DateValue lastStopSession = null;
            DataNode _params = request.getNode("Params");
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            // ShopNumber takes the place of magId here; FirstDataExchangeStart is handled as in
            // getSalesSince.
            int nrSklepu = _params.getInt("ShopNumber");
            int kasaId = _params.getInt("KasaId");
            if (_params.getString("FirstDataExchangeStart") != null) {
                lastStopSession = DateTimeFactory.parseDate(_params.getString("FirstDataExchangeStart"));
            }
            return dataService.getSalesByShop(fromDate, lastStopSession, nrSklepu, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DbException er) {
            throw new ServerException(er.getMessage(), er);
        }
    }

    private Cursor getSalesSummary2(DataNode request) throws ServerException {
        try {
            DataNode _params = request.getNode("Params");
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int nrSklepu = _params.getInt("ShopNumber");
            int kasaId = _params.getInt("KasaId");
            // Same reading as getSalesByShop without FirstDataExchangeStart, calling
            // getSalesByShopOnDate.
            return dataService.getSalesByShopOnDate(fromDate, nrSklepu, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DbException er) {
            throw new ServerException(er.getMessage(), er);
        }
    }

    private Cursor getReturnsSince(DataNode request) throws ServerException {
        try {
            DateValue lastStopSession = null;
            DataNode _params = request.getNode("Params");
            // Same reading as getSalesByShop, calling getReturnsSince.
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int nrSklepu = _params.getInt("ShopNumber");
            int kasaId = _params.getInt("KasaId");
            if (_params.getString("FirstDataExchangeStart") != null) {
                lastStopSession = DateTimeFactory.parseDate(_params.getString("FirstDataExchangeStart"));
            }
            return dataService.getReturnsSince(fromDate, lastStopSession, nrSklepu, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DbException er) {
            throw new ServerException(er.getMessage(), er);
        }
    }

    private Cursor getReturnsOnDate(DataNode request) throws ServerException {
        try {
            DataNode _params = request.getNode("Params");
            // Same reading as getSalesOnDate, calling getReturnsOnDate.
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int magId = _params.getInt("magId");
            int kasaId = _params.getInt("KasaId");
            return dataService.getReturnsOnDate(fromDate, magId, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DbException er) {
            throw new ServerException(er.getMessage(), er);
        }
    }

    private Cursor getPurchasesSince(DataNode request) throws ServerException {
        try {
            DateValue lastStopSession = null;
            DataNode _params = request.getNode("Params");
            // Same reading as getSalesSince, calling getPurchasesSince.
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int magId = _params.getInt("magId");
            int kasaId = _params.getInt("KasaId");
            if (_params.getString("FirstDataExchangeStart") != null) {
                lastStopSession = DateTimeFactory.parseDate(_params.getString("FirstDataExchangeStart"));
            }
            return dataService.getPurchasesSince(fromDate, lastStopSession, magId, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DbException er) {
            throw new ServerException(er.getMessage(), er);
        }
    }

    private Cursor getPurchasesOnDate(DataNode request) throws ServerException {
        try {
            DataNode _params = request.getNode("Params");
            // Same reading as getSalesOnDate, calling getPurchasesOnDate.
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int magId = _params.getInt("magId");
            int kasaId = _params.getInt("KasaId");
            return dataService.getPurchasesOnDate(fromDate, magId, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DbException er) {
            throw new ServerException(er.getMessage(), er);
        }
    }

    private Cursor getTransfersOnDate(DataNode request) throws ServerException {
        try {
            DataNode _params = request.getNode("Params");
            // Same reading as getSalesOnDate, calling getTransfersOnDate.
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int magId = _params.getInt("magId");
            int kasaId = _params.getInt("KasaId");
            return dataService.getTransfersOnDate(fromDate, magId, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DbException er) {
            throw new ServerException(er.getMessage(), er);
        }
    }

    private Cursor getAdjustmentsOnDate(DataNode request) throws ServerException {
        try {
            DataNode _params = request.getNode("Params");
            // Same reading as getSalesOnDate, calling getAdjustmentsOnDate.
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int magId = _params.getInt("magId");
            int kasaId = _params.getInt("KasaId");
            return dataService.getAdjustmentsOnDate(fromDate, magId, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DbException er) {
            throw new ServerException(er.getMessage(), er);
        }
    }

    private Cursor getWriteOffsOnDate(DataNode request) throws ServerException {
        try {
            DataNode _params = request.getNode("Params");
            // Same reading as getSalesOnDate, calling getWriteOffsOnDate.
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int magId = _params.getInt("magId");
            int kasaId = _params.getInt("KasaId");
            return dataService.getWriteOffsOnDate(fromDate, magId, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DbException er) {
            throw new ServerException(er.getMessage(), er);
        }
    }

    private Cursor getOrdersSince(DataNode request) throws ServerException {
        Cursor ret = null;
        try {
            DateValue lastStopSession = null;
            DataNode _params = request.getNode("Params");
            // Same reading as getSalesSince, calling getOrdersSince.
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int magId = _params.getInt("magId");
            int kasaId = _params.getInt("KasaId");
            if (_params.getString("FirstDataExchangeStart") != null) {
                lastStopSession = DateTimeFactory.parseDate(_params.getString("FirstDataExchangeStart"));
            }
            return dataService.getOrdersSince(fromDate, lastStopSession, magId, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DbException er) {
            throw new ServerException(er.getMessage(), er);
        }
    }

    private Cursor getOrdersOnDate(DataNode request) throws ServerException {
        try {
            DataNode _params = request.getNode("Params");
            // Same reading as getSalesOnDate, calling getOrdersOnDate.
            DateValue from = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int magId = _params.getInt("magId");
            int kasaId = _params.getInt("KasaId");
            return dataService.getOrdersOnDate(from, magId, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DbException er) {
            throw new ServerException(er.getMessage(), er);
        }
    }

    private DataNode openDocument(DataNode request) throws WrappedException {
        try {
            DataNode _params = request.getNode("Params");
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int magId = _params.getInt("magId");
            int kasaId = _params.getInt("KasaId");
            int dokId = _params.getInt("DokId");
            DateValue lastStopSession = null;
            // LastStopSession is used only when hasValue is true and its string is not null;
            // importujZamDostawcy turns importujZamowienia on only when present and true.
            if (_params.hasValue("LastStopSession") && _params.getString("LastStopSession") != null) {
                lastStopSession = DateTimeFactory.parseDate(_params.getString("LastStopSession"));
            }
            boolean importujZamowienia = false;
            if (_params.hasValue("importujZamDostawcy") && _params.getBoolean("importujZamDostawcy")) {
                importujZamowienia = true;
            }

            DataArray _retArr = dataService.openDocument(fromDate, lastStopSession, magId, kasaId, dokId, importujZamowienia);
            DataMap _returnArr = new DataMap();
            // The store's array is nested under DokTab, and any Throwable becomes WrappedException
            // rather than ServerException.
            _returnArr.put("DokTab", _retArr);
            DataMap ret = new DataMap();
            ret.put("Result", true);
            ret.put("Return", _returnArr);
            return ret;
        } catch (Throwable er) {
            throw new WrappedException(er.getMessage(), er);
        }
    }

    private DataNode openInternalOrder(DataNode request) throws WrappedException {
        try {
            DataNode _params = request.getNode("Params");
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int magId = _params.getInt("magId");
            int kasaId = _params.getInt("KasaId");
            int dokId = _params.getInt("DokId");
            // ReadZamowienieZeSklepuIntern is required here, unlike the optional order flag in
            // openDocument.
            boolean readZamowienieZeSklepuIntern = _params.getBoolean("ReadZamowienieZeSklepuIntern");
            DateValue lastStopSession = null;
            if (_params.hasValue("LastStopSession") && _params.getString("LastStopSession") != null) {
                lastStopSession = DateTimeFactory.parseDate(_params.getString("LastStopSession"));
            }
            DataArray _retArr = dataService.openInternalOrder(fromDate, lastStopSession, magId, kasaId, dokId, readZamowienieZeSklepuIntern);
            DataMap _returnArr = new DataMap();
            _returnArr.put("DokTab", _retArr);
            DataMap ret = new DataMap();
            ret.put("Result", true);
            ret.put("Return", _returnArr);
            return ret;
        } catch (Throwable er) {
            throw new WrappedException(er.getMessage(), er);
        }
    }

    private DataNode openPositionDocument(DataNode request) throws WrappedException {
        try {
            DataNode _params = request.getNode("Params");
            int kolejnoscOd = _params.getInt("KolejnoscOd");
            int dokId = _params.getInt("DokId");
            boolean wczytaniePartii = _params.getBoolean("WczytaniePartii");
            // KolejnoscOd, DokId and WczytaniePartii are all required; the store takes dokId
            // before kolejnoscOd, and its rows are nested under PozDokTab.
            DataArray _retArr = dataService.openPositionDocument(dokId, kolejnoscOd, wczytaniePartii);

            DataMap pozDok = new DataMap();
            pozDok.put("PozDokTab", _retArr);
            DataMap ret = new DataMap();
            ret.put("Result", true);
            ret.put("Return", pozDok);
            return ret;

        } catch (Throwable er) {
            throw new WrappedException(er.getMessage(), er);
        }
    }

    private Cursor getPaymentsOnDate(DataNode request) throws ServerException {
        try {
            DataNode _params = request.getNode("Params");
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int magId = _params.getInt("magId");
            int kasaId = _params.getInt("KasaId");
            // Same reading as getSalesOnDate, calling getPaymentsOnDate; dispatch routes getWaste
            // here.
            return dataService.getPaymentsOnDate(fromDate, magId, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DbException er) {
            throw new ServerException(er.getMessage(), er);
        }
    }

    private Cursor getCardPaymentsOnDate(DataNode request) throws ServerException {
        try {
            DataNode _params = request.getNode("Params");
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int magId = _params.getInt("magId");
            int kasaId = _params.getInt("KasaId");
            return dataService.getCardPaymentsOnDate(fromDate, magId, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (Exception er) {
            throw new ServerException(er.getMessage(), er);
        }
    }



    private DataNode registerPos(DataNode parms) throws ServerException {

        // Registers a register for an account. Checks run in order: account (-1), salted password
        // (-2), engine definition (-5), head office subscription (-8), serialization parameters
        // present, endpoint (-7), PCL server (-15), and the register allowance for one application
        // type (-12). Then it connects the store, finds or creates the register and its store
        // link, and registers both, answering -6 on failure.
        DataMap returnMap = new DataMap();
        DataMap body = new DataMap();

        try {
            DataNode dadQueryParams = parms.getNode("Params");
            String accountName = dadQueryParams.getString("NazwaKonta");
            Integer locClMarketId = null;
            // NrKasy is optional. Without it the register is found by ECR number or device id, or
            // created; with it, an unregistered register of that number must already exist.
            if (dadQueryParams.hasField("NrKasy")) {
                locClMarketId = dadQueryParams.getInteger("NrKasy");
            }
            String queryPassword = dadQueryParams.getString("HasloWymiany");
            String ecr = "";
            if (dadQueryParams.hasField("NumerUnikatowyEcr")) {
                ecr = dadQueryParams.getString("NumerUnikatowyEcr");
            }
            String posDeviceId = "";
            if (dadQueryParams.hasField("IdUrzadzenia")) {
                posDeviceId = dadQueryParams.getString("IdUrzadzenia");
            }
            String applicationType = "";
            if (dadQueryParams.hasField("ApplicationType")
                    && dadQueryParams.getValue("ApplicationType") != null) {
                applicationType = dadQueryParams.getString("ApplicationType");
            }
            String versionNo = "";
            if (dadQueryParams.hasField("NrWersji")
                    && dadQueryParams.getValue("NrWersji") != null) {
                versionNo = dadQueryParams.getString("NrWersji");
            }

            logger.log(
                    Level.INFO,
                    "Rejestracja kasy: start, Typ aplikacji: " + applicationType
                    + ", NazwaKonta=" + accountName + ", NrKasy="
                    + (locClMarketId == null ? "null" : Integer.toString(locClMarketId)) + ", NrWersji=" + versionNo);

            DbAccount dbAccount = cMarketDb.findAccountByName(accountName);

            if (dbAccount == null) {
                logger.log(Level.INFO, "Rejestracja kasy: Nie znaleziono bazy wg podanej nazwy konta");
                body.put("WynikRejestracji", false);
                body.put("ErrorMsg", "Nie znaleziono bazy wg podanej nazwy konta: " + accountName);
                body.put("ErrorCode", -1);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            // the client sends the account's exchange password combined with the salt of its last
            // clPosLoginRequest; a salt serves one check, and without one the password is refused
            String authPassword = DbAccount.decodePassword(dbAccount.getExchangePassword());
            authPassword = passwordSalt.isEmpty() ? null : Crypto.encode(authPassword, passwordSalt);
            passwordSalt = "";

            if (!queryPassword.equalsIgnoreCase(authPassword)) {
                logger.log(Level.INFO,
                        "Rejestracja kasy: Podane haslo wymiany danych jest nieprawidlowe");
                body.put("WynikRejestracji", false);
                body.put("ErrorMsg", "Podane hasło wymiany danych jest nieprawidłowe");
                body.put("ErrorCode", -2);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            DbEngineDefinition dbEngineDef = cMarketDb.getEngineDefinition(dbAccount
                    .getEngineId().intValue());

            if (dbEngineDef == null) {
                logger.log(Level.INFO, "Rejestracja kasy: NazwaKonta="
                        + accountName + "; Nie znaleziono definicji silnika bazy danych");
                body.put("WynikRejestracji", false);
                body.put("ErrorMsg", "Nie znaleziono definicji silnika bazy danych");
                body.put("ErrorCode", -5);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            Subscription subscription = cMarketDb
                    .getSubscription(dbAccount.getId());

            // subscription type 1 is a head office account
            if (subscription != null
                    && subscription.getType().intValue() == 1) {
                logger.log(Level.INFO, "Rejestracja kasy: NazwaKonta="
                        + accountName
                        + "; Konto centrali nie pozwala na rejestrację kasy");
                body.put("WynikRejestracji", false);
                body.put("ErrorMsg", "Konto centrali nie pozwala na rejestrację kasy");
                body.put("ErrorCode", -8);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            JsonArray serialArray = new JsonArray(ParamType.STRUCT);
            String dealerNip = null;
            Integer pcPos7Count = null;

            SerializationParam[] serialParams = cMarketDb
                    .getSerializationParams(dbAccount.getId());

            for (int i = 0; i < serialParams.length; i++) {
                SerializationParam serialParam = serialParams[i];
                DataMap serialMap = new DataMap();
                serialMap.put("Grupa", serialParam.getGroup());
                serialMap.put("Nazwa", serialParam.getName());
                serialMap.put("Wartosc", serialParam.getValue());
                serialMap.put("CzyChroniony", serialParam.isProtected());
                serialArray.add(serialMap);

                // IloscKasPos7 in group ModulyDod, both matched ignoring case, sets the allowance;
                // an unparsable value is logged and leaves pcPos7Count null, which refuses that
                // application type below. NipDealera is matched by name in any group, and the last
                // match wins.
                if (serialParam.getName().equalsIgnoreCase("IloscKasPos7") && serialParam.getGroup().equalsIgnoreCase("ModulyDod")) {
                    try {
                        pcPos7Count = Integer.parseInt(serialParam.getValue());
                    } catch (Throwable e) {
                        logger.log(Level.SEVERE, "Bledna wartosc parametru serializacji IloscKasPos7");
                    }
                }

                if (serialParam.getName().equalsIgnoreCase("NipDealera")) {
                    dealerNip = serialParam.getValue();
                }

            }

            // With no serialization parameters registration is refused without an ErrorCode.
            if (serialArray.size() == 0) {
                logger.log(Level.INFO, "Rejestracja kasy: Brak parametrów serializacyjnych");
                body.put("WynikRejestracji", false);
                body.put("ErrorMsg", "Brak parametrów serializacyjnych");
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            // Unlike initExchangeSession, where a missing endpoint only leaves AdresSerwera out, a
            // missing endpoint refuses registration here.
            ServerEndpoint dbServerInfo = cMarketDb
                    .getScServer(dbAccount.getScServerId());

            if (dbServerInfo == null) {
                logger.log(Level.INFO, "Rejestracja kasy: Nie udalo sie odczytac danych scserwera");
                body.put("WynikRejestracji", false);
                body.put("ErrorMsg", "Nie udało się odczytać danych docelowego scserwera");
                body.put("ErrorCode", -7);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            PclServer dbPclServerInfo = null;

            if (dbAccount.getPclServerId() != null) {
                dbPclServerInfo = cMarketDb
                        .getPclServer(dbAccount.getPclServerId());

                if (dbPclServerInfo == null) {
                    logger.log(Level.INFO, "Rejestracja kasy: Nie udalo sie odczytac danych pclserwera");
                    body.put("WynikRejestracji", false);
                    body.put("ErrorMsg", "Nie udało się odczytać danych docelowego pclserwera");
                    body.put("ErrorCode", -15);
                    returnMap.put("Result", true);
                    returnMap.put("Return", body);

                    return returnMap;
                }
            }

            // The allowance is reached at equality: with an allowance of 3 and 3 registers
            // counted, 3 <= 3 refuses a fourth, and a null allowance refuses too.
            if (applicationType.equalsIgnoreCase("PcPos7")) {
                int noPcPos7Cr = cMarketDb
                        .countCashRegisters(dbAccount.getId().intValue(),
                                "PcPos7");

                if (pcPos7Count == null
                        || pcPos7Count.intValue() <= noPcPos7Cr) {
                    logger.log(Level.INFO,
                            "Rejestracja kasy: Przekroczono dopuszczalna ilosc kas PcPos7");
                    body.put("WynikRejestracji", false);
                    body.put("ErrorMsg", "Przekroczono maksymalną dopuszczalną ilość kas PcPos7");
                    body.put("ErrorCode", -12);
                    returnMap.put("Result", true);
                    returnMap.put("Return", body);

                    return returnMap;
                }
            }
            // The store database is opened before the register lookup because both branches below
            // may call it through findPosIdRefs, openKasaCursor or createKasa.
            connectDatabase(dbEngineDef, dbAccount);

            CashRegister ecrKasa = null;

            if (locClMarketId == null) {
                try {
                    // Lookup order: ECR number if sent, then device id if sent, then a new
                    // register record for the account.
                    if (ecr.length() > 0) {
                        ecrKasa = cMarketDb.findCashRegisterByEcr(dbAccount
                                .getId().intValue(), ecr);
                    }

                    if (ecrKasa == null && posDeviceId.length() > 0) {
                        ecrKasa = cMarketDb
                                .findCashRegisterByDeviceId(dbAccount.getId()
                                        .intValue(), posDeviceId);
                    }

                    if (ecrKasa == null) {
                        ecrKasa = cMarketDb.createCashRegister(
                                dbAccount.getId().intValue(),
                                posDeviceId, ecr);
                    }

                    // The register's number string becomes locClMarketId; a non-numeric number
                    // throws NumberFormatException, answered as -6 by the catch below.
                    locClMarketId = Integer.parseInt(ecrKasa.getNumber());

                    if (ecrKasa.getKasaId() == null) {

                        boolean testKCR = false;

                        if (ecrKasa.getIdentifier().length() > 0) {
                            ArrayList arrPosIdRef = dataService.findPosIdRefs(locClMarketId, ecrKasa.getIdentifier());

                            // take the first known register id not yet bound to a register of this account
                            for (int i = 0; i < arrPosIdRef.size(); i++) {
                                PosIdRef posIdRef = (PosIdRef) arrPosIdRef.get(i);

                                if (cMarketDb.findCashRegisterByKasaId(dbAccount.getId().intValue(), posIdRef.getKasaId()) == null) {
                                    ecrKasa.setKasaId(posIdRef.getKasaId());
                                    testKCR = true;
                                    break;
                                }
                            }
                        }

                        // Without a free existing id, createKasa makes a new store record for this
                        // number and application type.
                        if (!testKCR) {
                            Integer kcrId = dataService.createKasa(locClMarketId, applicationType).getKasaId();
                            ecrKasa.setKasaId(kcrId);
                        }
                    }

                    // ECR number, device id and application type are overwritten with the
                    // request's values, empty strings included; the version only when one was
                    // sent.
                    ecrKasa.setEcrNumber(ecr);
                    ecrKasa.setDeviceId(posDeviceId);
                    ecrKasa.setApplicationType(applicationType);

                    if (versionNo.length() > 0) {
                        ecrKasa.setVersion(versionNo);
                    }

                    cMarketDb.updateCashRegister(ecrKasa);
                } catch (Throwable e) {
                    logger.log(Level.INFO,
                            "Rejestracja kasy: Nie udalo sie zalozyc nowej kasy", e);
                    body.put("WynikRejestracji", false);
                    body.put("ErrorMsg", "Nie udało się założyć nowej kasy");
                    body.put("ErrorCode", -6);
                    returnMap.put("Result", true);
                    returnMap.put("Return", body);

                    return returnMap;
                }
            } else {
                ecrKasa = cMarketDb.findUnregisteredCashRegister(
                        dbAccount.getId().intValue(),
                        Integer.toString(locClMarketId));

                if (ecrKasa == null) {
                    logger.log(Level.INFO,
                            "Rejestracja kasy: Nie znaleziono niezarejestrowanej kasy o podanym numerze");
                    body.put("WynikRejestracji", false);
                    body.put(
                            "ErrorMsg",
                            "Nie znaleziono niezarejestrowanej kasy o podanym numerze: "
                            + Integer.toString(locClMarketId));
                    body.put("ErrorCode", -3);
                    returnMap.put("Result", true);
                    returnMap.put("Return", body);

                    return returnMap;
                }

                if (ecrKasa.getKasaId() == null) {
                    Integer kasaId = null;

                    // Scans the store's register cursor for a row whose Numer matches the
                    // register's number as strings; for number 7, the row with Numer 7 supplies
                    // KasaId. Without a match, createKasa makes one.
                    DbCursor csrKasadb = dataService.openKasaCursor(true);

                    while (csrKasadb.next()) {
                        DataNode rekordKasadb = csrKasadb.current();

                        if (rekordKasadb.getInteger("Numer").toString().equals(ecrKasa.getNumber().toString())) {
                            kasaId = rekordKasadb.getInteger("KasaId");
                            ecrKasa.setKasaId(kasaId);
                            break;
                        }
                    }

                    csrKasadb.close();

                    if (kasaId == null) {
                        Integer noRecordKas = dataService.createKasa(locClMarketId, applicationType).getKasaId();
                        ecrKasa.setKasaId(noRecordKas);
                    }
                }

                ecrKasa.setEcrNumber(ecr);
                ecrKasa.setDeviceId(posDeviceId);
                ecrKasa.setApplicationType(applicationType);

                if (versionNo.length() > 0) {
                    ecrKasa.setVersion(versionNo);
                }

                // Only this branch stores the dealer NIP; the first branch does not call
                // setDealerNip.
                if (dealerNip != null) {
                    ecrKasa.setDealerNip(dealerNip);
                }

                cMarketDb.updateCashRegister(ecrKasa);
            }

            ChangeDate dtmServer = cMarketDb.getServerTime();

            // The success body is built before the register is registered, so a later failure
            // changes only the result, message and code.
            body.put("WynikRejestracji", true);
            body.put("ParametrySerializacji", serialArray);

            if (subscription != null) {
                body.put("NowaDataUpgrade", subscription.getUpgradeDate().asDate());
            }

            body.put("CzasSerwera", dtmServer.asDateTime());
            body.put("NrKasy", locClMarketId);

            // useAlternateAddress selects the server's alternate address instead of the main one.
            if (useAlternateAddress) {
                body.put("AdresSerwera", dbServerInfo.getAlternateAddress());
            } else {
                body.put("AdresSerwera", dbServerInfo.getAddress());
            }

            if (dbPclServerInfo != null) {
                body.put("PclUrl", dbPclServerInfo.getUrl());
            }

            returnMap.put("Result", true);
            returnMap.put("Return", body);

            // If registerCashRegister or registerKasa throws, WynikRejestracji becomes false with
            // ErrorCode -6, while ParametrySerializacji and the other success fields stay in the
            // body.
            try {
                cMarketDb.registerCashRegister(ecrKasa);
                dataService.registerKasa(ecrKasa.getKasaId().intValue(), ecrKasa.getIdentifier(), ecrKasa.getDetails(), true);
            } catch (Throwable e) {
                logger.log(Level.INFO,
                        "Rejestracja kasy: Nie udalo sie zalozyc nowej kasy", e);
                body.put("WynikRejestracji", false);
                body.put("ErrorMsg", "Nie udało się założyć nowej kasy");
                body.put("ErrorCode", -6);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            logger.log(Level.INFO, "Rejestracja kasy: Kasa zarejestrowana, NazwaKonta=" + accountName);

        } catch (Exception e) {
            logger.log(Level.INFO, "[TStoreChainServerDs.clPosRegister] " + e.getMessage(), e);
            throw new ServerException(e.getMessage(), e);
        } finally {
            // finally disconnects the store on every exit, including the early refusals that never
            // connected it.
            dataService.disconnect();
        }

        return returnMap;
    }

    private DataNode verifyPosConnect(DataNode parms) throws ServerException {

        DataMap returnMap = new DataMap();
        DataMap body = new DataMap();

        try {
            // Checks only the account and the salted password, then reports server time, account
            // name and status; no store connection is opened.
            DataNode dadQueryParams = parms.getNode("Params");
            String accountName = dadQueryParams.getString("NazwaKonta");
            String queryPassword = dadQueryParams.getString("HasloWymiany");

            logger.log(Level.INFO, "Sprawdzenie kasy: start, NazwaKonta=" + accountName);

            DbAccount dbAccount = cMarketDb.findAccountByName(accountName);

            if (dbAccount == null) {
                logger.log(Level.INFO, "Sprawdzenie kasy: Nie znaleziono bazy wg podanej nazwy konta");
                body.put("WynikSprawdzenia", false);
                body.put("ErrorMsg", "Nie znaleziono bazy wg podanej nazwy konta:\n\r" + accountName);
                body.put("ErrorCode", -1);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            String authPassword = DbAccount.decodePassword(dbAccount.getExchangePassword());
            authPassword = passwordSalt.isEmpty() ? null : Crypto.encode(authPassword, passwordSalt);
            passwordSalt = "";

            if (!queryPassword.equalsIgnoreCase(authPassword)) {
                logger.log(Level.INFO,
                        "Sprawdzenie kasy: Podane haslo wymiany danych jest nieprawidlowe");
                body.put("WynikSprawdzenia", false);
                body.put("ErrorMsg", "Podane hasło wymiany danych jest nieprawidłowe");
                body.put("ErrorCode", -2);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            ChangeDate dtmServer = cMarketDb.getServerTime();

            body.put("WynikSprawdzenia", true);
            body.put("CzasSerwera", dtmServer.asDateTime());
            body.put("NazwaKonta", accountName);
            body.put("StatusKonta", dbAccount.getStatus());
            returnMap.put("Result", true);
            returnMap.put("Return", body);

            logger.log(Level.INFO, "Sprawdzenie kasy: stop, NazwaKonta=" + accountName);

        } catch (Exception e) {
            logger.log(Level.INFO, "[TStoreChainServerDs.clVerifyPosConnect] " + e.getMessage(), e);
            throw new ServerException(e.getMessage(), e);
        }

        return returnMap;
    }

    private DataNode startDataExchange(DataNode parms) throws ServerException {

        DataMap returnMap = new DataMap();
        DataMap body = new DataMap();

        try {
            DataNode dadQueryParams = parms.getNode("Params");
            String accountName = dadQueryParams.getString("NazwaKonta");
            // NrKasy is read as an Integer and logged as "null" when absent; the register lookup
            // below needs it as a number.
            Integer locClMarketId = dadQueryParams.getInteger("NrKasy");
            String queryPassword = dadQueryParams.getString("HasloWymiany");

            logger.log(Level.INFO, "Start wymiany danych: NazwaKonta="
                    + accountName + ", NrKasy="
                    + (locClMarketId == null ? "null" : Integer.toString(locClMarketId)));

            DbAccount dbAccount = cMarketDb.findAccountByName(accountName);

            if (dbAccount == null) {
                logger.log(Level.INFO, "Start wymiany danych: Nie znaleziono bazy wg podanej nazwy konta");
                body.put("WynikUruchomienia", false);
                body.put("ErrorMsg", "Nie znaleziono bazy wg podanej nazwy konta: " + accountName);
                body.put("ErrorCode", -1);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            // account status 2: subscription not paid
            if (dbAccount.getStatus().intValue() == 2) {
                logger.log(Level.INFO,
                        "Start wymiany danych: Brak oplaconej subskrypcji: BazyDanych.Aktywny=2");
                body.put("WynikUruchomienia", false);
                body.put("ErrorMsg", "Brak opłaconej subskrypcji dla podanej nazwy konta: "
                        + accountName);
                body.put("ErrorCode", -10);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            Subscription subsRecord = cMarketDb
                    .getSubscription(dbAccount.getId());

            // A missing subscription record is refused with the same -10 as status 2.
            if (subsRecord == null) {
                logger.log(Level.INFO,
                        "Start wymiany danych: Brak oplaconej subskrypcji, brak wpisu w Subskrypcje");
                body.put("WynikUruchomienia", false);
                body.put("ErrorMsg", "Brak opłaconej subskrypcji dla podanej nazwy konta: "
                        + accountName);
                body.put("ErrorCode", -10);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            // The password is checked after the account status and subscription, so those refusals
            // leave the salt unused for a later call.
            String authPassword = DbAccount.decodePassword(dbAccount.getExchangePassword());
            authPassword = passwordSalt.isEmpty() ? null : Crypto.encode(authPassword, passwordSalt);
            passwordSalt = "";

            if (!queryPassword.equalsIgnoreCase(authPassword)) {
                logger.log(Level.INFO,
                        "Start wymiany danych: Podane haslo wymiany danych jest nieprawidlowe");
                body.put("WynikUruchomienia", false);
                body.put("ErrorMsg", "Podane hasło wymiany danych jest nieprawidłowe");
                body.put("ErrorCode", -2);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            DbEngineDefinition dbEngineDef = cMarketDb.getEngineDefinition(dbAccount
                    .getEngineId().intValue());

            if (dbEngineDef == null) {
                logger.log(Level.INFO, "Start wymiany danych: NazwaKonta="
                        + accountName + "; Nie znaleziono definicji silnika bazy danych");
                body.put("WynikUruchomienia", false);
                body.put("ErrorMsg", "Nie znaleziono definicji silnika bazy danych");
                body.put("ErrorCode", -5);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            CashRegister kasa = cMarketDb.findRegisteredCashRegister(dbAccount
                    .getId().intValue(), Integer.toString(locClMarketId));

            if (kasa == null) {
                logger.log(Level.INFO,
                        "Start wymiany danych: Nie ma zarejestrowanej kasy o podanym numerze: "
                        + locClMarketId);
                body.put("WynikUruchomienia", false);
                body.put("ErrorMsg", "Nie ma zarejestrowanej kasy o podanym numerze");
                body.put("ErrorCode", -3);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            // register status 1: exchange not started yet
            if (kasa.getStatus().intValue() != 1) {
                logger.log(Level.INFO,
                        "Start wymiany danych: Wymiana danych juz uruchomiona dla kasy o podanym numerze: "
                        + locClMarketId);

                // A register already started is refused with -11, but the reply also tells whether
                // the store database is empty, read over a connection opened and closed just for
                // that.
                boolean bazaJestPusta = false;

                try {
                    connectDatabase(dbEngineDef, dbAccount);

                    bazaJestPusta = dataService.isDatabaseEmpty();
                } finally {
                    dataService.disconnect();
                }

                body.put("WynikUruchomienia", false);
                body.put("ErrorMsg", "Wymiana danych była już uruchomiona");
                body.put("ErrorCode", -11);
                body.put("BazaJestPusta", bazaJestPusta);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            // For a limit of 5, 5 active registers already refuse the start with -12.
            if (cMarketDb.countActiveCashRegisters(dbAccount.getId().intValue()) >= subsRecord.getCashRegisterLimit().intValue()) {
                logger.log(Level.INFO, "Start wymiany danych: Limit ilosci kas ("
                        + subsRecord.getCashRegisterLimit() + ") wykorzystany dla konta: " + accountName);
                body.put("WynikUruchomienia", false);
                body.put("ErrorMsg", "Limit ilości kas wykorzystany: " + subsRecord.getCashRegisterLimit());
                body.put("ErrorCode", -12);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            int noRemainingCashRegs;
            boolean bazaJestPusta = false;

            try {
                // startExchange returns the number of registers left; only a non-negative count
                // prepares the store database, and a Throwable from either step answers -13.
                noRemainingCashRegs = cMarketDb.startExchange(kasa, subsRecord);

                if (noRemainingCashRegs >= 0) {
                    try {
                        connectDatabase(dbEngineDef, dbAccount);

                        dataService.prepareExchange(kasa.getKasaId().intValue(), false);

                        bazaJestPusta = dataService.isDatabaseEmpty();
                    } finally {
                        dataService.disconnect();
                    }
                }

            } catch (Throwable e) {
                logger.log(Level.INFO,
                        "Start wymiany danych: Nie udalo sie uruchomic wymiany danych", e);
                body.put("WynikUruchomienia", false);
                body.put("ErrorMsg", "Nie uda\u0142o si\u0119 uruchomi\u0107 wymiany danych");
                body.put("ErrorCode", -13);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            // A negative count left the account database unprepared above.
            if (noRemainingCashRegs < 0) {
                logger.log(
                        Level.INFO,
                        "Start wymiany danych: Nie udalo sie uruchomic wymiany danych: locClAdmDs.uruchomWymianeDanych zwrocila: "
                        + noRemainingCashRegs);
                body.put("WynikUruchomienia", false);
                body.put("ErrorMsg", "Nie udało się uruchomić wymiany danych");
                body.put("ErrorCode", -13);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            ChangeDate dtmServer = cMarketDb.getServerTime();

            body.put("WynikUruchomienia", true);
            body.put("CzasSerwera", dtmServer.asDateTime());
            body.put("NazwaKonta", accountName);
            body.put("StatusKonta", dbAccount.getStatus());
            body.put("PozostaloKas", noRemainingCashRegs);
            body.put("BazaJestPusta", bazaJestPusta);
            returnMap.put("Result", true);
            returnMap.put("Return", body);
            logger.log(Level.INFO, "Sprawdzenie kasy: stop, NazwaKonta=" + accountName);
        } catch (Exception e) {
            logger.log(Level.INFO, "[TStoreChainServerDs.clVerifyPosConnect] " + e.getMessage(), e);
            throw new ServerException(e.getMessage(), e);
        }

        return returnMap;
    }

    private void checkClientAccount() throws ServerException {
        // Runs before every dispatched function. It reloads the session's account from cMarketDb
        // by id and refuses when it is gone or has status 0. It also refuses status 2 when the
        // copy taken at session start had status 1, so a session begun at status 2 continues while
        // the account stays at 2.
        if (cMarketDb == null) {
            return;
        }

        if (clientAccount == null) {
            return;
        }

        try {
            DbAccount dbAccount = cMarketDb.findAccountById(clientAccount
                    .getId().intValue());

            if (dbAccount == null) {
                throw new InactiveAccountException(
                        "Konto klienta nieaktywne - komunikacja przerwana");
            }

            // account status: 0 inactive, 1 paid, 2 payment required
            if (clientAccount.getStatus().intValue() == 1) {
                if (dbAccount.getStatus().intValue() == 2 || dbAccount.getStatus().intValue() == 0) {
                    throw new InactiveAccountException("Konto klienta nieaktywne - komunikacja przerwana");
                }
            }

            if (dbAccount.getStatus().intValue() == 0) {
                throw new InactiveAccountException(
                        "Konto klienta nieaktywne - komunikacja przerwana");
            }
        } catch (Exception e) {
            // The InactiveAccountException is caught by this same catch and reaches dispatch as
            // ServerException with its message.
            logger.log(Level.INFO, logPrefix + " [TStoreChainServerDs.clPosInitExchangeSession] " + e.getMessage(), e);
            throw new ServerException(e.getMessage(), e);
        }

        return;
    }

    /**
     * Stawki VAT sklepu.
     */
    private Cursor readVatRates() throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            // Returns the store's VAT rate cursor unwrapped.
            return dataService.readVatRates();
        } catch (DbException ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    /**
     * The Params node is passed to the store as it is; the store's node comes back under Return.
     */
    private DataNode sendReceipt(DataNode request) throws ServerException {
        return sendToStore(request, true);
    }

    private DataNode sendRcpEvent(DataNode request) throws ServerException {
        // Same path as sendReceipt, calling sendRcpEvent instead; dispatch stamps a success after
        // it.
        return sendToStore(request, false);
    }

    private DataNode sendToStore(DataNode request, boolean receipt) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            DataNode params = request.getNode("Params");
            // receipt selects sendReceipt or sendRcpEvent; both paths share the reply shape and
            // print a DbException before wrapping it.
            DataNode returnNode = receipt ? dataService.sendReceipt(params) : dataService.sendRcpEvent(params);
            DataMap response = new DataMap();
            response.put("Result", true);
            response.put("Return", returnNode);
            return response;
        } catch (DbException e) {
            e.printStackTrace();
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    /**
     * Stamps the POS's last successful data exchange in the listener after a document was received.
     */
    private void notifyExchangeListener() {
        // The stamp uses the current time, not the document's time, and needs both a listener and
        // a store.
        if (context != null && dataService != null) {
            context.onSessionSuccess(dataService.getPosId(), DateTimeFactory.now());
        }
    }
}
