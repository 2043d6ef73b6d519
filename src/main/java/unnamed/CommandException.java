/*
 * Checked exception that carries only a message, declared by ViewComponent.validate.
 */
package unnamed;

public class CommandException extends Exception {

	public CommandException(String message) {
		super(message);
	}

}
