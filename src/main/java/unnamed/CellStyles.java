package unnamed;

import java.awt.Color;

/**
 * Tile styles from section ScsStatusPanel: keys PosCell* for POS and shop tiles, GroupCell* for
 * group tiles (Size, Background, Foreground, Border; colours as #RRGGBB).
 */
class CellStyles {

    static CellStyle getPosStyle() {
        return read("PosCell", 110);
    }

    static CellStyle getGroupStyle() {
        return read("GroupCell", 150);
    }

    private static CellStyle read(String prefix, int size) {
        ConfigReader cr = ConfigStore.open(AppSettings.getConfigRoot(), AppSettings.SECTION);
        return new CellStyle(Integer.valueOf(cr.readIntOrDefault(prefix + "Size", size)),
                        cr.readColorOrDefault(prefix + "Background", new Color(0xC8E6C9)),
                        cr.readColorOrDefault(prefix + "Foreground", Color.BLACK),
                        cr.readColorOrDefault(prefix + "Border", Color.DARK_GRAY));
    }
}
