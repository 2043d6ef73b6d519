/*
 * Holds a receipt's or an invoice's header data and its items, and turns them into one message.
 * The header fields are copied as given, the date is split into a date field and a time field, the
 * rate is formatted, and each item adds its own record. The document type comes from the wrapped
 * CashDeskState, and type 33 marks an invoice.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Paragon lub faktura VAT (typ 33) do wyslania do serwisu M/platform, z pozycjami.
 */
public class ReceiptRequest {
   private final CashDeskState doc;
   private final String radId;
   private final String customerName;
   private final String customerNip;
   private final String dailyReportNo;
   private final String currencyCode;
   private final DecimalValue rate;
   private final ChangeDate date;
   private final String documentNumber;
   private final String receiptNumber;
   private final ArrayList items = new ArrayList();

   public ReceiptRequest(CashDeskState doc, String radId, String customerName, String customerNip, String dailyReportNo, String currencyCode, DecimalValue rate, ChangeDate date, String documentNumber, int receiptNumber) {
      this.doc = doc;
      this.radId = radId;
      this.customerName = customerName;
      this.customerNip = customerNip;
      this.dailyReportNo = dailyReportNo;
      this.currencyCode = currencyCode;
      this.rate = rate;
      this.date = date;
      this.documentNumber = documentNumber;
      // The receipt number is kept as text, so 42 is stored and sent as "42".
      this.receiptNumber = String.valueOf(receiptNumber);
   }

   public void addItem(ReceiptItem item) {
      this.items.add(item);
   }

   public String getReceiptNumber() {
      return this.receiptNumber;
   }

   public ChangeDate getDate() {
      return this.date;
   }

   public int getType() {
      return this.doc.getType();
   }

   public Message toRecord() {
      ArrayList records = new ArrayList();
      for (Object item : this.items) {
         // Each item is passed the item count, so with 3 items every item gets toRecord(3).
         records.add(((ReceiptItem) item).toRecord(this.items.size()));
      }
      Message record = new Message();
      record.put("radId", this.radId);
      record.put("receiptNumber", this.receiptNumber);
      record.put("documentNumber", this.documentNumber);
      // Only type 33 sets isInvoice to true; every other type is sent as a receipt.
      record.put("isInvoice", this.getType() == 33);
      // Date and time come from the same ChangeDate, as yyyy.MM.dd and HH:mm:ss.
      record.put("receiptDate", this.date.format("yyyy.MM.dd"));
      record.put("receiptTime", this.date.format("HH:mm:ss"));
      record.put("customerName", this.customerName);
      record.put("customerNip", this.customerNip);
      record.put("dailyReportNumber", this.dailyReportNo);
      record.put("currency", this.currencyCode);
      // The rate is formatted with the pattern "0.0000".
      record.put("currencyRate", this.rate.format("0.0000"));
      record.put("items", records);
      return record;
   }
}
