/*
 * Holds a tile's size and its background, foreground and border colours, none of which change
 * after construction. CellStyles builds it from configuration, and CellStyleConverter shows only a
 * tile's title and state when the size is below 90.
 */
package unnamed;

import java.awt.Color;

/**
 * Size and colours of a kind of tile.
 */
class CellStyle {
    private final Integer cellSize;
    private final Color background;
    private final Color foreground;
    private final Color borderColor;

    CellStyle(Integer cellSize, Color background, Color foreground, Color borderColor) {
        this.cellSize = cellSize;
        this.background = background;
        this.foreground = foreground;
        this.borderColor = borderColor;
    }

    Integer getCellSize() {
        return cellSize;
    }

    Color getBackground() {
        return background;
    }

    Color getForeground() {
        return foreground;
    }

    Color getBorderColor() {
        return borderColor;
    }
}
