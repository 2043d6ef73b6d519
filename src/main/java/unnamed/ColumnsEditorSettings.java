package unnamed;

/**
 * Columns editor with a close button: the specs of its close and main buttons.
 */
public class ColumnsEditorSettings {

    private final ButtonSpec closeButtonSpec;
    private final ButtonSpec mainButtonSpec;

    public ColumnsEditorSettings(ButtonSpec closeButtonSpec, ButtonSpec mainButtonSpec) {
        this.closeButtonSpec = closeButtonSpec;
        this.mainButtonSpec = mainButtonSpec;
    }

    public ButtonSpec getCloseButtonSpec() {
        return this.closeButtonSpec;
    }

    public ButtonSpec getMainButtonSpec() {
        return this.mainButtonSpec;
    }
}
