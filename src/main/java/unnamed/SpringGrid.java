package unnamed;

import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Helpers for arranging SpringLayout children as a grid.
 */
public class SpringGrid {

    private static SpringLayout.Constraints getConstraintsAt(
            int row,
            int col,
            Container parent,
            int cols) {
        // Children are taken in row-major order: index = row * cols + col, e.g. row 1, column 2
        // with 3 columns gives index 5.
        return ((SpringLayout) parent.getLayout()).getConstraints(parent.getComponent(row * cols + col));
    }

    /**
     * Aligns the first <code>rows</code> *
     * <code>cols</code> components of <code>parent</code> in a grid. Each
     * component in a column is as wide as the maximum preferred width of the
     * components in that column; height is similarly determined for each row.
     * The parent is made just big enough to fit them all.
     *
     * @param parent The parent container
     * @param rows Number of rows
     * @param cols Number of columns
     * @param initX X location to start the grid at
     * @param initY Y location to start the grid at
     * @param xPad X padding between cells
     * @param yPad Y padding between cells
     */
    public static void makeCompactGrid(
            Container parent,
            int rows,
            int cols,
            int initX,
            int initY,
            int xPad,
            int yPad) {
        SpringLayout layout;
        // A parent without a SpringLayout produces a ClassCastException here. The method then
        // prints a message and leaves the parent unchanged.
        try {
            layout = (SpringLayout) parent.getLayout();
        } catch (ClassCastException exc) {
            System.err.println("The first argument to makeCompactGrid must use SpringLayout.");
            return;
        }

        // Align all cells in each column and make them the same width.
        Spring x = Spring.constant(initX);
        for (int c = 0; c < cols; c++) {
            Spring width = Spring.constant(0);
            for (int r = 0; r < rows; r++) {
                width = Spring.max(width,
                        getConstraintsAt(r, c, parent, cols).getWidth());
            }
            for (int r = 0; r < rows; r++) {
                SpringLayout.Constraints constraints = getConstraintsAt(r, c, parent, cols);
                constraints.setX(x);
                constraints.setWidth(width);
            }
            // The next column starts after this column's widest width plus xPad. After the last
            // column, x therefore includes one trailing pad.
            x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
        }

        // Align all cells in each row and make them the same height.
        Spring y = Spring.constant(initY);
        for (int r = 0; r < rows; r++) {
            Spring height = Spring.constant(0);
            for (int c = 0; c < cols; c++) {
                height = Spring.max(height,
                        getConstraintsAt(r, c, parent, cols).getHeight());
            }
            for (int c = 0; c < cols; c++) {
                SpringLayout.Constraints constraints = getConstraintsAt(r, c, parent, cols);
                constraints.setY(y);
                constraints.setHeight(height);
            }
            // Rows advance the same way, by the tallest cell plus yPad.
            y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
        }

        // Set the parent's size.
        SpringLayout.Constraints pCons = layout.getConstraints(parent);
        // Ties the parent's edges to the final sums. Example: initX 5, column widths 40 and 60,
        // xPad 5 gives EAST = 5+45+65 = 115.
        pCons.setConstraint(SpringLayout.SOUTH, y);
        pCons.setConstraint(SpringLayout.EAST, x);
    }
}
