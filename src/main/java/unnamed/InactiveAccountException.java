package unnamed;

/**
 * The cloud-POS account was removed or became inactive; communication with the register ends.
 */
public class InactiveAccountException extends ServerException {

    public InactiveAccountException(String message) {
        super(message);
    }
}
