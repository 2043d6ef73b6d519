/*
 * Maps rows of a product query into fixed 67-slot product records. buildSchema declares each
 * output field's name, position and type, and buildRecord fills an array at those same positions.
 * Scalar fields come from the first row, extra codes come from every row, and more data comes from
 * database lookups on the shared connection. The constructor flags decide whether branch status,
 * special prices and allocation filtering take part, and whether a blank CKU deactivates a
 * product. Later steps in buildRecord overwrite earlier ones, so their order matters. isChanged
 * compares only Towid.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Positions written into recordA in buildRecord must match the indices declared in buildSchema. A
 * new field means extending both the schema and the array size together.
 */
class ProductRecordMapper implements RecordMapper {
    /**
     * Passed to every lookup in buildRecord: branch status, special prices, categories, attributes
     * and components. This class only hands it on.
     */
    private DbConnection connection;
    /**
     * When true, a four-price lookup per product can replace the row prices before the store and
     * country overrides apply.
     */
    private boolean useSpecialPrices;
    /**
     * When true, products the source marks as active (1) get their status from the per-branch
     * lookup instead.
     */
    private boolean syncActive = false;
    private boolean allocatedOnly = false;
    /**
     * When true, a null or whitespace-only CKU forces Aktywny to 0. This also skips the per-branch
     * status lookup, because that lookup needs Aktywny 1.
     */
    private boolean blankCkuDeactivates = false;
    /**
     * Used only as the branch argument of the per-branch active-status lookup.
     */
    private int branchId = 0;

    ProductRecordMapper(DbConnection mainConnection, boolean useSpecialPrices, int branchId, boolean syncActive, boolean allocatedOnly, boolean blankCkuDeactivates) {
        this.connection = mainConnection;
        this.useSpecialPrices = useSpecialPrices;
        this.branchId = branchId;
        this.syncActive = syncActive;
        this.allocatedOnly = allocatedOnly;
        this.blankCkuDeactivates = blankCkuDeactivates;
    }

