package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names, function codes and encoders of the "dbx" data-exchange service (StoreChainServerDs and
 * its printer-session variant).
 */
class Crypto {

    static String getSimpleStatusName() {
        return "dbx";
    }

    static String getPrinterSessionName() {
        return "dbxprinter";
    }

    /**
     * The log prefix pattern of the service's resources (String.format with the resource name).
     */
    static String getLogPrefixFormat() {
        return "[%s]";
    }

    /**
     * The function names the service takes, as written and with the "dbx" prefix.
     */
    static String[] getFunctions() {
        RequestType[] types = RequestType.values();
        String[] names = new String[types.length * 2];
        for (int i = 0; i < types.length; i++) {
            names[2 * i] = types[i].name();
            names[2 * i + 1] = "dbx" + types[i].name();
        }
        return names;
    }

    /**
     * The function of a request: its name, with or without the "dbx" prefix, in any letter case.
     */
    static RequestType functionOf(String name) throws ServerException {
        if (name == null) {
            throw new DataException("Brak kodu funkcji");
        }
        for (RequestType type : RequestType.values()) {
            if (name.equalsIgnoreCase(type.name()) || name.equalsIgnoreCase("dbx" + type.name())) {
                return type;
            }
        }
        throw new ServerException("Funkcja nie obsługiwana: " + name);
    }

    /**
     * An exception as the "Exception" entry of an error reply: its message and class.
     */
    static DataMap exceptionToMap(Exception e) {
        DataMap map = new DataMap();
        map.put("ErrorMsg", e.getMessage());
        map.put("Class", e.getClass().getName());
        return map;
    }

    /**
     * The salted password hash the clients send: hex SHA-256 of password followed by salt.
     * Compare it ignoring case.
     */
    static String encode(String password, String salt) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((password + salt).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The data-exchange object a request carries: its Params.
     */
    static DataNode decodeObject(DataNode request) {
        return request.getNode("Params");
    }

    /**
     * The licence check of a client: not available here, so every client is refused.
     */
    static String createVerifyResponse(String key, String challenge) throws ClientVerifyException {
        return ClientVerifyUtils.verify(challenge, "Serwer nie odpowiada");
    }
}
