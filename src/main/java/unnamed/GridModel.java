package unnamed;

import java.awt.Dimension;

/**
 * The items of a ButtonGrid.
 */
interface GridModel {
    int getCount();

    GridItem getItem(int index);

    boolean isSelectable();

    boolean isEnabled();

    int getRowOffset();

    Dimension getCellSize();
}
