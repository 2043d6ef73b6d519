package pl.com.galnolix.pos72db;

/**
 * External ids of customers' consent statuses.
 */
public class ConsentStatusIds {

    /**
     * E.g. customer 12, consent 3 gives "12:3".
     */
    public static String toExternalId(Integer customerId, Integer consentId) {
        return customerId + ":" + consentId;
    }
}
