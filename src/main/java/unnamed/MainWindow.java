/*
 * Builds the status panel UI with three tile panels in a CardLayout, showing one at a time:
 * groups, shops and POS. The constructor lays out the toolbar, the navigation and the status bar.
 * buildView later makes cells from the importer's shops, POS and groups and adds the side panel.
 * refreshView refills all three panels from those cell maps when the view, the filter or the size
 * changes; both methods move themselves onto the event thread. Navigation uses two stacks: the top
 * of history is the view shown, and forward holds views undone by Back.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import pl.com.galnolix.keyboard.KeyBindings;

/**
 * The status panel (SCStatus): tiles of shop groups, shops and POS in three views with a
 * history, the toolbar, the side panel (filter and the last change in each group) and the status
 * bar. buildView makes the tiles once the main source is connected; RefreshWorker keeps them
 * current. The POS sort starts as saved in TilesDefaultPosSort.
 */
class MainWindow {
    final AppFrame frame;
    final AppFrame mainView;
    final Font mainFont;
    final Font buttonFont;
    final Font labelFont;
    final KeyBindings keyboard;
    final AppLogger logger;
    /** POS types offered by the filter (names PosTypeFilter reads). */
    final PosType2[] filterOptions = {PosType2.PcPos7, PosType2.MiniMarket, PosType2.PcPos7Petrol, PosType2.PcPos7Gastronom, PosType2.PcPos7GastronomNet};
    final SortField[] sortOptions = SortField.values();
    StoreFilter shopFilter = null;
    final JLabel filterLabel = new JLabel("Brak");
    final JButton clearFilterButton = new JButton("Wyczyść filtr");
    /**
     * After buildView this is the importer's own ItemMap map, not a copy. It is keyed by the shop
     * key text.
     */
    Map<String, ConfigSource> shops = new LinkedHashMap<String, ConfigSource>();
    final ArrayList<ShopGroup> groups = new ArrayList<ShopGroup>();
    final HashMap<String, ArrayList<String>> groupBuffers = new HashMap<String, ArrayList<String>>();
    /**
     * Kept in group order and keyed by group name, the same key groupBuffers and bufferCells use.
     */
    final LinkedHashMap<String, StatusCell> groupCells = new LinkedHashMap<String, StatusCell>();
    /**
     * Shop cells are keyed by shop number (NrSklepu). POS cells and posStates are keyed by POS
     * number via posKey.
     */
    final HashMap<Integer, StatusCell> shopCells = new HashMap<Integer, StatusCell>();
    final HashMap<Integer, StatusCell> posCells = new HashMap<Integer, StatusCell>();
    /**
     * A concurrent map, so the iterations in refreshView and posOf tolerate puts made while they
     * run.
     */
    final Map<Integer, PosState> posStates = new ConcurrentHashMap<Integer, PosState>();
    final HashMap<String, BufferCell> bufferCells = new HashMap<String, BufferCell>();
    /**
     * Taken through startRefreshing; volatile so other threads see a change.
     */
    volatile boolean refreshing = false;
    Thread sortThread = null;
    PosSorter sorter;
    final StatusBar statusBar = new StatusBar();
    /**
     * The top entry is the view on screen, so Back needs at least two entries.
     */
    final Stack<ViewState> history = new Stack<ViewState>();
    private final Stack<ViewState> forward = new Stack<ViewState>();
    Component sidePanel = null;

    private ViewMode viewMode = ViewMode.GROUPS;
    /**
     * For SHOP_FROM_GROUPS this holds shop numbers; for POS_FROM_SHOP it holds warehouse ids.
     * Other modes set it to null.
     */
    private ArrayList viewIds = null;
    private final CardLayout cards = new CardLayout();
    private final JPanel cardPanel = new JPanel(cards);
    /**
     * These initializers call tiles, which uses cards and cardPanel. Those two must stay declared
     * above, because fields initialize in declaration order.
     */
    private final JPanel groupView = tiles("GROUPS");
    private final JPanel shopView = tiles("SHOPS");
    private final JPanel posView = tiles("POS");
    private final JLabel viewTitle = new JLabel();
    private final JButton backButton = new JButton("< Wstecz");
    private final JButton forwardButton = new JButton("Dalej >");

