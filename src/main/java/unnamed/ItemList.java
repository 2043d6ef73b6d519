package unnamed;

/**
 * The POS id record of ReceiptData.getItems; nothing reads a member of it.
 */
public interface ItemList {
}
