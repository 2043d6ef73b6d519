package unnamed;

/**
 * getRetries and getTimeout return boxed Integer, so callers should allow for null.
 */
public interface ConfigSource {
   ConfigSettings getSettings();

   Integer getRetries();

   Integer getTimeout();

   boolean isEnabled();

   void setEnabled(boolean enabled);

   boolean isActive();

   String getName();
}
