package unnamed;

/**
 * Checked application error; TTestCEIDG declares it.
 */
public class AppException extends Exception
{
}
