package unnamed;

/**
 * Dane transakcji sprzedaży, do której należy płatność kartą.
 */
public class SaleTransactionInfo {
}
