package unnamed;

/**
 * An exchange server of the admin database (table Scserwery): its main and alternate address.
 */
class ServerEndpoint {

    private final String address;

    private final String alternateAddress;

    ServerEndpoint(DataNode row) {
        this.address = row.getString("Url");
        this.alternateAddress = row.getString("Url2");
    }

    String getAddress() {
        return this.address;
    }

    String getAlternateAddress() {
        return this.alternateAddress;
    }
}
