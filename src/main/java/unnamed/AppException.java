package unnamed;

/**
 * Checked application error, declared by callers that open a configuration by path and section.
 */
public class AppException extends Exception
{
  public AppException(String message, Throwable cause)
  {
    super(message, cause);
  }
  
  public AppException(String message)
  {
    super(message);
  }
}
