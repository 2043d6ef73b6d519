package unnamed;

/**
 * Gives the external id under which a customer or a product of the store is known to the POS.
 */
interface ExternalIdMapper {

    String getCustomerExternalId(int customerId);

    String getProductExternalId(int productId);
}
