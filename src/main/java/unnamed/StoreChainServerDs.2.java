package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.logging.Level;

/**
 * Serves POS requests against dataService. Handlers read their arguments from the request's Params
 * node and return either a cursor or a map with Result true and the payload under Return. Handlers
 * that check dataService refuse with "Funkcja nie obsługiwana" while it is null. DbException and
 * DataException are rethrown as ServerException with the same message and cause.
 */
class StoreChainServerDs implements PosServiceHandler
{
	protected CashDeskStore dataService = null;
	protected CMarketDatabase cMarketDb = null;

	// Pole przechowujące logger używany przez komponent
	protected AppLogger logger = null;

	// Odbiorca powiadomień o rozpoczęciu i zakończeniu sesji kasy
	protected ExchangeListener context = null;

	protected String logPrefix = "";

	/**
	 * Set to PrinterNr when a session starts, before the data service accepts it.
	 */
	protected Integer cashRegisterNumber = null;

	private String passwordSalt = "";

	// Informacje o kasie aktualizowane przy zamknięciu sesji
	private CashRegister cashRegister = null;

	/**
	 * StartTime and LastTowId are required. MagId is passed as null when absent, and
	 * PominPrzydzialAsort defaults to false.
	 */
	private DataNode getTowRecords(DataNode request)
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

	private Cursor getAsortById(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		Cursor cursor;
		try
		{
			int asortId = request.getNode("Params").getInt("AsortId");

			cursor = dataService.getAsortById(asortId);
		}
		catch(Exception ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}

		return cursor;
	}

	private Cursor getDocumentsByImportTime(DataNode request)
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
			// Only the presence of each key selects a parameter; its value is ignored. Params with
			// none of these keys yields an empty list.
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

