package unnamed;

/**
 * A PCL server of the admin database (table PclSerwery).
 */
class PclServer {

    private final String url;

    PclServer(DataNode row) {
        this.url = row.getString("Url");
    }

    String getUrl() {
        return this.url;
    }
}
