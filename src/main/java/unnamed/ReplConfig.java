/*
 * Reads two boolean settings once from a ConfigReader in the constructor, each falling back to
 * true through readBooleanOrDefault; the getters return the stored values unchanged.
 */
package unnamed;

public class ReplConfig {
    private boolean showShops = true;
    private boolean skipCentralStock = true;

    public ReplConfig(ConfigReader configReader) {
        this.showShops = configReader.readBooleanOrDefault("ShowJPCMReplShops", true);
        this.skipCentralStock = configReader.readBooleanOrDefault("SkipCentralStock", true);
    }

    public boolean getShowShops() {
        return this.showShops;
    }

    public boolean getSkipCentralStock() {
        return this.skipCentralStock;
    }
}
