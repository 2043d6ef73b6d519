/*
 * Shared UI fonts of one family: plain and bold at equal size, plus a plain font two points
 * larger.
 */
package unnamed;

import java.awt.Font;

class AppFonts {

    /**
     * Sizes are in points.
     */
    public static final Font normalFont = new Font("Tahoma", Font.PLAIN, 12);
    public static final Font boldFont = new Font("Tahoma", Font.BOLD, 12);
    public static final Font largeFont = new Font("Tahoma", Font.PLAIN, 14);

}
