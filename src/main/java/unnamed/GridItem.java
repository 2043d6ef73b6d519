package unnamed;

/**
 * A grid button's id (its command) and text.
 */
class GridItem {
    final String id;
    final String text;

    GridItem(String id, String text) {
        this.id = id;
        this.text = text;
    }
}
