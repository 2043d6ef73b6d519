/*
 * Layout manager that places a container's children in lines, rows for Horizontal and columns for
 * Vertical, with gap pixels around and between them. It wraps when the next child would overflow,
 * unless noWrap is set. Preferred size is estimated from the first child alone, while layout uses
 * each child's own size. Each layout pass updates itemsPerLine through setLineCount, and the next
 * computeSizes reads it, so sizing depends on the last layout.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class WrapLayout implements LayoutManager {

    private int gap;
    /**
     * Last line count set during layout: in Horizontal mode, the number of children placed before
     * the first wrap; in Vertical mode, the number of columns.
     */
    private int itemsPerLine = 1;
    private int preferredColumnCount = 1;

    /*
     * These values are the result of the last call to "computeSizes".
     * The minimum size reuses the last computed preferred size.
     */
    private int minWidth = 0;
    private int minHeight = 0;
    private int preferredWidth = 0;
    private int preferredHeight = 0;
    /**
     * While this is set, a layout pass recomputes the cached sizes first; each size query clears
     * it.
     */
    private boolean sizesDirty = true;
    private boolean noWrap = false;
    private Orientation orientation = Orientation.Horizontal;
    /**
     * Recorded once, at the first layout in which the child at index 0 is visible.
     */
    private Component firstComponent = null;

    private FirstComponentListener firstComponentListener = null;
    private LineCountListener lineCountListener = null;

    /**
     * Construct a new layout
     *
     * @param gap gap size
     * @param preferredColumnCount preferred number of columns
     * @param orientation orientation
     * @param noWrap don't wrap
     * @param firstComponentListener first component listener
     * @param lineCountListener line count listener
     */
    public WrapLayout(int gap, int preferredColumnCount, Orientation orientation, boolean noWrap, FirstComponentListener firstComponentListener, LineCountListener lineCountListener) {
        this.gap = gap;
        this.preferredColumnCount = preferredColumnCount;
        this.orientation = orientation;
        this.noWrap = noWrap;
        this.firstComponentListener = firstComponentListener;
        this.lineCountListener = lineCountListener;
    }

    /**
     * Children are read from the parent on every call, so nothing is tracked here.
     */
    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    private void computeSizes(Container parent) {
        int componentCount = parent.getComponentCount();
        preferredWidth = 0;
        preferredHeight = 0;
        minWidth = 0;
        minHeight = 0;

        if (componentCount > 0) {
            // The wrap width is the larger of the last laid-out line count and
            // preferredColumnCount.
            int wrapCount = itemsPerLine;
            if (wrapCount < preferredColumnCount) {
                wrapCount = preferredColumnCount;
            }

            // The size is derived from the first component's preferred size
            if (!noWrap && componentCount > wrapCount) {
                Component c = parent.getComponent(0);
                switch (orientation) {
                    case Horizontal:
                        // Example: gap 5, first child 40x20, preferredColumnCount 3, itemsPerLine
                        // 4 and 10 children give width (40+5)*3+5 = 140, rows (10+3)/4 = 3 and
                        // height 3*(20+5)+5 = 80.
                        preferredWidth = (c.getPreferredSize().width + gap) * preferredColumnCount + gap;
                        preferredHeight = ((componentCount + wrapCount - 1) / wrapCount) * (c.getPreferredSize().height + gap) + gap;
                        break;
                    case Vertical:
                        preferredWidth = preferredColumnCount * (c.getPreferredSize().width + gap) + gap;
                        // Vertical wrapping counts lines by preferredColumnCount alone; for
                        // example, 7 children with 3 columns need (7+2)/3 = 3 rows.
                        preferredHeight = ((componentCount + preferredColumnCount - 1) / preferredColumnCount) * (c.getPreferredSize().height + gap) + gap;
                        break;
                }
            } else {
                // Without wrapping, everything sits on one line with a gap on each side of every
                // child.
                Component c = parent.getComponent(0);
                switch (orientation) {
                    case Horizontal:
                        preferredWidth = componentCount * (c.getPreferredSize().width + gap) + gap;
                        preferredHeight = c.getPreferredSize().height + gap + gap;
                        break;
                    case Vertical:
                        preferredWidth = c.getPreferredSize().width + gap + gap;
                        preferredHeight = componentCount * (c.getPreferredSize().height + gap) + gap;
                        break;
                }
            }
        }
        // Minimum size always equals preferred size, and with no children both are 0.
        minWidth = preferredWidth;
        minHeight = preferredHeight;
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        Dimension result = new Dimension(0, 0);
        computeSizes(parent);
        Insets insets = parent.getInsets();
        result.width = preferredWidth + insets.left + insets.right;
        result.height = preferredHeight + insets.top + insets.bottom;
        sizesDirty = false;
        return result;
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        // Returns the sizes from the last computeSizes call without recomputing them, so it
        // reports only the insets before any preferred-size query or layout pass.
        Dimension result = new Dimension(0, 0);
        Insets insets = parent.getInsets();
        result.width = minWidth + insets.left + insets.right;
        result.height = minHeight + insets.top + insets.bottom;
        sizesDirty = false;
        return result;
    }

    @Override
    public void layoutContainer(Container parent) {
        // Orientation
        switch (orientation) {
            case Horizontal:
                layoutHorizontal(parent);
                break;
            case Vertical:
                layoutVertical(parent);
                break;
        }
    }

    private void layoutHorizontal(Container parent) {
        Insets insets = parent.getInsets();
        int maxWidth = parent.getWidth() - insets.right;
        int componentCount = parent.getComponentCount();
        int x = insets.left;
        int y = insets.top;
        if (sizesDirty) {
            computeSizes(parent);
        }
        x += gap;
        y += gap;
        boolean wrapable = true;
        // Resetting to 0 and counting up while wrapable tallies the children of the first row; the
        // listener hears each intermediate value.
        this.setLineCount(0);
        // Reposition the components...
        for (int i = 0; i < componentCount; i++) {
            Component c = parent.getComponent(i);
            // Invisible children take no space and are not counted.
            if (c.isVisible()) {
                if (i == 0 && firstComponent == null) {
                    setFirstComponent(c);
                }
                if (wrapable) {
                    setLineCount(itemsPerLine + 1);
                }
                Dimension d = c.getPreferredSize();
                c.setBounds(x, y, d.width, d.height);

                x += d.width + gap;
                if (!noWrap) {
                    // The test checks whether one more child of this width still fits. Example:
                    // width 200, no insets, gap 5 and children 40 wide start at x 5, 50, 95 and
                    // 140; x then reaches 185, and since 185+40 > 200, the fifth child starts a
                    // new row and the line count stays 4.
                    if (x + d.width > maxWidth) {
                        wrapable = false;
                        x = insets.left + gap;
                        // The row advances by the height of the child that caused the wrap.
                        y += d.height + gap;
                    }
                }
            }
        }
    }

    private void layoutVertical(Container parent) {
        Insets insets = parent.getInsets();
        int maxHeight = parent.getHeight() - insets.bottom;
        int componentCount = parent.getComponentCount();
        int x = insets.left;
        int y = insets.top;
        if (sizesDirty) {
            computeSizes(parent);
        }
        x += gap;
        y += gap;
        // Vertical mode starts with one column and adds one per wrap.
        this.setLineCount(1);
        // Reposition the components...
        for (int i = 0; i < componentCount; i++) {
            Component c = parent.getComponent(i);
            if (c.isVisible()) {
                if (i == 0 && firstComponent == null) {
                    setFirstComponent(c);
                }
                Dimension d = c.getPreferredSize();
                c.setBounds(x, y, d.width, d.height);
                y += d.height + gap;
                if (!noWrap) {
                    if (y + d.height > maxHeight) {
                        // The next column starts to the right of the child that caused the wrap,
                        // at its width plus gap.
                        x += d.width + gap;
                        y = insets.top + gap;
                        this.setLineCount(itemsPerLine + 1);
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getName() + " [gap=" + gap + ", preferredColumnCount=" + preferredColumnCount + "]";
    }

    /**
     * Set line count
     *
     * @param lineCount line count
     */
    private void setLineCount(int lineCount) {
        // Stores the value and notifies the listener on every call, even when the value has not
        // changed.
        this.itemsPerLine = lineCount;
        if (lineCountListener != null) {
            lineCountListener.lineCountChanged(lineCount);
        }
    }

    /**
     * Set first component
     *
     * @param component first component
     */
    private void setFirstComponent(Component component) {
        this.firstComponent = component;
        if (firstComponentListener != null) {
            firstComponentListener.firstComponentChanged(component);
        }
    }
}
