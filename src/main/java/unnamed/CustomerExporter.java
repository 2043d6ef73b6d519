/*
 * Writes one customer record, received as a DataNode, into the target database and returns a
 * DataMap that pairs the input's own ids with the database ids that were stored. exportCustomer
 * first checks the input ExternalId against the Kontrahent table and skips shop and central-store
 * records. It then opens one connection and one transaction and saves the customer built by
 * buildCustomer, followed by its attributes, bank accounts, accounts with cards, person types,
 * consents, events, license plates and driver names, and only then commits. The card id map filled
 * while cards are saved is passed to syncLicensePlatesAndCards, so card-bound plates can point at
 * stored card ids. The input node, session and logger are held as fields and read by every helper.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

class CustomerExporter {
	private DbSession dbSession;
	private AppLogger logger;
	/**
	 * Input record read by exportCustomer and by every private helper; all of them take their data
	 * from this one node.
	 */
	private DataNode customerData;

	CustomerExporter(DataNode customerData, DbSession dbSession, AppLogger logger) {
		this.customerData = customerData;
		this.dbSession = dbSession;
		this.logger = logger;
	}

	/**
	 * On a skip path the result holds only CustomerExtId with an empty value. After a successful
	 * commit, CustomerExtId holds the stored id, and AccountExt, ConsentStatusExt and
	 * KontoBankoweKontrExt are added only when they have entries. Any failure after the
	 * transaction starts is rolled back and rethrown as a DbException.
	 */
	DataMap exportCustomer() throws DbException {
		DataMap customerExportMap = new DataMap();
		// Filled in before any check, so each early return still carries the key, with an empty
		// value.
		customerExportMap.putString("CustomerExtId", "");

		boolean kontrIdExists;
		String kontrId;
		// Stays 0 when ExternalId is blank. Later steps read 0 as a new customer: buildCustomer
		// fills defaults instead of loading, and the NIP lookup runs.
		int kontrIdAsInt = 0;

		// The value is trimmed before the length test, so an ExternalId of only spaces counts as
		// absent and the record is treated as new.
		kontrId = DataReader.readString(customerData, "ExternalId").trim();
		kontrIdExists = kontrId.length() > 0;
		if (kontrIdExists) {
			// A result of 0, whether from the fallback argument or from the text itself, is logged
			// and skipped, so no write happens for such a record.
			kontrIdAsInt = BarcodeUtil.parseInt(kontrId, 0);
			if (kontrIdAsInt == 0) {
				logger.log(Level.WARNING, "Zapis kontrahenta o KontrId = " + kontrId + " nie będzie wykonany ponieważ nie udało się zmienić String na Integer");
				return customerExportMap;
			} else {
				// The query only checks that the row exists. %d writes the parsed int, so an
				// ExternalId of " 42 " becomes KontrId = 42.
				String query = String.format("SELECT * FROM Kontrahent WHERE KontrId = %d", kontrIdAsInt);
				// A separate connection serves only this check and is closed in the finally block
				// before the connection for the main transaction is opened.
				DbConnection check = dbSession.getConnection();
				try {
					// A null result means no row exists. The record is then skipped with a warning
					// instead of being inserted under a new id.
					if (DbQuery.querySingle(check, query, DbQuery.defaultOptions(), null, true) == null) {
						logger.log(Level.WARNING, "Zapis kontrahenta o KontrId = " + kontrId + " nie będzie wykonany ponieważ w bazie docelowej nie ma klienta z takim identyfikatorem");
						return customerExportMap;
					}
				} finally {
					check.close();
				}
			}
		}

		// Shop and central-store records are skipped before any write. For a new record, kontrId
		// in the message is the empty string.
		if (DataReader.readBoolean(this.customerData, "IsShop")) {
			logger.log(Level.WARNING, "Zapis kontrahenta o KontrId = " + kontrId + " nie będzie wykonany ponieważ jego typ to SKLEP");
			return customerExportMap;
		}

		if (DataReader.readBoolean(this.customerData, "IsCentralStore")) {
			logger.log(Level.WARNING, "Zapis kontrahenta o KontrId = " + kontrId + " nie będzie wykonany ponieważ jego typ to CENTRALA");
			return customerExportMap;
		}

		// This connection carries the whole transaction and is closed by the outer finally on
		// every path.
		DbConnection con = dbSession.getConnection();

		try {
			// Every write below shares this transaction. Commit happens only at the end, so a failure
			// anywhere rolls back the customer together with its attributes, accounts, cards,
			// plates and consents.
			dbSession.beginTransaction(con);

			try {
				// Loads the stored row when kontrIdAsInt is not 0, otherwise starts from defaults.
				// In both cases the input fields are then applied on top.
				CustomerRecord customer = buildCustomer(kontrIdAsInt, con);

				// a new customer may already exist in the database under the same NIP
				if (kontrIdAsInt == 0 && customer.getNip().length() > 0) {
					// A match puts the found id on the record before save, so a new record whose
					// NIP is already stored keeps that existing id.
					Integer customerId = CustomerRecord.findIdByNip(con, customer.getNip(), false, false, null);
					if (customerId != null) {
						customer.setId(customerId);
					}
				}

				customer.save(true, con, false);
				// Every dependent row below is keyed by this id, so the customer must be saved
				// before any of them.
				int kontrahentId = customer.getId();

				String attributeValue;
				CustomerAttribute kontrahentAttribute;
				// For these three attributes, a missing key deletes the stored value. The tax
				// payer attribute below has no such branch, so leaving it out keeps the stored
				// value.
				if (customerData.has("wojewodztwo")) {
					kontrahentAttribute = new CustomerAttribute();
					kontrahentAttribute.setCustomerId(kontrahentId);
					kontrahentAttribute.setValue(customerData.getString("wojewodztwo"));
					kontrahentAttribute.setType(CustomerAttributeType.znkoWojewodztwo.getCode());
					kontrahentAttribute.save(true, con, false);
				} else {
					CustomerAttribute.delete(con, Integer.valueOf(kontrahentId), Integer.valueOf(CustomerAttributeType.znkoWojewodztwo.getCode()), false);
				}

				if (customerData.has("powiat")) {
					kontrahentAttribute = new CustomerAttribute();
					kontrahentAttribute.setCustomerId(kontrahentId);
					kontrahentAttribute.setValue(customerData.getString("powiat"));
					kontrahentAttribute.setType(CustomerAttributeType.znkoPowiat.getCode());
					kontrahentAttribute.save(true, con, false);
				} else {
					CustomerAttribute.delete(con, Integer.valueOf(kontrahentId), Integer.valueOf(CustomerAttributeType.znkoPowiat.getCode()), false);
				}

				if (customerData.has("gmina")) {
					kontrahentAttribute = new CustomerAttribute();
					kontrahentAttribute.setCustomerId(kontrahentId);
					kontrahentAttribute.setValue(customerData.getString("gmina"));
					kontrahentAttribute.setType(CustomerAttributeType.znkoGmina.getCode());
					kontrahentAttribute.save(true, con, false);
				} else {
					CustomerAttribute.delete(con, Integer.valueOf(kontrahentId), Integer.valueOf(CustomerAttributeType.znkoGmina.getCode()), false);
				}

				if (customerData.has("IsCustomerIsTaxPayer")) {
					kontrahentAttribute = new CustomerAttribute();
					kontrahentAttribute.setCustomerId(kontrahentId);
					// The boolean is stored as text: true becomes "1" and false becomes "0".
					attributeValue = customerData.getBoolean("IsCustomerIsTaxPayer") ? "1" : "0";
					kontrahentAttribute.setValue(attributeValue);
					kontrahentAttribute.setType(CustomerAttributeType.znkoOdbPlatnik.getCode());
					kontrahentAttribute.save(true, con, false);
				}

				// Gets one entry per bank account saved, pairing the input KBKId with the stored
				// id. It is returned under KontoBankoweKontrExt.
				JsonArray kontoBankoweKontrArray = new JsonArray(ParamType.STRUCT);

				// When the key is missing or CustomerBankAccount.isSupported() is false, no bank
				// account row is written and none is removed.
				if (customerData.has("KontoBankoweKontr") && CustomerBankAccount.isSupported()) {
					DataArray kontoBankoweKontrArrayNode = customerData.getArray("KontoBankoweKontr");
					for (int i = 0; i < kontoBankoweKontrArrayNode.size(); i++) {
						DataNode kontoBankoweKontrNode = (DataNode) kontoBankoweKontrArrayNode.get(i);
						// An empty ExternalId leaves the id unset on the new object. A non-empty
						// one is parsed and set just before save.
						String bankAccountId = "";
						if (kontoBankoweKontrNode.has("ExternalId"))
							bankAccountId = kontoBankoweKontrNode.getString("ExternalId");
						CustomerBankAccount kontoBankoweKontr = new CustomerBankAccount();
						kontoBankoweKontr.setNumber(kontoBankoweKontrNode.getString("Numer"));
						kontoBankoweKontr.setDefault(kontoBankoweKontrNode.getInteger("Domyslne"));
						if (kontoBankoweKontrNode.getString("BankExternalId") == null) {
							kontoBankoweKontr.setBankId(null);
						} else {
							// Integer.parseInt throws NumberFormatException on text that is not
							// numeric. The Throwable handler then rolls back the whole export.
							int bankpos = Integer.parseInt(kontoBankoweKontrNode.getString("BankExternalId"));
							kontoBankoweKontr.setBankId(bankpos);
						}
						// CurrencyExternalId has no null check. Integer.parseInt(null) throws
						// NumberFormatException, so a missing currency rolls back every write of
						// this export.
						int currencyPos = Integer.parseInt(kontoBankoweKontrNode.getString("CurrencyExternalId"));
						kontoBankoweKontr.setCurrencyId(currencyPos);
						kontoBankoweKontr.setVatListed(kontoBankoweKontrNode.getInteger("WykazVat"));
						kontoBankoweKontr.setDescription(kontoBankoweKontrNode.getString("Opis"));
						// An account may name another customer through a non-null
						// CustomerExternalId. Otherwise it belongs to the customer just saved.
						if (kontoBankoweKontrNode.has("CustomerExternalId") && kontoBankoweKontrNode.getRaw("CustomerExternalId") != null) {
							int CustomerExternalIdPos = Integer.parseInt(kontoBankoweKontrNode.getString("CustomerExternalId"));
							kontoBankoweKontr.setCustomerId(CustomerExternalIdPos);
						} else
							kontoBankoweKontr.setCustomerId(kontrahentId);
						kontoBankoweKontr.setActive(kontoBankoweKontrNode.getInteger("isActive"));
						if (bankAccountId != null && !bankAccountId.equals(""))
							kontoBankoweKontr.setId(Integer.parseInt(bankAccountId));
						kontoBankoweKontr.save(true, con, false);
						DataMap kontoBankoweKontrOut = new DataMap();
						kontoBankoweKontrOut.putInteger("KBKId", kontoBankoweKontrNode.getInteger("KBKId"));
						// Read after save, so the reported id is the one the object holds once it
						// is stored.
						kontoBankoweKontrOut.putString("KBKIdExternal", kontoBankoweKontr.getId().toString());
						kontoBankoweKontrArray.add(kontoBankoweKontrOut);
					}
				}

				if (customerData.has("czynnypodatnikvat")) {
					// getInteger returns an Integer that is unboxed here, so a null value under
					// the key fails with NullPointerException and rolls back.
					int czynnypodatnikvat = customerData.getInteger("czynnypodatnikvat");
					CustomerAttribute czynnyPodatnikVatAttribute = CustomerAttribute.find(con, kontrahentId, CustomerAttributeType.znkoCzynnyPodatnikVat.getCode(), false);
					// A missing attribute is created with false as the first save argument. An
					// existing one is rewritten only when its stored text differs from the decimal
					// form of the input; for example, stored "1" and input 1 compare equal and
					// nothing is written.
					if (czynnyPodatnikVatAttribute == null) {
						czynnyPodatnikVatAttribute = new CustomerAttribute();
						czynnyPodatnikVatAttribute.setCustomerId(kontrahentId);
						czynnyPodatnikVatAttribute.setValue(String.valueOf(czynnypodatnikvat));
						czynnyPodatnikVatAttribute.setType(CustomerAttributeType.znkoCzynnyPodatnikVat.getCode());
						czynnyPodatnikVatAttribute.save(false, con, false);
					} else {
						String czynnyPodatnikVat = czynnyPodatnikVatAttribute.getValue();
						if (!czynnyPodatnikVat.equals(String.valueOf(czynnypodatnikvat))) {
							// The stored object is not reused. A fresh attribute with the same
							// customer and type carries the new value into save.
							czynnyPodatnikVatAttribute = new CustomerAttribute();
							czynnyPodatnikVatAttribute.setCustomerId(kontrahentId);
							czynnyPodatnikVatAttribute.setValue(String.valueOf(czynnypodatnikvat));
							czynnyPodatnikVatAttribute.setType(CustomerAttributeType.znkoCzynnyPodatnikVat.getCode());
							czynnyPodatnikVatAttribute.save(true, con, false);
						}
					}
				}

				String czynnypodatnikvatdataspr = "czynnypodatnikvatdataspr";
				if (customerData.has(czynnypodatnikvatdataspr) && customerData.getDate(czynnypodatnikvatdataspr) != null) {
					DateTimeValue czynpodatnikVATDateSprgmnt = DateTimeFactory.from(customerData.getDate(czynnypodatnikvatdataspr));
					kontrahentAttribute = new CustomerAttribute();
					kontrahentAttribute.setCustomerId(kontrahentId);
					// The date is written as yyyyMMdd text, with a two-digit month and day and no
					// separators.
					kontrahentAttribute.setValue(czynpodatnikVATDateSprgmnt.format("yyyyMMdd"));
					kontrahentAttribute.setType(CustomerAttributeType.znkoDataSprStatusuVat.getCode());
					kontrahentAttribute.save(true, con, false);
				}

				if (customerData.has("ZgodaPrzetwarzania")) {
					// Read-modify-write: the stored options value is parsed by CustomerOptions and
					// only setProcessingConsent is called before toValue. Whatever else the parsed
					// value holds therefore goes back through CustomerOptions unchanged by this
					// code.
					CustomerAttribute kontrahentOpcjeAttribute = CustomerAttribute.find(con, kontrahentId, CustomerAttributeType.znkoOpcje.getCode(), false);
					if (kontrahentOpcjeAttribute == null) {
						kontrahentOpcjeAttribute = new CustomerAttribute();
						kontrahentOpcjeAttribute.setCustomerId(kontrahentId);
						kontrahentOpcjeAttribute.setType(CustomerAttributeType.znkoOpcje.getCode());
					}

					// For a freshly created attribute, the constructor receives that attribute's
					// initial value.
					CustomerOptions kontrahentOpcje = new CustomerOptions(kontrahentOpcjeAttribute.getValue());
					kontrahentOpcje.setProcessingConsent(customerData.getBoolean("ZgodaPrzetwarzania"));
					kontrahentOpcjeAttribute.setValue(kontrahentOpcje.toValue());
					kontrahentOpcjeAttribute.save(true, con, false);
				}

				// Holds the id of the account handled in the current outer iteration. New cards in
				// the inner loop are attached to it, so it must be set before the card loop runs.
				Integer accNo = null;

				JsonArray accountsExtArray = new JsonArray(ParamType.STRUCT);

				// card id from the input mapped to the card id stored in the database
				HashMap addedKartyIdObjayBigInteger = new HashMap<>();

				if (customerData.has("accounts")) {
					// Each account comes back with its cards under Karty, taken from the separate
					// cards array and matched by AccountId.
					JsonArray dataAccounts = getAccountsWithCards();
					for (int i = 0; i < dataAccounts.size(); i++) {
						DataNode accountWithCard = (DataNode) dataAccounts.get(i);
						String AccountExternalId = accountWithCard.getString("AccountExternalId");
						// A non-empty AccountExternalId names a stored account. Only its
						// last-update time is changed, and the other account fields in the input
						// are not applied on this path.
						if (AccountExternalId != null && AccountExternalId.length() > 0) {
							// Text that is not numeric throws NumberFormatException, and the
							// Throwable handler rolls back the export.
							int identyfikator = Integer.valueOf(AccountExternalId).intValue();
							CustomerAccount ac = CustomerAccount.load(con, identyfikator, false);
							DateTimeValue lastUpdate = DateTimeFactory.from(accountWithCard.getDate("AccountLastUpdate"));
							ac.setLastUpdate(lastUpdate);
							ac.update(con, false);
							accNo = ac.getId();
						} else {
							CustomerAccount ac = new CustomerAccount();
							// intValue() on getInteger means AccountType, and below
							// AccountIsActive, must be present. A null fails with
							// NullPointerException and rolls back.
							ac.setType(accountWithCard.getInteger("AccountType").intValue());
							ac.setBalance(DecimalValues.of(accountWithCard.getDecimal("AccountBalance")));
							ac.setCustomerId(Integer.valueOf(kontrahentId));
							ac.setActive(accountWithCard.getInteger("AccountIsActive").intValue());
							ac.setInitialBalance(DecimalValues.of(accountWithCard.getDecimal("AccountInitialBalance")));
							ac.setName(accountWithCard.getString("AccountName"));
							DateTimeValue dateLastUpdate = DateTimeFactory.from(accountWithCard.getDate("AccountLastUpdate"));
							ac.setLastUpdate(dateLastUpdate);
							DateTimeValue dateLastUpdateBalance = DateTimeFactory.from(accountWithCard.getDate("AccountLastUpdateBalance"));
							ac.setLastBalanceUpdate(dateLastUpdateBalance);
							ac.save(false, con, false);
							accNo = ac.getId();
						}

						DataMap accountRow = new DataMap();
						JsonArray accountCardArray = new JsonArray(ParamType.STRUCT);
						DataArray karty = accountWithCard.getArray("Karty");
						for (int j = 0; j < karty.size(); j++) {
							// Stays null for updated cards, so their CustomerCardExtId is null.
							// Only newly saved cards report their new id.
							Integer kkid = null;
							DataNode cartWithAccount = (DataNode) karty.get(j);
							String CardExternalId = cartWithAccount.getString("CardExternalId");
							if (CardExternalId != null && CardExternalId.length() > 0) {
								int identyfikatorKarty = Integer.valueOf(CardExternalId).intValue();

								CustomerCard kArty = CustomerCard.load(con, identyfikatorKarty, false);

								// Only invalidated and Date are copied onto a stored card, and
								// each only when the input has a value.
								if (cartWithAccount.getDate("invalidated") != null) {
									DateTimeValue invalidated = DateTimeFactory.from(cartWithAccount.getDate("invalidated"));
									kArty.setInvalidated(invalidated);
								}
								if (cartWithAccount.getDate("Date") != null) {
									DateTimeValue Date = DateTimeFactory.from(cartWithAccount.getDate("Date"));
									kArty.setDate(Date);
								}
								kArty.update(con, false);

								// The same IdConverter conversion is applied to customercardid in
								// syncLicensePlatesAndCards, so the keys here match the lookups
								// there.
								Object cartWithAccountBig = IdConverter.getInstance().convert(cartWithAccount.getValue("CustomerCardId"));

								addedKartyIdObjayBigInteger.put(cartWithAccountBig, kArty.getId());
							} else {
								CustomerCard kArty = new CustomerCard();
								// The card is attached to accNo, which is the account saved or
								// updated in this same outer iteration.
								kArty.setAccountId(accNo);
								kArty.setCardType(cartWithAccount.getInteger("cardtype"));
								kArty.setCode(cartWithAccount.getString("CardCode"));
								if (cartWithAccount.getDate("validfrom") != null) {
									DateTimeValue validFrom = DateTimeFactory.from(cartWithAccount.getDate("validfrom"));
									kArty.setValidFrom(validFrom);
								}
								if (cartWithAccount.getDate("Date") != null) {
									DateTimeValue Date = DateTimeFactory.from(cartWithAccount.getDate("Date"));
									kArty.setDate(Date);
								}
								if (cartWithAccount.getDate("invalidated") != null) {
									DateTimeValue invalidated = DateTimeFactory.from(cartWithAccount.getDate("invalidated"));
									kArty.setInvalidated(invalidated);
								}
								kArty.setOwner(cartWithAccount.getString("Owner"));
								kArty.setDescription1(cartWithAccount.getString("desc1"));
								kArty.setDescription2(cartWithAccount.getString("Desc2"));

								kArty.save(false, con, false);

								// Set only on this path, which is why the result reports ids for
								// new cards alone.
								kkid = kArty.getId();

								Object cartWithAccountBig = IdConverter.getInstance().convert(cartWithAccount.getValue("CustomerCardId"));

								addedKartyIdObjayBigInteger.put(cartWithAccountBig, kArty.getId());
							}
							DataMap cardMapWithExternalId = new DataMap();
							cardMapWithExternalId.putString("CustomerCardExtId", (kkid != null) ? String.valueOf(kkid) : null);
							cardMapWithExternalId.putValue("CustomerCardId", cartWithAccount.getValue("CustomerCardId"));
							accountCardArray.add(cardMapWithExternalId);
						}

						accountRow.putArray("CustomerCard", accountCardArray);
						// The input AccountId is echoed back with the stored id. Unlike kkid,
						// accNo is set on both paths, so updated accounts also report their id.
						accountRow.putValue("AccountId", accountWithCard.getValue("AccountId"));
						accountRow.putString("AccountExtId", (accNo != null) ? String.valueOf(accNo) : null);
						accountsExtArray.add(accountRow);
					}
				}

				String persontypes = "persontypes";
				// Synced as a set. Input types that match a stored row keep it, unmatched input
				// types are inserted, and stored rows left unmatched are deleted. For example,
				// stored A and B with input B and C: B is kept, C is inserted and A is deleted.
				if (customerData.has(persontypes) && CustomerPersonType.isSupported()) {
					List<CustomerPersonType> zapisaneTypeList = CustomerPersonType.loadForCustomer(con, kontrahentId);
					List<CustomerPersonType> TypeListDodania = new ArrayList<>();

					DataArray typyNode = customerData.getArray(persontypes);
					for (int i = 0; i < typyNode.size(); i++) {
						DataNode typNode = (DataNode) typyNode.get(i);

						String extID = typNode.getString("ExternalId");

						boolean doDodania = true;

						CustomerPersonType customerPersonType = new CustomerPersonType();
						// ExternalId must be numeric text; otherwise Integer.valueOf throws and
						// the export rolls back.
						customerPersonType.setPersonTypeId(Integer.valueOf(extID));
						customerPersonType.setCustomerId(Integer.valueOf(kontrahentId));

						for (CustomerPersonType pt : zapisaneTypeList) {
							if (CustomerPersonType.matches(customerPersonType, pt)) {
								doDodania = false;
								// Removing the matched row keeps it from matching a second input
								// entry and keeps it out of the delete loop. The break right after
								// the removal ends the for-each before its iterator is used again,
								// which avoids ConcurrentModificationException.
								zapisaneTypeList.remove(pt);
								break;
							}
						}

						if (doDodania) {
							TypeListDodania.add(customerPersonType);
						}
					}

					// Inserts run before deletes, and both use the shared transaction connection.
					for (CustomerPersonType customerPersonType : TypeListDodania) {
						customerPersonType.insert(con);
					}

					// stored types missing from the input are removed
					for (CustomerPersonType pt : zapisaneTypeList) {
						CustomerPersonType.delete(con, pt.getCustomerId().intValue(), pt.getPersonTypeId().intValue(), false);
					}
				}

				JsonArray consentStatusArray = new JsonArray(ParamType.STRUCT);
				String consents = "consents";
				// Stored consents absent from the input are kept, unlike person types. A matched
				// consent is updated only when its status differs, and only inserted or updated
				// consents appear in ConsentStatusExt.
				if (customerData.has(consents) && CustomerConsent.isSupported()) {
					List<CustomerConsent> zapisaneConsentsList = CustomerConsent.loadForCustomer(con, kontrahentId);
					DataArray consentsNode = customerData.getArray(consents);
					for (int i = 0; i < consentsNode.size(); i++) {
						DataNode consentNode = (DataNode) consentsNode.get(i);

						CustomerConsent psc = new CustomerConsent();
						psc.setCustomerId(Integer.valueOf(kontrahentId));
						// ConsentExternalId must be numeric text; a null or non-numeric value
						// throws and rolls back the export.
						psc.setConsentId(Integer.valueOf(consentNode.getString("ConsentExternalId")));
						psc.setStatus(consentNode.getInteger("Status"));
						psc.setTime(consentNode.getString("Time"));
						psc.setVersion(consentNode.getString("Version"));

						DateTimeValue consentLastUpdate = DateTimeFactory.from(consentNode.getDate("ConsentStatusLastUpdate"));
						psc.setLastUpdate(consentLastUpdate);

						boolean doDodania = true;
						boolean updatuj = false;

						for (CustomerConsent zapConsent : zapisaneConsentsList) {
							if (CustomerConsent.matches(psc, zapConsent)) {
								doDodania = false;
								if (!CustomerConsent.hasSameStatus(psc, zapConsent)) {
									updatuj = true;
								} else
									updatuj = false;
								// Same removal and break pattern as for person types. Removal
								// stops one stored consent from answering two input entries.
								zapisaneConsentsList.remove(zapConsent);
								break;
							}
						}

						DataMap consentMapWithExternalId;

						if (doDodania) {
							psc.insert(con);
							consentMapWithExternalId = new DataMap();
							consentMapWithExternalId.putValue("ConsentId", consentNode.getValue("ConsentId"));
							// The returned external id is built from the customer id and consent
							// id pair of the row just written.
							String supportId = pl.com.galnolix.pos72db.ConsentStatusIds.toExternalId(psc.getCustomerId(), psc.getConsentId());
							consentMapWithExternalId.putString("ConsentStatusExternalId", supportId);
							consentStatusArray.add(consentMapWithExternalId);
						} else if (updatuj) {
							psc.update(con);
							consentMapWithExternalId = new DataMap();
							consentMapWithExternalId.putValue("ConsentId", consentNode.getValue("ConsentId"));
							String supportId = pl.com.galnolix.pos72db.ConsentStatusIds.toExternalId(psc.getCustomerId(), psc.getConsentId());
							consentMapWithExternalId.putString("ConsentStatusExternalId", supportId);
							consentStatusArray.add(consentMapWithExternalId);
						}
					}
				}

				String eventPerson = "EventPerson";
				// Events are not matched against stored ones here. Each input entry goes straight
				// to save.
				if (customerData.has(eventPerson) && CustomerEvent.isSupported()) {
					DataArray eventsNode = customerData.getArray(eventPerson);

					for (int j = 0; j < eventsNode.size(); j++) {
						DataNode eventNode = (DataNode) eventsNode.get(j);

						String operationdate = eventNode.getString("operationdatestr");

						CustomerEvent psc = new CustomerEvent();
						psc.setCustomerId(Integer.valueOf(kontrahentId));
						psc.setOperationDate(operationdate);
						psc.setAction(eventNode.getInteger("action"));

						String consentExternakId = "ConsentExternalId";
						// The consent id and person type id are optional and set only when the
						// input has them as text.
						if (eventNode.getString(consentExternakId) != null) {
							psc.setConsentId(Integer.valueOf(eventNode.getString(consentExternakId)));
						}
						String personTypeExternalId = "PersonTypeExternalId";
						if (eventNode.getString(personTypeExternalId) != null) {
							psc.setPersonTypeId(Integer.valueOf(eventNode.getString(personTypeExternalId)));
						}

						psc.setNewStatus(eventNode.getInteger("statusnew"));
						psc.setVersion(eventNode.getString("version"));

						DateTimeValue consentLastUpdate = DateTimeFactory.from(eventNode.getDate("lastupdate"));
						psc.setLastUpdate(consentLastUpdate);

						psc.save(true, con, false);
					}
				}

				// The session decides which plate scheme applies. Card-bound plates need the card
				// id map filled in the accounts loop, so this call must stay after that loop.
				if (dbSession.usesCardLicensePlates())
					syncLicensePlatesAndCards(kontrahentId, addedKartyIdObjayBigInteger, con);
				else
					syncLicensePlates(kontrahentId, con);

				// Driver names are only ever added, never removed.
				syncCarDriverNames(kontrahentId, con);

				// The result map is filled only after commit succeeds, so no stored id is reported
				// for a rolled-back write.
				dbSession.commit(con);

				customerExportMap.putString("CustomerExtId", String.valueOf(kontrahentId));

				if (accountsExtArray.size() > 0)
					customerExportMap.putArray("AccountExt", accountsExtArray);

				if (consentStatusArray.size() > 0)
					customerExportMap.putArray("ConsentStatusExt", consentStatusArray);

				if (kontoBankoweKontrArray.size() > 0)
					customerExportMap.putArray("KontoBankoweKontrExt", kontoBankoweKontrArray);
			} catch (DbException ex) {
				// A DbException is rolled back and rethrown as is. Any other Throwable, such as
				// NumberFormatException or NullPointerException from input parsing, is wrapped in
				// a new DbException below.
				ex.printStackTrace();
				dbSession.rollback(con);
				throw ex;
			} catch (Throwable ex) {
				dbSession.rollback(con);
				throw new DbException("Zapis karty klienta przez moduł wymiany", ex);
			}
		} finally {
			// Runs on every path once the connection is open, including after rollback.
			con.close();
		}

		return customerExportMap;
	}

	// copies each account and attaches the cards that belong to it under "Karty"
	private JsonArray getAccountsWithCards() throws DataException {
		JsonArray datyAccounts = new JsonArray(ParamType.STRUCT);
		for (int i = 0; i < customerData.getArray("accounts").size(); i++) {
			DataMap account = JsonUtils.toDataMap((DataNode) customerData.getArray("accounts").get(i));
			JsonValue id = account.getValue("AccountId");
			JsonArray napisanKartyTab = new JsonArray(ParamType.STRUCT);
			for (int j = 0; j < customerData.getArray("cards").size(); j++) {
				DataNode card = (DataNode) customerData.getArray("cards").get(j);
				JsonValue cardId = card.getValue("AccountId");
				// compareTo is used as the equality test for ids, so a card joins an account only
				// when the result is exactly 0.
				if (cardId.compareTo(id) == 0)
					napisanKartyTab.add(card);
			}
			account.putArray("Karty", napisanKartyTab);
			datyAccounts.add(account);
		}
		return datyAccounts;
	}

	/**
	 * Merges the stored plate strings with the input plates and writes them back as ';'-joined
	 * chunks over attributes numbered from LICENSE_PLATES_ATTR upward. Plates are only added, and
	 * with an empty LicensePlates array nothing is written.
	 */
	private void syncLicensePlates(int kontrahentId, DbConnection con) throws DbException {
		int LICENSE_PLATES_ATTR = 31;
		int MAX_ATTR_DATA_LENGTH = 255;

		DataArray licensePlates = DataReader.readArrayOrDefault(customerData, "LicensePlates", new JsonArray(ParamType.STRING));
		if (licensePlates.size() > 0) {
			// Loads the stored plate attributes in the range given by 31 and 60. Their plates are
			// placed first in the list, so stored order is kept ahead of new plates.
			List<ExtraAttribute> customerLicensePlates = ExtraAttributeRepository.loadRange(kontrahentId, 31, 60, false, con, false);

			ArrayList<String> lPlates = new ArrayList<>();

			for (ExtraAttribute customerLicensePlate : customerLicensePlates) {
				// Each stored value is split on ';' back into single plates before the merge.
				String[] arrayData = BarcodeUtil.split(customerLicensePlate.getValue(), "[;]");
				for (String value : arrayData) {
					lPlates.add(value);
				}
			}

			for (int i = 0; i < licensePlates.size(); i++) {
				DataNode lPlateNode;
				try {
					lPlateNode = (DataNode) licensePlates.get(i);
					String lplate = lPlateNode.getString("NumberOrg");

					// Util.containsNormalized is the duplicate test, so an input plate already
					// stored in a form that compares equal after normalizing is not added again.
					if (!Util.containsNormalized(lPlates, lplate))
						lPlates.add(lplate);
				} catch (DataException e) {
					e.printStackTrace();
				}
			}

			// plates are joined with ';' and spread over consecutive attributes of limited length
			String strValue = "";
			int attr_no = LICENSE_PLATES_ATTR;

			for (int j = 0; j < lPlates.size(); j++) {
				String sl = lPlates.get(j);

				int strlena = strValue.length();
				int sllen = sl.length();

				// The +1 counts the ';' separator. Example: a chunk of 250 characters and a next
				// plate of 5 give 250 + 5 + 1 = 256 > 255, so the 250 characters are saved under
				// attr_no and the plate starts a new chunk.
				boolean end = strlena + sllen + 1 > MAX_ATTR_DATA_LENGTH;

				if (end) {
					ExtraAttribute lPlate = new ExtraAttribute(kontrahentId);
					lPlate.setValue(strValue);
					lPlate.setNumber(attr_no);
					lPlate.save(con, false);

					strValue = "";
					// The next chunk goes to the next attribute number, so a long list fills 31,
					// 32 and so on in order.
					attr_no++;
				}

				if (strValue.length() > 0)
					strValue += ";";
				strValue += sl;
			}

			// The last partial chunk is written here, because the loop saves a chunk only when the
			// next plate would overflow it.
			if (strValue.length() > 0) {
				ExtraAttribute lPlate = new ExtraAttribute(kontrahentId);
				lPlate.setValue(strValue);
				lPlate.setNumber(attr_no);
				lPlate.save(con, false);
			}
		}
	}

	private void syncCarDriverNames(int kontrahentId, DbConnection con) throws DbException {
		DataArray carDriverNames = DataReader.readArrayOrDefault(customerData, "CarDriverNames", new JsonArray(ParamType.STRING));

		ArrayList<String> driverNames = new ArrayList<>();

		for (int i = 0; i < carDriverNames.size(); i++) {
			// Only String entries are kept. Nulls and any other value type in the array are passed
			// over without notice.
			Object dn = carDriverNames.get(i);
			if (dn != null)
				if (dn instanceof String)
					driverNames.add(dn.toString());
		}

		if (driverNames.size() > 0) {
			// Stored names are loaded once. Each input name is inserted only when
			// Util.containsNormalized finds no stored match.
			List customerDriverAlreadyIn = CustomerDriver.loadNames(kontrahentId, con, false);
			for (String driverName : driverNames) {
				if (!Util.containsNormalized(customerDriverAlreadyIn, driverName)) {
					CustomerDriver.insert(kontrahentId, driverName, con, false);
				}
			}
		}
	}

	/**
	 * Reconciles the input plates with the stored plain numbers and card plates. Plate type 0 is
	 * matched against plain numbers and any other type against card plates, and each kind may
	 * claim a stored row of the other kind with the same formatted number. LicensePlateEditable
	 * decides whether stored rows may be deleted or replaced. All deletes run before any insert.
	 */
	private void syncLicensePlatesAndCards(int kontrahentId, HashMap addedKartyIdObjayBigInteger, DbConnection con) throws DbException {
		// Defaults to false, and a read failure is printed and leaves it false. While false, no
		// stored row is deleted and entries that conflict with a stored row of the other kind are
		// not added.
		boolean licensePlateEditable = false;
		try {
			if (customerData.has("LicensePlateEditable")) {
				licensePlateEditable = customerData.getBoolean("LicensePlateEditable");
			}
		} catch (DataException e1) {
			e1.printStackTrace();
		}

		// With the default empty array and editable set, every stored plate and number is left
		// unmatched and is deleted further down.
		DataArray LicensePlates = DataReader.readArrayOrDefault(customerData, "LicensePlates", new JsonArray(ParamType.STRING));

		ArrayList<LicensePlateNumber> numbers = null;
		ArrayList<NewCardLicensePlate> lPlates = null;
		try {
			numbers = new ArrayList<>();
			lPlates = new ArrayList<>();

			ArrayList<LicensePlateNumber> numbersZapisane = LicensePlateNumber.loadForCustomer(con, kontrahentId, false);
			ArrayList<CardLicensePlate> lPlatesZapisane = CardLicensePlate.loadForCustomer(con, kontrahentId, false);

			// plate type 0 is a plain number, any other type is bound to a card
			for (int i = 0; i < LicensePlates.size(); i++) {
				DataNode lPlateNode = (DataNode) LicensePlates.get(i);

				// plateType must be present, because intValue() on a null throws
				// NullPointerException.
				int plateType = lPlateNode.getInteger("plateType").intValue();
				String numberformat = lPlateNode.getString("numberformat");
				String numberOrg = lPlateNode.getString("numberOrg");

				if (plateType == 0) {
					LicensePlateNumber number = new LicensePlateNumber();
					number.setPlateType(Integer.valueOf(plateType));
					number.setFormattedNumber(numberformat);
					number.setOriginalNumber(numberOrg);
					number.setCustomerId(Integer.valueOf(kontrahentId));
					numbers.add(number);
				} else {
					NewCardLicensePlate lPlate = new NewCardLicensePlate();
					lPlate.setFormattedNumber(numberformat);
					lPlate.setCustomerId(Integer.valueOf(kontrahentId));
					lPlate.setOriginalNumber(numberOrg);
					// Looks up the stored card id through the map filled while saving cards. A
					// customercardid not saved in this run yields a null card id. The cast matches
					// the Integer values put into the map.
					lPlate.setCardId((Integer) addedKartyIdObjayBigInteger.get(IdConverter.getInstance().convert(lPlateNode.getValue("customercardid"))));
					lPlates.add(lPlate);
				}
			}

			ArrayList<NewCardLicensePlate> lPlatesToAdd = new ArrayList<>();
			ArrayList<LicensePlateNumber> numbersToAdd = new ArrayList<>();
			ArrayList<LicensePlateNumber> numbersToDelete = new ArrayList<>();
			ArrayList<CardLicensePlate> lPlateToDelete = new ArrayList<>();

			// First pass over card plates: a matching stored card plate is consumed and nothing is
			// written for it. Otherwise a stored plain number with the same customer and the same
			// formatted number, ignoring case, is consumed and marked for delete, and the card
			// plate is added only when editable. Example: stored plain "AB123" with input card
			// plate "ab123" adds nothing when not editable; when editable, the plain row is
			// deleted and the card plate is written.
			for (NewCardLicensePlate lPlate : lPlates) {
				boolean add = true;
				for (int i = 0; i < lPlatesZapisane.size(); i++) {
					CardLicensePlate existingLPlate = (CardLicensePlate) lPlatesZapisane.get(i);

					if (CardLicensePlate.matches(lPlate, existingLPlate)) {
						// Removing the match keeps it out of the unmatched leftovers that are
						// deleted later, and the break right after the removal keeps the loop
						// index valid.
						lPlatesZapisane.remove(existingLPlate);
						add = false;
						break;
					}
				}

				if (add) {
					boolean updatedNumbers = false;
					for (int j = 0; j < numbersZapisane.size(); j++) {
						LicensePlateNumber existingNumber = (LicensePlateNumber) numbersZapisane.get(j);

						boolean rowNumberTheSame = (existingNumber.getCustomerId().compareTo(lPlate.getCustomerId()) == 0);

						boolean numerORG = existingNumber.getFormattedNumber().equalsIgnoreCase(lPlate.getFormattedNumber());

						if (rowNumberTheSame && numerORG) {
							add = false;
							updatedNumbers = true;
							numbersZapisane.remove(existingNumber);
							numbersToDelete.add(existingNumber);
							break;
						}
					}

					if (updatedNumbers && !licensePlateEditable) {
						continue;
					}

					lPlatesToAdd.add(lPlate);
				}
			}

			// Second pass over plain numbers: a matched stored number is kept as is when
			// hasSameData holds. When the data differ, it is replaced by delete and add only if
			// editable, and otherwise left alone. An unmatched number may claim a stored card
			// plate with the same formatted number, which is then deleted and the number added
			// only when editable.
			for (LicensePlateNumber number : numbers) {
				boolean add = true;
				for (int i = 0; i < numbersZapisane.size(); i++) {
					LicensePlateNumber existingNumber = (LicensePlateNumber) numbersZapisane.get(i);

					if (LicensePlateNumber.matches(number, existingNumber)) {
						if (LicensePlateNumber.hasSameData(number, existingNumber))
							numbersZapisane.remove(existingNumber);
						else if (licensePlateEditable) {
							numbersZapisane.remove(existingNumber);

							numbersToDelete.add(existingNumber);

							numbersToAdd.add(number);
						}
						add = false;
						break;
					}
				}

				if (add) {
					boolean updatedLPlates = false;
					for (int j = 0; j < lPlatesZapisane.size(); j++) {
						CardLicensePlate existingLPlate = (CardLicensePlate) lPlatesZapisane.get(j);

						boolean rowNumberTheSame = (number.getCustomerId().compareTo(existingLPlate.getCustomerId()) == 0);

						boolean numerORG = number.getFormattedNumber().equalsIgnoreCase(existingLPlate.getFormattedNumber());

						if (rowNumberTheSame && numerORG) {
							add = false;
							updatedLPlates = true;
							lPlatesZapisane.remove(existingLPlate);
							lPlateToDelete.add(existingLPlate);

							break;
						}
					}

					if (updatedLPlates && !licensePlateEditable) {
						continue;
					}

					numbersToAdd.add(number);
				}
			}

			// stored entries are removed only when plates may be edited
			if (licensePlateEditable) {
				// Deletes run before the inserts below, so a formatted number being replaced is
				// cleared before its new row is written.
				for (CardLicensePlate l : lPlateToDelete) {
					// Every card plate has a plain number row of type 1 with the same formatted
					// number, written with it below, so both rows are removed together.
					CardLicensePlate.delete(con, kontrahentId, l.getFormattedNumber(), l.getCardId().intValue(), false);

					LicensePlateNumber.delete(con, kontrahentId, l.getFormattedNumber(), false);
				}

				for (LicensePlateNumber n : numbersToDelete) {
					LicensePlateNumber.delete(con, kontrahentId, n.getFormattedNumber(), false);
				}

				// Stored card plates that no input entry matched are removed, together with their
				// plain number row.
				for (CardLicensePlate l : lPlatesZapisane) {
					CardLicensePlate.delete(con, kontrahentId, l.getFormattedNumber(), l.getCardId().intValue(), false);

					LicensePlateNumber.delete(con, kontrahentId, l.getFormattedNumber(), false);
				}

				for (LicensePlateNumber n : numbersZapisane) {
					LicensePlateNumber.delete(con, kontrahentId, n.getFormattedNumber(), false);
				}
			}
			// For each new card plate, a plain number row of type 1 is written first, using the
			// originalNumber field, and the card plate itself follows.
			for (NewCardLicensePlate lPlate : lPlatesToAdd) {
				LicensePlateNumber number = new LicensePlateNumber();

				number.setCustomerId(Integer.valueOf(kontrahentId));
				number.setOriginalNumber(lPlate.originalNumber);
				number.setFormattedNumber(lPlate.getFormattedNumber());
				number.setPlateType(Integer.valueOf(1));

				number.save(false, con, false);

				lPlate.save(false, con, false);
			}

			// Plain numbers are saved with true as the first argument, unlike the card-linked rows
			// above, which use false.
			for (LicensePlateNumber number : numbersToAdd) {
				number.save(true, con, false);
			}
		} catch (DataException e) {
			// Printed and rethrown unchanged, so exportCustomer's handlers roll the transaction
			// back.
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * A non-zero externalId loads the stored row. Zero fills defaults for a new customer. In both
	 * cases the input fields are then applied, each text passed through BarcodeUtil.truncate with
	 * its own length limit, such as 120 for the name and 10 for the zip code.
	 */
	private CustomerRecord buildCustomer(int externalId, DbConnection db) throws DbException, DataException {
		CustomerRecord customer = new CustomerRecord();

		if (externalId != 0) {
			customer.load(externalId, db, false);
		} else {
			customer.setActive(Integer.valueOf(1));
			customer.setParentId(null);
			customer.setRegionId(null);
			customer.setPaymentDays(Integer.valueOf(0));
			customer.setFax("");
			customer.setPaymentForm(Integer.valueOf(0));
			customer.setPriceLevel(Integer.valueOf(0));
			customer.setSyncKey("");
			customer.setCardActive(Integer.valueOf(0));
			customer.setCardCode("");
			customer.setIndex("");
			customer.setCreditLimit(DecimalValues.ZERO);

			customer.setStatus(Integer.valueOf(0));
			customer.setRegon("");
			customer.setNotes("");
			customer.setContactPerson("");
			customer.setBalance(DecimalValues.ZERO);

			customer.setAttributes("");
			customer.setPesel("");
			customer.setBlocked(Integer.valueOf(0));
			customer.setExportFlag(Integer.valueOf(0));
			// Placeholder card date for new customers. It is replaced below whenever the input has
			// any card.
			customer.setCardDate(DateTimeFactory.of(2010, 12, 31));
			customer.setCategory(Integer.valueOf(0));
			customer.setDeleted(Integer.valueOf(0));
		}

		customer.setName(BarcodeUtil.truncate(DataReader.readString(customerData, "name"), 120));

		customer.setShortName(BarcodeUtil.truncate(DataReader.readString(customerData, "abbrevname"), 40));
		customer.setCity(BarcodeUtil.truncate(DataReader.readString(customerData, "city"), 40));
		customer.setZipCode(BarcodeUtil.truncate(DataReader.readString(customerData, "zipcode"), 10));
		customer.setStreet(BarcodeUtil.truncate(DataReader.readString(customerData, "street"), 60));
		customer.setBankName(BarcodeUtil.truncate(DataReader.readString(customerData, "bankname"), 60));
		customer.setBankAccount(BarcodeUtil.truncate(DataReader.readString(customerData, "bankaccount"), 60));
		customer.setNip(BarcodeUtil.truncate(DataReader.readString(customerData, "nip"), 40));
		customer.setPhone(BarcodeUtil.truncate(DataReader.readString(customerData, "phonenumber"), 60));
		customer.setEmail(BarcodeUtil.truncate(DataReader.readString(customerData, "email"), 60));
		customer.setHouseNumber(BarcodeUtil.truncate(DataReader.readString(customerData, "house"), 255));
		customer.setApartmentNumber(BarcodeUtil.truncate(DataReader.readString(customerData, "apartment"), 255));
		customer.setPostOffice(BarcodeUtil.truncate(DataReader.readString(customerData, "poczta"), 255));

		// Set only for a non-empty CountryExtId, so a blank one keeps the loaded country on an
		// existing customer. Non-numeric text throws NumberFormatException.
		if (customerData.has("CountryExtId") && customerData.getString("CountryExtId").length() > 0) {
			String countryExternalId = customerData.getString("CountryExtId");
			customer.setCountryId(Integer.valueOf(Integer.parseInt(countryExternalId)));
		}

		customer.setDiscountRate(DataReader.readDecimal(customerData, "DiscountRate").round(2));
		// Overrides the default of 1 set for new customers, for stored customers as well.
		customer.setActive(Integer.valueOf(DataReader.readInt(customerData, "IsActive")));
		// All four role flags are reset to 0 first, so a role missing from the input is cleared
		// even on a stored customer.
		customer.setRecipient(Integer.valueOf(0));
		customer.setRetailCustomer(Integer.valueOf(0));
		customer.setManufacturer(Integer.valueOf(0));
		customer.setSupplier(Integer.valueOf(0));

		// Either IsRetailCustomer or IsCustomer sets both the recipient and retail flags.
		if (DataReader.readBoolean(customerData, "IsRetailCustomer") || DataReader.readBoolean(customerData, "IsCustomer")) {
			customer.setRecipient(Integer.valueOf(1));
			customer.setRetailCustomer(Integer.valueOf(1));
		}

		if (DataReader.readBoolean(customerData, "IsManufacturer")) {
			customer.setManufacturer(Integer.valueOf(1));
		}

		if (DataReader.readBoolean(customerData, "IsSupplier")) {
			customer.setSupplier(Integer.valueOf(1));
		}

		String isPerson = "IsPerson";
		if (customerData.has(isPerson)) {
			// A true value gives 1, and false or null gives null rather than 0. When the key is
			// absent, the loaded value is kept.
			customer.setPerson((customerData.getBoolean(isPerson) != null && customerData.getBoolean(isPerson).booleanValue()) ? Integer.valueOf(1) : null);
		}

		// the newest unlocked card wins; otherwise the first card is taken
		DataNode lastCardNode = null;
		DataArray cards = DataReader.readArray(customerData, "Cards");
		for (int i = 0; i < cards.size(); i++) {
			DataNode cardNode = (DataNode) cards.get(i);
			if (!DataReader.readBoolean(cardNode, "Lock")) {
				if (lastCardNode == null)
					lastCardNode = cardNode;
				else {
					// Only a strictly later date replaces the current pick, so among unlocked
					// cards with equal dates the earlier one in the list wins.
					int cardDateComp = DataReader.readDate(cardNode, "Date").compareTo(DataReader.readDate(lastCardNode, "Date"));
					if (cardDateComp > 0)
						lastCardNode = cardNode;
				}
			}
		}

		// When every card is locked, the first card is used, and its Lock makes cardActive 0.
		if (lastCardNode == null && cards.size() > 0) {
			lastCardNode = (DataNode) cards.get(0);
		}
		if (lastCardNode != null) {
			customer.setCardDate(DataReader.readDate(lastCardNode, "Date"));
			customer.setCardActive(Integer.valueOf(DataReader.readBoolean(lastCardNode, "Lock") ? 0 : 1));
			customer.setCardCode(DataReader.readString(lastCardNode, "CardCode"));
		}

		// The sync key and the encoded attributes are written only for new customers. Stored
		// customers keep their existing attributes.
		if (externalId == 0) {
			String strKey = DataReader.readStringOrDefault(customerData, "SyncKK20ToPcm", "");
			if (strKey.length() > 0)
				customer.setSyncKey(strKey);
			try {
				DataMap attribIn = new DataMap();

				if (customerData.has("DefaultPriceLevel") && customerData.getRaw("DefaultPriceLevel") != null) {
					int level = DataReader.readInt(customerData, "DefaultPriceLevel");
					// DefaultPriceLevel 1 to 4 maps to ReceiverDefaultTradeLevel 0 to 3; for
					// example, 3 becomes 2. Any other value leaves the key out. A missing or null
					// DefaultPriceLevel gives 0.
					switch (level) {
					case 1:
						attribIn.putInteger("ReceiverDefaultTradeLevel", Integer.valueOf(0));
						break;
					case 2:
						attribIn.putInteger("ReceiverDefaultTradeLevel", Integer.valueOf(1));
						break;
					case 3:
						attribIn.putInteger("ReceiverDefaultTradeLevel", Integer.valueOf(2));
						break;
					case 4:
						attribIn.putInteger("ReceiverDefaultTradeLevel", Integer.valueOf(3));
						break;
					}
				} else
					attribIn.putInteger("ReceiverDefaultTradeLevel", Integer.valueOf(0));

				attribIn.putInteger("LoyaltyPoints", Integer.valueOf(DataReader.readInt(customerData, "LoyaltyPoints")));

				customer.setAttributes(AttributeEncoder.encode(attribIn));
			} catch (DataException e1) {
				e1.printStackTrace();
			}
		}

		return customer;
	}

	/**
	 * A card plate read from the input; its original number also goes to the plain number row
	 * written with it.
	 */
	class NewCardLicensePlate extends CardLicensePlate {
		/**
		 * Read directly when the type-1 plain number row is built for this plate.
		 */
		String originalNumber;

		void setOriginalNumber(String originalNumber) {
			this.originalNumber = originalNumber;
			// Also stored on the underlying record under NrOryginalny, so the saved card plate
			// carries the same original number as the plain number row.
			this.setString("NrOryginalny", originalNumber);
		}
	}
}
