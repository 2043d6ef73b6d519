package unnamed;

import java.util.ArrayList;

/**
 * A register of a cloud-POS account in the admin database (table Kasy). KasaId links it to the
 * register record of the account's store database; status 1 means its data exchange has not
 * started yet, 2 that it runs.
 */
class CashRegister {

    private final Integer id;

    private final Integer accountId;

    private final String number;

    private final Integer status;

    private Integer kasaId;

    private String deviceId;

    private String ecrNumber;

    private String applicationType;

    private String version;

    private String dealerNip;

    private ChangeDate lastCommunicationTime;

    private ChangeDate lastArchiveTime;

    CashRegister(DataNode row) {
        this.id = row.getInteger("Id");
        this.accountId = row.getInteger("BazaId");
        this.number = row.getString("Numer");
        this.status = row.getInteger("Status");
        this.kasaId = row.getInteger("KasaId");
        this.deviceId = row.getString("IdUrzadzenia");
        this.ecrNumber = row.getString("NumerEcr");
        this.applicationType = row.getString("TypAplikacji");
        this.version = row.getString("NrWersji");
        this.dealerNip = row.getString("NipDealera");
        this.lastCommunicationTime = DateTimeFactory.of(row.getDate("OstKomunikacja"));
        this.lastArchiveTime = DateTimeFactory.of(row.getDate("OstArchiwum"));
    }

    Integer getId() {
        return this.id;
    }

    Integer getAccountId() {
        return this.accountId;
    }

    String getNumber() {
        return this.number;
    }

    Integer getStatus() {
        return this.status;
    }

    Integer getKasaId() {
        return this.kasaId;
    }

    /**
     * The register record of the store database that unregistering releases (the KasaId link).
     */
    Integer getPosId() {
        return this.kasaId;
    }

    /**
     * The ECR unique number the register was registered with.
     */
    String getIdentifier() {
        return this.ecrNumber;
    }

    /**
     * What the store's register record keeps beside the identifier: the device id.
     */
    String getDetails() {
        return this.deviceId;
    }

    String getApplicationType() {
        return this.applicationType;
    }

    /**
     * The columns an update of the row writes, as DbQuery parameters.
     */
    ArrayList params() {
        ArrayList params = DbQuery.singleParam("id", this.id);
        params.add(DbQuery.param("kasaid", this.kasaId));
        params.add(DbQuery.param("idurzadzenia", this.deviceId));
        params.add(DbQuery.param("numerecr", this.ecrNumber));
        params.add(DbQuery.param("typaplikacji", this.applicationType));
        params.add(DbQuery.param("nrwersji", this.version));
        params.add(DbQuery.param("nipdealera", this.dealerNip));
        params.add(DbQuery.param("ostkomunikacja", this.lastCommunicationTime));
        params.add(DbQuery.param("ostarchiwum", this.lastArchiveTime));
        return params;
    }

    void setKasaId(Integer kasaId) {
        this.kasaId = kasaId;
    }

    void setEcrNumber(String ecrNumber) {
        this.ecrNumber = ecrNumber;
    }

    void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    void setApplicationType(String applicationType) {
        this.applicationType = applicationType;
    }

    void setVersion(String version) {
        this.version = version;
    }

    void setDealerNip(String dealerNip) {
        this.dealerNip = dealerNip;
    }

    void setLastCommunicationTime(ChangeDate lastCommunicationTime) {
        this.lastCommunicationTime = lastCommunicationTime;
    }

    void setLastArchiveTime(ChangeDate lastArchiveTime) {
        this.lastArchiveTime = lastArchiveTime;
    }
}
