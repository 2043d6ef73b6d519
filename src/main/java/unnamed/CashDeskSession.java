/*
 * Keeps a cash desk's running summary. The constructor reads the register row and the stored state
 * through a connection, then splits that state into a CashDeskState, hourly baskets, VAT rate
 * totals and a per-currency cache. Event methods such as addProducts, addDeposits and
 * addWithdrawals add incoming document data to these parts. saveSnapshot sets the rollback point
 * for all four parts, and restoreSnapshot returns them to it. save writes every part through a
 * connection the caller supplies. Baskets and VAT entries read deskState's document id and the
 * logger back through this session.
 */
package unnamed;

import java.util.HashMap;
import java.util.logging.Level;

class CashDeskSession implements CashDeskEvents {


    /**
     * Only passed on to CashDeskLoader.load through getDeskName.
     */
    private String deskName;

    /**
     * Set by loadCashRegister. Its id keys the state load, getCashRegisterId and the register
     * status rows written by saveCashState.
     */
    CashRegisterInfo registerInfo;

    private BasketSet baskets;

    /**
     * Null until loadState runs. New VatRateEntry objects read owner.deskState and owner.logger
     * through the session.
     */
    VatRateSet vatRates = null;

    /**
     * Receives every CurrencyInfo array from sales, deposits and withdrawals through accumulate,
     * with the flag true only for withdrawals. It also takes part in snapshots and in save.
     */
    ProductStockCache currencies;

    /**
     * Assigned only after loadCashRegister has run. logError checks for null, so nothing is logged
     * for failures before this point.
     */
    AppLogger logger = null;

    /**
     * Holds only the date part, because normalizeDate rebuilds it from year, month and day.
     */
    private ChangeDate startDate;

    /**
     * restoreSnapshot replaces this reference with a new clone, so any reference taken earlier
     * still points at the discarded state.
     */
    CashDeskState deskState;

    /**
     * Starts as a clone of the loaded state and is replaced by a new clone at each saveSnapshot.
     */
    private CashDeskState savedState;

    private boolean active = true;

    /**
     * Passed to CashDeskLoader.load, which receives it together with the register id and start
     * date.
     */
    private boolean isNewDoc = false;

    /**
     * conn.close() runs in finally whether loading succeeds or fails. The session does not keep the
     * connection.
     */
    CashDeskSession(ChangeDate date, int registerNumber, boolean isNewDoc, AppLogger logger, DbConnection conn, String deskName) throws CashDeskException {
        // loadCashRegister must run before loadState, because loadState reads registerInfo's id.
        // startDate must also be normalized first, because it is passed to the loader.
        try {
            this.deskName = deskName;
            this.isNewDoc = isNewDoc;
            this.loadCashRegister(registerNumber, conn);
            this.logger = logger;
            this.startDate = this.normalizeDate(date);
            this.loadState(conn, this.logger);
        }
        finally {
            conn.close();
        }
    }

    @Override
    public int getDocId() {
        // Reads the current deskState, so after restoreSnapshot it comes from the restored clone.
        return this.deskState.getDocId();
    }

    @Override
    public ChangeDate getStartDate() {
        // Built by formatting startDate with BarcodeUtil.formatDate and parsing the text back,
        // rather than returning the field itself.
        return DateTimeFactory.parse(BarcodeUtil.formatDate(this.startDate));
    }