    MainWindow(AppFrame frame, Font mainFont, Font buttonFont, Font labelFont, AppLogger logger) {
        this.frame = frame;
        this.mainView = frame;
        this.mainFont = mainFont;
        this.buttonFont = buttonFont;
        this.labelFont = labelFont;
        this.logger = logger;
        this.keyboard = new KeyRouter(frame);
        // The setting must be a SortField name and a SortDirection name joined by "|". An unknown
        // name makes valueOf throw IllegalArgumentException.
        String[] sort = ConfigStore.open(AppSettings.getConfigRoot(), AppSettings.SECTION).readStringOrDefault("TilesDefaultPosSort", "NUMBER|ASCENDING").split("\\|");
        sorter = new PosSorter(this, SortField.valueOf(sort[0]), SortDirection.valueOf(sort[1]));
        clearFilterButton.setEnabled(false);
        clearFilterButton.addActionListener(new ResetSelectionAction(this));

        JPanel nav = new JPanel(new FlowLayout(FlowLayout.LEFT));
        nav.add(backButton);
        nav.add(forwardButton);
        nav.add(navButton("Grupy", ViewMode.GROUPS));
        nav.add(navButton("Sklepy", ViewMode.SHOP_ALL));
        nav.add(navButton("Kasy", ViewMode.POS_ALL));
        viewTitle.setFont(labelFont);
        nav.add(viewTitle);
        backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Moves the current view onto forward and shows the new top. This is only
                // reachable while history holds at least two entries.
                forward.push(history.pop());
                restore(history.peek());
            }
        });
        forwardButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Moves the most recently undone view back onto history and shows it.
                restore(history.push(forward.pop()));
            }
        });
        // Both stacks are empty here, so both buttons start disabled.
        updateHistoryButtons();
        cardPanel.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                // A resize changes the width refreshView uses to count columns.
                refreshView();
            }
        });
        JPanel center = new JPanel(new BorderLayout());
        center.add(nav, BorderLayout.NORTH);
        center.add(cardPanel, BorderLayout.CENTER);
        mainView.getPanel().add(new ButtonGridPanel(this, keyboard, buttonFont, true, false, 240, false, new Dimension(240, 30), logger), BorderLayout.NORTH);
        mainView.getPanel().add(center, BorderLayout.CENTER);
        mainView.getPanel().add(statusBar, BorderLayout.SOUTH);
    }

    private JPanel tiles(String name) {
        // With zero rows, GridLayout derives the rows from the column count that refreshView sets.
        JPanel tiles = new JPanel(new GridLayout(0, 1, 6, 6));
        tiles.setName(name);
        tiles.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        JPanel holder = new JPanel(new BorderLayout());
        // Placing the grid at NORTH keeps the tiles at the top at their preferred height inside
        // the scroll pane.
        holder.add(tiles, BorderLayout.NORTH);
        // The card name equals the panel name, which is how showView finds the card.
        cardPanel.add(new JScrollPane(holder), name);
        return tiles;
    }

    private JButton navButton(String text, final ViewMode mode) {
        JButton button = new JButton(text);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A new choice drops the views undone by Back.
                forward.clear();
                setView(mode, null);
                history.push(new ViewState(MainWindow.this, mode, null));
                showView(MainWindow.this, findView(MainWindow.this, mode));
                updateHistoryButtons();
            }
        });
        return button;
    }

    private void restore(ViewState state) {
        setView(state.mode, state.ids);
        showView(this, findView(this, state.mode));
        updateHistoryButtons();
    }

    GridButton[] getToolbarButtons() {
        return new GridButton[] {
            new GridButton("Filtr", "Filtr (F3)", KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0)),
            new GridButton("Sort", "Sortowanie kas (F4)", KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0)),
            new GridButton("CommunicationConfiguration", "Konfiguracja (F5)", KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0)),
            new GridButton("CommunicationStatusPanelClose", "Zamknij panel statusu (F6)", KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0))
        };
    }

    /**
     * Makes the tiles of the loaded POS, shops and groups, the side panel, and shows the groups
     * (or the shops when there are no groups). Runs on the event thread.
     */
    void buildView() {
        if (!EventQueue.isDispatchThread()) {
            // invokeAndWait blocks the caller until the build has run on the event thread.
            onEventThread(this::buildView);
            return;
        }
        DataImporter importer = AppContext.getImporter();
        shops = importer.getItemMap().getMap();
        CellStyle posStyle = CellStyles.getPosStyle();
        for (PosState pos : importer.getPosRegistry().getAll()) {
            // A second POS with the same number replaces the first one's state and cell.
            posStates.put(posKey(this, pos), pos);
            StatusCell cell = new StatusCell("Kasa " + pos.getNumber(), Objects.toString(pos.getAdvance().getName(), ""), true, posStyle);
            cell.setStates(new PosState[] {pos});
            cell.addActionListener(new PosEditAction(this, PosType.Pos, pos.getNumber()));
            cell.refresh();
            posCells.put(posKey(this, pos), cell);
        }
        for (ConfigSource shop : shops.values()) {
            StatusCell cell = new StatusCell(shop.getName(), shop.getSettings().getCity(), false, posStyle);
            // Whether the shop has any POS is fixed here, from the POS loaded at build time.
            cell.addActionListener(new ShopPosAction(this, shop.getWarehouseId(), posOf(shop).length > 0));
            shopCells.put(shop.getShopNumber(), cell);
        }
        CellStyle groupStyle = CellStyles.getGroupStyle();
        for (int i = 0; i < importer.getGroupList().size(); i++) {
            ShopGroup group = importer.getGroupList().get(i);
            groups.add(group);
            StatusCell cell = new StatusCell(group.getName(), "Sklepy: " + group.getShopIds().size(), false, groupStyle);
            for (Integer shopId : group.getShopIds()) {
                // ItemMap keys are text, so the numeric id is looked up as its string. An id with
                // no loaded shop adds no part to the tile.
                ConfigSource shop = importer.getItemMap().get(String.valueOf(shopId));
                if (shop != null) cell.setPart(shopId, posOf(shop));
            }
            cell.addActionListener(new ShopGroupAction(this, group.getShopIds()));
            cell.refresh();
            groupCells.put(group.getName(), cell);
            // Each group's buffer list starts with the group's own name as its only element.
            groupBuffers.put(group.getName(), new ArrayList<String>(Collections.singletonList(group.getName())));
        }
        createSidePanel();
        fillSidePanel();
        mainView.getPanel().add(sidePanel, BorderLayout.EAST);
        // With no groups, the first view is the list of all shops.
        ViewMode start = groups.isEmpty() ? ViewMode.SHOP_ALL : ViewMode.GROUPS;
        setView(start, null);
        history.push(new ViewState(this, start, null));
        showView(this, findView(this, start));
        updateHistoryButtons();
    }

    void createSidePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setPreferredSize(new Dimension(AppSettings.getOptions().getSidePanelWidth(), 0));
        sidePanel = panel;
    }

    void fillSidePanel() {
        JPanel panel = (JPanel) sidePanel;
        JPanel filter = new JPanel(new GridLayout(0, 1));
        filter.setBorder(BorderFactory.createTitledBorder("Filtr"));
        JButton filterButton = new JButton("Filtr...");
        filterButton.addActionListener(new ShopFilterAction(this));
        filter.add(filterLabel);
        filter.add(filterButton);
        filter.add(clearFilterButton);
        JPanel buffers = new JPanel(new GridLayout(0, 1));
        // Cleared so that refilling the side panel replaces the buffer cells instead of adding to
        // them.
        bufferCells.clear();
        for (ShopGroup group : groups) {
            BufferCell cell = new BufferCell(group.getName());
            bufferCells.put(group.getName(), cell);
            buffers.add(cell);
        }
        JPanel holder = new JPanel(new BorderLayout());
        holder.add(buffers, BorderLayout.NORTH);
        JScrollPane scroll = new JScrollPane(holder);
        scroll.setBorder(BorderFactory.createTitledBorder("Ostatnie zmiany w grupach"));
        panel.add(filter, BorderLayout.NORTH);
        panel.add(scroll, BorderLayout.CENTER);
    }

    void setStatusPanelVisible(boolean visible) throws TabException {
        statusBar.setVisible(visible);
        mainView.getPanel().revalidate();
    }

    /**
     * Takes the refresh flag when no other refresh holds it, checking and setting it in one step.
     */
    synchronized boolean startRefreshing() {
        if (refreshing) return false;
        refreshing = true;
        return true;
    }

    void setConnected(boolean connected) {
        statusBar.setConnected(connected);
    }

    void updateFilterLabel() {
        filterLabel.setText(shopFilter == null ? "Brak" : shopFilter.getFilterLabel());
        // Clearing is offered only when a filter exists and it sets some condition.
        clearFilterButton.setEnabled(shopFilter != null && shopFilter.hasAnyFilter());
    }

    void updateHistoryButtons() {
        backButton.setEnabled(history.size() > 1);
        forwardButton.setEnabled(!forward.isEmpty());
    }

    void setView(ViewMode mode, ArrayList ids) {
        viewMode = mode;
        viewIds = ids;
        refreshView();
    }

    /**
     * Puts into the three views the tiles that pass the view's ids and the filter, POS in the
     * sorter's order.
     */
    void refreshView() {
        if (!EventQueue.isDispatchThread()) {
            onEventThread(this::refreshView);
            return;
        }
        // Before the first layout the panel width is 0, so at least 600 is used to count columns.
        int width = Math.max(cardPanel.getWidth(), 600);
        groupView.removeAll();
        for (ShopGroup group : groups) {
            if (shopFilter == null || !shopFilter.hasGroupFilter() || shopFilter.acceptsGroup(group)) {
                groupView.add(groupCells.get(group.getName()));
            }
        }
        shopView.removeAll();
        for (ConfigSource shop : shops.values()) {
            // In a group's shop view, only the shops whose numbers are in viewIds are kept.
            if (viewMode == ViewMode.SHOP_FROM_GROUPS && !viewIds.contains(shop.getShopNumber())) continue;
            PosState[] pos = posOf(shop);
            boolean storePasses = shopFilter == null || !shopFilter.hasStoreFilters();
            // With store filters set, a shop passes if any one of its POS is accepted. A shop
            // without POS then never passes.
            for (int i = 0; i < pos.length && !storePasses; i++) {
                storePasses = shopFilter.acceptsStore(pos[i]);
            }
            if (!storePasses || !shopPasses(shop)) continue;
            StatusCell cell = shopCells.get(shop.getShopNumber());
            // Each refresh hands the shop's current POS to its cell.
            cell.setStates(pos);
            cell.refresh();
            shopView.add(cell);
        }
        ArrayList<PosState> pos = new ArrayList<PosState>();
        for (PosState state : posStates.values()) {
            // The POS's shop id is compared with the warehouse id kept in viewIds.
            if (viewMode == ViewMode.POS_FROM_SHOP && !viewIds.contains(state.getAdvance().getShopId())) continue;
            if (!shopPasses(findShop(this, state.getAdvance().getShopId()))) continue;
            // Only POS that got a cell in buildView can be shown.
            if (posCells.containsKey(posKey(this, state)) && (shopFilter == null || shopFilter.acceptsStore(state))) pos.add(state);
        }
        Collections.sort(pos, sorter);
        posView.removeAll();
        for (PosState state : pos) {
            posView.add(posCells.get(posKey(this, state)));
        }
        for (JPanel view : new JPanel[] {groupView, shopView, posView}) {
            // Columns are (width − 30) / (cell width + 6), with at least 1: width 1000 and
            // 150-pixel tiles give 970 / 156 = 6. An empty view assumes tiles 100 pixels wide.
            int cell = view.getComponentCount() == 0 ? 100 : view.getComponent(0).getPreferredSize().width;
            ((GridLayout) view.getLayout()).setColumns(Math.max(1, (width - 30) / (cell + 6)));
            view.revalidate();
            view.repaint();
        }
        viewTitle.setText(title());
    }

    private String title() {
        switch (viewMode) {
        case GROUPS:
            return "Grupy sklepów";
        case SHOP_FROM_GROUPS:
            return "Sklepy grupy";
        case POS_ALL:
            return "Wszystkie kasy";
        case POS_FROM_SHOP:
            // The first id is the shop's warehouse id. An unknown id leaves the name empty.
            ConfigSource shop = findShop(this, (Integer) viewIds.get(0));
            return "Kasy sklepu " + (shop == null ? "" : shop.getName());
        default:
            return "Wszystkie sklepy";
        }
    }

    /**
     * A shop passes the city, role and group conditions of the filter; a POS without a known shop
     * passes only when none of them is set.
     */
    private boolean shopPasses(ConfigSource shop) {
        if (shopFilter == null) return true;
        if (shop == null) return !shopFilter.hasShopFilters() && !shopFilter.hasGroupFilter();
        if (!shopFilter.acceptsShop(shop)) return false;
        if (!shopFilter.hasGroupFilter()) return true;
        for (ShopGroup group : groups) {
            // With a group filter set, the shop must belong to at least one accepted group.
            if (group.getShopIds().contains(shop.getShopNumber()) && shopFilter.acceptsGroup(group)) return true;
        }
        return false;
    }

    private PosState[] posOf(ConfigSource shop) {
        ArrayList<PosState> pos = new ArrayList<PosState>();
        for (PosState state : posStates.values()) {
            // A POS belongs to a shop when its shop id equals the shop's MagId. A shop without
            // MagId gets none.
            if (shop.getWarehouseId() != null && shop.getWarehouseId().equals(state.getAdvance().getShopId())) pos.add(state);
        }
        return pos.toArray(new PosState[pos.size()]);
    }

    void updateGroupCell(StatusCell cell, ConfigSource shop, PosState[] entries) {
        // Replaces only this shop's share of the group tile.
        cell.setPart(shop.getShopNumber(), entries);
        cell.refresh();
    }

    private void onEventThread(Runnable r) {
        try {
            EventQueue.invokeAndWait(r);
        } catch (InterruptedException | InvocationTargetException e) {
            // Failures are logged and not rethrown, so the caller goes on as if the work had run.
            logger.log(Level.SEVERE, "Błąd odświeżania widoku", e);
        }
    }

    static Integer posKey(MainWindow owner, PosState state) {
        // The key is the POS number alone.
        return Integer.valueOf(state.getNumber());
    }

    static JPanel findView(MainWindow owner, ViewMode mode) {
        if (mode == ViewMode.GROUPS) return owner.groupView;
        // Both shop modes share one panel; every other mode shows the POS panel.
        if (mode == ViewMode.SHOP_ALL || mode == ViewMode.SHOP_FROM_GROUPS) return owner.shopView;
        return owner.posView;
    }

    static void showView(MainWindow owner, JPanel view) {
        owner.cards.show(owner.cardPanel, view.getName());
    }

    static void updatePosCell(MainWindow owner, StatusCell cell, PosState state) {
        cell.setStates(new PosState[] {state});
        cell.refresh();
    }

    static void updateBufferCell(MainWindow owner, BufferCell cell, PosState state) {
        cell.show(state);
    }

    static ConfigSource findShop(MainWindow owner, Integer warehouseId) {
        for (ConfigSource shop : owner.shops.values()) {
            // The first shop with that warehouse id is returned, or null when none has it.
            if (shop.getWarehouseId() != null && shop.getWarehouseId().equals(warehouseId)) return shop;
        }
        return null;
    }

    static String groupNameOf(MainWindow owner, Integer shopId) {
        for (ShopGroup group : owner.groups) {
            // The first group listing the shop wins; null when no group lists it.
            if (group.getShopIds().contains(shopId)) return group.getName();
        }
        return null;
    }

    static ConfigSettings findShopDetails(MainWindow owner, Integer warehouseId) {
        ConfigSource shop = findShop(owner, warehouseId);
        // Null when no loaded shop has that warehouse id.
        return shop == null ? null : shop.getSettings();
    }
}
