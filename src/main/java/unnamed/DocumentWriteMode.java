package unnamed;

/**
 * TEMPORARY (docs): SRV writes this enum; this copy goes when its version is merged.
 */
enum DocumentWriteMode {
    Online,
    Premium_No_Write_Receipt,
    Premium_Write_Receipt,
    Premium_Write_Receipt_WithCustomer,
    Premium_OneToOne_No_Write_Receipt,
    Premium_OneToOne_Write_Receipt,
    Premium_OneToOne_Write_Receipt_WithCustomer
}
