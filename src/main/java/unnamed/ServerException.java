package unnamed;

/**
 * Checked error of a request handler; its message goes back to the client.
 */
public class ServerException extends Exception {

    public ServerException(String message) {
        super(message);
    }

    public ServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
