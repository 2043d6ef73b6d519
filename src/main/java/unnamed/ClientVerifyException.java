package unnamed;

/**
 * The licence check refused the client.
 */
class ClientVerifyException extends Exception {
    ClientVerifyException(String message) {
        super(message);
    }
}
