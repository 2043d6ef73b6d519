package unnamed;
import java.util.logging.Level;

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
	 * The HTTP request processing context.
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

	private boolean started= false;
	private String sessionName= "";
	private SessionState sessionState= null;
	private SessionConfig sessionConfig= null;

	
	/**
	 * Returns product stock from the central database.
	 * @param functionName
	 * @param args
	 * @return Result map with product stock.
	 */
	private DataNode readProductStock(String functionName, DataNode args)
		throws ServerException
	{
		// Central database errors come back inside the map as Result false with an Exception
		// entry. Missing or mistyped parameters instead escape as ServerException, so callers must
		// handle both outcomes.
		DataMap result= new DataMap();
		try	{
			DataNode params1= args.i("Params");
			String skladKod= "";
			Integer towId= null;
			boolean onlyNonZeroStock= false;
			boolean readFromMag= false;
			int mag= 0;

			// ProductId, TowId, CzytacWgMag and ShopNr are optional. When absent they default to
			// an empty code, null, false and 0. OnlyNonZeroStock has no presence check, so leaving
			// it out ends in the ServerException below.
			if(params1.l("ProductId"))	skladKod= params1.h("ProductId");
			if(params1.l("TowId"))	towId= params1.g("TowId");
			onlyNonZeroStock= params1.d("OnlyNonZeroStock");
			if(params1.l("CzytacWgMag"))	readFromMag= params1.d("CzytacWgMag");
			if(params1.l("ShopNr"))	mag= params1.g("ShopNr");
			logger.a(Level.INFO, getDisplayName()+" ReadProductStock, ProductId: "+skladKod+" Nr Sklepu: "+mag);

			try	{
				// Call the function on the central database
				if (centralDatabase == null) {	// Central database not initialized
					throw new CentralDbException("Baza centrali nie została zainicjowana");
				}
				DataNode ret= centralDatabase.a(mag, skladKod, towId, readFromMag, onlyNonZeroStock);
				result.a("Result", new Boolean(true));
				result.a("Return", ret);
			} catch(CentralDbException ex) {
				result.a("Result", new Boolean(false));
				result.a("Exception", Crypto.a(ex));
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
		DataMap result= new DataMap();
		try	{
			DataNode params1= args.i("Params");
			int magId= 0;
			Integer lastTowId= null;
			
			ChangeDate changeDate= null;
			
			// MagId is required. LastTowId and Zmiana are optional and are passed to the central
			// database as null when absent.
			magId= params1.g("MagId");
			if(params1.l("LastTowId"))	lastTowId= params1.g("LastTowId");
			// Zmiana is converted through DateTimeFactory only when the key is present.
			if(params1.l("Zmiana"))	changeDate= DateTimeFactory.a(params1.e("Zmiana"));

			logger.a(Level.INFO, getDisplayName()+" ReadAllProductStock, MagId: "+magId);

			try	{
				// Call the function on the central database
				if (centralDatabase == null) {	// Central database not initialized
					throw new CentralDbException("Baza centrali nie została zainicjowana");
				}
				DataNode ret= centralDatabase.a(magId, lastTowId, changeDate);
				result.a("Result", Boolean.TRUE);
				result.a("Return", ret);
			} catch(CentralDbException ex) {
				result.a("Result", Boolean.FALSE);
				result.a("Exception", Crypto.a(ex));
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
		DataMap result= new DataMap();
		try	{
			DataNode params1= args.i("Params");
			String customerId= "";
			
			// CustomerId is required. Without it the DataException is turned into a
			// ServerException, not a Result false reply.
			customerId= params1.h("CustomerId");

			logger.a(Level.INFO, getDisplayName()+" ReadCustomerLimitInfo, CustomerId: "+customerId);

			try	{
				if (centralDatabase == null) {	// Central database not initialized
					throw new CentralDbException("Baza centrali nie została zainicjowana");
				}
				DataNode ret= centralDatabase.a(customerId);
				result.a("Result", new Boolean(true));
				result.a("Return", ret);
			} catch(CentralDbException ex) {
				result.a("Result", new Boolean(false));
				result.a("Exception", Crypto.a(ex));
			}
		} catch(DataException ex) {
			throw new ServerException("Brak parametrów dla funkcji: ReadProductStock", ex);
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
		// Params is returned as received. A request without Params yields Result false with the
		// exception instead of throwing.
		DataMap result= new DataMap();
		try	{
			DataNode params1= args.i("Params");
			
			result.a("Result", new Boolean(true));
			result.a("Return", params1);
		} catch(DataException ex) {
			ex.printStackTrace();
			result.a("Result", new Boolean(false));
			result.a("Exception", Crypto.a(ex));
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
		DataMap result= new DataMap();
		try	{
			// This is checked before Params is read, so with no central link the reply is Result
			// false even when the parameters are also missing.
			if (centralDatabase == null) {	// Central database not initialized
				throw new CentralDbException("Baza centrali nie została zainicjowana");
			}
			DataNode params1= args.i("Params");
			
			int posNumber;
			int shopNumber;
			
			shopNumber=params1.g("ShopNumber");
			posNumber=params1.g("PosNumber");
			
			// Both ShopNumber and PosNumber are required; a missing one is reported as Result
			// false, not thrown.
			DataNode ret= centralDatabase.a(shopNumber, posNumber);
			// A POS the central database returns nothing for still gets an empty Return map, so
			// the reply always carries a Return entry.
			if(ret == null)	{
				ret= new DataMap();
				result.a("Result", new Boolean(false));
			} else	result.a("Result", new Boolean(true));
			
			result.a("Return", ret);
		} catch(CentralDbException ex) {
			result.a("Result", new Boolean(false));
			result.a("Exception", Crypto.a(ex));
		} catch(DataException ex) {
			ex.printStackTrace();
			result.a("Result", new Boolean(false));
			result.a("Exception", Crypto.a(ex));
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
		DataMap result= new DataMap();
		try	{
			if (centralDatabase == null) {	// Central database not initialized
				throw new CentralDbException("Baza centrali nie została zainicjowana");
			}
			DataNode params1= args.i("Params");
			
			int shopNumber= params1.g("ShopNumber");
			
			// Doc is passed on as a node. Only DocNumber is copied out of the returned document
			// and sent back.
			DataNode doc= centralDatabase.a(params1.i("Doc"), shopNumber);
			DataMap m;
			// As in readPosState, a null result gives Result false with an empty Return map.
			if(doc == null)	{
				m= new DataMap();
				result.a("Result", new Boolean(false));
			} else	{
				m= new DataMap();
				m.a("DocNumber", doc.h("DocNumber"));
				result.a("Result", new Boolean(true));
			}
			
			result.a("Return", m);
		} catch(CentralDbException ex) {
			result.a("Result", new Boolean(false));
			result.a("Exception", Crypto.a(ex));
		} catch(DataException ex) {
			ex.printStackTrace();
			result.a("Result", new Boolean(false));
			result.a("Exception", Crypto.a(ex));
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
		DataMap result= new DataMap();
		try	{
			if (centralDatabase == null) {	// Central database not initialized
				throw new CentralDbException("Baza centrali nie została zainicjowana");
			}
			DataNode params1= args.i("Params");
			int shopNumber;
			int posNumber;
			String docId;
			ChangeDate lastUpdate;
			
			// ShopNumber, PosNumber, DocId and LastUpdate are all required; any missing one gives
			// Result false.
			shopNumber = params1.g("ShopNumber");
			posNumber = params1.g("PosNumber");
			docId = params1.h("DocId");
			lastUpdate= DateTimeFactory.a(params1.e("LastUpdate"));
			// Success adds no Return entry; only Result tells the caller the update was made.
			centralDatabase.a(shopNumber, posNumber, docId, lastUpdate);
			result.a("Result", new Boolean(true));
		} catch(CentralDbException ex) {
			result.a("Result", new Boolean(false));
			result.a("Exception", Crypto.a(ex));
		} catch(DataException ex) {
			ex.printStackTrace();
			result.a("Result", new Boolean(false));
			result.a("Exception", Crypto.a(ex));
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
		// Without store data every local-database function refuses with this exception; the same
		// check opens each method below.
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			DataNode params1= args.i("Params");

			// AirportDataType arrives as an int and is mapped through StationType.a. OnlyActive is
			// read without a presence check, so it is required.
			StationType typ= StationType.a(params1.g("AirportDataType").intValue());
			ChangeDate lastUpdate= DataReader.c(params1, "dt");
			boolean onlyActive= params1.d("OnlyActive").booleanValue();
			
			Cursor c= dataService.a(typ, lastUpdate, onlyActive);
			return c;
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		} catch(DataException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns airport data.
	 * @return Cursor with airport data
	 */
	private Cursor readAirportAll()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			return dataService.a();
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns database updates since the specified date,
	 * according to the params.
	 * @return Cursor with updated tables
	 */
	private Cursor readUpdatesSince(DataNode args)
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			// This default is kept when lastupdate is absent or present with a null value. The key
			// must exist and be non-null to be parsed.
			ChangeDate lastUpdate= DateTimeFactory.a(1L);
			DataNode p= args.i("Params");
	
			String lastupdate= "lastupdate";
			if(p.l(lastupdate)) {
				if (p.b(lastupdate) != null) {
					lastUpdate= DateTimeFactory.a(p.e("lastupdate"));
				}
			}
			Cursor c= dataService.a(lastUpdate);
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
			// Same lastupdate default and override rule as readUpdatesSince.
			ChangeDate lastUpdate= DateTimeFactory.a(1L);
			DataNode p= args.i("Params");
	
			String lastupdate= "lastupdate";
			if(p.l(lastupdate)) {
				if (p.b(lastupdate) != null) {
					lastUpdate= DateTimeFactory.a(p.e("lastupdate"));
				}
			}
			DataArray kategorie = dataService.b(lastUpdate);
			DataMap kategorieMap = new DataMap();
			// The array is wrapped under "Kategorie" inside Return, unlike the Cursor-returning
			// methods, which hand rows back directly.
			kategorieMap.a("Kategorie", kategorie);
			DataMap result = new DataMap();
			result.a("Result", Boolean.valueOf(true));
			result.a("Return", kategorieMap);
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
			// The flag is wrapped under "IsAllDocsOneCommentList" inside Return.
			boolean isAllDocsOneCommentList = dataService.q();
			DataMap valueMap = new DataMap();
			valueMap.a("IsAllDocsOneCommentList", Boolean.valueOf(isAllDocsOneCommentList));
			DataMap result = new DataMap();
			result.a("Result", Boolean.valueOf(true));
			result.a("Return", valueMap);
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
			
			DataNode params = request.i("Params");
			if (params.l("posDocCode"))
				posDocCode = params.g("posDocCode");
			if (params.l("pcmDocCode"))
				pcmDocCode = params.g("pcmDocCode");
			if (params.l("allDocsOneCommentList"))
				allDocsOneCommentList = params.d("allDocsOneCommentList");

			DataNode ret = dataService.a(posDocCode, pcmDocCode, allDocsOneCommentList);
			DataMap result = new DataMap();
			result.a("Result", Boolean.valueOf(true));
			result.a("Return", ret);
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

			DataNode params = request.i("Params");
			if (params.l("gastroSetId"))
				gastroSetId = params.g("gastroSetId");

			DataNode ret = dataService.a(gastroSetId);
			DataMap result = new DataMap();
			result.a("Result", Boolean.valueOf(true));
			result.a("Return", ret);
			return result;
		} catch(DataException ex) {
			throw new ServerException(ex.getMessage(), ex);
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns registry data.
	 * @return result DataNode with registry data.
	 */
	private DataNode readRegistry()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			DataNode ret = dataService.r();
			DataMap result = new DataMap();
			result.a("Result", Boolean.valueOf(true));
			result.a("Return", ret);
			return result;
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns data from table Status.
	 * @return result DataNode with data from table Status.
	 */
	private DataNode readStatus()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			DataNode ret = dataService.s();
			DataMap result = new DataMap();
			result.a("Result", Boolean.valueOf(true));
			result.a("Return", ret);
			return result;
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns database versions.
	 * @return result DataNode with database versions.
	 */
	private DataNode readVersion()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			DataNode ret = dataService.t();
			DataMap result = new DataMap();
			result.a("Result", Boolean.valueOf(true));
			result.a("Return", ret);
			return result;
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns data for dictionary.
	 * @return result DataNode with dictionary data.
	 */
	private DataNode readDictionary()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			DataNode ret = dataService.u();
			DataMap result = new DataMap();
			result.a("Result", Boolean.valueOf(true));
			result.a("Return", ret);
			return result;
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns data for settings.
	 * @return result DataNode with settings data.
	 */
	private DataNode readSettings()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			DataNode ret = dataService.v();
			DataMap result = new DataMap();
			result.a("Result", Boolean.valueOf(true));
			result.a("Return", ret);
			return result;
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns data for taxes.
	 * @return result DataNode with taxes data.
	 */
	private DataNode readTaxes()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			DataNode ret = dataService.w();
			DataMap result = new DataMap();
			result.a("Result", Boolean.valueOf(true));
			result.a("Return", ret);
			return result;
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns balances.
	 * @return Cursor with balances.
	 */
	private Cursor readBalances()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			return dataService.b();
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns records since the last date.
	 * @param args may contain one parameter: lastDate.
	 * @return Result cursor with records.
	 */
	private Cursor readByLastDate(DataNode args)
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			DataNode params = args.i("Params");
			// A null lastDate is passed to the data service as null, not replaced with a default.
			ChangeDate lastDate= params.e("lastDate") == null ? null: DateTimeFactory.a(params.e("lastDate"));
			return dataService.c(lastDate);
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
			DataArray formaty = dataService.c();
			DataMap formatyMap = new DataMap();
			// The array is wrapped under "Formaty" inside Return.
			formatyMap.a("Formaty", formaty);
			DataMap result = new DataMap();
			result.a("Result", Boolean.valueOf(true));
			result.a("Return", formatyMap);
			return result;
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns customer types.
	 * @param args must contain the parameter "StartTime"; may contain "readAllCustomerType".
	 * @return Result cursor with customer types.
	 */
	private Cursor readAllCustomerTypes(DataNode args)
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			DataNode params = args.i("Params");
			// StartTime is required; a missing value fails with ServerException.
			ChangeDate startTime= DateTimeFactory.a(params.e("StartTime"));
			boolean readAllCustomerType= false;
			String key= "readAllCustomerType";
			// The instanceof test means a present value of another type leaves the flag false
			// instead of raising a DataException.
			if(params.l(key) && params.b(key) != null && params.b(key) instanceof Boolean)	readAllCustomerType= params.d(key);
			return dataService.a(startTime, readAllCustomerType);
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
			DataNode params = args.i("Params");
			// StartTime and LastKontrId are both required.
			ChangeDate startTime= DateTimeFactory.a(params.e("StartTime"));
			int lastKontrId = params.g("LastKontrId");
			boolean readAllCustomerType= false;
			String key= "readAllCustomerType";
			// Same readAllCustomerType rule as readAllCustomerTypes: only a non-null Boolean
			// changes the default false.
			if(params.l(key) && params.b(key) != null && params.b(key) instanceof Boolean)	readAllCustomerType= params.d(key);
			DataNode kontrahenty = dataService.b(startTime, lastKontrId, readAllCustomerType);
			DataMap result = new DataMap();
			result.a("Result", Boolean.valueOf(true));
			result.a("Return", kontrahenty);
			return result;
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		} catch(DataException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns data changed since the given time.
	 * @param args must contain "StartTime".
	 * @return Result DataNode with the data.
	 */
	private DataNode readByStartTime(DataNode args)
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			// The catch below takes every Exception, so runtime failures in parsing or in the data
			// service are also reported as ServerException.
			ChangeDate startTime= DateTimeFactory.a(args.i("Params").e("StartTime"));
			DataNode ret = dataService.d(startTime);
			DataMap result = new DataMap();
			result.a("Result", Boolean.valueOf(true));
			result.a("Return", ret);
			return result;
		} catch(Exception ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns admission groups.
	 * @return Cursor with grupa przyjęcia.
	 */
	private Cursor readGroups()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			return dataService.d();
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the list of units of measure.
	 * @return Cursor with units of measure.
	 */
	private Cursor readUnits()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			return dataService.e();
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns etykiety.
	 * @return Cursor with etykiety.
	 */
	private Cursor readLabels()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			return dataService.f();
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns all printers.
	 * @return Cursor with printers.
	 */
	private Cursor readPrinters()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			return dataService.g();
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns a list of open passwords or a single open password.
	 * @return Result cursor with the passwords.
	 */
	private Cursor readOpenPassword(DataNode args)
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			boolean hasloOtwarte = false;
			// Unlike the other handlers, null args or a request without Params is accepted, and
			// the default false is used.
			if ((args != null) && args.l("Params")) {
				DataNode params= args.i("Params");
				// HasloOtwarte must be both present and non-null to override the default.
				if (params.l("HasloOtwarte") && params.b("HasloOtwarte") != null)	{
					hasloOtwarte= params.d("HasloOtwarte");
				}
			}
			return dataService.a(hasloOtwarte);
		} catch(Throwable ex) {
			// Throwable is caught, so errors as well as exceptions reach the caller wrapped in
			// ServerException.
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns a list of codes.
	 * @return Result cursor with codes.
	 */
	private Cursor readCodes()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			return dataService.i();
		} catch(Throwable ex) {
			// Throwable is caught here too, so any failure becomes a ServerException.
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns all product asort assignments from the current site.
	 * @return Cursor with towary_assorty.
	 */
	private Cursor readAllAsortAssignments()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			return dataService.h();
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns product identificators added since the given time.
	 * @param args must contain the parameter "StartTime"; may contain "ExtId", "readOnlyMPlatform" and "ImportRuleSkipShop".
	 * @return Result cursor of products.
	 */
	private Cursor readExtIdsSince(DataNode args)
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			DataNode p= args.i("Params");
	
			// StartTime is required; the other three parameters are optional.
			ChangeDate startTime= DateTimeFactory.a(p.e("StartTime"));
			String[] ids= new String[0];
			// Without ExtId an empty array, not null, is passed to the data service.
			if(p.l("ExtId")) {
				DataArray tArray= p.j("ExtId");
				ids= new String[tArray.b()];
				// Elements are cast to String and keep their order from the request.
				for(int i= 0; i < tArray.b(); i++)	ids[i]= (String)tArray.a(i);
			}
			boolean readOnlyMPlatform= false;
			String key= "readOnlyMPlatform";
			// readOnlyMPlatform and ImportRuleSkipShop each default to false when absent.
			if(p.l(key))	readOnlyMPlatform= p.d(key);
			boolean importRuleSkipShop= false;
			key= "ImportRuleSkipShop";
			if(p.l(key))	importRuleSkipShop= p.d(key);
			
			return dataService.a(startTime, ids, readOnlyMPlatform, importRuleSkipShop);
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
	private DataNode readHarmonogram(DataNode request)
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			// StartTime, onlyActive and LastHarmId are all required; a missing one fails with
			// ServerException.
			ChangeDate startTime= DateTimeFactory.a(request.i("Params").e("StartTime"));
			boolean onlyActive= request.i("Params").d("onlyActive");
			int lastHarmId = request.i("Params").g("LastHarmId");
			
			DataNode ret = dataService.a(startTime, onlyActive, lastHarmId);
			DataMap result = new DataMap();
			result.a("Result", Boolean.valueOf(true));
			result.a("Return", ret);
			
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
			DataNode params= args.i("Params");
			String paramGroup= "";
			// An absent paramGroup is passed on as an empty string rather than null.
			if(params.l("paramGroup")) {
				paramGroup= params.h("paramGroup");
			}
			return dataService.a(paramGroup);
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		} catch(DataException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns the list of all asorts.
	 * @return Cursor with assorts.
	 */
	private Cursor readAsortAll()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			return dataService.j();
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns the list of cash registers.
	 * @return Result DataNode with cash registers.
	 */
	private DataNode readRecords()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			DataNode ret = dataService.k();
			DataMap result = new DataMap();
			result.a("Result", Boolean.valueOf(true));
			result.a("Return", ret);
			return result;
		} catch(Exception ex) {
			// Every Exception is wrapped, including runtime failures from the data service.
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns a summary of data.
	 * @return Cursor with data summary.
	 */
	private Cursor readSummary()
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			return dataService.m();
		} catch(Exception ex) {
			// Every Exception is wrapped, including runtime failures from the data service.
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the asort with the given id.
	 * @param args must contain the parameter "AsortId".
	 * @return Cursor with the asort.
	 * @throws ServerException
	 */
	private Cursor readAsort(DataNode args)
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		try {
			// AsortId is required. Any failure, including a missing parameter, becomes a
			// ServerException through the catch of Exception.
			int id= args.i("Params").g("AsortId");
			return dataService.b(id);
		} catch(Exception ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns product asort assignments since the given time.
	 * @param args must contain "StartTime" and "LastTowId"; may contain "PominPrzydzialAsort".
	 * @return  Cursor with towary_assorty.
	 */
	private Cursor readAsortAssignments(DataNode args)
		throws ServerException
	{
		if(dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");
		
		try {
			// StartTime and LastTowId are required.
			ChangeDate startTime= DateTimeFactory.a(args.i("Params").e("StartTime"));
			int lastTowId= args.i("Params").g("LastTowId");
			boolean pominPrzydzialAsort= false;
			// PominPrzydzialAsort is optional and defaults to false.
			if(args.i("Params").l("PominPrzydzialAsort"))	pominPrzydzialAsort= args.i("Params").d("PominPrzydzialAsort");
			return dataService.c(startTime, lastTowId, pominPrzydzialAsort);
		} catch(DbException ex) {
			throw new ServerException(ex.getMessage(), ex);
		} catch(DataException ex) {
			throw new ServerException(ex.getMessage(), ex);
		}
	}
}
