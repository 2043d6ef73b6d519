package unnamed;

/**
 * Columns editor without settings: the icons of its one button and the button's key and size.
 */
public class ColumnsEditorConfig {

    private final IconProvider iconProvider;
    private final ButtonSpec buttonSpec;

    public ColumnsEditorConfig(IconProvider iconProvider, ButtonSpec buttonSpec) {
        this.iconProvider = iconProvider;
        this.buttonSpec = buttonSpec;
    }

    public IconProvider getIconProvider() {
        return this.iconProvider;
    }

    public ButtonSpec getButtonSpec() {
        return this.buttonSpec;
    }
}