    @Override
    public Schema buildSchema(Schema sourceSchema) {
        // Builds a new schema on each call, indexed 0 to 66, which is the same range buildRecord
        // writes into its 67-slot array.
        Schema schema = JsonUtils.newSchema();
        schema.put("Towid", new FieldDef(0, ParamType.INTEGER));
        schema.put("Asid", new FieldDef(1, ParamType.INTEGER));
        schema.put("JMid", new FieldDef(2, ParamType.INTEGER));
        schema.put("Nazwa", new FieldDef(3, ParamType.STRING));
        schema.put("Skrot", new FieldDef(4, ParamType.STRING));
        schema.put("Kod", new FieldDef(5, ParamType.STRING));
        schema.put("TypTowaru", new FieldDef(6, ParamType.INTEGER));
        schema.put("Indeks1", new FieldDef(7, ParamType.STRING));
        schema.put("Indeks2", new FieldDef(8, ParamType.STRING));
        schema.put("CenaDet", new FieldDef(9, ParamType.BIGDECIMAL));
        schema.put("CenaHurt", new FieldDef(10, ParamType.BIGDECIMAL));
        schema.put("CenaNoc", new FieldDef(11, ParamType.BIGDECIMAL));
        schema.put("CenaDod", new FieldDef(12, ParamType.BIGDECIMAL));
        schema.put("CenaOtwarta", new FieldDef(13, ParamType.INTEGER));
        schema.put("PoziomCen", new FieldDef(14, ParamType.INTEGER));
        schema.put("PrefPlu", new FieldDef(15, ParamType.INTEGER));
        schema.put("Stawka", new FieldDef(16, ParamType.INTEGER));
        schema.put("Aktywny", new FieldDef(17, ParamType.INTEGER));
        schema.put("Akcyzowy", new FieldDef(18, ParamType.INTEGER));
        schema.put("Zmiana", new FieldDef(19, ParamType.DATE));
        schema.put("KodyDod", new FieldDef(20, ParamType.TABLE));
        schema.put("WagaWymagana", new FieldDef(21, ParamType.BOOLEAN));
        schema.put("IloscWymagana", new FieldDef(22, ParamType.BOOLEAN));
        schema.put("WiekKlienta", new FieldDef(23, ParamType.INTEGER));
        schema.put("nrDrukarki", new FieldDef(24, ParamType.TABLE));
        schema.put("OpakowanieId", new FieldDef(25, ParamType.INTEGER));
        schema.put("Kategorie", new FieldDef(26, ParamType.TABLE));
        schema.put("Opis1", new FieldDef(27, ParamType.STRING));
        schema.put("Opis2", new FieldDef(28, ParamType.STRING));
        schema.put("Opis3", new FieldDef(29, ParamType.STRING));
        schema.put("Opis4", new FieldDef(30, ParamType.STRING));
        schema.put("CKU", new FieldDef(31, ParamType.STRING));
        schema.put("Producent", new FieldDef(32, ParamType.INTEGER));
        schema.put("CenaEw", new FieldDef(33, ParamType.BIGDECIMAL));
        schema.put("DodRabatNaKasach", new FieldDef(34, ParamType.BIGDECIMAL));
        schema.put("StanMag", new FieldDef(35, ParamType.BIGDECIMAL));
        schema.put("CzyPaliwo", new FieldDef(36, ParamType.BOOLEAN));
        schema.put("ProducentId", new FieldDef(37, ParamType.INTEGER));
        schema.put("IleWCalosci", new FieldDef(38, ParamType.BIGDECIMAL));
        schema.put("PodTypTowaru", new FieldDef(39, ParamType.INTEGER));
        schema.put("UtaKod", new FieldDef(40, ParamType.STRING));
        schema.put("Opis5", new FieldDef(41, ParamType.STRING));
        schema.put("ObslugaPartii", new FieldDef(42, ParamType.INTEGER));
        schema.put("SerialNumberRequired", new FieldDef(43, ParamType.BOOLEAN));
        schema.put("Tandem", new FieldDef(44, ParamType.BOOLEAN));
        schema.put("IleWOpak", new FieldDef(45, ParamType.BIGDECIMAL));
        schema.put("WidelkiRabatu", new FieldDef(46, ParamType.TABLE));
        schema.put("ZestawGastro", new FieldDef(47, ParamType.TABLE));
        schema.put("GastroComments", new FieldDef(48, ParamType.TABLE));
        schema.put("Przeznaczenie", new FieldDef(49, ParamType.INTEGER));
        schema.put("SledzPartii", new FieldDef(50, ParamType.INTEGER));
        schema.put("UkrycNaKasie", new FieldDef(51, ParamType.INTEGER));
        schema.put("StanMagCentr", new FieldDef(52, ParamType.BIGDECIMAL));
        schema.put("MinCenaSp", new FieldDef(53, ParamType.BIGDECIMAL));
        schema.put("GastroSerwis", new FieldDef(54, ParamType.STRING));
        schema.put("Przydzielony", new FieldDef(55, ParamType.INTEGER));
        schema.put("DanieNaWage", new FieldDef(56, ParamType.STRING));
        schema.put("KatId", new FieldDef(57, ParamType.INTEGER));
        schema.put("ZestawJakoReceptura", new FieldDef(58, ParamType.STRING));
        schema.put("UslugaGastronomiczna", new FieldDef(59, ParamType.INTEGER));
        schema.put("UslugaCateringowa", new FieldDef(60, ParamType.INTEGER));
        schema.put("KontrolaWizualna", new FieldDef(61, ParamType.BOOLEAN));
        schema.put("IleWZgrzewce", new FieldDef(62, ParamType.BIGDECIMAL));
        schema.put("StatusZam", new FieldDef(63, ParamType.INTEGER));
        schema.put("ArtId", new FieldDef(64, ParamType.INTEGER));
        schema.put("PodlegaMPP", new FieldDef(65, ParamType.INTEGER));
        schema.put("GrupaGTU", new FieldDef(66, ParamType.STRING));
        return schema;
    }

