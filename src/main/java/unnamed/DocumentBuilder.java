/*
 * Turns cash-register receipt nodes into CashDocument records for one register and session, and
 * queues them in a list until writeDocuments stores them. The import mode gates everything. None
 * adds nothing. WithCustomer adds only receipts that carry a description or a customer id. All
 * adds receipts plus removed-item, cancelled, deposit, withdrawal and bill-payment documents. A
 * receipt flagged IsDocUpdated is handled separately: the stored document matching the number from
 * buildDocumentNumber is zeroed and committed at once instead of being queued. writeDocuments does
 * not empty the queue; ImportSession empties it through clearDocuments or discardDocuments.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

class DocumentBuilder {

	/**
	 * Queued CashDocument objects, written in insertion order by writeDocuments.
	 */
	private ArrayList documents;
	/**
	 * Read directly by ImportSession.checkIsDocUpdated, which looks up stored documents only when
	 * this is All.
	 */
	ImportMode mode;
	private String sessionName;
	/**
	 * ImportSession passes the cash register id here; it goes into every built document and into
	 * the lookup of stored documents.
	 */
	private int registerNumber;
	/**
	 * Supplies numberedRules for loyalty rule indexing and logError for the number builders.
	 */
	final ImportSession session;

	DocumentBuilder(ImportSession importSession, ImportMode mode, int registerNumber, String sessionName) {
		this.session = importSession;
		this.documents = new ArrayList();
		this.mode = mode;
		this.sessionName = sessionName;		
		this.registerNumber = registerNumber;
	}

	/**
	 * Returns true when a cash document with this register number, built document number and sale
	 * date is already stored. The number must be built exactly as when the document was written,
	 * or the lookup misses.
	 */
	public boolean verifyDocument(DataNode documentDn, DbConnection dp) {
		boolean isAlreadyImported = false;
		// take sale date
		DateValue saleDate = DateTimeFactory.parse(documentDn.getDate("DateTime"));
		String documentNumber = buildDocumentNumber(documentDn);
		// look for an already written cash document
		if (CashDocument.find(dp, this.registerNumber, documentNumber, saleDate, false) != null) {
			isAlreadyImported = true;				
		}
		return isAlreadyImported;
	}	
	
	/**
	 * WithCustomer builds customer-only documents; any mode other than None and WithCustomer
	 * builds full ones.
	 */
	public void addDocuments(DataNode documentDn, ItemsContext ctx, DbConnection dp) throws DbException, DataException {
		if (this.mode == ImportMode.None) {
			return;
		}
		if (this.mode == ImportMode.WithCustomer) {
			addDocument(documentDn, ctx, dp, true);	
		} else {
			addDocument(documentDn, ctx, dp, false);
		}	
	}	

	/**
	 * isCustomerOnly chooses kind 1 over kind 0 and turns off the removed-items document.
	 */
	private void addDocument(DataNode documentDn, ItemsContext ctx, DbConnection dp, boolean isCustomerOnly) throws DbException, DataException {
		int isDocUpdated = 0;
		// Przy ustawionej fladze IsDocUpdated zeruje wartosci juz zapisanego dokumentu kasowego
		if (documentDn.has("IsDocUpdated")) {
			isDocUpdated = documentDn.getInteger("IsDocUpdated").intValue();
		}
		if (isDocUpdated == 1) {
			DateValue documentDate = DateTimeFactory.parse(documentDn.getDate("DateTime"));
			String documentNumber = buildDocumentNumber(documentDn);
			// If no stored document matches, the flagged receipt adds nothing at all.
			CashDocument cashDocument = CashDocument.find(dp, this.registerNumber, documentNumber, documentDate, false);
			if (cashDocument != null) {
				// zerowanie wartosci dokumentu
				cashDocument.setSalesValue(MoneyFactory.ZERO);
				cashDocument.setChangeValue(MoneyFactory.ZERO); // reszta
				cashDocument.setCardValue(MoneyFactory.ZERO);
				cashDocument.setCashValue(MoneyFactory.ZERO);
				cashDocument.setTransferValue(MoneyFactory.ZERO);
				cashDocument.setVoucherValue(MoneyFactory.ZERO);
				cashDocument.setOtherValue(MoneyFactory.ZERO);
				// dodanie do dokumentu walut
				CurrencyRecords.addCurrencies(documentDn.getArray("CurrencyInfo"), cashDocument);
				// The reset is written and committed through dp at once, outside the queue, so
				// discarding the queue does not undo it.
				cashDocument.update(true, dp, false);
				cashDocument.commit(dp, false);	
			}
		} else {
			String description = CurrencyRecords.describe(documentDn);
			int customerId = -1;
			// A missing, empty or non-numeric CustomerExtId, or anything else thrown by the
			// lookup, leaves the id at -1.
			try {
				customerId = Integer.parseInt(documentDn.getText("CustomerExtId"));
			} catch(Throwable t) {
				// ignore
			}
			// In customer-only mode, a receipt with an empty description and no customer id is
			// dropped before anything is built.
			if (
				isCustomerOnly
				&& 
				description.length() < 1
				&&
				customerId == -1
			) {
				return;
			}
			CashDocument cashDocument = new CashDocument(this.sessionName);
			// add currencies
			CurrencyRecords.addCurrencies(documentDn.getArray("CurrencyInfo"), cashDocument);
			// add items
			CurrencyRecords.addItems(documentDn.getArray("DocItems"), cashDocument, ctx);
			// set type
			cashDocument.setKind(isCustomerOnly ? 1 : 0);
			// set register number
			cashDocument.setRegisterNumber(this.registerNumber);
			// set description
			cashDocument.setDescription(description);
			// set date
			cashDocument.setDate(DateTimeFactory.parse(documentDn.getDate("DateTime")));
			// set cashier number
			cashDocument.setCashier(buildCashierNumber(documentDn, dp));
			// set system number
			cashDocument.setTerminal(buildDocumentNumber(documentDn));
			// set discount value
			cashDocument.setTotalDiscount(documentDn.getDecimal("totalDiscount"));
			// set total to pay
			cashDocument.setTotalToPay(documentDn.getDecimal("totalToPay"));
			// deposits
			cashDocument.setDepositSold(documentDn.getDecimal("DepositSold"));
			cashDocument.setDepositReturned(documentDn.getDecimal("DepositReturned"));
			// customer id
			cashDocument.setCustomerId(customerId);
			// The NIP is taken from the CustomerNip field inside the DocumentDescription text,
			// then trimmed.
			cashDocument.setCustomerNip(
				DataReader.extractField(
					DataReader.readString(documentDn, "DocumentDescription"), 
					"CustomerNip"
				).trim()
			);
			// loyalty points
			String lpTableFieldName = "LoyaltyPointsTable";
			if (documentDn.has(lpTableFieldName)) {
				DataArray lpArray = documentDn.getArray(lpTableFieldName);
				// i counts only accepted rules, so indexes run without gaps. For rule ids "12",
				// "P3", "x" and "15", the calls are addRuleWithIndex(12, ..., 1) and
				// addRuleWithIndex(15, ..., 2).
				int i = 0;
				for (int j=0; j<lpArray.size(); j++) {
					DataNode itemDn = (DataNode)lpArray.get(j);
					int ruleExtId = -1;
					try {
						String ruleExtIdStr = itemDn.getText("RuleExtId");
						// Ids starting with P or L are skipped before parsing. A non-numeric id
						// throws a RuntimeException that leaves ruleExtId at -1, so that entry is
						// skipped too.
						if (ruleExtIdStr.startsWith("P") || ruleExtIdStr.startsWith("L")) {
							continue;
						}
						ruleExtId = Integer.parseInt(ruleExtIdStr);
					} catch (RuntimeException e) {
						// ignore
					}
					if (ruleExtId != -1) {
						if (!this.session.numberedRules) {
							cashDocument.addRule(ruleExtId, itemDn);
						} else {
							i++;
							cashDocument.addRuleWithIndex(ruleExtId, itemDn, i);
						}
					}
				}
			}
			// The receipt document is queued before any removed-items document, so it is written
			// first.
			this.documents.add(cashDocument);
			DataArray removedItems = documentDn.getArray("DeletedDocItems");
			// DeletedDocItems is read in every mode. A kind 9 document is built only in full mode
			// and only when the array has entries; its terminal is the POS number, not the
			// document number.
			if (
				!isCustomerOnly
				&&
				removedItems.size() > 0
			) {				
				CashDocument removedDocument = new CashDocument(this.sessionName);
				CurrencyRecords.addItems(removedItems, removedDocument, ctx);
				// set type
				removedDocument.setKind(9);
				// set register number
				removedDocument.setRegisterNumber(this.registerNumber);
				// set system nr
				removedDocument.setTerminal(buildPosNumber(documentDn));
				// set date
				removedDocument.setDate(DateTimeFactory.parse(documentDn.getDate("DateTime")));
				removedDocument.setRegisterNumber(cashDocument.getRegisterNumber());				
				// add document
				this.documents.add(removedDocument);
			}
			// In WithCustomer mode addBillPayments returns at once, so bill payments are queued
			// only in full mode.
			addBillPayments(documentDn, dp);
		}
	}

	/**
	 * A cancelled receipt becomes a kind 8 document with date, cashier and POS-number terminal,
	 * but no items or amounts; None and WithCustomer ignore it.
	 */
	public void addCancelledDocument(DataNode documentDn, DbConnection dp) {
		if (
			this.mode == ImportMode.None
			||
			this.mode == ImportMode.WithCustomer
		) {
			return;
		}
		CashDocument cashDocument = new CashDocument(this.sessionName);
		cashDocument.setKind(8);
		cashDocument.setRegisterNumber(this.registerNumber);
		cashDocument.setDate(DateTimeFactory.parse(documentDn.getDate("DateTime")));
		cashDocument.setCashier(buildCashierNumber(documentDn, dp));
		cashDocument.setTerminal(buildPosNumber(documentDn));
		this.documents.add(cashDocument);		
	}
	
	/**
	 * A deposit becomes a kind 6 document whose bill value is the total that addCurrencies returns
	 * for the CurrencyInfo entries.
	 */
	public void addDeposit(DataNode documentDn, DbConnection dp) throws DataException {
		if (
			this.mode == ImportMode.None
			||
			this.mode == ImportMode.WithCustomer
		) {
			return;
		}
		CashDocument cashDocument = new CashDocument(this.sessionName);
		cashDocument.setKind(6);
		cashDocument.setRegisterNumber(this.registerNumber);
		cashDocument.setDate(DateTimeFactory.parse(documentDn.getDate("DateTime")));
		cashDocument.setCashier(buildCashierNumber(documentDn, dp));
		cashDocument.setTerminal(buildDocumentNumber(documentDn));
		cashDocument.setBillValue(
			CurrencyRecords.addCurrencies(documentDn.getArray("CurrencyInfo"), cashDocument)
		);
		this.documents.add(cashDocument);			
	}

	/**
	 * Works like addDeposit, but with kind 7.
	 */
	public void addWithdrawal(DataNode documentDn, DbConnection dp) throws DataException {
		if (
			this.mode == ImportMode.None
			||
			this.mode == ImportMode.WithCustomer
		) {
			return;
		}
		CashDocument cashDocument = new CashDocument(this.sessionName);
		cashDocument.setKind(7);
		cashDocument.setRegisterNumber(this.registerNumber);
		cashDocument.setDate(DateTimeFactory.parse(documentDn.getDate("DateTime")));
		cashDocument.setCashier(buildCashierNumber(documentDn, dp));
		cashDocument.setTerminal(buildDocumentNumber(documentDn));
		cashDocument.setBillValue(
			CurrencyRecords.addCurrencies(documentDn.getArray("CurrencyInfo"), cashDocument)
		);
		this.documents.add(cashDocument);
	}    

	/**
	 * Sums Value, Interest and Fee over every BillInfo entry; entries (100, 2.50, 1) and (20, 0,
	 * 0) give 123.50. A zero total, including an empty array, queues nothing. Otherwise one kind 6
	 * document carries the total as both bill value and bill total.
	 */
	public void addBillPayments(DataNode documentDn, DbConnection dp) {
		if (
			this.mode == ImportMode.None
			||
			this.mode == ImportMode.WithCustomer
		) {
			return;
		}
		DataArray billItems = documentDn.getArray("BillInfo");
		DecimalValue totalDec = MoneyFactory.ZERO;
		for (int i=0; i< billItems.size(); i++) {
			DataNode billInfoDn = (DataNode)billItems.get(i);
			totalDec = totalDec.add(MoneyFactory.of(billInfoDn.getDecimal("Value")))
			.add(MoneyFactory.of(billInfoDn.getDecimal("Interest")))
			.add(MoneyFactory.of(billInfoDn.getDecimal("Fee")));
		}
		if (totalDec.isZero()) {
			return;
		}
		CashDocument cashDocument = new CashDocument(this.sessionName);
		cashDocument.setKind(6);
		cashDocument.setRegisterNumber(this.registerNumber);
		cashDocument.setDate(DateTimeFactory.parse(documentDn.getDate("DateTime")));
		cashDocument.setCashier(buildCashierNumber(documentDn, dp));
		cashDocument.setTerminal(buildDocumentNumber(documentDn));
		cashDocument.setBillValue(totalDec);
		cashDocument.setBillTotal(totalDec);
		this.documents.add(cashDocument);
	}
	
	/**
	 * Joins "T:" with SystemNumber, " Z:" with the second element parsed from shiftid, and " P:"
	 * with fiscalNumber, each zero-padded to nine digits. SystemNumber 42, shift 7 and fiscal
	 * number 1234 give "T:000000042 Z:000000007 P:000001234". A DataException is logged and yields
	 * an empty string.
	 */
	private String buildDocumentNumber(DataNode documentDn) {
		String documentId = "";
		try {
			int shiftNumber = ShiftNumbers.getInstance().parse(documentDn.getObject("shiftid"))[1];
			documentId = "T:" 
				+ padLeft("" + documentDn.getInteger("SystemNumber"), "0", 9) 
				+ " Z:" 
				+ padLeft("" + shiftNumber, "0", 9) 
				+ " P:" 
				+ padLeft("" + documentDn.getInteger("fiscalNumber"), "0", 9);
		} catch (DataException e) {
			this.session.logError("Nie mo\u017cna przypisa\u0107 numeru dokumentu importowanego z kasy", e);
		}
		return documentId;
	}

	/**
	 * Gives "Z:" plus posid padded to twelve digits, so posid 5 becomes "Z:000000000005"; a
	 * DataException is logged and yields an empty string.
	 */
	private String buildPosNumber(DataNode documentDn) {
		String documentId = "";
		try {
			documentId = "Z:" + padLeft("" + documentDn.getInteger("posid"), "0", 12);
		} catch (DataException e) {
			this.session.logError("Nie mo\u017cna przypisa\u0107 numeru dokumentu importowanego z kasy", e);
		}
		return documentId;
	}

	/**
	 * OperatorExtId is read as a number and converted to an int, then the cashier row is loaded;
	 * cashier number 3 with uzid 1507 gives "N:003 I:000001507". An unknown cashier, an unparsable
	 * id or a database error is logged and leaves the result empty, and the document is still
	 * built.
	 */
	private String buildCashierNumber(DataNode documentDn, DbConnection dp) {
		String cashierNumber = "";
		try {
			int uzid = MoneyFactory.of(documentDn.getText("OperatorExtId")).toInt();
			DataNode cashierDn = CashierLoader.load(uzid, dp, false);
			if (cashierDn == null) {
				String logMessage = "Nie mo\u017cna przypisa\u0107 kasjera do dokumentu importowanego z kasy, brak kasjera o uzid = " + uzid;
				this.session.logError(logMessage, new Exception(logMessage));
			} else {
				cashierNumber = "N:" + padLeft("" + cashierDn.getInteger("NrKasjera"), "0", 3) + " I:" + padLeft("" + uzid, "0", 9);
			}
		} catch (NumberFormatException e) {
			this.session.logError("Nie mo\u017cna przypisa\u0107 kasjera do dokumentu importowanego z kasy", e);
		} catch (DbException de) {
			this.session.logError("Nie mozna przypisa\u0107 kasjera do dokumentu importowanego z kasy", de);
		}
		return cashierNumber;
	}
	
	/**
	 * Prepends c until the length reaches size. Longer input comes back unchanged, never cut, so
	 * padLeft("1234567890", "0", 9) stays ten characters.
	 */
	private String padLeft(String input, String c, int size) {
		int currentSize = 0;
		String output = input;
		if (input != null) {
			currentSize = input.length();
		}
		for (int i=0; i<size - currentSize; i++) {
			output = c + output;
		}
		return output;
	}

	/**
	 * Writes in queue order; the first DbException stops the loop and is rethrown as
	 * ImportException.
	 */
	public void writeDocuments(DbConnection dp) throws ImportException {	
		try {
			for (Iterator it = this.documents.iterator(); it.hasNext();) {
				CashDocument cashDocument = (CashDocument)it.next();
				cashDocument.write(dp, false);
			}
		} catch (DbException de) {
			throw new ImportException(de.getMessage(), de);
		}
	}
	
	/**
	 * This and discardDocuments both only empty the queue; ImportSession calls this one after a
	 * successful save and discardDocuments on restore.
	 */
	public void clearDocuments() {
		this.documents.clear();		
	}

	public void discardDocuments() {
		this.documents.clear();		
	}

}