    @Override
    public int getCashRegisterId() {
        return this.registerInfo.getCashRegisterId();
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void addProducts(DataNode root) {
        try {
            // A missing IsDocUpdated counts as 0, meaning a new document.
            int isUpdated = 0;
            if (root.has("IsDocUpdated")) {
                isUpdated = root.getInteger("IsDocUpdated");
            }
            // Only a new document updates baskets, counters, VAT and currencies. Any nonzero
            // IsDocUpdated takes the else branch. Even there, applyPayments reverses OldPayment
            // and skips the document totals only when the value is exactly 1.
            if (isUpdated == 0) {
                ChangeDate time = DateTimeFactory.of(root.getDate("DateTime"));
                // The basket amount is totaltopay minus all bill Value, Interest and Fee, so bill
                // payments are not counted as hourly sales. Example: totaltopay 120.00 with one
                // bill of Value 20.00, Interest 1.00 and Fee 0.50 gives 98.50.
                final DecimalValue brutto = DecimalValues.of(root.getDecimal("totaltopay")).subtract(this.sumBillPayments(root.getArray("BillInfo")));
                // The quantity passed is the number of DocItems entries, not a sum of item
                // quantities.
                this.baskets.addSales(time, brutto, root.getArray("DocItems").size());
                this.applyPayments(root);
                this.updateCounters(root, false);
                this.addVatRateInfo(root);
                this.currencies.accumulate(root.getArray("CurrencyInfo"), false);
                time = DateTimeFactory.of(root.getDate("DateTime"));
                // The time is stored as seconds since midnight. Example: 14:05:30 gives 14*3600 +
                // 5*60 + 30 = 50730.
                this.deskState.setTime(time.getHour() * 3600 + time.getMinute() * 60 + time.getSecond());
            }
            else {
                this.applyPayments(root);
            }
        }
        catch (Exception ex) {
            // The same exception is logged and then rethrown. Updates made before the failure are
            // not undone here, but restoreSnapshot returns to the last saved point.
            ex.printStackTrace();
            this.logError("Dodanie produktów do dokumentu utargu na kasie", ex);
            throw ex;
        }
    }

    @Override
    public void addDeletedItems(DataNode node) {
        // Counts one cancelled document, plus one storno for each entry in DeletedDocItems.
        this.updateCounters(node, true);
    }

    @Override
    public void addVatReport(DataNode root) {
        try {
            final DataArray list = root.getArray("vatInfo");
            for (int i = 0; i < list.size(); ++i) {
                final DataNode o = (DataNode)list.get(i);
                // The id arrives as a string and is parsed as a decimal before being turned into
                // an int.
                final int vatExtId = DecimalValues.parse(o.getString("vatExtId")).toInt();
                // Negative ids are skipped, so the -1 rate that addVatRateInfo uses for deposits
                // is never fed from this report.
                if (vatExtId >= 0) {
                    final DecimalValue brutto = DecimalValues.of(o.getDecimal("Brutto"));
                    final DecimalValue vat = DecimalValues.of(o.getDecimal("vatValue"));
                    // addAmounts treats Brutto as gross and derives netto as Brutto minus
                    // vatValue.
                    this.vatRates.addAmounts(vatExtId, brutto, vat);
                }
            }
        }
        catch (NumberFormatException ex2) {
            // Only a number format failure is caught. Rates added from earlier entries stay in
            // place, and the failure is logged rather than rethrown.
            ex2.printStackTrace();
            this.logError("Dodanie informacji z raportu fiskalnego dobowego do utargu na kasie", ex2);
        }
    }

    @Override
    public void addDeposits(DataNode node) {
        try {
            final DataArray array = node.getArray("CurrencyInfo");
            for (int i = 0; i < array.size(); ++i) {
                final DataNode o = (DataNode)array.get(i);
                this.deskState.addDeposit(o.getDecimal("Total"));
                // Every currency total goes to addDeposit. Only the default currency's total also
                // goes to addCashBalance.
                if (o.getBoolean("isdefault")) {
                    this.deskState.addCashBalance(o.getDecimal("Total"));
                }
            }
            // The whole currency array goes to the cache with the flag false, while addWithdrawals
            // passes true.
            this.currencies.accumulate(array, false);
        }
        catch (DataException ex) {
            // A DataException ends the loop part way through. Earlier entries stay added, and the
            // error is logged but not rethrown.
            ex.printStackTrace();
            this.logError("Dodanie informacji wpłatach do utargu na kasie", ex);
        }
    }

    @Override
    public void addWithdrawals(DataNode node) {
        try {
            final DataArray array = node.getArray("CurrencyInfo");
            for (int i = 0; i < array.size(); ++i) {
                final DataNode o = (DataNode)array.get(i);
                // addWithdrawal receives the total unchanged. Only the cash balance call below
                // negates it.
                this.deskState.addWithdrawal(o.getDecimal("Total"));
                if (o.getBoolean("isdefault")) {
                    // Withdrawals pass the negated total to addCashBalance, mirroring addDeposits.
                    this.deskState.addCashBalance(o.getDecimal("Total").negate());
                }
            }
            // Uses the flag true, which addDeposits and addProducts leave false.
            this.currencies.accumulate(array, true);
        }
        catch (DataException ex) {
            ex.printStackTrace();
            this.logError("Dodanie informacji o wypłatach do utargu na kasie", ex);
        }
    }

    @Override
    public void addBillPayments(DataNode node) {
        // Standalone bill payments only raise deposits and affect no other totals.
        this.addBillInfo(node.getArray("BillInfo"));
    }

    @Override
    public void addTotals(DecimalValue total, DecimalValue vat) {
        // deskState receives the BigDecimal forms of the report VAT and total.
        this.deskState.addReportVat(vat.toBigDecimal());
        this.deskState.addReportTotal(total.toBigDecimal());
    }

    @Override
    public void save(DbConnection conn) throws CashDeskException {
        try {
            // Writes in order: baskets, VAT rates, desk state, register status, the document's
            // change mark, then the currency summary. Steps completed before a failure are not
            // undone here.
            this.baskets.save(conn);
            this.vatRates.save(conn);
            this.deskState.write(conn, false, this.logger);
            this.saveCashState(conn);
            CashDeskStore.markChanged(conn, this.deskState.getDocId(), false);
            this.currencies.writeSummary(conn);
        }
        catch (Throwable t) {
            // Any Throwable, including runtime errors, is wrapped into a CashDeskException.
            throw new CashDeskException(t.getMessage(), t);
        }
    }

    @Override
    public void saveSnapshot() {
        // Call after a batch of events has been applied. restoreSnapshot then returns to this
        // point instead of the previous one.
        this.baskets.commit();
        this.vatRates.commit();
        this.currencies.saveSnapshot();
        // deskState is cloned so that later additions leave the snapshot untouched.
        this.savedState = (CashDeskState)this.deskState.clone();
    }

    @Override
    public void restoreSnapshot() {
        this.baskets.reset();
        this.vatRates.reset();
        this.currencies.restoreSnapshot();
        // savedState is cloned again rather than assigned directly, so it stays intact and a
        // second restore gives the same values.
        this.deskState = (CashDeskState)this.savedState.clone();
    }

    private void addVatRateInfo(DataNode root) throws DataException {
        // The rate id -1 is the one kept separate for deposit netto.
        final int depozytVatRateId = -1;
        final DataArray vatList = root.getArray("VatRateInfo");
        // The flag defaults to true when the field is missing.
        final boolean includeReturnProductVatInVatRateInfo = DataReader.readBoolean(root, "IsIncludeReturnProductVatInVatRateInfo", true);
        // In this branch, each VatRateInfo entry with id -1 adds its netto as gross with zero VAT.
        // Every other rate id is ignored here.
        if (includeReturnProductVatInVatRateInfo) {
            for (int i = 0; i < vatList.size(); ++i) {
                final DataNode item = (DataNode)vatList.get(i);
                final int vatRateId = DecimalValues.parse(item.getString("VatRateExtId")).toInt();
                if (vatRateId == depozytVatRateId) {
                    final DecimalValue netto = DecimalValues.of(item.getDecimal("netto"));
                    this.vatRates.addAmounts(vatRateId, netto, DecimalValues.ZERO);
                }
            }
        }
        else {
            final DataArray items = root.getArray("DocItems");
            final DecimalValue depositSold = DataReader.readDecimal(root, "DepositSold");
            // The map is keyed by rate id. Its value arrays are read at index 0 below.
            final HashMap depositSumsByRate = DepositCalculator.sumByRate(items, depositSold);
            DecimalValue nettoSum = DecimalValues.ZERO;
            // All -1 entries are summed first, so only one addAmounts call is made for the deposit
            // rate.
            for (int j = 0; j < vatList.size(); ++j) {
                final DataNode item = (DataNode)vatList.get(j);
                final int vatRateId = DecimalValues.parse(item.getString("VatRateExtId")).toInt();
                if (vatRateId == depozytVatRateId) {
                    nettoSum = nettoSum.add(DataReader.readDecimal(item, "netto"));
                }
            }
            // A null result means the calculator had nothing for -1, and the full netto sum is
            // used. Example: -1 entries with netto 3.00 and 2.00, and depositAmounts[0] of 1.50,
            // give 3.50.
            final DecimalValue[] depositAmounts = (DecimalValue[])depositSumsByRate.get(depozytVatRateId);
            if (depositAmounts != null) {
                nettoSum = nettoSum.subtract(depositAmounts[0]);
            }
            // When the sum is zero, VatRateSet.addAmounts returns early and creates no entry.
            this.vatRates.addAmounts(depozytVatRateId, nettoSum, DecimalValues.ZERO);
        }
    }

    /**
     * Value, Interest and Fee of each bill go to addDeposit as separate calls.
     */
    private void addBillInfo(DataArray bills) {
        // Called both by applyPayments for new sale documents and by addBillPayments, so bills
        // counted either way raise deposits.
        for (int i = 0; i < bills.size(); ++i) {
            final DataNode item = (DataNode)bills.get(i);
            this.deskState.addDeposit(item.getDecimal("Value"));
            this.deskState.addDeposit(item.getDecimal("Interest"));
            this.deskState.addDeposit(item.getDecimal("Fee"));
        }
    }

    private DecimalValue sumBillPayments(DataArray bills) {
        // An empty array gives zero. Example: Value 20.00, Interest 1.00 and Fee 0.50 sum to
        // 21.50.
        DecimalValue totalBills = DecimalValues.ZERO;
        for (int i = 0; i < bills.size(); ++i) {
            final DataNode item = (DataNode)bills.get(i);
            totalBills = totalBills.add(DecimalValues.of(item.getDecimal("Value"))).add(DecimalValues.of(item.getDecimal("Interest"))).add(DecimalValues.of(item.getDecimal("Fee")));
        }
        return totalBills;
    }

    /**
     * Payment forms 1 and 2 both go to addCard, and 5 and 6 both go to addOther. Any other type
     * is ignored. For an edited document, each OldPayment is run through negate() before it is
     * applied.
     */
    private void applyPayments(DataNode root) throws DataException {
        boolean isEdited = false;
        // Only the value exactly 1 marks an edit. For other values, OldPayment is ignored and the
        // totals below are still added.
        if (root.has("IsDocUpdated") && root.getInteger("IsDocUpdated") == 1) {
            isEdited = true;
            if (root.has("OldPayment")) {
                final DataArray oldPayments = root.getArray("OldPayment");
                for (int i = 0; i < oldPayments.size(); ++i) {
                    final DataNode p = (DataNode)oldPayments.get(i);
                    final int paymentFormType = p.getInteger("PaymentFormType");
                    if (p.getBoolean("CurrencyIsDefault")) {
                        // Default-currency old payments are reversed per form as Value minus
                        // Change.
                        DecimalValue kw = DecimalValues.of(p.getDecimal("Value")).subtract(DecimalValues.of(p.getDecimal("Change")));
                        switch (paymentFormType) {
                            case 0: {
                                this.deskState.addCash(kw.negate());
                                break;
                            }
                            case 1: {
                                this.deskState.addCard(kw.negate());
                                break;
                            }
                            case 2: {
                                this.deskState.addCard(kw.negate());
                                break;
                            }
                            case 3: {
                                this.deskState.addCheque(kw.negate());
                                break;
                            }
                            case 4: {
                                this.deskState.addVoucher(kw.negate());
                                break;
                            }
                            case 5: {
                                this.deskState.addOther(kw.negate());
                                break;
                            }
                            case 6: {
                                this.deskState.addOther(kw.negate());
                                break;
                            }
                        }
                    }
                    else {
                        // A non-default old payment is reversed as Total minus Change through
                        // addOther, whatever its form type.
                        final DecimalValue kw = DecimalValues.of(p.getDecimal("Total")).subtract(DecimalValues.of(p.getDecimal("Change")));
                        this.deskState.addOther(kw.negate());
                    }
                }
            }
        }
        // New payments are applied for both new and edited documents.
        final DataArray currencyInfo = root.getArray("CurrencyInfo");
        for (int j = 0; j < currencyInfo.size(); ++j) {
            final DataNode curr = (DataNode)currencyInfo.get(j);
            // Non-default currencies also pass total combined with change to addOther, in addition
            // to the per-form switch below.
            if (!curr.getBoolean("IsDefault")) {
                final DecimalValue total = DecimalValues.of(curr.getDecimal("Total"));
                final DecimalValue chng = DecimalValues.of(curr.getDecimal("Change"));
                final DecimalValue kw = total.subtract(chng);
                this.deskState.addOther(kw);
            }
            final DataArray paymentInfo = curr.getArray("PaymentForms");
            for (int k = 0; k < paymentInfo.size(); ++k) {
                final DataNode payment = (DataNode)paymentInfo.get(k);
                final int paymentFormType = payment.getInteger("paymentformtype");
                final DecimalValue total = DecimalValues.of(payment.getDecimal("Value"));
                final DecimalValue chng = DecimalValues.of(payment.getDecimal("Change"));
                // Each form adds Value minus Change. Example: a form 0 payment of 50.00 with 7.20
                // change adds 42.80 to cash.
                final DecimalValue kw = total.subtract(chng);
                switch (paymentFormType) {
                    case 0: {
                        this.deskState.addCash(kw);
                        break;
                    }
                    case 1: {
                        this.deskState.addCard(kw);
                        break;
                    }
                    case 2: {
                        this.deskState.addCard(kw);
                        break;
                    }
                    case 3: {
                        this.deskState.addCheque(kw);
                        break;
                    }
                    case 4: {
                        this.deskState.addVoucher(kw);
                        break;
                    }
                    case 5: {
                        this.deskState.addOther(kw);
                        break;
                    }
                    case 6: {
                        this.deskState.addOther(kw);
                        break;
                    }
                }
            }
        }
        // Document totals and bill deposits are added only when the document is not an edit, so an
        // edit changes only the split between payment forms.
        if (!isEdited) {
            this.addBillInfo(root.getArray("BillInfo"));
            final DecimalValue billPayments = this.sumBillPayments(root.getArray("BillInfo"));
            this.deskState.addNetto(root.getDecimal("TotalNetto"));
            // Together these give netto = TotalNetto - DepositReturned + DepositSold.
            this.deskState.addNetto(root.getDecimal("DepositReturned").negate());
            this.deskState.addNetto(root.getDecimal("DepositSold"));
            this.deskState.addVat(root.getDecimal("TotalVat"));
            this.deskState.addToPay(root.getDecimal("TotalToPay"));
            // Other takings become DepositSold minus bill payments. Example: 2.00 sold and 21.50
            // in bills give -19.50.
            this.deskState.addOtherTakings(billPayments.negate().toBigDecimal());
            this.deskState.addOtherTakings(root.getDecimal("DepositSold"));
            this.deskState.addPackagingReturn(root.getDecimal("DepositReturned"));
            this.deskState.addDiscount(root.getDecimal("TotalDiscount"));
            // Store packaging is SprzedazOpakCenaMag minus ZwrotOpakCenaMag.
            final DecimalValue sprzedazMagNetto = DecimalValues.of(root.getDecimal("SprzedazOpakCenaMag")).subtract(DecimalValues.of(root.getDecimal("ZwrotOpakCenaMag")));
            this.deskState.addStorePackaging(sprzedazMagNetto.toBigDecimal());
        }
    }

    /**
     * addProducts calls this with isReturn false and addDeletedItems with true. Each
     * DeletedDocItems entry passes its totalbrutto to addStornoValue and raises the storno count
     * by 1.
     */
    private void updateCounters(DataNode root, boolean isReturn) {
        // Each call counts exactly one document, either as a receipt or as a cancelled one.
        if (!isReturn) {
            this.deskState.setReceiptCount(this.deskState.getReceiptCount() + 1);
        }
        else {
            this.deskState.setCancelledCount(this.deskState.getCancelledCount() + 1);
        }
        final DataArray deletedItems = root.getArray("DeletedDocItems");
        for (int i = 0; i < deletedItems.size(); ++i) {
            final DataNode p = (DataNode)deletedItems.get(i);
            this.deskState.addStornoValue(p.getDecimal("totalbrutto"));
            this.deskState.setStornoCount(this.deskState.getStornoCount() + 1);
        }
    }

    private String getDeskName() {
        return this.deskName;
    }

    private void loadState(DbConnection conn, AppLogger lgr) throws CashDeskException {
        final DataNode state = CashDeskLoader.load(this.registerInfo.getCashRegisterId(), this.startDate, this.isNewDoc, conn, this.getDeskName(), false, lgr);
        this.deskState = new CashDeskState(state);
        // Because savedState starts as a clone of the loaded state, a restoreSnapshot before any
        // saveSnapshot returns to the loaded values.
        this.savedState = (CashDeskState)this.deskState.clone();
        // Each part gets this session as its owner, along with its own array of the loaded state:
        // "koszyki", "stawkiVat" or "waluty".
        this.baskets = new BasketSet(this, state.getArray("koszyki"));
        this.vatRates = new VatRateSet(this, state.getArray("stawkiVat"));
        this.currencies = new ProductStockCache(this, state.getArray("waluty"));
    }

    private ChangeDate normalizeDate(ChangeDate dt) throws CashDeskException {
        // A null date means the current moment.
        if (dt == null) {
            dt = DateTimeFactory.now();
        }
        dt = DateTimeFactory.create(dt.getYear(), dt.getMonth(), dt.getDay());
        return dt;
    }

    private void loadCashRegister(int registerNumber, DbConnection conn) throws CashDeskException {
        try {
            final DataNode reg = CashRegisterLoader.load(registerNumber, conn, false);
            // A null row means the register number was not found. It becomes a CashDeskException
            // naming that number, and a DbException is wrapped the same way.
            if (reg == null) {
                throw new CashDeskException("W bazie pc marketa brak kasy typu PC Pos 7 Premium  o numerze " + registerNumber);
            }
            this.registerInfo = new CashRegisterInfo(this, reg);
        }
        catch (DbException dbx) {
            throw new CashDeskException(dbx.getMessage(), dbx);
        }
    }

    private void logError(String message, Throwable th) {
        // Does nothing while logger is null, which covers failures before the constructor assigns
        // it.
        if (this.logger != null) {
            this.logger.log(Level.SEVERE, message, th);
        }
    }

    private void saveCashState(DbConnection conn) throws DbException {
        final DataMap params = new DataMap();
        // One now value fills both the save-time field and the current-time field.
        final ChangeDate now = DateTimeFactory.now();
        params.put("STAN_KASY_CZAS_ZAPISU_DO_BAZY", this.formatDateTime(now));
        params.put("STAN_KASY_NAZWISKO", "System Pos Premium");
        params.put("STAN_KASY_NUMER", "1");
        final ChangeDate zmstart = this.deskState.getDateTime();
        params.put("STAN_KASY_ZMSTART", this.formatDateTime(zmstart));
        params.put("STAN_KASY_BIEZ", this.formatDateTime(now));
        params.put("STAN_KASY_STANKASY", this.formatMoney(this.deskState.getCashBalance()));
        params.put("STAN_KASY_KARTY", this.formatMoney(this.deskState.getCardTotal()));
        params.put("STAN_KASY_CZEKI", this.formatMoney(this.deskState.getChequeTotal()));
        params.put("STAN_KASY_BONY", this.formatMoney(this.deskState.getVoucherTotal()));
        // Counts are turned into plain decimal strings by concatenation.
        params.put("STAN_KASY_PARAGONOW", "" + this.deskState.getReceiptCount());
        params.put("STAN_KASY_IL_PAR_ANULOWANYCH", "" + this.deskState.getCancelledCount());
        params.put("STAN_KASY_WART_PAR_ANULOWANYCH", this.formatMoney(this.deskState.getCancelledValue()));
        params.put("STAN_KASY_IL_STORNO", "" + this.deskState.getStornoCount());
        params.put("STAN_KASY_WART_STORNO", this.formatMoney(this.deskState.getStornoValue()));
        // The register's status rows are cleared before the new ones are stored, so each save
        // replaces them.
        CashRegisterStatusStore.clear(this.registerInfo.getCashRegisterId(), conn, false);
        CashRegisterStatusStore.store(this.registerInfo.getCashRegisterId(), params, conn, "", false);
    }

    private String formatMoney(DecimalValue money) {
        // The amount is scaled to the scale of MoneyFactory.ZERO_AMOUNT, then formatted with two
        // decimals.
        return money.scaleTo(MoneyFactory.ZERO_AMOUNT).format("0.00");
    }

    // yyyyMMddHHmmss with zero-padded fields
    private String formatDateTime(ChangeDate date) {
        final ChangeDate dt = DateTimeFactory.copy(date);
        // The year is not padded. Every later field is padded to two digits, so 9:05:03 gives
        // "090503" for the time part.
        String result = "" + dt.getYear();
        String part = "" + dt.getMonth();
        if (part.length() < 2) {
            part = "0" + part;
        }
        result += part;
        part = "" + dt.getDay();
        if (part.length() < 2) {
            part = "0" + part;
        }
        result += part;
        part = "" + dt.getHour();
        if (part.length() < 2) {
            part = "0" + part;
        }
        result += part;
        part = "" + dt.getMinute();
        if (part.length() < 2) {
            part = "0" + part;
        }
        result += part;
        part = "" + dt.getSecond();
        if (part.length() < 2) {
            part = "0" + part;
        }
        result += part;
        return result;
    }
}
