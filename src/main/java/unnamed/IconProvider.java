/*
 * Supplies an icon by index, in a normal or a disabled variant.
 */
package unnamed;

import javax.swing.ImageIcon;

public interface IconProvider {

    public ImageIcon getIcon(int index, boolean disabled);
}
