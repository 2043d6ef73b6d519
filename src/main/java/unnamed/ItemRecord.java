/*
 * Reads every column of a shop row once, in the constructor, into final fields. The only exception
 * is enabled, which starts false and changes only through setEnabled. The getters give the
 * ConfigSource view of the row; getKey and getShopNumber both return NrSklepu, while
 * getWarehouseId returns MagId.
 */
package unnamed;

/**
 * One shop of a statusReadShopList row: its id (NrSklepu, the id shop groups list), warehouse id
 * (MagId), short name (Skrot) and address.
 */
public class ItemRecord implements ConfigSource {
    private final Integer shopId;
    private final Integer warehouseId;
    private final String name;
    private final boolean active;
    private final ConfigSettings settings;
    private boolean enabled = false;

    public ItemRecord(DataNode row) {
        shopId = DataReader.getInteger(row, "NrSklepu");
        warehouseId = DataReader.getInteger(row, "MagId");
        name = DataReader.readString(row, "Skrot");
        // DataReader is given true as the default for Aktywny.
        active = DataReader.readBoolean(row, "Aktywny", true);
        // The settings object is built from the same whole row, so it can read columns this class
        // does not keep itself.
        settings = new ConfigSettings(row);
    }

    /**
     * The key is the shop number, the same value getShopNumber returns.
     */
    public Integer getKey() {
        return shopId;
    }

    @Override
    public ConfigSettings getSettings() {
        return settings;
    }

    @Override
    public Integer getShopNumber() {
        return shopId;
    }

    @Override
    public Integer getWarehouseId() {
        return warehouseId;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public String getName() {
        return name;
    }
}
