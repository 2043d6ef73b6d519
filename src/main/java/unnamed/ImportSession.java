/*
 * Collects one register's sales for one day and writes them in one step. The constructor loads the
 * register and the price rounding setting and strips the time from the date. It then loads the
 * cash desk state, clones it as a backup, creates the items importer and DocumentBuilder, and
 * always closes its connection. The add methods route each receipt, payment, cancellation, deposit
 * or withdrawal to DocumentBuilder and update the in-memory state. commitDocument writes items,
 * then queued documents, then the state, while saveState and restoreState form a checkpoint around
 * that work.
 */
package unnamed;

import java.util.logging.Level;

class ImportSession implements DocumentImporter {

	boolean verifyDocs;
	/**
	 * Comes from the ZaokraglacCenyMagPrzySumowaniu setting; it is 1 when the setting is absent.
	 */
	int priceRounding = 1;
	private String sessionName;
	CashRegisterInfo register;
	private ImportMode documentMode;
	private ItemsImporter itemsImporter;
	private DocumentBuilder documentBuilder;
	AppLogger logger = null;
	private DateValue saleDate;

	/**
	 * The in-memory cash desk totals that receipts add to; documentBackup holds the copy that
	 * restoreState returns to.
	 */
	CashDeskState document;
	private CashDeskState documentBackup;
	/**
	 * When true, a successful commitDocument also calls saveState; when false, the caller must
	 * call saveState or restoreState.
	 */
	private boolean commitOnSave = true;
	/**
	 * Copied from seriesImport; when true, DocumentBuilder gives loyalty rules running indexes.
	 */
	boolean numberedRules = false;	

	ImportSession(
		ImportMode importerType,
		DateValue date, 
		boolean verifyDocs, 
		int registerNumber, 
		boolean seriesImport, 
		AppLogger logger,
		DbConnection dbConnection, 
		String sessionName) throws ImportException {
		// loadRegister must run before initialize, which reads register. The connection is closed
		// in finally, on success or failure, so the caller gets it back closed.
		try {
			this.documentMode = importerType;
			this.sessionName = sessionName;	
			this.verifyDocs = verifyDocs;
			loadRegister(registerNumber, dbConnection);
			this.logger = logger;	    		
			this.priceRounding = loadRoundingMode(dbConnection);
			this.saleDate = normalizeDate(date);
			this.numberedRules = seriesImport;
			// initialize
			initialize(dbConnection, this.logger);
		} finally {
			dbConnection.close();
		}
	}

	@Override
	public DateValue getSaleDate() {
		// The stored date goes through BarcodeUtil.formatDate and is parsed again, so each call
		// returns a new value.
		String saleDateStr = BarcodeUtil.formatDate(saleDate);     				
		return DateTimeFactory.parse(saleDateStr);
	}

	@Override
	public int getRegisterId() {
		return this.register.getCashRegisterId();
	}

	/**
	 * Returns zero while no state is loaded.
	 */
	@Override
	public DecimalValue getTotalAmount() {
		if (document == null) {
			return MoneyFactory.ZERO;
		}
		return document.getTotalAmount();
	}
	
	@Override
	public DecimalValue getTotalInCurrency() {
		if (document == null) {
			return MoneyFactory.ZERO;
		}
		return document.getTotalInCurrency();
	}

	@Override
	public int getRegisterNumber() {
		return this.register.getNumber();
	}

	/**
	 * DocumentBuilder receives the cash register id as its register number, and that id is also
	 * used to look up stored documents. The backup is cloned straight after loading, so
	 * restoreState before any saveState returns to the stored state of the day.
	 */
	private void initialize(DbConnection dp, AppLogger logger) throws ImportException {
		try {
			// load document
			DataNode cashDeskDn = CashDeskLoader.load(this.register.getCashRegisterId(), saleDate, dp, getSessionName(), false, logger);
			// create document
			this.document = new CashDeskState(cashDeskDn);
			this.documentBackup = (CashDeskState)document.clone();
			// create items importer
			this.itemsImporter = new ItemsImporter(this, cashDeskDn.getArray("towary"));
			// create document builder
			this.documentBuilder = new DocumentBuilder(this, documentMode, register.getCashRegisterId(), sessionName);
		} catch (DataException e) {
			throw new ImportException(e.getMessage(), e);
		}
	}

