/*
 * Renders header cells as centered text that copies the table header's colors and font.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * A default renderer for table headers.
 */
class HeaderCellRenderer
        extends DefaultTableCellRenderer {

    Border customBorder = null;

    HeaderCellRenderer() {
    }

    HeaderCellRenderer(Border headerBorder) {
        this.customBorder = headerBorder;
    }

    @Override
    public Component getTableCellRendererComponent(
            JTable tbl,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int col) {
        // Without a table or header, the colors and font from the previous call stay in place.
        if (tbl != null) {
            JTableHeader hdr = tbl.getTableHeader();
            if (hdr != null) {
                this.setForeground(hdr.getForeground());
                this.setBackground(hdr.getBackground());
                this.setFont(hdr.getFont());
            }
        }

        this.setHorizontalAlignment(SwingConstants.CENTER);

        // A null value renders as empty text.
        this.setText((value == null) ? "" : value.toString());

        // Without a custom border, the look and feel's header cell border is used; if the look and
        // feel has none, the border last set on this renderer is kept.
        if (customBorder == null) {
            Border b = UIManager.getBorder("TableHeader.cellBorder");
            if (b != null) {
                this.setBorder(b);
            }
        } else {
            this.setBorder(customBorder);
        }

        return this;
    }
}
