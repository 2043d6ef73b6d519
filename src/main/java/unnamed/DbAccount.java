package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A cloud-POS account of the admin database (table BazyDanych): its exchange password, the engine
 * and name of its store database with that database's user and password, its status (0 inactive,
 * 1 paid, 2 payment due) and its servers. The passwords are stored Base64-encoded (UTF-8).
 */
class DbAccount {

    private final Integer id;

    private final String exchangePassword;

    private final Integer engineId;

    private final String databaseName;

    private final String databaseUser;

    private final String databasePassword;

    private final Integer status;

    private final Integer scServerId;

    private final Integer pclServerId;

    private final ChangeDate paramsChangeDate;

    DbAccount(DataNode row) {
        this.id = row.getInteger("Id");
        this.exchangePassword = row.getString("HasloWymiany");
        this.engineId = row.getInteger("SilnikId");
        this.databaseName = row.getString("NazwaBazy");
        this.databaseUser = row.getString("UzytkownikBazy");
        this.databasePassword = row.getString("HasloBazy");
        this.status = row.getInteger("Aktywny");
        this.scServerId = row.getInteger("Sscsid");
        this.pclServerId = row.getInteger("PclSerwerId");
        this.paramsChangeDate = DateTimeFactory.of(row.getDate("ZmianaParametrow"));
    }

    /**
     * The plain text of a password column (Base64 of its UTF-8 bytes).
     */
    static String decodePassword(String stored) {
        return new String(Base64.getDecoder().decode(stored), StandardCharsets.UTF_8);
    }

    Integer getId() {
        return this.id;
    }

    String getExchangePassword() {
        return this.exchangePassword;
    }

    Integer getEngineId() {
        return this.engineId;
    }

    String getDatabaseName() {
        return this.databaseName;
    }

    String getDatabaseUser() {
        return this.databaseUser;
    }

    String getDatabasePassword() {
        return this.databasePassword;
    }

    Integer getStatus() {
        return this.status;
    }

    Integer getScServerId() {
        return this.scServerId;
    }

    Integer getPclServerId() {
        return this.pclServerId;
    }

    /**
     * When the account's serialization parameters last changed; null when never.
     */
    ChangeDate getLastParamChange() {
        return this.paramsChangeDate;
    }
}