	/**
	 * A null date means now. Rebuilding from year, month and day keeps only the calendar day, and
	 * an invalid combination becomes an ImportException.
	 */
	private DateValue normalizeDate(DateValue date) throws ImportException {
		// set default date
		if (date == null) {
			date = DateTimeFactory.now();
		}       	
		// validate
		try {
			return DateTimeFactory.create(date.getYear(), date.getMonth(), date.getDay());
		} catch (DateTimeException e) {
			throw new ImportException(e.getMessage(), e);
		}		
	}

	private void loadRegister(int registerNumber, DbConnection dp) throws ImportException {
		try {
			DataNode rejestrDn = CashRegisterLoader.load(registerNumber, dp, false);
			// A register number with no row in the database aborts construction.
			if (rejestrDn == null) {
				throw new ImportException("W bazie pc marketa brak kasy typu PC Pos 7 Premium  o numerze " + registerNumber);
			}
			this.register = new CashRegisterInfo(this, rejestrDn);
		} catch (DbException de) {
			throw new ImportException(de.getMessage(), de);
		} catch (DataException e) {
			throw new ImportException(e.getMessage(), e);
		}	
	}
	
	private int loadRoundingMode(DbConnection dp) throws ImportException {
		try {
			// The value is trimmed before parsing, so " 2 " gives 2. A missing setting gives 1,
			// and a non-integer value gives an ImportException.
			String stringValue = SettingsLoader.read("Inne", "ZaokraglacCenyMagPrzySumowaniu", dp, false);			
			if (stringValue != null) {
				stringValue = stringValue.trim();
			} else {
				stringValue = "1";
			}
			return Integer.parseInt(stringValue);		
		} catch (DbException de) {
			throw new ImportException(de.getMessage(), de);
		} catch (DataException e) {
			throw new ImportException(e.getMessage(), e);
		} catch (NumberFormatException e) {
			throw new ImportException(e.getMessage(), e);
		}
	}
	
	/**
	 * Does nothing when no logger was given.
	 */
	void logError(String msg, Throwable e) {
		if (logger != null) {
			logger.log(Level.SEVERE, msg, e);
		}
	}

	@Override
	public void setCommitOnSave(boolean commitOnSave) {
		this.commitOnSave = commitOnSave;
	}
	
	/**
	 * Returns the flag as is (true only for IsDocUpdated equal to 1), except when the flag is set,
	 * the receipt is dated today and the mode is All. In that case it returns whether the document
	 * is already stored. A flagged receipt from today with no stored match gives false; one from
	 * yesterday gives true without a lookup. Any exception is logged and rethrown as
	 * ImportException.
	 */
	@Override
	public boolean checkIsDocUpdated(DataNode documentDn, DbConnection dp, boolean releaseDp) throws ImportException {
		try {
	    	// Jezeli jest ustawiona flaga IsDocUpdated i paragon jest z dzisiaj, sprawdza czy dokument nie zostal juz zaimportowany
	    	boolean isDocUpdated = false;
	    	boolean saleDateToday = false;
	    	if (documentDn.has("IsDocUpdated")) {
	    		int isDocUpdatedTemp = documentDn.getInteger("IsDocUpdated").intValue();
		    	if (isDocUpdatedTemp == 1) {
		    		isDocUpdated = true;
		    	}
	    	}
	    	DateValue saleDate = DateTimeFactory.parse(documentDn.getDate("DateTime"));
	    	// Compares calendar days against the current clock, not against the session's sale
	    	// date.
	    	if (saleDate.toDay().compareTo(DateTimeFactory.now().toDay()) == 0) {
	    		saleDateToday = true;
	    	}
	    	if (
	    		isDocUpdated 
	    		&& 
	    		saleDateToday 
	    		&& 
	    		this.documentBuilder.mode == ImportMode.All 
	    	) {	    		
	    		isDocUpdated = documentBuilder.verifyDocument(documentDn, dp);
	    		String ppId = "";
	    		if (documentDn.has("localposid") && documentDn.has("systemnumber")) {
	    			ppId = documentDn.getInteger("localposid") + ":" + documentDn.getInteger("systemnumber");
	    		}
	    		String logMessage = "Paragon " + ppId + " zostal zweryfikowany z uwagi na flage IsDocUpdated, flaga zostala ustawiona na " + (isDocUpdated ? "true" : "false");
	    		if (logger != null) {
	    			logger.log(Level.INFO, logMessage);
	    		}
	    	}

	    	return isDocUpdated;
    	} catch (Exception e) {
    		logError("[TPcmSalesImport.checkIsDocUpdated] " + e.getMessage(), e);
    		throw new ImportException(e.getMessage(), e);
    	} finally {
    		if (releaseDp) {
    			dp.close();
    		}
    	}
	}
	
