package unnamed;

/**
 * getShopNumber and getWarehouseId return boxed Integer, so callers should allow for null.
 */
public interface ConfigSource {
   ConfigSettings getSettings();

   Integer getShopNumber();

   Integer getWarehouseId();

   boolean isEnabled();

   void setEnabled(boolean enabled);

   boolean isActive();

   String getName();
}
