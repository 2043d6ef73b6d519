/*
 * Checked exception raised when a configuration value, section or file operation fails.
 */
package unnamed;

public class ConfigException extends Exception
{
	public ConfigException(String message, Throwable cause)
	{
		super(message, cause);
	}
	
	public ConfigException(String message)
	{
		super(message);
	}
}
