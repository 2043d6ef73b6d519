/*
 * Builds a dialog of multi-select lists whose first selection mirrors an existing StoreFilter, and
 * on acceptance passes the dialog itself as the FilterSource to a new StoreFilter, which then
 * reads the getSelected* sets. Role names come from the settings of every shop in the importer's
 * item map. Outside the Pos mode three panes are taken out of the content, so only the warehouse,
 * group and role lists are shown. Those three JLists still exist, and their getters return
 * whatever selection they hold. getFilter returns null until accept has run.
 */
package unnamed;

import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JScrollPane;

import pl.com.galnolix.keyboard.KeyBindings;

/**
 * Choice of the shop filter: warehouses, shop groups and shop roles, and in the POS mode also POS
 * types, connection states and ScServers. The lists start with the current filter's choices.
 */
class ShopFilterDialog extends ChoiceDialog implements FilterSource {
    private final Font mainFont;
    private final JList<Object> warehouses;
    private final JList<Object> groups;
    private final JList<Object> roles;
    private final JList<Object> posTypes;
    private final JList<Object> comms;
    private final JList<Object> servers;
    private StoreFilter filter = null;

    static ShopFilterDialog create(AppFrame frame, Font buttonFont, Font mainFont, KeyBindings keyboard, AppLogger logger, PosType2[] posTypes, PosType mode, String[] warehouses, String[] groups, StoreFilter current) {
        return new ShopFilterDialog(frame, buttonFont, mainFont, posTypes, mode, warehouses, groups, current);
    }

    private ShopFilterDialog(AppFrame frame, Font buttonFont, Font mainFont, PosType2[] posTypeOptions, PosType mode, String[] warehouseNames, String[] groupNames, final StoreFilter current) {
        super(frame, "Filtr sklepów i kas", buttonFont, new GridLayout(2, 0, 4, 4));
        this.mainFont = mainFont;
        // The TreeSet sorts the role names and drops duplicates; shops whose role is an empty
        // string are skipped on the next line.
        TreeSet<String> roleNames = new TreeSet<String>();
        for (ConfigSource shop : AppContext.getImporter().getItemMap().getMap().values()) {
            if (shop.getSettings().getRole().length() > 0) roleNames.add(shop.getSettings().getRole());
        }
        // With no current filter every predicate is null, so every list starts with nothing
        // selected; otherwise a value starts selected when the matching sub-filter of the current
        // filter accepts it.
        warehouses = list("Magazyny", warehouseNames, current == null ? null : (Object o) -> current.getCityFilter().accepts((String) o));
        groups = list("Grupy sklepów", groupNames, current == null ? null : (Object o) -> current.getGroupFilter().accepts((String) o));
        roles = list("Rola sklepu", roleNames.toArray(), current == null ? null : (Object o) -> current.getRoleFilter().accepts((String) o));
        posTypes = list("Typ stanowiska", posTypeOptions, current == null ? null : (Object o) -> current.getPosTypeFilter().acceptsPosType((PosType2) o));
        comms = list("Komunikacja", ConnectionState.values(), current == null ? null : (Object o) -> current.getCommFilter().acceptsState((ConnectionState) o));
        // The ScServer list gets no predicate, so it starts unselected even when a current filter
        // is given.
        servers = list("ScServery", AppContext.getScServerNames(), null);
        // Removing from the highest index down keeps the lower indices valid; with the six panes
        // added in order from index 0, indices 5, 4 and 3 are the ScServer, connection and
        // POS-type panes.
        if (mode != PosType.Pos) {
            content.remove(5);
            content.remove(4);
            content.remove(3);
        }
    }

    /**
     * Each call appends its titled pane to content, so the call order in the constructor fixes the
     * pane indices used for removal.
     */
    private JList<Object> list(String title, Object[] values, Predicate<Object> selected) {
        JList<Object> list = new JList<Object>(values);
        list.setFont(mainFont);
        list.setVisibleRowCount(8);
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        // The null check in the loop condition stops the loop at once when there is no predicate,
        // leaving an empty index array; for values {A, B, C} with B and C accepted, the selected
        // indices are [1, 2].
        for (int i = 0; selected != null && i < values.length; i++) {
            if (selected.test(values[i])) indexes.add(Integer.valueOf(i));
        }
        list.setSelectedIndices(indexes.stream().mapToInt(Integer::intValue).toArray());
        JScrollPane pane = new JScrollPane(list);
        pane.setBorder(BorderFactory.createTitledBorder(title));
        content.add(pane);
        return list;
    }

    @Override
    void accept() {
        // The StoreFilter reads its choices back through the FilterSource getters below, so the
        // lists must still hold the user's selection at this point.
        filter = new StoreFilter(this);
    }

    StoreFilter getFilter() {
        return filter;
    }

    /**
     * The warehouse list backs the city set; each getter returns a new HashSet of the currently
     * selected values.
     */
    public Set getSelectedCities() {
        return new HashSet<Object>(warehouses.getSelectedValuesList());
    }

    public Set getSelectedGroups() {
        return new HashSet<Object>(groups.getSelectedValuesList());
    }

    public Set getSelectedRoles() {
        return new HashSet<Object>(roles.getSelectedValuesList());
    }

    public Set getSelectedPosTypes() {
        return new HashSet<Object>(posTypes.getSelectedValuesList());
    }

    public Set getSelectedComms() {
        return new HashSet<Object>(comms.getSelectedValuesList());
    }

    public Set getSelectedServers() {
        return new HashSet<Object>(servers.getSelectedValuesList());
    }
}
