/*
 * Callback that is told which component a layout has recorded as its first.
 */
package unnamed;

import java.awt.Component;

public interface FirstComponentListener {

    public void firstComponentChanged(Component component);
}
