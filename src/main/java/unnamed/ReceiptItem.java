/*
 * Turns one receipt line from a DataNode into a record for sending. The constructor derives the
 * price through VatCalculator from the discounted price and the rate. It also computes the line
 * value from price times quantity, plus a VAT text and a composite product name. toRecord then
 * formats these, adding the total position count for the receipt.
 */
package unnamed;

public class ReceiptItem {
   private final int position;
   private DecimalValue quantity;
   private DecimalValue price;
   private DecimalValue value;
   private String prodCode;
   private String vat;
   private String currency;
   private String prodName;
   private String receiptNumber;
   private ChangeDate clock;
   private boolean isPackage;
   private boolean isReturn;

   public ReceiptItem(int position, DataNode node, String currency, String receiptNumber, ChangeDate clock, String description) throws DataException {
      this.position = position;
      this.quantity = DecimalValues.parse(node.getValue("Ilosc").toString());
      this.isReturn = node.getBoolean("IsZwrot");
      DecimalValue discountedPrice = DecimalValues.parse(node.getNumeric("cenaporab"));
      DecimalValue rate = DecimalValues.ofInt(node.getInteger("stawka").intValue());
      // Price is rounded to two places before the value is computed, so the value uses the rounded
      // price; e.g. a price of 2.50 and a quantity of 3 give 7.50.
      this.price = VatCalculator.calculate(rate, discountedPrice).round(2);
      this.value = this.price.multiply(this.quantity).round(2);
      this.prodCode = node.getString("kodkreskowy");
      this.currency = currency;
      this.receiptNumber = receiptNumber;
      this.clock = clock;
      // The VAT text is the rate as a percentage with two decimals, -1 for an exempt rate, or 0
      // for a rate that is neither.
      String vatText = "0";
      if (rate.isRate()) {
         vatText = rate.convert(DecimalValues.PERCENT, 2).format("0.00");
      } else if (rate.isExempt()) {
         vatText = "-1";
      }

      this.vat = vatText;
      this.buildProdName(node.getString("NazwaTowaru"), node.getString("jednostka"), description, vatText);
   }

   /**
    * Joins the four parts with {=}, giving name{=}unit{=}description{=}vat. A null part appears as
    * the text null.
    */
   public void buildProdName(String name, String unit, String description, String vat) {
      String separator = "{=}";
      StringBuilder builder = new StringBuilder();
      builder.append(name).append(separator);
      builder.append(unit).append(separator);
      builder.append(description).append(separator);
      builder.append(vat);
      this.prodName = builder.toString();
   }

   public Message toRecord(int totalPositions) {
      Message record = new Message();
      record.put("receiptNumber", this.receiptNumber);
      record.put("timestampDate", this.clock.format("yyyy.MM.dd"));
      record.put("timestampTime", this.clock.format("HH:mm:ss"));
      record.put("position", String.valueOf(this.position));
      record.put("totalPositions", String.valueOf(totalPositions));
      // group and isCancelled are constants, and prodCode is sent under both prodCode and
      // prodBarcode.
      record.put("group", 0);
      // Quantity goes out with three decimals, and price and value with two.
      record.put("quantity", this.quantity.format("0.000"));
      record.put("price", this.price.format("0.00"));
      record.put("value", this.value.format("0.00"));
      record.put("prodCode", this.prodCode);
      record.put("prodBarcode", this.prodCode);
      record.put("vat", this.vat);
      record.put("currency", this.currency);
      record.put("prodName", this.prodName);
      record.put("isPackage", this.isPackage);
      record.put("isReturn", this.isReturn);
      record.put("isCancelled", false);
      return record;
   }
}
