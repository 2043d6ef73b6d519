package unnamed;

/**
 * Where a keyboard button shows its icon against its text.
 */
public enum IconPosition {

    ICON_ON_LEFT
}
