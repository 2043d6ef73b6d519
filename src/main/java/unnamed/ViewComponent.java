/*
 * Contract for a view part that can be opened, validated, shown as a JComponent, closed and asked
 * whether it is ready. open and validate report failure through their checked exceptions.
 */
package unnamed;

import javax.swing.JComponent;

public interface ViewComponent {

	public void open() throws ConfigException;
	public void validate() throws CommandException;
	public JComponent getView();
	public void close();
	public boolean isReady();
	
}
