/*
 * Supplies a color together with a selected state for callers.
 */
package unnamed;

import java.awt.Color;

public interface ColorProvider {

    public Color getColor();

    public boolean isSelected();
}
