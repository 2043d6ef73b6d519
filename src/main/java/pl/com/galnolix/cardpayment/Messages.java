/*
 * Lazily created singleton of localized messages for the card payment package. Every getInstance
 * call invokes createBundle again, and the bundle base name is a fixed package path.
 */
package pl.com.galnolix.cardpayment;

import unnamed.LocalizedMessages;

public class Messages extends LocalizedMessages {

  private static Messages instance = null;

  private Messages() {
    super();
  }

  public static Messages getInstance() {

    if (instance == null) {
      instance = new Messages();
    }
    instance.createBundle();
    return instance;
  }

  @Override
  public String getBundleNameJar() {
    return "pl.com.galnolix.cardpayment.messages";
  }
}
