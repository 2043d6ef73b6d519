/*
 * Names the functions of the pcldx resource. getFunctions lists the constant names in declaration
 * order, and fromName maps a name back to its constant, ignoring case.
 */
package unnamed;

/**
 * The functions of the receipt server "pcldx" (StoreChainServer).
 */
enum FunctionType {
    pcldxSendReceipt,
    pcldxStopDbxSession,
    pcldxStartDbxSessionAsPrinter;

    static String getResourceName() {
        return "pcldx";
    }

    static String[] getFunctions() {
        FunctionType[] types = values();
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            names[i] = types[i].name();
        }
        return names;
    }

    static FunctionType fromName(String name) throws ServerException {
        // A null name fails with DataException; an unknown name fails with ServerException.
        if (name == null) {
            throw new DataException("Brak kodu funkcji");
        }
        for (FunctionType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        throw new ServerException("Funkcja nie obsługiwana: " + name);
    }
}