	/**
	 * DocumentBuilder is called for every receipt, because it handles the flag itself by zeroing
	 * the stored document; only unflagged receipts add items and totals here.
	 */
	@Override
	public void addProducts(DataNode documentDn, DbConnection dp, boolean releaseDp) throws ImportException {
		try {
	    	// Jezeli jest ustawiona flaga IsDocUpdated, to do dokumentu sprzedazy nie dolicza pozycji z paragonu
	    	boolean isDocUpdated = false;
	    	if (documentDn.has("IsDocUpdated")) {
	    		int isDocUpdatedTemp = documentDn.getInteger("IsDocUpdated").intValue();
		    	if (isDocUpdatedTemp == 1) {
		    		isDocUpdated = true;
		    	}
	    	}
			// create context
	    	ItemsContext ctx = new ItemsContext(documentDn, true);
	    	// add cash doc to build list
			this.documentBuilder.addDocuments(documentDn, ctx, dp);
			// process goods
	    	if (!isDocUpdated) {
	    		// After the items, net grows by TotalNetto minus returned deposits plus sold
	    		// deposits, so 100 - 5 + 3 adds 98.
	    		itemsImporter.addItems(documentDn.getArray("DocItems"), ctx, dp);
	    		// book main document
	    		this.document.addNetto(
					documentDn.getDecimal("TotalNetto")
					.subtract(documentDn.getDecimal("DepositReturned"))
					.add(documentDn.getDecimal("DepositSold"))
				);
				this.document.addVat(documentDn.getDecimal("TotalVat"));
				this.document.addToPay(documentDn.getDecimal("TotalToPay"));
				// Bill totals are taken out of the amount to pay, so TotalToPay 150 with TotalBill
				// 40 adds 110.
				this.document.addToPay(documentDn.getDecimal("TotalBill").negate());
				// Packaging value at store price is sales minus returns.
				DecimalValue sprzedazOpakCenaMag = MoneyFactory.of(documentDn.getDecimal("SprzedazOpakCenaMag")
						).subtract(
								MoneyFactory.of(documentDn.getDecimal("ZwrotOpakCenaMag"))
						);
				document.addStorePackaging(sprzedazOpakCenaMag.toBigDecimal());
				DateValue saleDate = DateTimeFactory.parse(documentDn.getDate("DateTime"));
				// Seconds since midnight, so 14:05:30 gives 50730. Each processed receipt
				// overwrites the time, so the last one handled wins.
				int saleDateSeconds = saleDate.getHour()*60*60 + saleDate.getMinute()*60 + saleDate.getSecond(); 
				this.document.setTime(saleDateSeconds);
	    	} else {
	    		String ppId = "";
	    		if (documentDn.has("localposid") && documentDn.has("systemnumber")) {
	    			ppId = documentDn.getInteger("localposid") + ":" + documentDn.getInteger("systemnumber");
	    		}
	    		String logMessage = "Paragon " + ppId + " zostal pominiety z uwagi na flage IsDocUpdated";
	    		if (logger != null) {
	    			logger.log(Level.INFO, logMessage);
	    		}
	    	}
		} catch (Exception e) {
			e.printStackTrace();
			logError("Dodanie produkt\u00f3w do dokumentu importu sprzeda\u017cy", e);
			throw new ImportException(e.getMessage(), e);
		} finally {
			if (releaseDp) {
				dp.close();
			}
		}
	}

