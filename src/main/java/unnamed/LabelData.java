/*
 * Mutable holder for everything printed on one label, filled through setters and turned into the
 * printer's field message by toMessage. Every field starts with a non-null default (empty text,
 * MoneyFactory.DEFAULT, the current time, zero days, quantity one), so a label with only some
 * setters called still produces every key. Texts are converted from UTF-8 to the Windows charset,
 * and prices are written with two decimals and a decimal comma before sending.
 */
package unnamed;

public class LabelData{

    private String name = "";
    private String shortName = "";
    private String barcode = "";

    public void setName(String name) {
        this.name = name;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setRetailPrice(MoneyValue price){

        this.retailPrice = price;
    }

    public MoneyValue getRetailPrice(){

        return this.retailPrice;
    }

    public void setAuxPrice(MoneyValue price){

        this.auxPrice = price;
    }

    public MoneyValue getAuxPrice(){

        return this.auxPrice;
    }


    /**
     * Kept only for callers to read back; toMessage never sends it.
     */
    private int index = 0;

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Every price starts as MoneyFactory.DEFAULT, so toMessage can call format without a null
     * check; a setter given null makes toMessage throw NullPointerException when it formats that
     * price.
     */
    private MoneyValue retailPrice = MoneyFactory.DEFAULT;
    private MoneyValue wholesalePrice = MoneyFactory.DEFAULT;
    private MoneyValue nightPrice = MoneyFactory.DEFAULT;
    private MoneyValue additionalPrice = MoneyFactory.DEFAULT;
    private MoneyValue orderPrice = MoneyFactory.DEFAULT;

    private String description1 = "";
    private String description2 = "";
    private String description3 = "";
    private String description4 = "";

    private String supplierName = "";
    private String supplierCode = "";

    /**
     * Both dates are taken from DateTimeFactory.now() when the object is created, not when
     * toMessage runs, so data_biez carries the creation time unless setCurrentDate is called.
     */
    private DateValue currentDate = DateTimeFactory.now();
    private DateValue documentDate = DateTimeFactory.now();

    /**
     * Sent as a plain decimal integer under termin_wazn, so the default goes out as "0".
     */
    private int expiryDays = 0;

    private String unit = "";

    /**
     * Per-unit prices are formatted like the other prices and sent under the cena_za_ keys.
     */
    private MoneyValue pricePerUnit = MoneyFactory.DEFAULT;
    private MoneyValue wholesalePerUnit = MoneyFactory.DEFAULT;
    private MoneyValue nightPerUnit = MoneyFactory.DEFAULT;

    private String producerName = "";
    private String producerCode = "";

    private String pkwiu = "";
    private String sww = "";

    private String notes = "";

    private MoneyValue euroPrice = MoneyFactory.DEFAULT;
    private MoneyValue euroRate = MoneyFactory.DEFAULT;

    private String batchDescription1 = "";
    private String batchDescription2 = "";
    private String batchDescription3 = "";

    private String documentNumber = "";
    private String invoiceNumber = "";

    /**
     * Defaults to one and is sent as ilosc_towaru inside the label fields, separate from the copy
     * count that PrinterClient.printLabel puts into params.
     */
    private int quantity = 1;

    /**
     * Reachable only through its getter and setter; toMessage does not send it.
     */
    private MoneyValue auxPrice = MoneyFactory.DEFAULT;;

    public void setPricePerUnit(MoneyValue pricePerUnit) {

        this.pricePerUnit = pricePerUnit;
    }

    public void setProducerName(String producerName) {
        this.producerName = producerName;
    }

    public void setProducerCode(String producerCode) {
        this.producerCode = producerCode;
    }

    public void setPkwiu(String pkwiu) {
        this.pkwiu = pkwiu;
    }

    public void setSww(String sww) {
        this.sww = sww;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * No range check: zero or negative values are sent as given.
     */
    public void setQuantity(int quantity) {

        this.quantity = quantity;
    }

    public void setDescription1(String description1) {
        this.description1 = description1;
    }

    public void setDescription2(String description2) {
        this.description2 = description2;
    }

    public void setDescription3(String description3) {
        this.description3 = description3;
    }

    public void setDescription4(String description4) {
        this.description4 = description4;
    }

    public void setSupplierName(String supplierName) {

        this.supplierName = supplierName;
    }

    public void setSupplierCode(String supplierCode) {

        this.supplierCode = supplierCode;
    }

    public void setCurrentDate(DateValue currentDate) {
        this.currentDate = currentDate;
    }

    public void setDocumentDate(DateValue documentDate) {
        this.documentDate = documentDate;
    }

    /**
     * No range check here either; the value is sent as its decimal text.
     */
    public void setExpiryDays(int expiryDays) {
        this.expiryDays = expiryDays;
    }

    public void setWholesalePrice(MoneyValue price){

        this.wholesalePrice = price;
    }

    public void setNightPrice(MoneyValue price){

        this.nightPrice = price;
    }

    public void setAdditionalPrice(MoneyValue price){

        this.additionalPrice = price;
    }

    public void setOrderPrice(MoneyValue price){

        this.orderPrice = price;
    }

    public void setUnit(String unit){

        this.unit = unit;
    }

    /**
     * Writes every label field into the given message under fixed keys and returns that same
     * message, so the caller's object is changed in place rather than copied.
     */
    public Message toMessage(Message response){

        // Free-text fields are converted from Charsets.UTF8 to Charsets.WINDOWS before being
        // stored, the reverse of the conversion DeviceInfo applies to replies.
        response.putString("nazwa", BarcodeUtil.convert(this.name, Charsets.UTF8, Charsets.WINDOWS));
        response.putString("nazwa_skr", BarcodeUtil.convert(this.shortName, Charsets.UTF8, Charsets.WINDOWS));

        // Prefix chosen by barcode length: 13 gives A, 8 gives B, 12 gives C, 6 gives D, and any
        // other length, including an empty barcode, keeps 0. For example, a 13-character barcode
        // 5901234123457 is sent as A5901234123457 and an empty one as just 0.
        String barcodeType = "0";

        int barcodeLength = this.barcode.length();

        if(barcodeLength == 13){

            barcodeType = "A";
        }
        else if(barcodeLength == 8){

            barcodeType = "B";
        }
        else if(barcodeLength == 12){

            barcodeType = "C";
        }
        else if(barcodeLength == 6){

            barcodeType = "D";
        }

        // The prefix is joined directly to the barcode, and the barcode itself is not
        // charset-converted like the other texts.
        String barcodeString = barcodeType + this.barcode;

        response.putString("kod_kresk", barcodeString);

        // Each price is formatted with the pattern 0.00 and its dot swapped for a comma, so a
        // value formatted as 12.50 goes out as 12,50.
        response.putString("cena_det", this.retailPrice.format("0.00").replace(".",","));
        response.putString("cena_hurt", this.wholesalePrice.format("0.00").replace(".",","));
        response.putString("cena_noc", this.nightPrice.format("0.00").replace(".",","));
        response.putString("cena_dod", this.additionalPrice.format("0.00").replace(".",","));
        response.putString("cena_zak", this.orderPrice.format("0.00").replace(".",","));

        response.putString("opis_1", BarcodeUtil.convert(this.description1, Charsets.UTF8, Charsets.WINDOWS));
        response.putString("opis_2", BarcodeUtil.convert(this.description2, Charsets.UTF8, Charsets.WINDOWS));

        response.putString("dostawca_ns", BarcodeUtil.convert(this.supplierName, Charsets.UTF8, Charsets.WINDOWS));
        response.putString("dostawca_kod", BarcodeUtil.convert(this.supplierCode, Charsets.UTF8, Charsets.WINDOWS));


        // Dates use the pattern dd.MM.yyyy, a two-digit day and month and a four-digit year,
        // separated by dots.
        response.putString("data_biez", this.currentDate.format("dd.MM.yyyy"));
        response.putString("data_dok", this.documentDate.format("dd.MM.yyyy"));

        response.putString("termin_wazn", Integer.toString(this.expiryDays));

        response.putString("jm", BarcodeUtil.convert(this.unit, Charsets.UTF8, Charsets.WINDOWS));

        // pricePerUnit goes under the key cena_za_, which ends in an underscore, while the
        // wholesale and night per-unit prices use cena_za_hurt and cena_za_noc.
        response.putString("cena_za_", this.pricePerUnit.format("0.00").replace(".",","));
        response.putString("cena_za_hurt", this.wholesalePerUnit.format("0.00").replace(".",","));
        response.putString("cena_za_noc", this.nightPerUnit.format("0.00").replace(".",","));

        response.putString("producent_ns", BarcodeUtil.convert(this.producerName, Charsets.UTF8, Charsets.WINDOWS));
        response.putString("producent_kod", BarcodeUtil.convert(this.producerCode, Charsets.UTF8, Charsets.WINDOWS));

        response.putString("pkwiu", BarcodeUtil.convert(this.pkwiu, Charsets.UTF8, Charsets.WINDOWS));
        response.putString("sww", BarcodeUtil.convert(this.sww, Charsets.UTF8, Charsets.WINDOWS));

        response.putString("opis_3", BarcodeUtil.convert(this.description3, Charsets.UTF8, Charsets.WINDOWS));
        response.putString("opis_4", BarcodeUtil.convert(this.description4, Charsets.UTF8, Charsets.WINDOWS));

        response.putString("notatki", BarcodeUtil.convert(this.notes, Charsets.UTF8, Charsets.WINDOWS));

        response.putString("cena_w_euro", this.euroPrice.format("0.00").replace(".",","));
        response.putString("kurs_euro", this.euroRate.format("0.00").replace(".",","));

        response.putString("opis_partii_1", BarcodeUtil.convert(this.batchDescription1, Charsets.UTF8, Charsets.WINDOWS));
        response.putString("opis_partii_2", BarcodeUtil.convert(this.batchDescription2, Charsets.UTF8, Charsets.WINDOWS));
        response.putString("opis_partii_3", BarcodeUtil.convert(this.batchDescription3, Charsets.UTF8, Charsets.WINDOWS));

        response.putString("nr_doc", BarcodeUtil.convert(this.documentNumber, Charsets.UTF8, Charsets.WINDOWS));
        response.putString("nr_faktury", BarcodeUtil.convert(this.invoiceNumber, Charsets.UTF8, Charsets.WINDOWS));

        response.putString("ilosc_towaru", Integer.toString(this.quantity));

        return response;
    }

}
