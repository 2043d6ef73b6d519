package unnamed;

import java.util.HashMap;
import java.util.logging.Level;

/**
 * Accumulates one register's daily takings into deskState, hourly baskets, VAT-rate totals and
 * currency summaries. restoreSnapshot discards everything added since the last saveSnapshot.
 */
class CashDeskSession implements CashDeskEvents {


    private String deskName;

    CashRegisterInfo registerInfo;

    private BasketSet baskets;

    VatRateSet vatRates = null;

    ProductStockCache currencies;

    AppLogger logger = null;

    private ChangeDate startDate;

    CashDeskState deskState;

    private CashDeskState savedState;

    private boolean active = true;

    private boolean isNewDoc = false;

    /**
     * conn.b() runs in finally whether loading succeeds or fails. The session does not keep the
     * connection.
     */
    CashDeskSession(ChangeDate date, int cashRegisterId, boolean isNewDoc, AppLogger logger, DbConnection conn, String deskName) throws CashDeskException {
        try {
            this.deskName = deskName;
            this.isNewDoc = isNewDoc;
            // loadState reads the register id, so the register must be loaded first.
            this.loadCashRegister(cashRegisterId, conn);
            this.logger = logger;
            this.startDate = this.normalizeDate(date);
            this.loadState(conn, this.logger);
        }
        finally {
            conn.b();
        }
    }

    @Override
    public int getDocId() {
        return this.deskState.c();
    }

    @Override
    public ChangeDate getStartDate() {
        return DateTimeFactory.a(BarcodeUtil.b(this.startDate));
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
            int isUpdated = 0;
            // A missing IsDocUpdated counts as 0, meaning a new document.
            if (root.l("IsDocUpdated")) {
                isUpdated = root.g("IsDocUpdated");
            }
            // Only a new document feeds baskets, counters, VAT and currencies. An edited one only
            // re-applies payments, so its sale is not counted again.
            if (isUpdated == 0) {
                ChangeDate time = DateTimeFactory.a(root.e("DateTime"));
                final DecimalValue brutto = DecimalValues.a(root.c("totaltopay")).d(this.sumBillPayments(root.j("BillInfo")));
                this.baskets.addSales(time, brutto, root.j("DocItems").b());
                this.applyPayments(root);
                this.updateCounters(root, false);
                this.addVatRateInfo(root);
                this.currencies.accumulate(root.j("CurrencyInfo"), false);
                time = DateTimeFactory.a(root.e("DateTime"));
                // Time of day in seconds, e.g. 14:05:30 gives 14*3600 + 5*60 + 30 = 50730.
                this.deskState.v(time.e() * 3600 + time.f() * 60 + time.g());
            }
            else {
                this.applyPayments(root);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            this.logError("Dodanie produktów do dokumentu utargu na kasie", ex);
        }
    }

    @Override
    public void addDeletedItems(DataNode node) {
        this.updateCounters(node, true);
    }

    @Override
    public void addVatReport(DataNode root) {
        try {
            final DataArray list = root.j("vatInfo");
            for (int i = 0; i < list.b(); ++i) {
                final DataNode o = (DataNode)list.a(i);
                final int vatExtId = DecimalValues.a(o.h("vatExtId")).c();
                // Entries with a negative external VAT id are skipped.
                if (vatExtId >= 0) {
                    final DecimalValue brutto = DecimalValues.a(o.c("Brutto"));
                    final DecimalValue vat = DecimalValues.a(o.c("vatValue"));
                    this.vatRates.addAmounts(vatExtId, brutto, vat);
                }
            }
        }
        catch (NumberFormatException ex2) {
            ex2.printStackTrace();
            this.logError("Dodanie informacji z raportu fiskalnego dobowego do utargu na kasie", ex2);
        }
    }

    @Override
    public void addDeposits(DataNode node) {
        try {
            final DataArray array = node.j("CurrencyInfo");
            for (int i = 0; i < array.b(); ++i) {
                final DataNode o = (DataNode)array.a(i);
                this.deskState.A(o.c("Total"));
                // Every currency total goes to A. Only the default currency's total also goes to
                // I.
                if (o.d("isdefault")) {
                    this.deskState.I(o.c("Total"));
                }
            }
            this.currencies.accumulate(array, false);
        }
        catch (DataException ex) {
            ex.printStackTrace();
            this.logError("Dodanie informacji wpłatach do utargu na kasie", ex);
        }
    }

    @Override
    public void addWithdrawals(DataNode node) {
        try {
            final DataArray array = node.j("CurrencyInfo");
            for (int i = 0; i < array.b(); ++i) {
                final DataNode o = (DataNode)array.a(i);
                this.deskState.C(o.c("Total"));
                if (o.d("isdefault")) {
                    // Withdrawals pass the negated total to I, mirroring addDeposits.
                    this.deskState.I(o.c("Total").negate());
                }
            }
            // The true flag marks withdrawals; addDeposits passes false for the same data.
            this.currencies.accumulate(array, true);
        }
        catch (DataException ex) {
            ex.printStackTrace();
            this.logError("Dodanie informacji o wypłatach do utargu na kasie", ex);
        }
    }