    @Override
    public Object[] buildRecord(Schema outSchema, ArrayList rows) {
        try {
            // 67 slots so that indices 0 to 66 line up with buildSchema. A slot no step writes
            // stays null.
            Object[] recordA = new Object[67];
            // Row 0 supplies every scalar field, so an empty rows list throws
            // IndexOutOfBoundsException, which leaves through the catch of Throwable at the end.
            int nTowar = JsonUtils.toInt(((Object[]) rows.get(0))[outSchema.get("Towid").getIndex()]);
            int nAktywny = JsonUtils.toInt(((Object[]) rows.get(0))[outSchema.get("Aktywny").getIndex()]);
            recordA[0] = Integer.valueOf(nTowar);
            // Runs before the branch-status step so that a deactivated product also skips that
            // lookup.
            if (this.blankCkuDeactivates) {
                String cku = "";
                if (((Object[]) rows.get(0))[outSchema.get("CKU").getIndex()] != null) {
                    cku = (String) ((Object[]) rows.get(0))[outSchema.get("CKU").getIndex()];
                }
                if (cku.trim().length() == 0) {
                    nAktywny = 0;
                }
            }
            recordA[17] = Integer.valueOf(nAktywny);

            recordA[1] = Integer.valueOf(JsonUtils.toInt(((Object[]) rows.get(0))[outSchema.get("Asid").getIndex()]));
            recordA[2] = Integer.valueOf(JsonUtils.toInt(((Object[]) rows.get(0))[outSchema.get("JMid").getIndex()]));
            recordA[3] = ((Object[]) rows.get(0))[outSchema.get("Nazwa").getIndex()];
            recordA[4] = ((Object[]) rows.get(0))[outSchema.get("Skrot").getIndex()];
            recordA[5] = ((Object[]) rows.get(0))[outSchema.get("Kod").getIndex()];
            recordA[6] = ((Object[]) rows.get(0))[outSchema.get("TypTowaru").getIndex()];
            recordA[7] = ((Object[]) rows.get(0))[outSchema.get("Indeks1").getIndex()];
            recordA[8] = ((Object[]) rows.get(0))[outSchema.get("Indeks2").getIndex()];
            recordA[10] = ((Object[]) rows.get(0))[outSchema.get("CenaHurt").getIndex()];
            recordA[11] = ((Object[]) rows.get(0))[outSchema.get("CenaNoc").getIndex()];
            recordA[12] = ((Object[]) rows.get(0))[outSchema.get("CenaDod").getIndex()];
            recordA[13] = ((Object[]) rows.get(0))[outSchema.get("CenaOtwarta").getIndex()];
            recordA[14] = ((Object[]) rows.get(0))[outSchema.get("PoziomCen").getIndex()];
            recordA[15] = ((Object[]) rows.get(0))[outSchema.get("PrefPlu").getIndex()];
            recordA[16] = ((Object[]) rows.get(0))[outSchema.get("Stawka").getIndex()];
            // A non-null KrajStawka replaces the Stawka value. A null KrajStawka keeps Stawka.
            if (outSchema.contains("KrajStawka") && ((Object[]) rows.get(0))[outSchema.get("KrajStawka").getIndex()] != null) {
                recordA[16] = ((Object[]) rows.get(0))[outSchema.get("KrajStawka").getIndex()];
            }

            recordA[18] = ((Object[]) rows.get(0))[outSchema.get("Akcyzowy").getIndex()];
            // The per-branch status is fetched only for products the source marks as 1. That
            // includes products that were not deactivated by a blank CKU above. UkrycNaKasie 2 can still
            // force the result back to 0.
            if (nAktywny == 1 && this.syncActive) {
                try {
                    recordA[17] = ProductUtils.activeStatus(nTowar, this.branchId, this.connection);
                } catch (DbException e) {
                    throw new DataException(e.getMessage(), e);
                }
            }
            // Starts from the product's own change date. The store and country dates below can
            // only move it later.
            ChangeDate changeDate = DateTimeFactory.fromDate((Date) ((Object[]) rows.get(0))[outSchema.get("Zmiana").getIndex()]);
            DecimalValue cenaDetValue = DecimalValues.fromBigDecimal((BigDecimal) ((Object[]) rows.get(0))[outSchema.get("CenaDet").getIndex()]);
            if (this.useSpecialPrices) {
                try {
                    // A result of exactly four prices fills indices 9, 10, 11 and 12 in that
                    // order. Any other length keeps the row prices.
                    DecimalValue[] prices = PriceLookup.getPrices(nTowar, this.connection, false);
                    if (prices.length == 4) {
                        cenaDetValue = prices[0];
                        recordA[10] = prices[1].toBigDecimal();
                        recordA[11] = prices[2].toBigDecimal();
                        recordA[12] = prices[3].toBigDecimal();
                    }
                } catch (DbException e) {
                    throw new DataException(e.getMessage(), e);
                }
            }
            Object obj;
            // Keeps the latest of Zmiana, SklepZmiana and KrajZmiana. For example, if SklepZmiana
            // is one hour after Zmiana, the record carries SklepZmiana. A tie keeps the earlier
            // choice.
            if (outSchema.contains("SklepZmiana")) {
                obj = ((Object[]) rows.get(0))[outSchema.get("SklepZmiana").getIndex()];
                if (obj != null) {
                    ChangeDate changeDate2 = DateTimeFactory.fromDate((Date) obj);
                    if (changeDate2.toDate().getTime() > changeDate.toDate().getTime()) {
                        changeDate = changeDate2;
                    }
                }
            }
            if (outSchema.contains("KrajZmiana")) {
                obj = ((Object[]) rows.get(0))[outSchema.get("KrajZmiana").getIndex()];
                if (obj != null) {
                    ChangeDate changeDate2 = DateTimeFactory.fromDate((Date) obj);
                    if (changeDate2.toDate().getTime() > changeDate.toDate().getTime()) {
                        changeDate = changeDate2;
                    }
                }
            }
            recordA[19] = changeDate.toDate();
            // Price precedence for each level is row value, then special price, then store price,
            // then country price. A null store price leaves the earlier value in place.
            if (outSchema.contains("SklepCenaDet")) {
                obj = ((Object[]) rows.get(0))[outSchema.get("SklepCenaDet").getIndex()];
                if (obj != null) {
                    cenaDetValue = DecimalValues.fromBigDecimal((BigDecimal) obj);
                }
            }
            // Written here, after the store override. The country step below may still replace it.
            recordA[9] = cenaDetValue.toBigDecimal();
            if (outSchema.contains("SklepCenaHurt")) {
                obj = ((Object[]) rows.get(0))[outSchema.get("SklepCenaHurt").getIndex()];
                if (obj != null) {
                    recordA[10] = DecimalValues.fromBigDecimal((BigDecimal) obj).toBigDecimal();
                }
            }
            if (outSchema.contains("SklepCenaNoc")) {
                obj = ((Object[]) rows.get(0))[outSchema.get("SklepCenaNoc").getIndex()];
                if (obj != null) {
                    recordA[11] = DecimalValues.fromBigDecimal((BigDecimal) obj).toBigDecimal();
                }
            }
            if (outSchema.contains("SklepCenaDod")) {
                obj = ((Object[]) rows.get(0))[outSchema.get("SklepCenaDod").getIndex()];
                if (obj != null) {
                    recordA[12] = DecimalValues.fromBigDecimal((BigDecimal) obj).toBigDecimal();
                }
            }
            if (outSchema.contains("SklepCenaOtwarta")) {
                obj = ((Object[]) rows.get(0))[outSchema.get("SklepCenaOtwarta").getIndex()];
                if (obj != null) {
                    // Cast directly to Integer, so the store column must hold Integer values or
                    // ClassCastException ends the mapping.
                    recordA[13] = (Integer) obj;
                }
            }
            // Unlike the store prices, a country column that exists but is null sets zero and
            // discards every earlier value. For example, CenaDet 5.00 with SklepCenaDet 4.50 and a
            // null KrajCenaDet gives 0.
            if (outSchema.contains("KrajCenaDet")) {
                if (((Object[]) rows.get(0))[outSchema.get("KrajCenaDet").getIndex()] != null) {
                    recordA[9] = ((Object[]) rows.get(0))[outSchema.get("KrajCenaDet").getIndex()];
                } else {
                    recordA[9] = BigDecimal.ZERO;
                }
            }
            if (outSchema.contains("KrajCenaHurt")) {
                if (((Object[]) rows.get(0))[outSchema.get("KrajCenaHurt").getIndex()] != null) {
                    recordA[10] = ((Object[]) rows.get(0))[outSchema.get("KrajCenaHurt").getIndex()];
                } else {
                    recordA[10] = BigDecimal.ZERO;
                }
            }
            if (outSchema.contains("KrajCenaNoc")) {
                if (((Object[]) rows.get(0))[outSchema.get("KrajCenaNoc").getIndex()] != null) {
                    recordA[11] = ((Object[]) rows.get(0))[outSchema.get("KrajCenaNoc").getIndex()];
                } else {
                    recordA[11] = BigDecimal.ZERO;
                }
            }
            if (outSchema.contains("KrajCenaDod")) {
                if (((Object[]) rows.get(0))[outSchema.get("KrajCenaDod").getIndex()] != null) {
                    recordA[12] = ((Object[]) rows.get(0))[outSchema.get("KrajCenaDod").getIndex()];
                } else {
                    recordA[12] = BigDecimal.ZERO;
                }
            }
            // Collects one struct per row for the extra codes. The query can repeat the product
            // across rows, one per extra code.
            JsonArray jsonArray = new JsonArray(ParamType.STRUCT);
            for (int nRow = 0; nRow < rows.size(); nRow++) {
                // A row is used only when all four extra-code columns are non-null. A row with any
                // of them null is skipped, so a product with no extra codes gets an empty list.
                if (!(((Object[]) rows.get(nRow))[outSchema.get("koddod").getIndex()] == null || ((Object[]) rows.get(nRow))[outSchema.get("skrotdod").getIndex()] == null || ((Object[]) rows.get(nRow))[outSchema.get("poziomcendod").getIndex()] == null || ((Object[]) rows.get(nRow))[outSchema.get("ilewkodziedod").getIndex()] == null)) {
                    DataMap item = new DataMap();
                    item.putString("kod", (String) ((Object[]) rows.get(nRow))[outSchema.get("koddod").getIndex()]);
                    item.putString("skrot", (String) ((Object[]) rows.get(nRow))[outSchema.get("skrotdod").getIndex()]);
                    item.putInteger("poziomcen", (Integer) ((Object[]) rows.get(nRow))[outSchema.get("poziomcendod").getIndex()]);
                    item.putDecimal("IleWKodzie", (BigDecimal) ((Object[]) rows.get(nRow))[outSchema.get("ilewkodziedod").getIndex()]);
                    jsonArray.add(item);
                }
            }
            recordA[20] = jsonArray;
            // Product flags are encoded as markers (@WR, @QR, @VVR, @ARnn, @SNR) in the description text
            boolean wrOnly = false;
            boolean qrOnly = false;
            boolean vvr = false;
            int arDays = 0;
            String opisUta = "";
            boolean serialRequired = false;
            // Cast to String, so Opis4 must be textual. A null or empty Opis4 leaves every marker
            // at its default.
            String opis4 = (String) ((Object[]) rows.get(0))[outSchema.get("Opis4").getIndex()];
            if (opis4 != null && opis4.length() > 0) {
                wrOnly = opis4.contains("@WR");
                qrOnly = opis4.contains("@QR");
                vvr = opis4.contains("@VVR");
                if (opis4.contains("@AR")) {
                    // The day count is the first two characters after the first @AR. For example,
                    // "x@AR14y" gives 14. "@AR5" is too short and gives 0, and "@ARab" fails
                    // parsing and keeps 0. A trailing "@AR" with nothing after it yields a single
                    // split part and gives 0.
                    String[] sa = opis4.split("@AR");
                    if (sa != null && sa.length > 1 && sa[1].length() >= 2) {
                        String sdni = sa[1].substring(0, 2);
                        try {
                            arDays = Integer.parseInt(sdni);
                        } catch (NumberFormatException e) {
                        }
                    }
                }
                opisUta = ProductUtils.extractUtaCode(opis4);
                // Serial-number requirement from Opis4. The assortment name below can only turn it
                // on, never off.
                serialRequired = opis4.contains("@SNR");
            }
            // The same markers may also be set on the assortment name
            boolean wrOnly2 = false;
            boolean qrOnly2 = false;
            boolean vvr2 = false;
            int arDays2 = 0;
            String utaKod2 = "";
            // AsortNazwa is read without a contains check, so the input schema must provide this
            // column.
            String asortNazwa = (String) ((Object[]) rows.get(0))[outSchema.get("AsortNazwa").getIndex()];
            if (asortNazwa != null && asortNazwa.length() > 0) {
                wrOnly2 = asortNazwa.contains("@WR");
                qrOnly2 = asortNazwa.contains("@QR");
                vvr2 = asortNazwa.contains("@VVR");
                if (asortNazwa.contains("@AR")) {
                    String[] sa2 = asortNazwa.split("@AR");
                    if (sa2 != null && sa2.length > 1 && sa2[1].length() >= 2) {
                        String sdni2 = sa2[1].substring(0, 2);
                        try {
                            arDays2 = Integer.parseInt(sdni2);
                        } catch (NumberFormatException e) {
                        }
                    }
                }
                utaKod2 = ProductUtils.extractUtaCode(asortNazwa);
                if (asortNazwa.contains("@SNR")) {
                    serialRequired = true;
                }
            }
            // Merges both sources. Each flag is true if either text has it, and the day count is
            // the larger one. For example, @AR16 in Opis4 and @AR18 in the assortment name give
            // 18.
            if (wrOnly2) {
                wrOnly = wrOnly2;
            }
            if (qrOnly2) {
                qrOnly = qrOnly2;
            }
            if (arDays2 > arDays) {
                arDays = arDays2;
            }
            if (vvr2) {
                vvr = vvr2;
            }
            recordA[21] = wrOnly;
            recordA[22] = qrOnly;
            recordA[23] = Integer.valueOf(arDays);
            recordA[61] = vvr;
            // Only a positive nrDrukarki is listed. A non-empty printer attribute read below
            // replaces this list entirely.
            Integer nrDrukarki = (Integer) ((Object[]) rows.get(0))[outSchema.get("nrDrukarki").getIndex()];
            // Stays empty when nrDrukarki is null, zero or negative.
            JsonArray arrayId = new JsonArray(ParamType.INTEGER);
            if (nrDrukarki != null && nrDrukarki.intValue() > 0) {
                arrayId.add(Integer.valueOf(nrDrukarki.intValue()));
            }
            recordA[24] = arrayId;
            boolean isTandem = false;
            // Any non-zero integer counts as tandem. A null value means not tandem.
            if (((Object[]) rows.get(0))[outSchema.get("tandem").getIndex()] != null) {
                isTandem = ((Integer) ((Object[]) rows.get(0))[outSchema.get("tandem").getIndex()]).intValue() != 0;
            }
            recordA[44] = new Boolean(isTandem);
            int opakId = 0;
            // The package id is read only for tandem products. Every other product gets 0 even if
            // opakid has a value.
            if (isTandem && ((Object[]) rows.get(0))[outSchema.get("opakid").getIndex()] != null) {
                opakId = JsonUtils.toInt(((Object[]) rows.get(0))[outSchema.get("opakid").getIndex()]);
            }
            recordA[25] = Integer.valueOf(opakId);
            try {
                // Loaded per product. A DbException is wrapped in DataException and stops the
                // mapping of this record.
                recordA[26] = ProductUtils.loadCategories(nTowar, this.connection, false);
            } catch (DbException e) {
                throw new DataException(e.getMessage(), e);
            }
            recordA[27] = ((Object[]) rows.get(0))[outSchema.get("Opis1").getIndex()];
            recordA[28] = ((Object[]) rows.get(0))[outSchema.get("Opis2").getIndex()];
            recordA[29] = ((Object[]) rows.get(0))[outSchema.get("Opis3").getIndex()];
            recordA[30] = ((Object[]) rows.get(0))[outSchema.get("Opis4").getIndex()];
            recordA[31] = ((Object[]) rows.get(0))[outSchema.get("CKU").getIndex()];
            // Left null when Producent is null. Index 37 below repeats the same value but checks
            // first that the column exists.
            if (((Object[]) rows.get(0))[outSchema.get("Producent").getIndex()] != null) {
                recordA[32] = Integer.valueOf(JsonUtils.toInt(((Object[]) rows.get(0))[outSchema.get("Producent").getIndex()]));
            }
            recordA[33] = ((Object[]) rows.get(0))[outSchema.get("CenaEw").getIndex()];
            // Rezerwa2 is split on ';'. The second field becomes the till discount, rounded to two
            // decimals. A missing or unparseable field leaves zero. The same split is also passed
            // to parseDiscountRanges below.
            String[] kartSplit = ((String) ((Object[]) rows.get(0))[outSchema.get("Rezerwa2").getIndex()]).split("[;]");
            recordA[34] = BigDecimal.ZERO;
            if (kartSplit.length > 1) {
                try {
                    recordA[34] = DecimalValues.parse(kartSplit[1]).withScale(2).toBigDecimal();
                } catch (NumberFormatException e) {
                }
            }
            recordA[35] = BigDecimal.ZERO;
            // Zero when the column is absent or null.
            if (outSchema.contains("StanMag") && ((Object[]) rows.get(0))[outSchema.get("StanMag").getIndex()] != null) {
                recordA[35] = (BigDecimal) ((Object[]) rows.get(0))[outSchema.get("StanMag").getIndex()];
            }
            // One SledzPartii value feeds three slots. Index 36 is true only for 2. Index 39 holds
            // the value as an int, 0 when absent or null. Index 50 below copies the raw value.
            String sledzPartii = "SledzPartii";
            int sledz = 0;
            if (outSchema.contains(sledzPartii) && ((Object[]) rows.get(0))[outSchema.get(sledzPartii).getIndex()] != null) {
                sledz = JsonUtils.toInt(((Object[]) rows.get(0))[outSchema.get(sledzPartii).getIndex()]);
            }
            recordA[36] = sledz == 2 ? new Boolean(true) : new Boolean(false);
            recordA[39] = new Integer(sledz);
            if (outSchema.contains("Producent")) {
                obj = ((Object[]) rows.get(0))[outSchema.get("Producent").getIndex()];
                if (obj != null) {
                    recordA[37] = JsonUtils.toInt(obj);
                }
            }
            // Parsed from the text of the value, so a null IleWCalosci throws
            // NullPointerException. The catch at the end rethrows it.
            recordA[38] = DecimalValues.parse(((Object[]) rows.get(0))[outSchema.get("IleWCalosci").getIndex()].toString()).toBigDecimal();
            // The UTA code from Opis4 wins. The one from the assortment name is used only when
            // Opis4 gave an empty code.
            recordA[40] = opisUta.length() > 0 ? opisUta : utaKod2;
            // Defaults for the two service flags and PodlegaMPP, kept when the attributes below
            // are missing.
            recordA[59] = Integer.valueOf(0);
            recordA[60] = Integer.valueOf(0);
            recordA[65] = Integer.valueOf(0);
            try {
                JsonArray gastroComments = new JsonArray(ParamType.STRING);
                recordA[41] = "";
                recordA[48] = new JsonArray(ParamType.STRING);
                // Indices 1..10 are the gastro attribute columns joined into the comment list
                int[] kods = new int[]{NoteColumn.kolnotNotatki.getCode(), NoteColumn.kolnotAtrGastro0.getCode(), NoteColumn.kolnotAtrGastro1.getCode(), NoteColumn.kolnotAtrGastro2.getCode(), NoteColumn.kolnotAtrGastro3.getCode(), NoteColumn.kolnotAtrGastro4.getCode(), NoteColumn.kolnotAtrGastro5.getCode(), NoteColumn.kolnotAtrGastro6.getCode(), NoteColumn.kolnotAtrGastro7.getCode(), NoteColumn.kolnotAtrGastro8.getCode(), NoteColumn.kolnotAtrGastro9.getCode(), NoteColumn.kolnotGastroSerwis.getCode(), NoteColumn.kolnotNrDrukarek.getCode(), NoteColumn.kolnotDanieNaWage.getCode(), NoteColumn.kolnotZestawJakoReceptura.getCode(), NoteColumn.kolnotUslugaGastronomiczna.getCode(), NoteColumn.kolnotUslugaCateringowa.getCode(), NoteColumn.kolnotPodlegaMPP.getCode()};
                // The map is read with keys built by Integer.toString of each column code, so each
                // attribute is looked up by its code written as a decimal string.
                HashMap atrybuty = AttributeLoader.loadAttributes(this.connection, nTowar, kods, false);
                // A missing note keeps the empty string set just above.
                String val = (String) atrybuty.get(Integer.toString(NoteColumn.kolnotNotatki.getCode()));
                if (val != null) {
                    recordA[41] = val;
                }
                val = (String) atrybuty.get(Integer.toString(NoteColumn.kolnotGastroSerwis.getCode()));
                if (val != null) {
                    recordA[54] = val;
                }
                val = (String) atrybuty.get(Integer.toString(NoteColumn.kolnotDanieNaWage.getCode()));
                if (val != null) {
                    recordA[56] = val;
                }
                String val2 = (String) atrybuty.get(Integer.toString(NoteColumn.kolnotZestawJakoReceptura.getCode()));
                if (val2 != null) {
                    recordA[58] = val2;
                }
                // For these two services, any value counts, even an empty one. PodlegaMPP below
                // needs exactly "1".
                if (((String) atrybuty.get(Integer.toString(NoteColumn.kolnotUslugaGastronomiczna.getCode()))) != null) {
                    recordA[59] = Integer.valueOf(1);
                }
                if (((String) atrybuty.get(Integer.toString(NoteColumn.kolnotUslugaCateringowa.getCode()))) != null) {
                    recordA[60] = Integer.valueOf(1);
                }
                val2 = (String) atrybuty.get(Integer.toString(NoteColumn.kolnotPodlegaMPP.getCode()));
                if (val2 != null && val2.equals("1")) {
                    recordA[65] = Integer.valueOf(1);
                }
                val2 = (String) atrybuty.get(Integer.toString(NoteColumn.kolnotNrDrukarek.getCode()));
                if (val2 != null && !val2.isEmpty()) {
                    // A comma-separated list becomes integers, so "1,3" gives [1, 3]. A
                    // non-numeric or blank entry throws NumberFormatException, which leaves this
                    // method through the catch of Throwable at its end.
                    String[] ds = val2.split("[,]");
                    JsonArray arr = new JsonArray(ParamType.INTEGER);
                    for (int i3 = 0; i3 < ds.length; i3++) {
                        arr.add(Integer.valueOf(Integer.parseInt(ds[i3])));
                    }
                    recordA[24] = arr;
                }
                // Gastro attribute texts are joined with no separator, and the join stops at the
                // first missing one. For example, Gastro0 "a\nb" and Gastro1 "c" give "a\nbc". A
                // missing Gastro1 drops Gastro2 to Gastro9 even when they exist.
                String cKolumna = "";
                for (int i4 = 1; i4 <= 10; i4++) {
                    String koment = (String) atrybuty.get(Integer.toString(kods[i4]));
                    if (koment == null) {
                        break;
                    }
                    cKolumna = cKolumna + koment;
                }
                String[] da = new String[0];
                if (cKolumna.length() > 0) {
                    // Each line becomes one trimmed comment, so "a\nbc" gives ["a", "bc"]. An
                    // empty join gives an empty list.
                    da = cKolumna.split("\n");
                }
                for (int i5 = 0; i5 < da.length; i5++) {
                    gastroComments.add(da[i5].trim());
                }
                recordA[48] = gastroComments;
            } catch (DbException e) {
                throw new DataException(e.getMessage(), e);
            }
            // 0 when the column is absent or null. A non-Integer value throws ClassCastException.
            recordA[42] = Integer.valueOf(0);
            if (outSchema.contains("ObslugaPartii") && ((Object[]) rows.get(0))[outSchema.get("ObslugaPartii").getIndex()] != null) {
                recordA[42] = (Integer) ((Object[]) rows.get(0))[outSchema.get("ObslugaPartii").getIndex()];
            }
            // True when @SNR appears in Opis4 or in the assortment name.
            recordA[43] = new Boolean(serialRequired);
            // The default amount applies when IleWOpak is null. Otherwise the value's text is
            // parsed.
            BigDecimal ileWOpak = DecimalValues.DEFAULT_AMOUNT.toBigDecimal();
            if (((Object[]) rows.get(0))[outSchema.get("IleWOpak").getIndex()] != null) {
                ileWOpak = DecimalValues.parse(((Object[]) rows.get(0))[outSchema.get("IleWOpak").getIndex()].toString()).toBigDecimal();
            }
            recordA[45] = ileWOpak;
            // Receives the whole Rezerwa2 split from above, including the field already used for
            // index 34.
            recordA[46] = ProductUtils.parseDiscountRanges(kartSplit);
            JsonArray jsonArray2 = new JsonArray(ParamType.STRUCT);
            try {
                // A DbException here is swallowed, unlike in the other lookups. The product is
                // still mapped with whatever components were added before the failure, possibly
                // none.
                DbCursor cursor = ComponentLoader.loadComponents(nTowar, this.connection, false);
                while (cursor.next()) {
                    jsonArray2.add(cursor.current());
                }
            } catch (DbException e) {
            }
            recordA[47] = jsonArray2;
            // Purpose defaults to 3 when the column is absent or null.
            Integer purpose = Integer.valueOf(3);
            if (outSchema.contains("Przeznaczenie") && ((Object[]) rows.get(0))[outSchema.get("Przeznaczenie").getIndex()] != null) {
                purpose = (Integer) ((Object[]) rows.get(0))[outSchema.get("Przeznaczenie").getIndex()];
            }
            recordA[49] = purpose;
            recordA[50] = ((Object[]) rows.get(0))[outSchema.get("SledzPartii").getIndex()];
            // A missing column or a null value gives 0.
            if (outSchema.get("UkrycNaKasie") == null || ((Object[]) rows.get(0))[outSchema.get("UkrycNaKasie").getIndex()] == null) {
                recordA[51] = new Integer(0);
            } else {
                recordA[51] = ((Object[]) rows.get(0))[outSchema.get("UkrycNaKasie").getIndex()];
                // A value of 2 forces Aktywny to 0. It overrides even the per-branch status, so
                // this step has to stay after that lookup.
                if (((Integer) ((Object[]) rows.get(0))[outSchema.get("UkrycNaKasie").getIndex()]).intValue() == 2) {
                    recordA[17] = Integer.valueOf(0);
                }
            }
            if (outSchema.get("StanMagCentr") == null || ((Object[]) rows.get(0))[outSchema.get("StanMagCentr").getIndex()] == null) {
                recordA[52] = null;
            } else {
                recordA[52] = ((Object[]) rows.get(0))[outSchema.get("StanMagCentr").getIndex()];
            }
            if (outSchema.get("MinCenaSp") == null || ((Object[]) rows.get(0))[outSchema.get("MinCenaSp").getIndex()] == null) {
                recordA[53] = null;
            } else {
                recordA[53] = ((Object[]) rows.get(0))[outSchema.get("MinCenaSp").getIndex()];
            }
            // Allocated by default. Only when allocatedOnly is set does the Przydzial column
            // decide, with 0 when it is missing or null.
            recordA[55] = Integer.valueOf(1);
            if (this.allocatedOnly) {
                if (outSchema.get("Przydzial") == null || ((Object[]) rows.get(0))[outSchema.get("Przydzial").getIndex()] == null) {
                    recordA[55] = Integer.valueOf(0);
                } else {
                    recordA[55] = JsonUtils.toIntegerValue(((Object[]) rows.get(0))[outSchema.get("Przydzial").getIndex()]);
                }
            }
            recordA[57] = null;
            // Null when KatId is null, otherwise the value converted to int.
            if (((Object[]) rows.get(0))[outSchema.get("KatId").getIndex()] != null) {
                recordA[57] = Integer.valueOf(JsonUtils.toInt(((Object[]) rows.get(0))[outSchema.get("KatId").getIndex()]));
            }
            // Like IleWCalosci, a null IleWZgrzewce throws NullPointerException when its text is
            // parsed.
            recordA[62] = DecimalValues.parse(((Object[]) rows.get(0))[outSchema.get("IleWZgrzewce").getIndex()].toString()).toBigDecimal();
            recordA[63] = null;
            if (((Object[]) rows.get(0))[outSchema.get("StatusZam").getIndex()] != null) {
                // Goes through toString, so the value must print as a plain integer such as 12.
                // Text like "12.0" throws NumberFormatException.
                recordA[63] = Integer.valueOf(((Object[]) rows.get(0))[outSchema.get("StatusZam").getIndex()].toString());
            }
            recordA[64] = null;
            if (((Object[]) rows.get(0))[outSchema.get("ArtId").getIndex()] != null) {
                recordA[64] = Integer.valueOf(((Object[]) rows.get(0))[outSchema.get("ArtId").getIndex()].toString());
            }
            recordA[66] = null;
            // Null unless the column exists and holds a value. Any value is stored as its text.
            if (outSchema.contains("GrupaGTU") && ((Object[]) rows.get(0))[outSchema.get("GrupaGTU").getIndex()] != null) {
                recordA[66] = ((Object[]) rows.get(0))[outSchema.get("GrupaGTU").getIndex()].toString();
            }
            return recordA;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public boolean isChanged(Schema schema, Object[] original, Object[] newData) {
        // Only the product id is compared. Two records for the same Towid count as unchanged even
        // when names, prices or flags differ.
        FieldIndex towid = schema.get("Towid");
        if (JsonUtils.toInt(original[towid.getIndex()]) != JsonUtils.toInt(newData[towid.getIndex()])) {
            return true;
        }
        return false;
    }

    // Rethrows any throwable, including checked ones, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic types are erased at runtime, so this cast is never checked and the original
        // throwable propagates. The RuntimeException return type is what lets the caller write
        // throw sneakyThrow(th).
        throw (T) thrown;
    }
}
