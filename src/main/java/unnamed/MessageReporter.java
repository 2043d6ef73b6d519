/*
 * Reports information, warnings and errors to the user, shows option dialogs and asks for a
 * confirmation answer.
 */
package unnamed;

import pl.com.galnolix.keyboard.KeyboardKey;

public interface MessageReporter {

    public void showInfo(String title, String msg);

    public void showError(String title, String msg, Exception exc);

    public void showWarning(String title, String msg);

    public void showDialog(IconProvider iconProvider, KeyboardKey key, String title, String msg, String option1, String option2);

    public ConfirmAnswer confirm(String title, String msg);
}