    @Override
    public void addBillPayments(DataNode node) {
        this.addBillInfo(node.j("BillInfo"));
    }

    @Override
    public void addTotals(DecimalValue total, DecimalValue vat) {
        this.deskState.m(vat.e());
        this.deskState.l(total.e());
    }

    @Override
    public void save(DbConnection conn) throws CashDeskException {
        // Write order: baskets, VAT rates, state, cash-state parameters, CashDeskStore, currency
        // summary. Any Throwable becomes a CashDeskException.
        try {
            this.baskets.save(conn);
            this.vatRates.save(conn);
            this.deskState.b(conn, false, this.logger);
            this.saveCashState(conn);
            CashDeskStore.a(conn, this.deskState.c(), false);
            this.currencies.writeSummary(conn);
        }
        catch (Throwable t) {
            throw new CashDeskException(t.getMessage(), t);
        }
    }

    @Override
    public void saveSnapshot() {
        this.baskets.commit();
        this.vatRates.commit();
        this.currencies.saveSnapshot();
        this.savedState = (CashDeskState)this.deskState.clone();
    }

    @Override
    public void restoreSnapshot() {
        this.baskets.reset();
        this.vatRates.reset();
        this.currencies.restoreSnapshot();
        this.deskState = (CashDeskState)this.savedState.clone();
    }

    /**
     * Only the deposit rate -1 is handled. If the flag is true, each rate -1 item's netto is added
     * separately. Otherwise the rate -1 netto is summed, combined with DepositCalculator's first
     * amount for rate -1, and added once.
     */
    private void addVatRateInfo(DataNode root) throws DataException {
        final int depozytVatRateId = -1;
        final DataArray vatList = root.j("VatRateInfo");
        final boolean includeReturnProductVatInVatRateInfo = DataReader.a(root, "IsIncludeReturnProductVatInVatRateInfo", true);
        if (includeReturnProductVatInVatRateInfo) {
            for (int i = 0; i < vatList.b(); ++i) {
                final DataNode item = (DataNode)vatList.a(i);
                final int vatRateId = DecimalValues.a(item.h("VatRateExtId")).c();
                if (vatRateId == depozytVatRateId) {
                    final DecimalValue netto = DecimalValues.a(item.c("netto"));
                    this.vatRates.addAmounts(vatRateId, netto, DecimalValues.a);
                }
            }
        }
        else {
            final DataArray items = root.j("DocItems");
            final DecimalValue depositSold = DataReader.e(root, "DepositSold");
            final HashMap depositSumsByRate = DepositCalculator.a(items, depositSold);
            DecimalValue nettoSum = DecimalValues.a;
            for (int j = 0; j < vatList.b(); ++j) {
                final DataNode item2 = (DataNode)vatList.a(j);
                final int vatRateId2 = DecimalValues.a(item2.h("VatRateExtId")).c();
                if (vatRateId2 == depozytVatRateId) {
                    nettoSum = nettoSum.a(DataReader.e(item2, "netto"));
                }
            }
            final DecimalValue[] depositAmounts = (DecimalValue[])depositSumsByRate.get(depozytVatRateId);
            // Without a rate -1 entry from DepositCalculator, only the VatRateInfo netto is used.
            if (depositAmounts != null) {
                nettoSum = nettoSum.d(depositAmounts[0]);
            }
            // Deposits carry no VAT, so a zero VAT amount is passed.
            this.vatRates.addAmounts(depozytVatRateId, nettoSum, DecimalValues.a);
        }
    }

    /**
     * Value, Interest and Fee of each bill go to A as separate calls.
     */
    private void addBillInfo(DataArray bills) {
        for (int i = 0; i < bills.b(); ++i) {
            final DataNode item = (DataNode)bills.a(i);
            this.deskState.A(item.c("Value"));
            this.deskState.A(item.c("Interest"));
            this.deskState.A(item.c("Fee"));
        }
    }

    private DecimalValue sumBillPayments(DataArray bills) {
        DecimalValue totalBills = DecimalValues.a;
        for (int i = 0; i < bills.b(); ++i) {
            final DataNode item = (DataNode)bills.a(i);
            totalBills = totalBills.a(DecimalValues.a(item.c("Value"))).a(DecimalValues.a(item.c("Interest"))).a(DecimalValues.a(item.c("Fee")));
        }
        return totalBills;
    }

