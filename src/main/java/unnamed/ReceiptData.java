/*
 * Read access to a receipt's number, date, items and totals, with setters for date and number.
 */
package unnamed;

public interface ReceiptData {
   String getNumber();

   String getCashier();

   String getTitle();

   ChangeDate getDate();

   Integer getCount();

   DataNode getParams();

   ItemList getItems();

   Integer getAmount();

   String getCode();

   void setDate(ChangeDate date);

   boolean isPaid();

   void setNumber(String number);

   String getLabel();
}
