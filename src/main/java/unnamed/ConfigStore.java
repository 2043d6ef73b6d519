/*
 * Configuration values addressed by section and key, with typed reads and writes, reads that fall
 * back to a given default, and key removal; MemoryConfig implements it. The static open method
 * wraps a store and one section name in a ConfigSectionReader, so code that handles a single
 * section can use the key-only ConfigReader methods.
 */
package unnamed;

import java.awt.Color;

public abstract interface ConfigStore
{
	public abstract void writeString(String section, String key, String value)
	throws ConfigException;
	
	public abstract String readString(String section, String key)
	throws ConfigException;
	
	public abstract String readStringOrDefault(String section, String key, String defaultValue);
	
	public abstract String[] readStringArray(String section, String key)
	throws ConfigException;
	
	public abstract String[] readStringArrayOrDefault(String section, String key, String[] defaultValue);
	
	public abstract void writeBoolean(String section, String key, boolean value)
	throws ConfigException;
	
	public abstract boolean readBoolean(String section, String key)
	throws ConfigException;
	
	public abstract boolean readBooleanOrDefault(String section, String key, boolean defaultValue);
	
	public abstract void writeInt(String section, String key, int value)
	throws ConfigException;
	
	public abstract int readInt(String section, String key)
	throws ConfigException;
	
	public abstract int readIntOrDefault(String section, String key, int defaultValue);
	
	public abstract byte[] readBytesOrDefault(String section, String key, byte[] defaultValue);
	
	public abstract Color readColorOrDefault(String section, String key, Color defaultValue);
	
	/**
	 * MemoryConfig's implementation throws ConfigException when the section or key is absent.
	 */
	public abstract void removeKey(String section, String key)
	throws ConfigException;
	
	/**
	 * The given store seen through one section, by key only.
	 */
	public static ConfigReader open(ConfigStore store, String section)
	{
		return new ConfigSectionReader(store, section);
	}
}
