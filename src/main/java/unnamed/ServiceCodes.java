package unnamed;

/**
 * The functions of the store-chain status service ("scstatus") and the encoders of its replies.
 */
enum ServiceCodes {
    statusReadShopGroup,
    statusReadShopList,
    statusReadInfoByTime,
    statusReadServerTime,
    statusReadServerConfig,
    statusReadPosList;

    static String getResourceName() {
        return "scstatus";
    }

    static ServiceCodes parseFunction(String name) throws ServerException {
        if (name == null) {
            throw new DataException("Brak kodu funkcji");
        }
        for (ServiceCodes code : values()) {
            if (code.name().equalsIgnoreCase(name)) {
                return code;
            }
        }
        throw new ServerException("Funkcja nie obsługiwana: " + name);
    }

    static String encode(PosType type) {
        return type.name();
    }

    static DataMap encode(Exception e) {
        return Crypto.exceptionToMap(e);
    }

    /**
     * A server error with the time it was recorded.
     */
    static DataMap encode(ErrorInfo error) {
        DataMap map = encode(error.getException());
        map.put("Time", error.getTime());
        return map;
    }

    static JsonArray encode(ErrorInfo[] errors) {
        JsonArray array = new JsonArray(ParamType.STRUCT);
        for (ErrorInfo error : errors) {
            array.add(encode(error));
        }
        return array;
    }

    /**
     * The POS's exception rows as it sent them.
     */
    static JsonArray encode(ItemInfo[] items) {
        JsonArray array = new JsonArray(ParamType.STRUCT);
        for (ItemInfo item : items) {
            array.add(item.getRow());
        }
        return array;
    }
}
