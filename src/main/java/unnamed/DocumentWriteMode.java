package unnamed;

/**
 * How a POS session writes its documents into the store database: Online as each arrives, or
 * one of the POS-premium receipt imports (ImportFactory picks the importer by it).
 */
enum DocumentWriteMode {
    Online,
    Premium_No_Write_Receipt,
    Premium_Write_Receipt,
    Premium_Write_Receipt_WithCustomer,
    Premium_OneToOne_No_Write_Receipt,
    Premium_OneToOne_Write_Receipt,
    Premium_OneToOne_Write_Receipt_WithCustomer;

    static DocumentWriteMode fromName(String name) {
        for (DocumentWriteMode mode : values()) {
            if (mode.name().equalsIgnoreCase(name)) {
                return mode;
            }
        }
        throw new DataException("Nieznany tryb zapisu dokumentów: " + name);
    }
}