	private Cursor getAllRecords()
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		try
		{
			return dataService.getAllRecords();
		}
		catch(DbException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	private Cursor getKasaTransactions(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		try
		{
			ChangeDate startTime = DateTimeFactory.fromValue(request.getNode("Params").getDateValue("StartTime"));
			ChangeDate stopTime = DateTimeFactory.fromValue(request.getNode("Params").getDateValue("StopTime"));
			// The cash desk id key is lowercase kasaid. Type is optional and passed as null when
			// absent. Note that the data service takes type before kasaId.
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

	private DataNode getShopInfo(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		DataNode shopData;
		try
		{
			Integer shopNr = null;
			// Both Params and ShopNr are optional. When either is missing, getShopInfo receives
			// null.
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

	private DataNode getPosInfo(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		DataNode posData;
		try
		{
			posData = dataService.getPosInfo();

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

	private Cursor getAllKasy()
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		try
		{
			return dataService.getAllKasy();
		}
		catch(DbException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}
	}

	private Cursor getAllShops()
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
	 * Starts a POS session for PrinterNr. All request fields are read before the data service
	 * session is reset, so a DataException leaves the previous session state untouched.
	 */
	protected DataNode startSessionAsPrinter(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		boolean invoiceIndependent;
		boolean paymentInOutIndependent;
		int printerNr;
		// Stays empty when no ApplicationVersion is sent. The empty array still goes to the
		// listener and registerApplication.
		int[] versionParts =  {};
		DocumentWriteMode writeMode = DocumentWriteMode.Online;
		String configName;
		AppVersion appVersion = null;
		String applicationType = "";
		String clientVerifyPassword;

		try
		{
			invoiceIndependent = DataReader.readBoolean(request.getNode("Params"), "PosPremiumInvoiceIndependent");
			paymentInOutIndependent = DataReader.readBoolean(request.getNode("Params"), "PosPremiumPaymentInOutIndependent");

			printerNr = request.getNode("Params").getInt("PrinterNr");

			// A bad version is only printed and never fails the session. Parts are copied one by
			// one, so a failure leaves the array at full length with zeros after the bad entry:
			// [7, 2, "x"] gives {7, 2, 0}. An AppVersion is built only from exactly four parts;
			// otherwise appVersion stays null, but versionParts still goes to the listener and
			// registerApplication.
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

			// Sessions whose type is AndroInvent, in any letter case, are not reported to the
			// listener. With no ApplicationType the type stays "", so the start is reported.
			if (!applicationType.equalsIgnoreCase("AndroInvent") && context != null)
				context.sessionStarted(PosType.Pos, printerNr, DateTimeFactory.now(), versionParts);

			if (request.getNode("Params").has("DocumentWriteMode"))
				writeMode = DocumentWriteMode.fromName(request.getNode("Params").getString("DocumentWriteMode"));

			// Read without a has() check, unlike the optional keys above. The listener has already
			// been told of the start at this point.
			clientVerifyPassword = request.getNode("Params").getString("ClientVerifyPassword");
		}
		catch(DataException ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}

		try
		{
			// Stored before startSession, so the number is kept even if the start fails. Any
			// Throwable from these calls becomes a ServerException.
			cashRegisterNumber = Integer.valueOf(printerNr);
			dataService.resetSession();
			dataService.startSession(printerNr, applicationType, writeMode, invoiceIndependent, getDisplayName(), appVersion, paymentInOutIndependent);
			configName = null;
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

		// Session data is set up and the session marked open only after startSession and
		// getSessionParams succeed.
		dataService.initSessionData();

		dataService.setSessionClosed(false);

		UUID dbUUID;
		try
		{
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
		// Without session params the reply still carries the flags below in a fresh map.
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
			dm.put("FakturaDoParInfo", dataService.getInvoiceForReceiptInfo());
		}
		catch(Throwable ex)
		{
			throw new ServerException(ex.getMessage(), ex);
		}

		// Verification runs only for a non-empty password. Its failure fails the reply after the
		// session was already started on the data service.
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
		// A null database UUID is sent as an empty string, so the key is always present.
		dm.put("PosDbUUID", dbUUID == null ? "" : dbUUID.toString());

		response.put("Return", dm);

		logger.log(Level.INFO, getDisplayName() + "[dbxStartSessionAsPrinter]");

		return response;
	}

	public DataNode getDocument(DataNode request)
	throws DbException
	{

		// Missing Params, a missing or null dokId, or an unreadable value all leave dokId at 0.
		// Read errors are only printed and the lookup still runs.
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

		// Marks the session open before the lookup.
		dataService.setSessionClosed(false);
		doc = dataService.getDocument(dokId);
		return JsonUtils.toDataMap(doc);
	}


	/**
	 * Ends the session in a fixed order: lot control, listener notice, success or error timestamp,
	 * register update, close flag, commit and release. Only the null dataService check throws.
	 * Failures in the guarded steps are logged, and the reply is Result true with an empty Return.
	 */
	private DataNode stopSession(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		logger.log(Level.INFO, getDisplayName() + "[dbxStopSession] prepare");

		// Lot control is finished first. Its failure is only printed, so the stop continues.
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
		// from the data service and the same timestamp later passed to communicationSucceeded.
		if(context != null)
			context.sessionStopped(PosType.Pos, dataService.getPrinterNr(), dt);

		// sesja bez błędu: zapisujemy czas ostatniej prawidłowej komunikacji,
		// w przeciwnym razie czas ostatniego błędu
		if (!dataService.hasSessionError())
		{
			try 
			{
				// The same saveLastCommunicationSuccessTime flag gates both the success and the
				// error timestamp. The flag decides whether to save, and the session error state
				// decides which one. A missing or false flag skips saving, and any failure here is
				// only logged so the stop still completes.
				if (request != null && request.getNode("Params") != null && request.getNode("Params").has("saveLastCommunicationSuccessTime") && request.getNode("Params").getBoolean("saveLastCommunicationSuccessTime"))
					dataService.saveLastCommunicationSuccess();
			} 
			catch(Throwable ex)
			{
				logger.log(Level.INFO, "[dbxStopSession.saveLastSuccess]", ex);
			}

			// Only an error-free session is reported as a successful communication. A session with
			// errors produces no listener call here.
			if(context != null)
				context.communicationSucceeded(dataService.getPrinterNr(), dt);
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
		closeSession();
		// The register record is updated before the session is marked closed and committed. A
		// commit failure is only logged, the session is released anyway, and the reply still
		// reports success.
		dataService.setSessionClosed(true);

		try
		{
			dataService.commitSession();
		}
		catch(final Throwable ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		dataService.releaseSession();

		logger.log(Level.INFO, getDisplayName() + "[dbxStopSession] stopped");

		DataMap response = new DataMap();
		response.put("Result", true);
		DataMap d = new DataMap();
		response.put("Return", d);

		return response;
	}

	/**
	 * Copies application type, version, last good communication and last archive time from the
	 * session config into the cash register record. Does nothing when no register is held, and
	 * every error is logged and swallowed.
	 */
	private void closeSession()
	{
		if(cashRegister == null)
			return;

		try
		{
			beginTransaction();

			// Order matters: the entries are read back below by index 0 to 3.
			String[] parametrs =  {
				"Pos7_TypAplikacji",
				"Pos7_NumerWersji",

				"Pos7_OstatniaPrawidlowaKomunikacja",
				"mPos_OstatnieArchiwum",
			};
			HashMap<String, String> temp = dataService.getConfigValues(parametrs);

			// The register is reloaded by id, so the save starts from the stored record rather
			// than the held copy.
			CashRegister cash = cMarketDb.getCashRegister(cashRegister.getId().intValue());

			String entry;
			// Absent keys leave the stored field unchanged. The two timestamps are also skipped
			// when empty, so an empty config value never reaches the date parser.
			entry = temp.get(parametrs[0]);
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

			cMarketDb.saveCashRegister(cash);

			endTransaction();
		}
		catch(final Throwable ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		// Cleared even when the update failed, so a later stop does not retry it.
		cashRegister = null;
	}

	/**
	 * Ignores the request and reports only the data service flag.
	 */
	private DataNode getAllocateProductGroupInfo()
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		boolean getInfoAllocateProductGroup = dataService.isAllocateProductGroupOnPos();

		DataMap response = new DataMap();
		DataMap Params = new DataMap();
		response.put("Result", true);
		Params.put("GetInfoAllocateProductGroupOnPos", getInfoAllocateProductGroup);
		response.put("Return", Params);
		return response;
	}

	private DataNode getStockLevels(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		DataNode stockLevelsData;
		try
		{
			stockLevelsData = dataService.getStockLevels(request.getNode("Params"));

			DataMap response = new DataMap();
			response.put("Result", true);
			response.put("Return", stockLevelsData);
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

	private DataNode getInventory(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		DataNode inventoryData;
		try
		{
			inventoryData = dataService.getInventory(request.getNode("Params"));

			DataMap response = new DataMap();
			response.put("Result", true);
			response.put("Return", inventoryData);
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

	private DataNode getPriceInfo(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		DataNode priceData;
		try
		{
			priceData = dataService.getPriceInfo(request.getNode("Params"));

			DataMap response = new DataMap();
			response.put("Result", true);
			response.put("Return", priceData);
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

	private DataNode getCustomerInfo(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		DataNode customerData;
		try
		{
			customerData = dataService.getCustomerInfo(request.getNode("Params"));

			DataMap response = new DataMap();
			response.put("Result", true);
			response.put("Return", customerData);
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

	private DataNode getPayments(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		DataNode paymentsData;
		try
		{
			paymentsData = dataService.getPayments(request.getNode("Params"));

			DataMap response = new DataMap();
			response.put("Result", true);
			response.put("Return", paymentsData);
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

	private DataNode getStockMoves(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		DataNode stockMovesData;
		try
		{
			stockMovesData = dataService.getStockMoves(request.getNode("Params"));

			DataMap response = new DataMap();
			response.put("Result", true);
			response.put("Return", stockMovesData);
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

	private DataNode getReportSummary(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		DataMap reportSummaryData;
		try
		{
			reportSummaryData = dataService.getReportSummary(request.getNode("Params"));

			DataMap response = new DataMap();
			response.put("Result", true);
			response.put("Return", reportSummaryData);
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

	private DataNode getSalesSummary(DataNode request)
	throws ServerException
	{
		if (dataService == null)
			throw new ServerException("Funkcja nie obsługiwana");

		DataNode salesSummaryData;
		try
		{
			salesSummaryData = dataService.getSalesSummary(request.getNode("Params"));

			DataMap response = new DataMap();
			response.put("Result", true);
			response.put("Return", salesSummaryData);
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
}
