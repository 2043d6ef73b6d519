/*
 * Maps one row of the Towar table onto a field map inherited from Record, and adds static lookups,
 * code generation and text helpers around that table. loadOptionFlags reads the table's column set
 * and sets static flags. initFields then adds each optional field only when its flag is on, and
 * the guarded accessors check the same flags, so the flags must be loaded before any Product is
 * built. The static finders run parameterised queries through DbQuery, several of them checking
 * Towar first and then the KodDod table, and they commit in a finally block when autoCommit is
 * set. save and saveChangeOnly write the map back with SQL from inherited builders, and
 * generateCode scans the codes already in use to pick the next free number.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Product extends Record implements Cloneable {
    /**
     * These static flags are process-wide switches that only loadOptionFlags sets. Each one marks
     * a Towar column found in the connected database. All start false, so a schema that was never
     * inspected is treated as lacking every optional column.
     */
    private static boolean batchHandlingEnabled = false;
    private static boolean purposeEnabled = false;
    private static boolean hideOnRegisterEnabled = false;
    private static boolean minSalesPriceEnabled = false;
    private static boolean cnCodeEnabled = false;
    private static boolean orderStatusEnabled = false;
    private static boolean subsystemMainCodeEnabled = false;
    private static boolean centralMainCodeEnabled = false;
    private static boolean newFromEnabled = false;
    private static boolean newThroughEnabled = false;
    private static boolean webShopEnabled = false;
    private static boolean gtuGroupEnabled = false;
    private static boolean changeOnlyPricesEnabled = false;
    private static boolean originCountryEnabled = false;
    /**
     * Set per instance. When true, initFields adds the ZmianaTylkoCen date field,
     * setChangeOnlyPricesDate writes it, and saveChangeOnly uses it instead of ZmianaIstotna as
     * the second change column. The constructors that take no flag copy changeOnlyPricesEnabled
     * into it.
     */
    private boolean trackPriceChanges = false;
    /**
     * Upper bound for plain numeric codes in generateCode. Its length of seven digits also sets
     * the longest code length scanned there.
     */
    private static int maxCode = 9999999;
    /**
     * The key column list and table name passed to the inherited SQL builders in save and
     * saveChangeOnly. TowId is also the field that setId and getId use.
     */
    private String[] keyColumns = {"TowId"};
    private String tableName = "Towar";

    // Enables the optional columns that exist in the Towar table
    public static void loadOptionFlags(DbConnection conn, boolean autoCommit) {
        try {
            // Flags are only ever switched on here. A column missing from the set leaves its flag
            // as it was, so a later call cannot turn a flag back off. purposeEnabled,
            // cnCodeEnabled and subsystemMainCodeEnabled only decide which fields initFields adds;
            // no accessor reads them.
            HashSet<String> columns = DbQuery.getColumnNames(conn, "Towar", false);
            // changeOnlyPricesEnabled becomes the default for trackPriceChanges in the
            // constructors that take no flag.
            if (columns.contains("zmianatylkocen")) {
                changeOnlyPricesEnabled = true;
            }
            if (columns.contains("obslugapartii")) {
                batchHandlingEnabled = true;
            }
            if (columns.contains("przeznaczenie")) {
                purposeEnabled = true;
            }
            if (columns.contains("ukrycnakasie")) {
                hideOnRegisterEnabled = true;
            }
            if (columns.contains("mincenasp")) {
                minSalesPriceEnabled = true;
            }
            if (columns.contains("kodcn")) {
                cnCodeEnabled = true;
            }
            if (columns.contains("statuszam")) {
                orderStatusEnabled = true;
            }
            if (columns.contains("subsyskoduglownego")) {
                subsystemMainCodeEnabled = true;
            }
            if (columns.contains("kodglownycentralny")) {
                centralMainCodeEnabled = true;
            }
            if (columns.contains("nowoscod")) {
                newFromEnabled = true;
            }
            if (columns.contains("nowoscprzez")) {
                newThroughEnabled = true;
            }
            if (columns.contains("wysylacnasklepinternetowy")) {
                webShopEnabled = true;
            }
            if (columns.contains("grupagtu")) {
                gtuGroupEnabled = true;
            }
            if (columns.contains("krajidpochodzenia")) {
                originCountryEnabled = true;
            }
        }
        catch (DbException ex) {
            // A failure can only come from reading the column set, before any flag is touched, so
            // every flag keeps its previous value. The exception is printed, not rethrown.
            ex.printStackTrace();
        }
        finally {
            if (autoCommit) {
                conn.commit();
            }
        }
    }

    public static boolean isOriginCountryEnabled() {
        return Product.originCountryEnabled;
    }

    /**
     * trackPriceChanges must be assigned before initFields runs, because initFields reads it to
     * decide whether ZmianaTylkoCen is added.
     */
    public Product(boolean isChangeOnlyPrices) {
        this.trackPriceChanges = isChangeOnlyPrices;
        // Builds the same field set as a loaded row, but fed from an empty DataMap.
        this.initFields(new DataMap());
    }

    public Product(DataNode initData, boolean isChangeOnlyPrices) {
        this.trackPriceChanges = isChangeOnlyPrices;
        this.initFields(initData);
    }

    public Product() {
        // Takes the schema-wide flag, so this instance tracks price-only changes exactly when
        // loadOptionFlags found the zmianatylkocen column.
        this.trackPriceChanges = changeOnlyPricesEnabled;
        this.initFields(new DataMap());
    }

    public Product(DataNode initData) {
        this.trackPriceChanges = changeOnlyPricesEnabled;
        this.initFields(initData);
    }

    /**
     * TowId is the key listed in keyColumns; save adopts a generated key through this setter.
     */
    public void setId(Integer id) {
        this.setInteger("TowId", id);
    }

    public Integer getId() {
        return this.getInteger("TowId");
    }

    /**
     * Unboxes the Integer from the map into an int, so a missing TypTowaru value throws
     * NullPointerException. The same holds for the other getters that return int.
     */
    public int getType() {
        return this.getInteger("TypTowaru");
    }

    public void setName(String name) {
        this.setString("Nazwa", name);
    }

    public String getName() {
        return this.getString("Nazwa");
    }

    public void setAbbreviation(String abbreviation) {
        this.setString("Skrot", abbreviation);
    }

    public String getAbbreviation() {
        return this.getString("Skrot");
    }

    /**
     * Kod is the main code that searchByCodes looks up and collectCodeNumbers scans; further codes
     * for a product live in KodDod.
     */
    public void setCode(String code) {
        this.setString("Kod", code);
    }

    public String getCode() {
        return this.getString("Kod");
    }

    /**
     * Most lookups in this class treat Aktywny = 1 as an active product.
     */
    public void setActive(int active) {
        this.setInteger("Aktywny", active);
    }

    public int getActive() {
        return this.getInteger("Aktywny");
    }

    public void setIndex1(String index) {
        this.setString("Indeks1", index);
    }

    public String getIndex1() {
        return this.getString("Indeks1");
    }

    public void setIndex2(String index) {
        this.setString("Indeks2", index);
    }

    public String getIndex2() {
        return this.getString("Indeks2");
    }

    public void setRate(int rate) {
        this.setInteger("Stawka", rate);
    }

    public Integer getRate() {
        return this.getInteger("Stawka");
    }

    public boolean hasRate() {
        return super.isSet("Stawka");
    }

    public void setBasePrice(DecimalValue price) {
        this.setDecimal("CenaEw", price);
    }

    public DecimalValue getBasePrice() {
        return this.getDecimal("CenaEw");
    }

    public boolean hasDetailPrice() {
        return super.isSet("CenaDet");
    }

    public void clearDetailPrice() {
        super.clearField("CenaDet");
    }

    public boolean hasWholesalePrice() {
        return super.isSet("CenaHurt");
    }

    public void clearWholesalePrice() {
        super.clearField("CenaHurt");
    }

    public boolean hasNightPrice() {
        return super.isSet("CenaNoc");
    }

    public void clearNightPrice() {
        super.clearField("CenaNoc");
    }

    public boolean hasAdditionalPrice() {
        return super.isSet("CenaDod");
    }

    public void clearAdditionalPrice() {
        super.clearField("CenaDod");
    }

    public boolean hasBasePrice() {
        return super.isSet("CenaEw");
    }

    public void clearBasePrice() {
        super.clearField("CenaEw");
    }

    public void setDetailPrice(DecimalValue price) {
        this.setDecimal("CenaDet", price);
    }

    public DecimalValue getDetailPrice() {
        return this.getDecimal("CenaDet");
    }

    public void setWholesalePrice(DecimalValue price) {
        this.setDecimal("CenaHurt", price);
    }

    public DecimalValue getWholesalePrice() {
        return this.getDecimal("CenaHurt");
    }

    public void setNightPrice(DecimalValue price) {
        this.setDecimal("CenaNoc", price);
    }

    public DecimalValue getNightPrice() {
        return this.getDecimal("CenaNoc");
    }

    public void setAdditionalPrice(DecimalValue price) {
        this.setDecimal("CenaDod", price);
    }

    public DecimalValue getAdditionalPrice() {
        return this.getDecimal("CenaDod");
    }

    public void setOpenPrice(int value) {
        this.setInteger("CenaOtwarta", value);
    }

    public int getOpenPrice() {
        return this.getInteger("CenaOtwarta");
    }

    public void setMargin(DecimalValue margin) {
        this.setDecimal("Marza", margin);
    }

    public DecimalValue getMargin() {
        return this.getDecimal("Marza");
    }

    public void setWholesaleDiscount(DecimalValue discount) {
        this.setDecimal("HurtRabat", discount);
    }

    public DecimalValue getWholesaleDiscount() {
        return this.getDecimal("HurtRabat");
    }

    public void setNightMarkup(DecimalValue markup) {
        this.setDecimal("NocNarzut", markup);
    }

    public DecimalValue getNightMarkup() {
        return this.getDecimal("NocNarzut");
    }

    public void setDescription1(String description) {
        this.setString("Opis1", description);
    }

    public String getDescription1() {
        return this.getString("Opis1");
    }

    public void setDescription2(String description) {
        this.setString("Opis2", description);
    }

    public String getDescription2() {
        return this.getString("Opis2");
    }

    public void setDescription3(String description) {
        this.setString("Opis3", description);
    }

    public String getDescription3() {
        return this.getString("Opis3");
    }

    public void setDescription4(String description) {
        this.setString("Opis4", description);
    }

    public String getDescription4() {
        return this.getString("Opis4");
    }

    public void setQuantityPerShrink(DecimalValue quantity) {
        this.setDecimal("IleWZgrzewce", quantity);
    }

    public DecimalValue getQuantityPerShrink() {
        return this.getDecimal("IleWZgrzewce");
    }

    public void setQuantityTotal(DecimalValue quantity) {
        this.setDecimal("IleWCalosci", quantity);
    }

    public DecimalValue getQuantityTotal() {
        return this.getDecimal("IleWCalosci");
    }

    public void setTermWeight(int value) {
        this.setInteger("TermWazn", value);
    }

    public int getTermWeight() {
        return this.getInteger("TermWazn");
    }

    public void setWeight(int weight) {
        this.setInteger("Waga", weight);
    }

    public int getWeight() {
        return this.getInteger("Waga");
    }

    public void setHeight(int height) {
        this.setInteger("Wysokosc", height);
    }

    public int getHeight() {
        return this.getInteger("Wysokosc");
    }

    public void setWidth(int width) {
        this.setInteger("Szerokosc", width);
    }

    public int getWidth() {
        return this.getInteger("Szerokosc");
    }

    public void setDepth(int depth) {
        this.setInteger("Glebokosc", depth);
    }

    public int getDepth() {
        return this.getInteger("Glebokosc");
    }

    public void setAsId(Integer asId) {
        this.setInteger("AsId", asId);
    }

    public Integer getAsId() {
        return this.getInteger("AsId");
    }

    public void setUnitOfMeasureId(Integer unitOfMeasureId) {
        this.setInteger("JMId", unitOfMeasureId);
    }

    public Integer getUnitOfMeasureId() {
        return this.getInteger("JMId");
    }

    public void setCategoryId(Integer categoryId) {
        this.setInteger("KatId", categoryId);
    }

    /**
     * CKU is the column that findIdByCku and listIdsByCku match against.
     */
    public void setCku(String cku) {
        this.setString("CKU", cku);
    }

    public String getCku() {
        return this.getString("CKU");
    }

    public void setManufacturerId(Integer manufacturerId) {
        this.setInteger("Producent", manufacturerId);
    }

    public Integer getManufacturerId() {
        return this.getInteger("Producent");
    }

    public void setReserve1(String reserve1) {
        this.setString("Rezerwa1", reserve1);
    }

    public String getReserve1() {
        return this.getString("Rezerwa1");
    }

    public void setReserve2(String reserve2) {
        this.setString("Rezerwa2", reserve2);
    }

    public String getReserve2() {
        return this.getString("Rezerwa2");
    }

    /**
     * In the lookups that filter on it, a CentrTowId above 0 marks a product as linked to a
     * central one, while null or 0 counts as unlinked.
     */
    public void setCentralId(Integer centralId) {
        this.setInteger("CentrTowId", centralId);
    }

    public void setChangeDate(ChangeDate changeDate) {
        this.setDate("Zmiana", changeDate);
    }

    /**
     * Ignored when trackPriceChanges is false, because initFields then never added ZmianaTylkoCen
     * to the map.
     */
    public void setChangeOnlyPricesDate(ChangeDate changeDate) {
        if (!this.trackPriceChanges) {
            return;
        }
        this.setDate("ZmianaTylkoCen", changeDate);
    }

    public void setArticleId(Integer articleId) {
        this.setInteger("ArtId", articleId);
    }

    public void setSupplierBlock(int supplierBlock) {
        this.setInteger("BlokDostawcow", supplierBlock);
    }

    public int getSupplierBlock() {
        return this.getInteger("BlokDostawcow");
    }

    public void setPurchasePriceBlock(int purchasePriceBlock) {
        this.setInteger("BlokCenyZak", purchasePriceBlock);
    }

    public int getPurchasePriceBlock() {
        return this.getInteger("BlokCenyZak");
    }

    public void setSalesPriceBlock(int salesPriceBlock) {
        this.setInteger("BlokCenSp", salesPriceBlock);
    }

    public int getSalesPriceBlock() {
        return this.getInteger("BlokCenSp");
    }

    public void setChangeBlock(int changeBlock) {
        this.setInteger("BlokZmian", changeBlock);
    }

    public int getChangeBlock() {
        return this.getInteger("BlokZmian");
    }

    public void setPriceLevel(int priceLevel) {
        this.setInteger("PoziomCen", priceLevel);
    }

    public int getPriceLevel() {
        return this.getInteger("PoziomCen");
    }

    public void setPrefPlu(int prefPlu) {
        this.setInteger("PrefPlu", prefPlu);
    }

    public int getPrefPlu() {
        return this.getInteger("PrefPlu");
    }

    public void setMaxPurchasePrice(DecimalValue maxPurchasePrice) {
        this.setDecimal("MaxCenaZak", maxPurchasePrice);
    }

    public DecimalValue getMaxPurchasePrice() {
        // A null MaxCenaZak is reported as DecimalValues.DEFAULT instead of null.
        if (this.isNull("MaxCenaZak")) {
            return DecimalValues.DEFAULT;
        }
        return this.getDecimal("MaxCenaZak");
    }

    public void setPrinterNumber(Integer printerNr) {
        this.setInteger("NrDrukarki", printerNr);
    }

    public Integer getPrinterNumber() {
        // A null printer number is reported as 0.
        if (this.isNull("NrDrukarki")) {
            return 0;
        }
        return this.getInteger("NrDrukarki");
    }

    /**
     * Pattern for the optional columns: when the column's flag is off, the setter does nothing and
     * the getter returns a fixed value (0 here), because initFields never added the field.
     */
    public void setBatchHandling(Integer value) {
        if (!Product.batchHandlingEnabled) {
            return;
        }
        this.setInteger("ObslugaPartii", value);
    }

    public Integer getBatchHandling() {
        if (!Product.batchHandlingEnabled) {
            return 0;
        }
        return this.getInteger("ObslugaPartii");
    }

    public void setHideAtRegister(Integer value) {
        if (!Product.hideOnRegisterEnabled) {
            return;
        }
        this.setInteger("UkrycNaKasie", value);
    }

    public Integer getHideAtRegister() {
        if (!Product.hideOnRegisterEnabled) {
            return 0;
        }
        return this.getInteger("UkrycNaKasie");
    }

    public void setMinSalesPrice(DecimalValue value) {
        if (!Product.minSalesPriceEnabled) {
            return;
        }
        this.setDecimal("MinCenaSp", value);
    }

    public DecimalValue getMinSalesPrice() {
        // A disabled minimum sales price reads as DecimalValues.DEFAULT.
        if (!Product.minSalesPriceEnabled) {
            return DecimalValues.DEFAULT;
        }
        return this.getDecimal("MinCenaSp");
    }

    public void setOrderStatus(Integer value) {
        if (!Product.orderStatusEnabled) {
            return;
        }
        this.setInteger("StatusZam", value);
    }

    public Integer getOrderStatus() {
        if (!Product.orderStatusEnabled) {
            return 0;
        }
        return this.getInteger("StatusZam");
    }

    public void setCentralMainCode(Integer value) {
        if (!Product.centralMainCodeEnabled) {
            return;
        }
        this.setInteger("KodGlownyCentralny", value);
    }

    public Integer getCentralMainCode() {
        if (!Product.centralMainCodeEnabled) {
            return 0;
        }
        return this.getInteger("KodGlownyCentralny");
    }

    public void setNewFrom(ChangeDate value) {
        if (!Product.newFromEnabled) {
            return;
        }
        this.setDate("NowoscOd", value);
    }

    /**
     * From here on, the disabled getters return null instead of 0. Callers must null-check
     * NowoscOd, NowoscPrzez, WysylacNaSklepInternetowy, GrupaGTU and KrajIdPochodzenia.
     */
    public ChangeDate getNewFrom() {
        if (!Product.newFromEnabled) {
            return null;
        }
        return this.getDate("NowoscOd");
    }

    public void setNewThrough(Integer value) {
        if (!Product.newThroughEnabled) {
            return;
        }
        this.setInteger("NowoscPrzez", value);
    }

    public Integer getNewThrough() {
        if (!Product.newThroughEnabled) {
            return null;
        }
        return this.getInteger("NowoscPrzez");
    }

    public void setSendToWebShop(Integer value) {
        if (!Product.webShopEnabled) {
            return;
        }
        this.setInteger("WysylacNaSklepInternetowy", value);
    }

    public Integer getSendToWebShop() {
        if (!Product.webShopEnabled) {
            return null;
        }
        return this.getInteger("WysylacNaSklepInternetowy");
    }

    public void setGtuGroup(String value) {
        if (!Product.gtuGroupEnabled) {
            return;
        }
        this.setString("GrupaGTU", value);
    }

    public String getGtuGroup() {
        if (!Product.gtuGroupEnabled) {
            return null;
        }
        return this.getString("GrupaGTU");
    }

    public void setOriginCountryId(Integer value) {
        if (!Product.originCountryEnabled) {
            return;
        }
        this.setInteger("KrajIdPochodzenia", value);
    }

    public Integer getOriginCountryId() {
        if (!Product.originCountryEnabled) {
            return null;
        }
        return this.getInteger("KrajIdPochodzenia");
    }


    /**
     * Replaces the whole field map, so a second call (as in load) drops every earlier value. The
     * base columns come first. Each optional column is added only if its static flag is on at this
     * moment, which is why loadOptionFlags must run before Products are built. completeFields runs
     * last, after every field is registered.
     */
    private void initFields(final DataNode dataNode) {
        this.fields = new HashMap<>();
        this.addIntegerField("TowId", dataNode);
        this.addIntegerField("AsId", dataNode);
        this.addIntegerField("JMId", dataNode);
        this.addIntegerField("KatId", dataNode);
        this.addIntegerField("Producent", dataNode);
        this.addIntegerField("ArtId", dataNode);
        this.addStringField("Nazwa", dataNode);
        this.addStringField("Skrot", dataNode);
        this.addStringField("Kod", dataNode);
        this.addIntegerColumn("TypTowaru", dataNode, false);
        this.addStringField("Indeks1", dataNode);
        this.addStringField("Indeks2", dataNode);
        this.addStringField("Opis1", dataNode);
        this.addStringField("Opis2", dataNode);
        this.addStringField("Opis3", dataNode);
        this.addStringField("Opis4", dataNode);
        this.addIntegerColumn("TermWazn", dataNode, false);
        this.addDecimalColumn("Marza", dataNode, false);
        this.addDecimalColumn("HurtRabat", dataNode, false);
        this.addDecimalColumn("NocNarzut", dataNode, false);
        this.addIntegerColumn("OpcjaMarzy", dataNode, false);
        this.addIntegerColumn("OpcjaRabatu", dataNode, false);
        this.addIntegerColumn("OpcjaNarzutu", dataNode, false);
        this.addDecimalColumn("CenaEw", dataNode, false);
        this.addDecimalColumn("CenaDet", dataNode, false);
        this.addDecimalColumn("CenaHurt", dataNode, false);
        this.addDecimalColumn("CenaNoc", dataNode, false);
        this.addDecimalColumn("CenaDod", dataNode, false);
        this.addIntegerColumn("CenaOtwarta", dataNode, false);
        this.addIntegerColumn("PoziomCen", dataNode, false);
        this.addIntegerColumn("PrefPlu", dataNode, false);
        this.addIntegerColumn("Stawka", dataNode, false);
        this.addDecimalField("IleWZgrzewce", dataNode);
        this.addDecimalField("IleWCalosci", dataNode);
        this.addStringField("KodZgrzewki", dataNode);
        this.addIntegerColumn("Aktywny", dataNode, false);
        this.addIntegerColumn("Waga", dataNode, false);
        this.addIntegerColumn("Wysokosc", dataNode, false);
        this.addIntegerColumn("Szerokosc", dataNode, false);
        this.addIntegerColumn("Glebokosc", dataNode, false);
        this.addStringField("CKU", dataNode);
        this.addIntegerColumn("BlokDostawcow", dataNode, false);
        this.addIntegerColumn("BlokCenyZak", dataNode, false);
        this.addIntegerColumn("BlokCenSp", dataNode, false);
        this.addIntegerColumn("BlokZmian", dataNode, false);
        this.addStringField("Rezerwa1", dataNode);
        this.addStringField("Rezerwa2", dataNode);
        this.addIntegerColumn("CentrTowId", dataNode, false);
        this.addDateField("Zmiana", dataNode);
        this.addDateField("ZmianaIstotna", dataNode);
        // Present only in instances created with trackPriceChanges.
        if (this.trackPriceChanges) {
            this.addDateField("ZmianaTylkoCen", dataNode);
        }
        this.addIntegerField("Akcyzowy", dataNode);
        this.addIntegerField("SledzPartii", dataNode);
        this.addDecimalField("MaxCenaZak", dataNode);
        this.addStringColumn("PrzeliczJM", dataNode, true);
        this.addIntegerField("NrDrukarki", dataNode);
        this.addDecimalField("Cena5", dataNode);
        this.addDecimalField("Cena6", dataNode);
        this.addDecimalField("ProgPromocji", dataNode);
        if (Product.batchHandlingEnabled) {
            this.addIntegerField("ObslugaPartii", dataNode);
        }
        if (Product.purposeEnabled) {
            this.addIntegerField("Przeznaczenie", dataNode);
        }
        if (Product.hideOnRegisterEnabled) {
            this.addIntegerField("UkrycNaKasie", dataNode);
        }
        if (Product.minSalesPriceEnabled) {
            this.addDecimalField("MinCenaSp", dataNode);
        }
        if (Product.cnCodeEnabled) {
            this.addStringField("KodCN", dataNode);
        }
        if (Product.orderStatusEnabled) {
            this.addIntegerField("StatusZam", dataNode);
        }
        if (Product.subsystemMainCodeEnabled) {
            this.addStringField("SubsysKoduGlownego", dataNode);
        }
        if (Product.centralMainCodeEnabled) {
            this.addIntegerField("KodGlownyCentralny", dataNode);
        }
        if (Product.newFromEnabled) {
            this.addDateField("NowoscOd", dataNode);
        }
        if (Product.newThroughEnabled) {
            this.addIntegerField("NowoscPrzez", dataNode);
        }
        if (Product.webShopEnabled) {
            this.addIntegerField("WysylacNaSklepInternetowy", dataNode);
        }
        if (Product.gtuGroupEnabled) {
            this.addStringColumn("GrupaGTU", dataNode, true);
        }
        if (Product.originCountryEnabled) {
            this.addIntegerColumn("KrajIdPochodzenia", dataNode, true);
        }
        super.completeFields();
    }

    /**
     * The same lookup without the Aktywny = 1 filter.
     */
    public static Integer findIdByCentralId(DbConnection conn, Integer index, boolean autoCommit) {
        return findFirstIdByCentralId(conn, index, false, autoCommit);
    }

    public static Integer findFirstIdByCentralId(DbConnection conn, Integer index, boolean activeOnly, boolean autoCommit) {
        // Returns null when no row matches or when the query fails; failures are printed, not
        // thrown.
        Integer value = null;
        try {
            String query = "select * from Towar where CentrTowId = :dCentrTowId";
            if (activeOnly) {
                query = query + " and Aktywny = 1";
            }
            ArrayList params = DbQuery.newParams();
            params.add(DbQuery.param("dCentrTowId", index));
            // The query has no ORDER BY, so when several rows share the central id, this query
            // does not fix which one queryOne returns.
            DataNode data = DbQuery.queryOne(conn, query, params, new RowMapperImpl(), false);
            if (data != null) {
                value = data.getInteger("TowId");
            }
        }
        catch (DbException ex) {
            ex.printStackTrace();
        }
        catch (DataException ex2) {
            ex2.printStackTrace();
        }
        finally {
            if (autoCommit) {
                conn.commit();
            }
        }
        return value;
    }

    public static ArrayList listIdsByCentralId(DbConnection conn, Integer index, boolean autoCommit) {
        // Errors are passed on to the caller.
        ArrayList<Integer> result = new ArrayList<Integer>();
        try {
            // Ordered by TowId, so the ids come back ascending; an empty list means no row carries
            // this central id.
            String query = "select * from Towar where CentrTowId = :dCentrTowId order by TowId";
            ArrayList params = DbQuery.newParams();
            params.add(DbQuery.param("dCentrTowId", index));
            DbCursor cursor = DbQuery.query(conn, query, params, new RowMapperImpl(), false);
            while (cursor.next()) {
                result.add(cursor.current().getInteger("TowId"));
            }
            cursor.close();
        }
        catch (DbException ex) { throw ex; }
        catch (DataException ex2) { throw ex2; }
        finally {
            // Commits even when an exception is on its way to the caller.
            if (autoCommit) {
                conn.commit();
            }
        }
        return result;
    }

    public static boolean isBatchTracked(DbConnection conn, Integer productId, boolean autoCommit) {
        boolean value = false;
        try {
            // Without the ObslugaPartii column there is nothing to read, so the answer is false
            // and no query runs; the finally block still commits.
            if (!Product.batchHandlingEnabled) {
                return false;
            }
            String query = "select ObslugaPartii from Towar where TowId = :dTowId";
            ArrayList params = DbQuery.newParams();
            params.add(DbQuery.param("dTowId", productId));
            DataNode data = DbQuery.queryOne(conn, query, params, null, false);
            // A product counts as tracked only for a non-null value above zero. A value of 1 or 2
            // gives true; 0, a negative number, null or a missing row gives false.
            if (data != null && data.get("ObslugaPartii") != null && data.getInteger("ObslugaPartii") > 0) {
                value = true;
            }
        }
        catch (DbException ex) {
            ex.printStackTrace();
        }
        catch (DataException ex2) {
            ex2.printStackTrace();
        }
        finally {
            if (autoCommit) {
                conn.commit();
            }
        }
        return value;
    }

    /**
     * Works as an existence test: it returns the given id when a Towar row has it, and null
     * otherwise, including when the query fails.
     */
    public static Integer findIdById(DbConnection conn, Integer id, boolean autoCommit) {
        Integer result = null;
        try {
            String query = "select * from Towar where TowId = :dTowId";
            ArrayList params = DbQuery.newParams();
            params.add(DbQuery.param("dTowId", id));
            DataNode data = DbQuery.queryOne(conn, query, params, new RowMapperImpl(), false);
            if (data != null) {
                result = data.getInteger("TowId");
            }
        }
        catch (DbException ex) {
            ex.printStackTrace();
        }
        catch (DataException ex2) {
            ex2.printStackTrace();
        }
        finally {
            if (autoCommit) {
                conn.commit();
            }
        }
        return result;
    }

    public static Integer findIdByCode(DbConnection conn, String code, boolean autoCommit) {
        // Searches a single code with no active filter, no excluded product and no CKU limit, and
        // keeps only the id of the match.
        String[] list = {code};
        ProductMatch result = searchByCodes(conn, list, autoCommit, false, -1, null);
        if (result == null) {
            return null;
        }
        return result.getId();
    }

    public static ProductMatch findByCodes(DbConnection conn, String[] codes, boolean autoCommit) {
        return searchByCodes(conn, codes, autoCommit, false, -1, null);
    }

    // Looks up the codes in Towar first, then in the additional codes (KodDod)
    public static ProductMatch searchByCodes(DbConnection conn, String[] codes, boolean autoCommit, boolean activeOnly, int excludeProductId, Integer limitByCku) {
        // A match found in Towar ends the search. The KodDod query runs only when no Towar row
        // matched or every candidate was rejected.
        ProductMatch result = null;
        try {
            // An empty array returns null at once, and the finally block still commits. A null
            // array throws inside the try, the generic catch prints it, and the result is also
            // null.
            if (codes.length == 0) {
                return null;
            }
            String query = "select * from Towar where ";
            if (activeOnly) {
                query += "Aktywny = 1 and ";
            }
            // A negative excludeProductId, such as the -1 the wrappers pass, turns the exclusion
            // off. The value is an int and is written straight into the SQL text.
            if (excludeProductId >= 0) {
                query = query + "TowId <> " + excludeProductId + " and ";
            }
            query += "Kod in (";
            ArrayList params = DbQuery.newParams();
            // One named parameter per code. For codes {"A","B"} with activeOnly set and
            // excludeProductId 7, the text becomes: select * from Towar where Aktywny = 1 and
            // TowId <> 7 and Kod in (:dKod0,:dKod1) order by TowId.
            for (int i = 0; i < codes.length; ++i) {
                String param = "dKod" + i;
                if (i >= 1) {
                    query += ",";
                }
                query = query + ":" + param;
                params.add(DbQuery.param(param, codes[i]));
            }
            query += ") order by TowId";
            DbCursor cursor = DbQuery.query(conn, query, params, new RowMapperImpl(), false);
            // Rows arrive in TowId order, and the first one that passes the CKU check wins. A
            // non-null result from DuplicateChecker.find for limitByCku and the candidate id
            // rejects that candidate, and the loop moves on.
            while (cursor.next()) {
                DataNode data = cursor.current();
                result = new ProductMatch();
                result.setId(data.getInteger("TowId"));
                result.setCode(data.getString("Kod"));
                if (data.get("CentrTowId") != null) {
                    result.setCentralId(data.getInteger("CentrTowId"));
                }
                if (limitByCku != null && DuplicateChecker.find(conn, limitByCku, result.getId(), false) != null) {
                    result = null;
                }
                if (result != null) {
                    break;
                }
            }
            cursor.close();
            if (result != null) {
                return result;
            }
            // The fallback takes TowId and Kod from KodDod and takes CKU and CentrTowId from the
            // joined Towar row. It reuses the dKod parameter names with a fresh parameter list.
            query = "select kd.*,CKU, CentrTowId from KodDod kd join Towar t on (kd.TowId = t.TowId) where ";
            if (activeOnly) {
                query += "Aktywny = 1 and ";
            }
            if (excludeProductId >= 0) {
                query = query + "kd.TowId <> " + excludeProductId + " and ";
            }
            query += " kd.Kod in (";
            ArrayList extraParams = DbQuery.newParams();
            for (int j = 0; j < codes.length; ++j) {
                String param2 = "dKod" + j;
                if (j >= 1) {
                    query += ",";
                }
                query = query + ":" + param2;
                extraParams.add(DbQuery.param(param2, codes[j]));
            }
            query += ") order by kd.TowId";
            DbCursor cursor2 = DbQuery.query(conn, query, extraParams, new RowMapperImpl(), false);
            while (cursor2.next()) {
                DataNode data2 = cursor2.current();
                result = new ProductMatch();
                result.setId(data2.getInteger("TowId"));
                result.setCode(data2.getString("Kod"));
                if (data2.get("CentrTowId") != null) {
                    result.setCentralId(data2.getInteger("CentrTowId"));
                }
                if (limitByCku != null && DuplicateChecker.find(conn, limitByCku, result.getId(), false) != null) {
                    result = null;
                }
                if (result != null) {
                    break;
                }
            }
            cursor2.close();
        }
        catch (DbException ex) {
            // Failures are printed and swallowed; the method then returns whatever result held at
            // that point, which is null if no match had been built.
            ex.printStackTrace();
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
        finally {
            if (autoCommit) {
                conn.commit();
            }
        }
        return result;
    }

    public static ProductMatch findByCodesUnique(DbConnection conn, String[] codes, boolean autoCommit, boolean onlyNonLinked, Integer limitByCku) {
        // onlyNonLinked is passed on as restrictToCentral; the search itself covers inactive
        // products and excludes none.
        return findByCodesNonCentral(conn, codes, autoCommit, onlyNonLinked, false, -1, limitByCku);
    }

    public static ProductMatch findByCodesNonCentral(DbConnection conn, String[] codes, boolean autoCommit, boolean restrictToCentral, boolean activeOnly, int excludeProductId, Integer limitByCku) {
        ProductMatch result = searchByCodes(conn, codes, autoCommit, activeOnly, excludeProductId, limitByCku);
        if (result == null) {
            return null;
        }
        // Only the first match is examined. When it is linked to a central product (CentrTowId
        // above 0), the answer is null, even if another code would lead to an unlinked product. A
        // central id of null or 0 passes.
        if (restrictToCentral) {
            if (result.getCentralId() != null && result.getCentralId() > 0) {
                return null;
            }
            return result;
        }
        return result;
    }

    /**
     * Returns the codes from wanted that match no active product, either as Towar.Kod or as an
     * extra code in KodDod. Example: wanted {A, B, C}, where A is an active Towar code and C an
     * active extra code, gives {B}. Query errors are not caught here and reach the caller.
     */
    public static Set findUnknownCodes(DbConnection conn, HashSet<String> wanted, boolean autoCommit) {
        // Codes go into IN lists of at most 25 entries each, so 60 codes cost three queries per
        // phase. SqlListUtil.toInList writes the values into the SQL text, and the parameter list
        // stays empty.
        List<List<String>> parts = SqlListUtil.partition(wanted, 25);
        HashSet<String> active = new HashSet<String>();
        for (List<String> part : parts) {
            StringBuilder query = new StringBuilder();
            query.append("SELECT Kod FROM Towar WHERE Aktywny = 1 ");
            query.append(" AND Kod IN ").append(SqlListUtil.toInList(part, true));
            DbCursor cursor = DbQuery.query(conn, query.toString(), DbQuery.newParams(), null, false);
            while (cursor.next()) {
                active.add(cursor.current().getString("Kod"));
            }
            cursor.close();
        }
        Set<String> result = new HashSet<String>();
        for (String key : wanted) {
            if (!active.contains(key)) {
                result.add(key);
            }
        }
        // The KodDod phase checks only the codes still missing after the Towar phase.
        if (result.size() > 0) {
            List<List<String>> missingParts = SqlListUtil.partition(result, 25);
            HashSet<String> aux = new HashSet<String>();
            for (List<String> part2 : missingParts) {
                StringBuilder query2 = new StringBuilder();
                query2.append("SELECT KodDod.Kod FROM KodDod  ");
                query2.append(" JOIN Towar ON (KodDod.TowId = Towar.TowId) ");
                query2.append(" WHERE Towar.Aktywny = 1 ");
                query2.append(" AND KodDod.Kod IN ").append(SqlListUtil.toInList(part2, true));
                DbCursor cursor2 = DbQuery.query(conn, query2.toString(), DbQuery.newParams(), null, false);
                while (cursor2.next()) {
                    aux.add(cursor2.current().getString("Kod"));
                }
                cursor2.close();
            }
            for (String key2 : aux) {
                if (result.contains(key2)) {
                    result.remove(key2);
                }
            }
        }
        return result;
    }

    /**
     * Only active rows are read, and there is no ORDER BY, so with several matches the first row
     * the database returns decides. With requireCentral false, that row's id is taken. With it
     * true, the first row whose CentrTowId is null or not above 0 is taken, skipping products
     * linked to a central one.
     */
    public static Integer findIdByCku(DbConnection conn, String code, boolean autoCommit, boolean requireCentral) {
        Integer result = null;
        try {
            String query = "select * from Towar where CKU = :dCKU and Aktywny = 1";
            ArrayList params = DbQuery.newParams();
            params.add(DbQuery.param("dCKU", code));
            DbCursor cursor = DbQuery.query(conn, query, params, new RowMapperImpl(), false);
            while (cursor.next()) {
                DataNode data = cursor.current();
                if (!requireCentral) {
                    result = data.getInteger("TowId");
                    break;
                }
                if (data.get("CentrTowId") == null || data.getInteger("CentrTowId") <= 0) {
                    result = data.getInteger("TowId");
                    break;
                }
            }
            cursor.close();
        }
        catch (DbException ex) {
            ex.printStackTrace();
        }
        catch (DataException ex2) {
            ex2.printStackTrace();
        }
        finally {
            if (autoCommit) {
                conn.commit();
            }
        }
        return result;
    }

    public static ArrayList listIdsByCku(DbConnection conn, String code, boolean autoCommit, boolean requireCentral) {
        // Collects every active row with this CKU. With requireCentral true, rows whose CentrTowId
        // is above 0 are skipped, as in findIdByCku. Errors are printed, and the ids gathered so
        // far are returned.
        ArrayList<Integer> result = new ArrayList<Integer>();
        try {
            String query = "select * from Towar where CKU = :dCKU and Aktywny = 1";
            ArrayList params = DbQuery.newParams();
            params.add(DbQuery.param("dCKU", code));
            DbCursor cursor = DbQuery.query(conn, query, params, new RowMapperImpl(), false);
            while (cursor.next()) {
                DataNode data = cursor.current();
                if (!requireCentral) {
                    result.add(data.getInteger("TowId"));
                }
                else {
                    if (data.get("CentrTowId") != null && data.getInteger("CentrTowId") > 0) {
                        continue;
                    }
                    result.add(data.getInteger("TowId"));
                }
            }
            cursor.close();
        }
        catch (DbException ex) {
            ex.printStackTrace();
        }
        catch (DataException ex2) {
            ex2.printStackTrace();
        }
        finally {
            if (autoCommit) {
                conn.commit();
            }
        }
        return result;
    }

    public static Integer findIdByIndex1(DbConnection conn, String index1, boolean autoCommit, boolean onlyUnlinked, Integer limitByCku) throws DbException, DataException {
        // Without onlyUnlinked, the first active row that the DuplicateChecker test for limitByCku
        // does not reject wins. With onlyUnlinked, the first row whose CentrTowId is null or at
        // most 0 wins, and limitByCku is not consulted. Unlike the lookups above, errors are
        // printed and rethrown, and the finally block commits in both cases.
        Integer result = null;
        try {
            String query = "select * from Towar where Indeks1 = :dIndeks1 and Aktywny = 1";
            ArrayList params = DbQuery.newParams();
            params.add(DbQuery.param("dIndeks1", index1));
            DbCursor cursor = DbQuery.query(conn, query, params, new RowMapperImpl(), false);
            while (cursor.next()) {
                DataNode data = cursor.current();
                if (!onlyUnlinked) {
                    result = data.getInteger("TowId");
                    if (limitByCku != null && DuplicateChecker.find(conn, limitByCku, result, false) != null) {
                        result = null;
                    }
                    if (result != null) {
                        break;
                    }
                    continue;
                }
                else if (data.get("CentrTowId") == null || data.getInteger("CentrTowId") <= 0) {
                    result = data.getInteger("TowId");
                    break;
                }
            }
            cursor.close();
        }
        catch (DbException ex) {
            ex.printStackTrace();
            throw ex;
        }
        catch (DataException ex2) {
            ex2.printStackTrace();
            throw ex2;
        }
        finally {
            if (autoCommit) {
                conn.commit();
            }
        }
        return result;
    }

    public static Integer findIdByName(DbConnection conn, String name, boolean autoCommit, boolean onlyUnlinked, Integer limitByCku) throws DbException, DataException {
        // Uses the same selection rules as findIdByIndex1 but matches Nazwa. Failures are rethrown
        // without printing; catching Exception rethrows only what the try block can throw, so the
        // declared exceptions cover it.
        Integer result = null;
        try {
            String query = "select * from Towar where Nazwa = :dNazwa and Aktywny = 1";
            ArrayList params = DbQuery.newParams();
            params.add(DbQuery.param("dNazwa", name));
            DbCursor cursor = DbQuery.query(conn, query, params, new RowMapperImpl(), false);
            while (cursor.next()) {
                DataNode data = cursor.current();
                if (!onlyUnlinked) {
                    result = data.getInteger("TowId");
                    if (limitByCku != null && DuplicateChecker.find(conn, limitByCku, result, false) != null) {
                        result = null;
                    }
                    if (result != null) {
                        break;
                    }
                    continue;
                }
                else if (data.get("CentrTowId") == null || data.getInteger("CentrTowId") <= 0) {
                    result = data.getInteger("TowId");
                    break;
                }
            }
            cursor.close();
        }
        catch (Exception ex) {
            throw ex;
        }
        finally {
            if (autoCommit) {
                conn.commit();
            }
        }
        return result;
    }

    public static Product loadById(DbConnection conn, int id, boolean changeOnly, boolean autoCommit) {
        // changeOnly becomes the new Product's trackPriceChanges. A missing row returns null after
        // the finally block commits. Any failure is wrapped in a java.lang.Exception that carries
        // the original as its cause, then thrown through sneakyThrow, so callers see that wrapper
        // although the method declares no checked exceptions.
        try {
            Product result = null;
            try {
                String query = "select * from Towar where TowId = :dTowId";
                ArrayList params = DbQuery.newParams();
                params.add(DbQuery.param("dTowId", id));
                DataNode data = DbQuery.queryOne(conn, query, params, null, false);
                if (data == null) {
                    return null;
                }
                result = new Product(data, changeOnly);
            }
            catch (Throwable ex) {
                throw new Exception(ex.getMessage(), ex);
            }
            finally {
                if (autoCommit) {
                    conn.commit();
                }
            }
            return result;
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static Product loadByCode(DbConnection conn, String code, boolean changeOnly, boolean autoCommit) {
        // Follows the same flow as loadById, matching Kod among active rows only. When several
        // active rows share the code, the query does not fix which one queryOne returns.
        try {
            Product result = null;
            try {
                String query = "select * from Towar where Kod = :dKod and Aktywny = 1";
                ArrayList params = DbQuery.newParams();
                params.add(DbQuery.param("dKod", code));
                DataNode data = DbQuery.queryOne(conn, query, params, null, false);
                if (data == null) {
                    return null;
                }
                result = new Product(data, changeOnly);
            }
            catch (Throwable ex) {
                throw new Exception(ex.getMessage(), ex);
            }
            finally {
                if (autoCommit) {
                    conn.commit();
                }
            }
            return result;
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static List listByCode(DbConnection conn, String code) {
        // Builds one Product per active row with this code, each with trackPriceChanges false.
        // Unlike the other loaders it never commits. Failures are wrapped and rethrown as in
        // loadById.
        try {
            ArrayList<Product> result = new ArrayList<Product>();
            try {
                String query = "select * from Towar where Kod = :dKod and Aktywny = 1";
                ArrayList params = DbQuery.newParams();
                params.add(DbQuery.param("dKod", code));
                DbCursor cursor = DbQuery.query(conn, query, params, null, false);
                while (cursor.next()) {
                    result.add(new Product(cursor.current(), false));
                }
                cursor.close();
            }
            catch (Throwable ex) {
                throw new Exception(ex.getMessage(), ex);
            }
            return result;
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Collects the numbers held in the '_' digit positions of codes matching the mask; '?' positions must hold '?'
    public static int collectCodeNumbers(DbConnection conn, ArrayList codeNumbers, String pre, int length, int indexSize, int postLength) {
        // count records the list size on entry, so the return value is how many numbers this call
        // added, even when codeNumbers already holds entries from earlier calls, as in
        // generateCode's loop.
        int count = codeNumbers.size();
        String mask = "";
        // The LIKE pattern is pre followed by one '_' per position. Since '_' matches any single
        // character, the Java loop below must still check for digits. Example: pre "7", length 3,
        // indexSize 0 and postLength 1 give the mask "____" and the pattern "7____".
        for (int i = 0; i < length; ++i) {
            mask += "_";
        }
        for (int i = 0; i < indexSize; ++i) {
            mask += "?";
        }
        for (int i = 0; i < postLength; ++i) {
            mask += "_";
        }
        try {
            String query = "where Kod like :dKod";
            query += "\r\n";
            query += "order by Kod";
            ArrayList params = DbQuery.newParams();
            params.add(DbQuery.param("dKod", pre + mask));
            DbCursor cursor = DbQuery.query(conn, "select Kod from Towar " + query, params, null, false);
            while (cursor.next()) {
                String code = cursor.current().getString("Kod");
                if (!pre.isEmpty()) {
                    // The LIKE pattern already fixes the prefix, so cutting off pre.length()
                    // characters leaves just the masked part. The length test then drops any
                    // remainder whose length differs from the mask.
                    code = code.substring(pre.length(), code.length());
                }
                if (code.length() != mask.length()) {
                    continue;
                }
                int n = 0;
                int j;
                // Only the first length positions feed n; later digit positions are checked but
                // ignored. With the example mask, code 71234 leaves 1234 and yields 123, and the
                // final 4 is checked only as a digit. Code 712A4 is skipped because A is not a
                // digit.
                for (j = 0; j < mask.length(); ++j) {
                    char c = code.charAt(j);
                    if (mask.charAt(j) == '?') {
                        if (c != '?') {
                            break;
                        }
                    }
                    else {
                        if (c < '0' || c > '9') {
                            break;
                        }
                        if (j < length) {
                            n = n * 10 + (c - '0');
                        }
                    }
                }
                // The index stops short of the mask length only when the loop broke on a character
                // that did not fit.
                if (j < mask.length()) {
                    continue;
                }
                codeNumbers.add(new Integer(n));
            }
            cursor.close();
            // The same pattern and parameters run against KodDod, so extra codes also count as
            // taken numbers. A number present in both tables is added twice.
            DbCursor cursor2 = DbQuery.query(conn, "select Kod from KodDod " + query, params, null, false);
            while (cursor2.next()) {
                String code = cursor2.current().getString("Kod");
                if (!pre.isEmpty()) {
                    code = code.substring(pre.length(), code.length());
                }
                if (code.length() != mask.length()) {
                    continue;
                }
                int n = 0;
                int k;
                for (k = 0; k < mask.length(); ++k) {
                    char c2 = code.charAt(k);
                    if (mask.charAt(k) == '?') {
                        if (c2 != '?') {
                            break;
                        }
                    }
                    else {
                        if (c2 < '0' || c2 > '9') {
                            break;
                        }
                        if (k < length) {
                            n = n * 10 + (c2 - '0');
                        }
                    }
                }
                if (k < mask.length()) {
                    continue;
                }
                codeNumbers.add(new Integer(n));
            }
            cursor2.close();
        }
        catch (Exception ex) {
            // Exceptions pass through unchanged; this method neither prints them nor commits.
            throw ex;
        }
        return codeNumbers.size() - count;
    }

    public static String generateCode(DbConnection conn, CodeRequest request) {
        // Picks a code number that no Towar or KodDod code uses for the request's barcode type,
        // and returns it as text. It returns an empty string when the number does not fit.
        BarcodeType2 BarcodeType = request.getBarcodeType();
        String code = request.getPrefix();
        int nextId = request.getStartNumber();
        boolean recycle = request.isRecycle();
        ArrayList<Integer> codes = new ArrayList<Integer>();
        int max = 0;
        codes.clear();
        int indexSize = 0;
        int n = 0;
        int start;
        String pre = "";
        if (BarcodeType == BarcodeType2.Ean8) {
            // For EAN-8, the prefix, the index and one check position make eight characters.
            // Prefix "2" gives indexSize 6, and the scan reads the six index digits of every
            // 8-character code that starts with "2", ignoring the last digit. The search starts
            // from 0, not from the request's start number.
            pre = code;
            indexSize = 8 - (pre.length() + 1);
            collectCodeNumbers(conn, codes, pre, indexSize, 0, 1);
            start = 0;
        }
        else if (BarcodeType == BarcodeType2.Ean13) {
            // Prefix "20" gives indexSize 10, and the scan covers 13-character codes that start
            // with 20.
            pre = code;
            indexSize = 13 - (pre.length() + 1);
            collectCodeNumbers(conn, codes, pre, indexSize, 0, 1);
            start = 0;
        }
        else {
            // Plain codes: with start number 1000, fetchIndexSize is 4 and n is 7 (the digits of
            // maxCode), so all-digit codes of lengths 4 through 7 are collected. A code such as
            // 0042 counts as 42.
            int fetchIndexSize = Integer.toString(nextId).length();
            n = Integer.toString(maxCode).length();
            // Here i counts digits, not code numbers; each pass adds the codes of one length.
            for (int i = fetchIndexSize; i <= n; ++i) {
                collectCodeNumbers(conn, codes, "", i, 0, 0);
            }
            start = nextId;
        }
        // Only the non-recycle branch depends on this order: it takes the last sorted entry as the
        // highest number in use.
        Collections.sort(codes, new CodeComparator());
        int i = 0;
        // Without recycle, the result is one past the last sorted entry, or start when that entry
        // is below start. Used {3, 17} with start 10 gives 18; used {3} gives 10. With recycle,
        // the first unused number from start upward is taken: used {10, 11, 13} with start 10
        // gives 12.
        if (!recycle) {
            if (codes.size() > 0) {
                max = codes.get(codes.size() - 1);
            }
            if (max < start) {
                i = start;
            }
            else {
                i = max + 1;
            }
        }
        else {
            i = start;
            while (codes.contains(new Integer(i))) {
                ++i;
            }
        }
        String result;
        if (BarcodeType == BarcodeType2.Ean8 || BarcodeType == BarcodeType2.Ean13) {
            // The appended 0 fills the check position, so the length test sees the full barcode
            // size. Prefix 20 and number 42 give 2000000000420 before the check digit is applied.
            // A string of any other length yields an empty result.
            result = pre + BarcodeUtil.padLeft(Integer.toString(i), indexSize, '0');
            result += "0";
            if (BarcodeType == BarcodeType2.Ean8) {
                if (result.length() != 8) {
                    return "";
                }
                result = BarcodeUtil.withEan8CheckDigit(result);
            }
            else {
                if (result.length() != 13) {
                    return "";
                }
                result = BarcodeUtil.withEan13CheckDigit(result);
            }
        }
        else {
            // Plain codes are capped at maxCode; a number beyond it yields an empty string.
            if (i > Product.maxCode) {
                return "";
            }
            result = Integer.toString(i);
        }
        return result;
    }

    /**
     * With autoId true, the row is updated when the id is set and a row with that id exists;
     * otherwise it is inserted. With autoId false, it is always inserted. markSaved runs only
     * after the statement succeeds, and with autoCommit the finally block commits even after a
     * failure.
     */
    public void save(boolean autoId, DbConnection conn, boolean autoCommit) throws DbException {
        try {
            // The generated-keys clause is kept only for rows without an id, since only those need
            // the database to report a new key.
            String generateKeysSuffix = conn.getGeneratedKeysClause();
            if (this.getId() != null) {
                generateKeysSuffix = "";
            }
            String[] changeKeys = { "Zmiana", "ZmianaIstotna" };
            if (autoId) {
                ArrayList params = this.buildKeyParams(true, this.keyColumns);
                boolean exists = false;
                String query = "select TowId from " + this.tableName + " where TowId = :dTowId";
                // The existence query is skipped when the id is null, so a new product goes
                // straight to the insert branch.
                if (this.getId() != null && DbQuery.queryOne(conn, query, params, null, false) != null) {
                    exists = true;
                }
                if (exists) {
                    DbQuery.execute(conn, buildUpdateSql(true, this.tableName, this.keyColumns, changeKeys), params, "", false);
                }
                else {
                    String prefix = "";
                    if (conn.getDbType() == DbType.MS_SQL_SERVER) {
                        prefix = buildIdentityInsertSql(this.tableName, this.keyColumns, true);
                    }
                    int newId = DbQuery.execute(conn, prefix + buildInsertSql(this.tableName, changeKeys, this.keyColumns), this.buildParams(false), generateKeysSuffix, false);
                    // The returned key is adopted only when the product had no id, and -1 means no
                    // key came back. Example: with id null and key 57, getId() returns 57
                    // afterwards.
                    if (newId != -1 && this.getId() == null) {
                        this.setId(newId);
                    }
                }
            }
            else {
                String prefix = "";
                if (conn.getDbType() == DbType.MS_SQL_SERVER) {
                    prefix = buildIdentityInsertSql(this.tableName, this.keyColumns, true);
                }
                int newId = DbQuery.execute(conn, prefix + buildInsertSql(this.tableName, changeKeys, this.keyColumns), this.buildParams(false), generateKeysSuffix, false);
                if (newId != -1 && this.getId() == null) {
                    this.setId(newId);
                }
            }
            this.markSaved();
        }
        finally {
            if (autoCommit) {
                conn.commit();
            }
        }
    }

    /**
     * Always an UPDATE keyed by keyColumns, with parameters from buildParams(true). The second
     * change column is ZmianaTylkoCen for price-tracking instances and ZmianaIstotna otherwise.
     */
    public void saveChangeOnly(DbConnection conn, boolean autoCommit) throws DbException {
        try {
            String ignoreColumn = "";
            String[] changeKeys = { "Zmiana", "ZmianaIstotna" };
            if (this.trackPriceChanges) {
                changeKeys[1] = "ZmianaTylkoCen";
            }
            ArrayList params = this.buildParams(true);
            DbQuery.execute(conn, buildUpdateSql(true, this.tableName, this.keyColumns, changeKeys), params, ignoreColumn, false);
            this.markSaved();
        }
        finally {
            if (autoCommit) {
                conn.commit();
            }
        }
    }

    @Override
    public Object clone() {
        // The new Product runs initFields with the same trackPriceChanges, so it has a field map
        // of the same shape before the values are copied in. The static flags at this moment also
        // shape that map.
        Product copy = new Product(this.trackPriceChanges);
        super.copyFieldsTo(copy.fields);
        return copy;
    }

    /**
     * Reinitialises this instance from the row and keeps its trackPriceChanges; initFields
     * discards every previous value. queryRequired receives the error text and the autoCommit
     * flag, so this method does no commit of its own.
     */
    public void load(int id, DbConnection conn, boolean autoCommit) throws DbException {
        String query = "select * from Towar where TowId = :dTowId";
        ArrayList params = DbQuery.singleParam("dTowId", id);
        DataNode record = DbQuery.queryRequired(conn, query, params, null, "Błąd odczytu towaru", autoCommit);
        this.initFields(record);
    }

    public static Layout parseLayout(String text) {
        // Reads text of the form type;quantity;description. "0;12.5;Pallet" gives sktPalety, 12.5
        // and Pallet. Type codes other than 0, 1 or 2, and parts that fail to parse, are ignored,
        // leaving what new Layout() set. String.split drops trailing empty pieces, so "1;;" yields
        // only the type.
        Layout result = new Layout();
        // A null text throws NullPointerException at trim, before any field is set.
        String[] layoutData = text.trim().split("[;]");
        if (layoutData.length >= 1) {
            try {
                int layoutType = Integer.parseInt(layoutData[0]);
                if (layoutType == 0) {
                    result.setType(LayoutType.sktPalety);
                }
                else if (layoutType == 1) {
                    result.setType(LayoutType.sktMix);
                }
                else if (layoutType == 2) {
                    result.setType(LayoutType.sktWarstwy);
                }
            }
            catch (Throwable ex) {}
        }
        if (layoutData.length >= 2) {
            try {
                DecimalValue quantityPerLayer = DecimalValues.parse(layoutData[1]);
                result.setQuantity(quantityPerLayer);
                // An empty parsed quantity is replaced by DecimalValues.DEFAULT.
                if (result.getQuantity().isEmpty()) {
                    result.setQuantity(DecimalValues.DEFAULT);
                }
            }
            catch (Throwable ex2) {}
        }
        if (layoutData.length >= 3) {
            result.setDescription(layoutData[2].trim());
        }
        return result;
    }

    public static String formatLayout(Layout layout) {
        // Writes the type's code, the quantity with the pattern 0.0000 and the description,
        // separated by ';'. String concatenation appends a null description as the text null.
        String result = "";
        result = result + Integer.toString(layout.getType().getCode());
        result += ";";
        result += layout.getQuantity().format("0.0000");
        result += ";";
        result += layout.getDescription();
        return result;
    }

    public static PriceSet parsePrices(String text) {
        // Fills up to four prices in order from ';'-separated text. A piece that fails to parse
        // leaves its price as new PriceSet() set it, and pieces after the fourth are ignored.
        // "1.50;x;3" sets only price1 and price3.
        PriceSet result = new PriceSet();
        String[] priceData = text.trim().split("[;]");
        if (priceData.length >= 1) {
            try {
                result.setPrice1(DecimalValues.parse(priceData[0]));
            }
            catch (Throwable ex) {}
        }
        if (priceData.length >= 2) {
            try {
                result.setPrice2(DecimalValues.parse(priceData[1]));
            }
            catch (Throwable ex2) {}
        }
        if (priceData.length >= 3) {
            try {
                result.setPrice3(DecimalValues.parse(priceData[2]));
            }
            catch (Throwable ex3) {}
        }
        if (priceData.length >= 4) {
            try {
                result.setPrice4(DecimalValues.parse(priceData[3]));
            }
            catch (Throwable ex4) {}
        }
        return result;
    }

    public static String formatPrices(PriceSet prices) {
        // Writes all four prices with the pattern 0.0000, joined by ';', in the order parsePrices
        // reads them back.
        String result = "";
        result += prices.getPrice1().format("0.0000");
        result += ";";
        result += prices.getPrice2().format("0.0000");
        result += ";";
        result += prices.getPrice3().format("0.0000");
        result += ";";
        result += prices.getPrice4().format("0.0000");
        return result;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as an unchecked type, so the compiler accepts throwing
        // any Throwable. The cast is erased at run time, and the original exception object is
        // thrown unchanged. The RuntimeException return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
