package unnamed;

import java.util.ArrayList;

/**
 * A history entry: the view mode and its ids (shop ids, or the warehouse id of a shop).
 */
class ViewState {
    final MainWindow owner;
    final ViewMode mode;
    final ArrayList ids;

    ViewState(MainWindow owner, ViewMode mode, ArrayList ids) {
        this.owner = owner;
        this.mode = mode;
        this.ids = ids;
    }
}