    /**
     * Payment forms 1 and 2 both go to H, and 5 and 6 both go to J. Any other type is ignored. For
     * an edited document, each OldPayment is run through f() before it is applied.
     */
    private void applyPayments(DataNode root) throws DataException {
        boolean isEdited = false;
        if (root.l("IsDocUpdated") && root.g("IsDocUpdated") == 1) {
            isEdited = true;
            if (root.l("OldPayment")) {
                final DataArray oldPayments = root.j("OldPayment");
                for (int i = 0; i < oldPayments.b(); ++i) {
                    final DataNode p = (DataNode)oldPayments.a(i);
                    final int paymentFormType = p.g("PaymentFormType");
                    if (p.d("CurrencyIsDefault")) {
                        DecimalValue kw = DecimalValues.a(p.c("Value")).d(DecimalValues.a(p.c("Change")));
                        switch (paymentFormType) {
                            case 0: {
                                this.deskState.L(kw.f());
                                break;
                            }
                            case 1: {
                                this.deskState.H(kw.f());
                                break;
                            }
                            case 2: {
                                this.deskState.H(kw.f());
                                break;
                            }
                            case 3: {
                                this.deskState.F(kw.f());
                                break;
                            }
                            case 4: {
                                this.deskState.D(kw.f());
                                break;
                            }
                            case 5: {
                                this.deskState.J(kw.f());
                                break;
                            }
                            case 6: {
                                this.deskState.J(kw.f());
                                break;
                            }
                        }
                    }
                    else {
                        final DecimalValue kw = DecimalValues.a(p.c("Total")).d(DecimalValues.a(p.c("Change")));
                        this.deskState.J(kw.f());
                    }
                }
            }
        }
        final DataArray currencyInfo = root.j("CurrencyInfo");
        for (int j = 0; j < currencyInfo.b(); ++j) {
            final DataNode curr = (DataNode)currencyInfo.a(j);
            // Non-default currencies also pass total combined with change to J, in addition to the
            // per-form switch below.
            if (!curr.d("IsDefault")) {
                final DecimalValue total = DecimalValues.a(curr.c("Total"));
                final DecimalValue chng = DecimalValues.a(curr.c("Change"));
                final DecimalValue kw2 = total.d(chng);
                this.deskState.J(kw2);
            }
            final DataArray paymentInfo = curr.j("PaymentForms");
            for (int k = 0; k < paymentInfo.b(); ++k) {
                final DataNode payment = (DataNode)paymentInfo.a(k);
                final int paymentFormType2 = payment.g("paymentformtype");
                final DecimalValue total2 = DecimalValues.a(payment.c("Value"));
                final DecimalValue chng2 = DecimalValues.a(payment.c("Change"));
                final DecimalValue kw3 = total2.d(chng2);
                switch (paymentFormType2) {
                    case 0: {
                        this.deskState.L(kw3);
                        break;
                    }
                    case 1: {
                        this.deskState.H(kw3);
                        break;
                    }
                    case 2: {
                        this.deskState.H(kw3);
                        break;
                    }
                    case 3: {
                        this.deskState.F(kw3);
                        break;
                    }
                    case 4: {
                        this.deskState.D(kw3);
                        break;
                    }
                    case 5: {
                        this.deskState.J(kw3);
                        break;
                    }
                    case 6: {
                        this.deskState.J(kw3);
                        break;
                    }
                }
            }
        }
        // Receipt totals, deposits, discount and bill sums are applied only when the document is
        // not an edit.
        if (!isEdited) {
            this.addBillInfo(root.j("BillInfo"));
            final DecimalValue billPayments = this.sumBillPayments(root.j("BillInfo"));
            this.deskState.c(root.c("TotalNetto"));
            this.deskState.c(root.c("DepositReturned").negate());
            this.deskState.c(root.c("DepositSold"));
            this.deskState.e(root.c("TotalVat"));
            this.deskState.q(root.c("TotalToPay"));
            this.deskState.u(billPayments.f());
            this.deskState.u(root.c("DepositSold"));
            this.deskState.w(root.c("DepositReturned"));
            this.deskState.y(root.c("TotalDiscount"));
            final DecimalValue sprzedazMagNetto = DecimalValues.a(root.c("SprzedazOpakCenaMag")).d(DecimalValues.a(root.c("ZwrotOpakCenaMag")));
            this.deskState.K(sprzedazMagNetto.e());
        }
    }

    /**
     * addProducts calls this with isReturn false and addDeletedItems with true. Each
     * DeletedDocItems entry passes its totalbrutto to M and writes v() + 1 to u.
     */
    private void updateCounters(DataNode root, boolean isReturn) {
        if (!isReturn) {
            this.deskState.x(this.deskState.x() + 1);
        }
        else {
            this.deskState.t(this.deskState.u() + 1);
        }
        final DataArray deletedItems = root.j("DeletedDocItems");
        for (int i = 0; i < deletedItems.b(); ++i) {
            final DataNode p = (DataNode)deletedItems.a(i);
            this.deskState.M(p.c("totalbrutto"));
            this.deskState.u(this.deskState.v() + 1);
        }
    }

