package eu.galnolix.verupdate.dynavercheck;

/**
 * The launcher's error for a task definition it cannot use, for example a malformed classpath URL.
 */
public class DynaVerCheckException extends Exception {

  public DynaVerCheckException (String message, Throwable cause) {
    super(message, cause);
  }
}
