package unnamed;

import java.awt.Font;

class AppFonts {

    /**
     * Style 0 is Font.PLAIN and style 1 is Font.BOLD. Sizes are in points.
     */
    public static final Font normalFont = new Font("Tahoma", 0, 12);
    public static final Font boldFont = new Font("Tahoma", 1, 12);
    public static final Font largeFont = new Font("Tahoma", 0, 14);

}
