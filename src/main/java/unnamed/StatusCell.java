/*
 * Makes a JButton tile that keeps PosState arrays in parts, keyed by an object and kept in
 * insertion order. setStates replaces everything with a single part under one fixed key, while
 * setPart adds or replaces one keyed part. getStates flattens all parts in that order, and refresh
 * hands the tile to its CellStyleConverter before repainting. The style given to the constructor
 * sets the size, colors and a 2-pixel border.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;

/**
 * A tile of a group, shop or POS. It shows the POS states it was given, in parts (a group tile
 * keeps one part per shop); a click runs its action.
 */
class StatusCell extends JButton {
    final String title;
    final String subtitle;
    final boolean single;
    /**
     * LinkedHashMap keeps parts in the order their keys were first added; putting an existing key
     * replaces its states but keeps its position.
     */
    private final LinkedHashMap<Object, PosState[]> parts = new LinkedHashMap<Object, PosState[]>();
    private CellStyleConverter converter = null;
    Color cellBackground = null;

    StatusCell(String title, String subtitle, boolean single, CellStyle style) {
        this.title = title;
        this.subtitle = subtitle;
        this.single = single;
        setFocusPainted(false);
        setOpaque(true);
        CellStyleConverter c = new CellStyleConverter();
        c.setStyle(style);
        setConverter(c);
        setCellSize(style.getCellSize().intValue());
        setCellBackground(style.getBackground());
        setCellForeground(style.getForeground());
        setBorderColor(style.getBorderColor());
    }

    void setStates(PosState[] states) {
        parts.clear();
        parts.put("", states);
    }

    void setPart(Object key, PosState[] states) {
        parts.put(key, states);
    }

    /**
     * Parts A -> [s1, s2] and B -> [s3] give [s1, s2, s3].
     */
    PosState[] getStates() {
        ArrayList<PosState> all = new ArrayList<PosState>();
        for (PosState[] part : parts.values()) {
            for (PosState s : part) {
                all.add(s);
            }
        }
        return all.toArray(new PosState[all.size()]);
    }

    void refresh() {
        converter.apply(this);
        repaint();
    }

    void setConverter(CellStyleConverter converter) {
        this.converter = converter;
    }

    void setCellSize(int size) {
        // The height is three quarters of the width, with integer division: 100 gives 100x75 and
        // 90 gives 90x67.
        setPreferredSize(new Dimension(size, size * 3 / 4));
    }

    void setCellBackground(Color color) {
        // The color is only stored in the field, not passed to setBackground.
        cellBackground = color;
    }

    void setCellForeground(Color color) {
        setForeground(color);
    }

    void setBorderColor(Color color) {
        setBorder(BorderFactory.createLineBorder(color, 2));
    }
}