    private String getDeskName() {
        return this.deskName;
    }

    private void loadState(DbConnection conn, AppLogger lgr) throws CashDeskException {
        final DataNode state = CashDeskLoader.a(this.registerInfo.getCashRegisterId(), this.startDate, this.isNewDoc, conn, this.getDeskName(), false, lgr);
        // deskState must exist before the sets are built: new VAT entries read owner.deskState.
        this.deskState = new CashDeskState(state);
        // savedState starts as a clone of the loaded state, so restoreSnapshot works before any
        // saveSnapshot.
        this.savedState = (CashDeskState)this.deskState.clone();
        this.baskets = new BasketSet(this, state.j("koszyki"));
        this.vatRates = new VatRateSet(this, state.j("stawkiVat"));
        this.currencies = new ProductStockCache(this, state.j("waluty"));
    }

    private ChangeDate normalizeDate(ChangeDate dt) throws CashDeskException {
        // Null means the current date. Only year, month and day are kept.
        if (dt == null) {
            dt = DateTimeFactory.a();
        }
        dt = DateTimeFactory.a(dt.b(), dt.c(), dt.d());
        return dt;
    }

    private void loadCashRegister(int cashRegisterId, DbConnection conn) throws CashDeskException {
        try {
            final DataNode reg = CashRegisterLoader.a(cashRegisterId, conn, false);
            // A missing register row is an error; no default register is used.
            if (reg == null) {
                throw new CashDeskException("W bazie pc marketa brak kasy typu PC Pos 7 Premium  o numerze " + cashRegisterId);
            }
            this.registerInfo = new CashRegisterInfo(this, reg);
        }
        catch (DbException dbx) {
            throw new CashDeskException(dbx.getMessage(), dbx);
        }
    }

    private void logError(String message, Throwable th) {
        // Errors raised before the constructor assigns the logger are not logged.
        if (this.logger != null) {
            this.logger.a(Level.SEVERE, message, th);
        }
    }

    private void saveCashState(DbConnection conn) throws DbException {
        final DataMap params = new DataMap();
        final ChangeDate now = DateTimeFactory.a();
        params.a("STAN_KASY_CZAS_ZAPISU_DO_BAZY", this.formatDateTime(now));
        params.a("STAN_KASY_NAZWISKO", "System Pos Premium");
        params.a("STAN_KASY_NUMER", "1");
        final ChangeDate zmstart = this.deskState.z();
        params.a("STAN_KASY_ZMSTART", this.formatDateTime(zmstart));
        final ChangeDate biezaca = this.deskState.z();
        params.a("STAN_KASY_BIEZ", this.formatDateTime(biezaca));
        params.a("STAN_KASY_STANKASY", this.formatMoney(this.deskState.U()));
        params.a("STAN_KASY_KARTY", this.formatMoney(this.deskState.S()));
        params.a("STAN_KASY_CZEKI", this.formatMoney(this.deskState.R()));
        params.a("STAN_KASY_BONY", this.formatMoney(this.deskState.Q()));
        params.a("STAN_KASY_PARAGONOW", "" + this.deskState.x());
        params.a("STAN_KASY_IL_PAR_ANULOWANYCH", "" + this.deskState.u());
        params.a("STAN_KASY_WART_PAR_ANULOWANYCH", this.formatMoney(this.deskState.V()));
        params.a("STAN_KASY_IL_STORNO", "" + this.deskState.v());
        params.a("STAN_KASY_WART_STORNO", this.formatMoney(this.deskState.W()));
        CashRegisterStatusStore.a(this.registerInfo.getCashRegisterId(), conn, false);
        CashRegisterStatusStore.a(this.registerInfo.getCashRegisterId(), params, conn, "", false);
    }

    private String formatMoney(DecimalValue money) {
        return money.c(DecimalValues.d).a("0.00");
    }

    // yyyyMMddHHmmss with zero-padded fields
    private String formatDateTime(ChangeDate date) {
        final ChangeDate dt = DateTimeFactory.a(date);
        String result = "" + dt.b();
        String part = "" + dt.c();
        // Each field after the year is padded to two digits, e.g. 9:05:03 becomes 090503.
        if (part.length() < 2) {
            part = "0" + part;
        }
        result += part;
        part = "" + dt.d();
        if (part.length() < 2) {
            part = "0" + part;
        }
        result += part;
        part = "" + dt.e();
        if (part.length() < 2) {
            part = "0" + part;
        }
        result += part;
        part = "" + dt.f();
        if (part.length() < 2) {
            part = "0" + part;
        }
        result += part;
        part = "" + dt.g();
        if (part.length() < 2) {
            part = "0" + part;
        }
        result += part;
        return result;
    }
}