	@Override
	public void addPayment(DataNode documentDn, DbConnection dp, boolean releaseDp) {
		try {
			// DocumentBuilder.addDocument also calls addBillPayments for each full receipt it
			// builds.
			this.documentBuilder.addBillPayments(documentDn, dp);
		} catch (DataException e) {
			e.printStackTrace();
			logError("Dodanie p\u0142atno\u015bci za rachunki do listy dokument\u00f3w importowanych z kasy", e);
			// The exception is logged and rethrown unchanged; the connection is still closed when
			// releaseDp is true.
			throw e;
		} finally {
			if (releaseDp) {
				dp.close();
			}
		}
	}
	
	@Override
	public void addCancelledReceipt(DataNode documentDn, DbConnection dp, boolean releaseDp) {
		try {
			this.documentBuilder.addCancelledDocument(documentDn, dp);
		} catch (DataException e) {
			e.printStackTrace();
			logError("Dodanie anulowanego paragonu do listy dokument\u00f3w importowanych z kasy", e);
			throw e;
		} finally {
			if (releaseDp) {
				dp.close();
			}
		}
	}	

	@Override
	public void addDeposit(DataNode documentDn, DbConnection dp, boolean releaseDp) {
		try {
			// add doc
			this.documentBuilder.addDeposit(documentDn, dp);
			// add time to cash desk doc
			DateValue saleDateVc = DateTimeFactory.parse(documentDn.getDate("DateTime"));				
			// Deposits and withdrawals also move the cash desk time to their own time of day.
			int saleDateSeconds = saleDateVc.getHour()*60*60 + saleDateVc.getMinute()*60 + saleDateVc.getSecond(); 
			this.document.setTime(saleDateSeconds);
		} catch (DataException e) {
			e.printStackTrace();
			logError("Dodanie wp\u0142aty do listy dokument\u00f3w importowanych z kasy", e);
			throw e;
		} finally {
			if (releaseDp) {
				dp.close();
			}
		}
	}

	@Override
	public void addWithdrawal(DataNode documentDn, DbConnection dp, boolean releaseDp) {
		try {
			// add doc
			this.documentBuilder.addWithdrawal(documentDn, dp);
			// add time to cash desk doc
			DateValue saleDateVc = DateTimeFactory.parse(documentDn.getDate("DateTime"));				
			int saleDateSeconds = saleDateVc.getHour()*60*60 + saleDateVc.getMinute()*60 + saleDateVc.getSecond(); 
			this.document.setTime(saleDateSeconds);
		} catch (DataException e) {
			e.printStackTrace();
			logError("Dodanie wyp\u0142aty do dokumentu importu sprzeda\u017cy", e);
			throw e;
		} finally {
			if (releaseDp) {
				dp.close();
			}
		}
	}
	
	/**
	 * Writes items, then queued cash documents, then the cash desk state. A failure in any step is
	 * wrapped in ImportException, and no state is restored or cleared here.
	 */
	@Override
	public void commitDocument(DbConnection dp, boolean releaseDp) throws ImportException {
		try {
			// write items
			itemsImporter.write(dp);
			// write cash doc			
			this.documentBuilder.writeDocuments(dp);
			// write cash desk document
			this.document.write(dp, false, logger);        	
			if (commitOnSave) {
				saveState();
			}
		} catch (DbException de) {
			throw new ImportException(de.getMessage(), de);
		} catch (DataException e) {
			throw new ImportException(e.getMessage(), e);
		} finally {
			if (releaseDp) {
				dp.close();
			}
		}
	}

	@Override
	public void saveState() {
		// Empties the item and document queues and clones the current state as the new backup, so
		// a later restoreState returns to this point.
		this.itemsImporter.clear();
		this.documentBuilder.clearDocuments();
		this.documentBackup = (CashDeskState)document.clone();
	}

	@Override
	public void restoreState() {
		this.itemsImporter.discard();
		this.documentBuilder.discardDocuments();
		// The backup is cloned again, so it survives for another restore.
		this.document = (CashDeskState)documentBackup.clone();
	}

	private String getSessionName() {
		return sessionName;
	}
	
	/**
	 * Wraps a non-numeric session number in ImportException.
	 */
	static int parseSessionNumber(String sessionNumber) throws ImportException {
		try {
			return Integer.parseInt(sessionNumber);
		} catch (NumberFormatException e) {
			throw new ImportException(e.getMessage(), e);
		}
	}	
	
}
