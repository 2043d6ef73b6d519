package eu.galnolix.verupdate.dynavercheck;

/**
 * The version of a program file could not be read.
 */
public class VersionCheckException extends Exception {

  public VersionCheckException (String message) {
    super(message);
  }

  public VersionCheckException (String message, Throwable cause) {
    super(message, cause);
  }
}
