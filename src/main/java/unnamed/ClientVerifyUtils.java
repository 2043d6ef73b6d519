package unnamed;

/**
 * Stand-in for the client licence check (a remote verification service that is not available):
 * it refuses every client.
 */
class ClientVerifyUtils {
    static String verify(String challenge, String noAnswerMessage) throws ClientVerifyException {
        throw new ClientVerifyException("Weryfikacja licencji klienta niedostępna: " + noAnswerMessage);
    }
}
