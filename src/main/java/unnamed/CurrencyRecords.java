package unnamed;

/**
 * Fills a CashDocument from the POS's receipt data: payments by form and foreign currency, items,
 * description.
 */
class CurrencyRecords {

    /**
     * Amount column of each payment form type: 0 cash, 1 and 2 card, 3 transfer, 4 voucher, 5 and
     * 6 other.
     */
    private static final String[] PAYMENT_COLUMNS = {"Gotowka", "Karta", "Karta", "Przelew", "Bon", "Inne", "Inne"};

    /**
     * Adds what each currency paid (Total less Change) to the document's sales and change; the
     * payment forms go to their columns, a foreign currency also to Inne and to the document's
     * currencies. Returns the amount paid in the home currency.
     */
    static DecimalValue addCurrencies(DataArray currencyInfo, CashDocument document) throws DataException {
        DecimalValue paid = DecimalValues.ZERO;
        for (int i = 0; i < currencyInfo.size(); i++) {
            DataNode currency = (DataNode) currencyInfo.get(i);
            DecimalValue total = DecimalValues.of(currency.getDecimal("Total"));
            DecimalValue change = DecimalValues.of(currency.getDecimal("Change"));
            document.add("Sprzedaz", total);
            document.add("Reszta", change);
            paid = paid.add(total.subtract(change));
            if (!currency.getBoolean("IsDefault")) {
                document.add("Inne", total.subtract(change));
                DataMap row = new DataMap();
                row.put("WalId", Integer.parseInt(currency.getText("CurrencyExtId").trim()));
                row.put("Kurs", currency.getDecimal("CurrencyRate"));
                row.put("Kwota", total.subtract(change).toBigDecimal());
                row.put("KwotaWal", currency.getDecimal("TotalInCurrency").subtract(currency.getDecimal("ChangeInCurrency")));
                document.currencies.add(row);
            }
            DataArray forms = currency.getArray("PaymentForms");
            for (int j = 0; j < forms.size(); j++) {
                DataNode form = (DataNode) forms.get(j);
                document.add(PAYMENT_COLUMNS[form.getInt("paymentformtype")],
                        DecimalValues.of(form.getDecimal("Value")).subtract(DecimalValues.of(form.getDecimal("Change"))));
            }
        }
        return paid;
    }

    /**
     * One PozPar row per item: product, quantity, unit price, value (totalbrutto), discount and
     * VAT rate.
     */
    static void addItems(DataArray items, CashDocument document, ItemsContext ctx) throws DataException {
        for (int i = 0; i < items.size(); i++) {
            DataNode item = (DataNode) items.get(i);
            DataMap row = new DataMap();
            row.put("Kolejnosc", i + 1);
            row.put("TowId", ctx.productId(item));
            row.put("Ilosc", item.getDecimal("quantity"));
            row.put("Cena", item.getDecimal("price"));
            row.put("Wartosc", item.getDecimal("totalbrutto"));
            row.put("Rabat", DataReader.readDecimal(item, "discount").toBigDecimal());
            row.put("Stawka", Integer.parseInt(item.getText("VatRateExtId").trim()));
            document.items.add(row);
        }
    }

    /**
     * The document's description as the POS wrote it, "" when it has none.
     */
    static String describe(DataNode document) {
        return DataReader.readStringOrDefault(document, "DocumentDescription", "").trim();
    }
}
