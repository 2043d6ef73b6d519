/*
 * Callback that is told each time a layout sets its line count.
 */
package unnamed;

public interface LineCountListener {

    public void lineCountChanged(int lineCount);
}
