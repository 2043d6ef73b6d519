/*
 * Drives the Swing status window end to end. open() starts the server through StatusDataTest and
 * starts sessions for POS 101 and 202, with 202 also calling an unsupported function. It then
 * writes scstatus.conf into a temp dir, pointing the panel and Serwer2 at that server and Serwer3
 * at a closed port, opens the window through ScStatus.open and waits for two status log entries.
 * All tests share this one window and its background RefreshWorker and run in @Order sequence,
 * each depending on state left by earlier ones: the sort saved in 5, the status bar closed in 6,
 * the worker restarted in 9, the server stopped in 10. Every Swing access goes through edt(), and
 * await() and dialog() poll with sleeps.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The status window as ScStatus starts it, against the running server on status-sample.sql (two
 * groups, three shops, four POS; POS 101 and 202 in a session, 202 with a server error), the same
 * server again as ScServer Serwer2 and an unreachable Serwer3. Needs a display (xvfb-run).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StatusWindowTest {
    /**
     * Static so every test uses one directory; it holds the config file, which the window writes
     * back to (tests 5 and 6 read it), and the log directory.
     */
    @TempDir
    static Path dir;
    /**
     * Tells close() whether the server still needs stopping; test 10 stops it itself and clears
     * the flag.
     */
    static boolean serverRuns = false;
    static RefreshWorker worker;
    static MainWindow w;

    @BeforeAll
    static void open() throws Exception {
        // On a headless machine every test is skipped, and w stays null, so close() does nothing.
        assumeFalse(GraphicsEnvironment.isHeadless());
        RestartFlags.setGroupRestart(false);
        RestartFlags.setPosRestart(false);
        int port = StatusDataTest.startServer();
        serverRuns = true;
        StatusDataTest.pos(101, "startDbxSessionAsPrinter");
        StatusDataTest.pos(202, "startDbxSessionAsPrinter");
        StatusDataTest.pos(202, "readNothing");
        // The default sort NUMBER|DESCENDING is why POS tiles are expected in descending order,
        // such as "Kasa 102, Kasa 101".
        Files.writeString(dir.resolve("scstatus.conf"), "Section: ScsStatusPanel\n\tPort: " + port + "\n\tScServers: Serwer2, Serwer3\n"
                        + "\tTilesDefaultPosSort: NUMBER|DESCENDING\n\tLogDir: " + dir + "\nEndSection\nSection: Serwer2\n\tPort: " + port
                        + "\nEndSection\nSection: Serwer3\n\tPort: " + StatusDataTest.closedPort() + "\nEndSection\n");
        worker = ScStatus.open(dir.resolve("scstatus.conf").toString());
        w = worker.owner;
        // Waits until the status log holds at least two entries before any test reads tiles.
        await(() -> w.statusBar.getStatusLog().size() >= 2);
    }

    @AfterAll
    static void close() throws Exception {
        if (w != null) {
            worker.stop();
            // Frames must be disposed on the event thread, so the call goes through edt().
            edt(() -> { w.frame.dispose(); return null; });
            if (serverRuns) ServerTestSupport.stop();
        }
    }

    @Test
    @Order(1)
    void tilesGoFromGroupsToShopsToPosAndBack() throws Exception {
        assertEquals("[Północ, Południe]", titles(ViewMode.GROUPS));
        edt(() -> { cell(ViewMode.GROUPS, "Północ").doClick(); return null; });
        // Clicking a group tile replaces the view with that group's shops, and a shop tile then
        // shows its POS.
        assertEquals("[Sklep Gdańsk, Sklep Gdynia]", titles(ViewMode.SHOP_ALL));
        edt(() -> { cell(ViewMode.SHOP_ALL, "Sklep Gdańsk").doClick(); return null; });
        assertEquals("[Kasa 102, Kasa 101]", titles(ViewMode.POS_ALL));
        assertTrue(edt(() -> MainWindow.findView(w, ViewMode.POS_ALL).isShowing()));
        // Back returns to the shop view and forward to the POS view, so the window keeps a history
        // of views.
        edt(() -> { button(w.frame, "< Wstecz").doClick(); return null; });
        assertTrue(edt(() -> MainWindow.findView(w, ViewMode.SHOP_ALL).isShowing()));
        edt(() -> { button(w.frame, "Dalej >").doClick(); return null; });
        assertTrue(edt(() -> MainWindow.findView(w, ViewMode.POS_ALL).isShowing()));

        // A group with no shops shows a message instead of an empty view; the Sklepy button
        // returns to the shop list before the shop with no POS is tried.
        assertEquals("Brak przypisanych sklepów do grupy sklepu.", message(() -> cell(ViewMode.GROUPS, "Południe").doClick()));
        edt(() -> { button(w.frame, "Sklepy").doClick(); return null; });
        assertEquals("Brak przypisanych kas POS do tego sklepu.", message(() -> cell(ViewMode.SHOP_ALL, "Sklep Kraków").doClick()));
    }

    @Test
    @Order(2)
    void refreshRedrawsChangedSessionsAndLogsEachSource() throws Exception {
        assertTrue(edt(() -> w.posCells.get(102).getText().contains("Rozłączona")));
        assertTrue(edt(() -> w.posCells.get(101).getText().contains("Połączona<br>w sesji")));
        // Starting 102 and stopping 101 go straight to the server; the tiles are expected to
        // change through the worker's own refresh, without a refresh call from the test.
        StatusDataTest.pos(102, "startDbxSessionAsPrinter");
        StatusDataTest.pos(101, "stopDbxSession");
        await(() -> w.posCells.get(102).getText().contains("Połączona<br>w sesji") && w.posCells.get(101).getText().contains("koniec "));
        String log = edt(() -> Arrays.toString(w.statusBar.getStatusLog().toArray()));
        // Each configured source adds its own log entry: Serwer2 reports success and the
        // unreachable Serwer3 an error.
        assertTrue(log.contains("Serwer2: odświeżono") && log.contains("Serwer3: błąd odświeżania"), log);
    }

    @Test
    @Order(3)
    void posTileOpensItsDetails() throws Exception {
        JDialog details = dialog(() -> w.posCells.get(202).doClick());
        assertTrue(details instanceof PosDetailsDialog);
        assertTrue(find(details, javax.swing.JLabel.class, l -> "Funkcja nie obsługiwana: readNothing".equals(l.getText())) != null);
        // POS 202's details show its last server error and a line starting with its shop's name
        // and address.
        assertTrue(find(details, javax.swing.JLabel.class, l -> l.getText().startsWith("Sklep Gdynia Morska, Morska 5")) != null);
        edt(() -> { button(details, "Zamknij").doClick(); return null; });
        assertFalse(edt(() -> details.isShowing()));
    }

    @Test
    @Order(4)
    void filtersLimitThePosTilesAndClearRestoresThem() throws Exception {
        edt(() -> { w.setView(ViewMode.POS_ALL, null); return null; });
        // Component 0 of the main panel is the toolbar ButtonGridPanel, which is looked up after
        // switching to the all-POS view.
        JDialog filter = dialog(() -> ((ButtonGridPanel) w.mainView.getPanel().getComponent(0)).getButton("Filtr").doClick());
        edt(() -> {
            // The POS-type list is found by its element 1 being MiniMarket; selecting it is
            // expected to leave only Kasa 102.
            find(filter, JList.class, l -> l.getModel().getSize() > 1 && PosType2.MiniMarket.equals(l.getModel().getElementAt(1))).setSelectedIndex(1);
            button(filter, "Zatwierdź").doClick();
            return null;
        });
        await(() -> !filter.isShowing());
        assertEquals("[Kasa 102]", titles(ViewMode.POS_ALL));
        assertTrue(edt(() -> w.filterLabel.getText().contains("Typ stanowiska") && w.clearFilterButton.isEnabled()));

        // Each case is the index of the selection set in source(), the value put in it, and the
        // expected tiles. For example, index 4 with ErrorOnServer keeps only Kasa 202, the POS
        // that got a server error.
        Object[][] cases = {{0, "MAG Gdynia", "[Kasa 202, Kasa 201]"}, {2, "Detal", "[Kasa 102, Kasa 101]"}, {1, "Północ", "[Kasa 202, Kasa 201, Kasa 102, Kasa 101]"}, {4, ConnectionState.ErrorOnServer, "[Kasa 202]"},
            {4, ConnectionState.DisConnected, "[Kasa 201]"}, {5, "Serwer2", "[Kasa 202, Kasa 102, Kasa 101]"}};
        for (Object[] c : cases) {
            // The filter dialog is bypassed: the filter is assigned directly and the view redrawn.
            edt(() -> { w.shopFilter = new StoreFilter(source((Integer) c[0], c[1])); w.refreshView(); return null; });
            assertEquals(c[2], titles(ViewMode.POS_ALL), String.valueOf(c[1]));
        }
        edt(() -> { w.clearFilterButton.doClick(); return null; });
        assertEquals("[Kasa 202, Kasa 201, Kasa 102, Kasa 101]", titles(ViewMode.POS_ALL));
        assertEquals("Brak", edt(() -> w.filterLabel.getText()));
    }

    @Test
    @Order(5)
    void sortIsAppliedSavedAndReadAtTheNextStart() throws Exception {
        // Picks the second entry of the first combo box (sort by name) and ascending, so the tiles
        // are expected in name order.
        JDialog sort = dialog(() -> ((ButtonGridPanel) w.mainView.getPanel().getComponent(0)).getButton("Sort").doClick());
        edt(() -> {
            find(sort, javax.swing.JComboBox.class, b -> true).setSelectedIndex(1);
            button(sort, "Rosnąco").doClick();
            button(sort, "Zatwierdź").doClick();
            return null;
        });
        await(() -> titles(ViewMode.POS_ALL).equals("[Kasa 101, Kasa 102, Kasa 201, Kasa 202]"));
        // The new sort is written over the NUMBER|DESCENDING entry in the config file.
        assertTrue(Files.readString(dir.resolve("scstatus.conf")).contains("TilesDefaultPosSort: NAME|ASCENDING"));
        // A second MainWindow reads the saved sort, which shows it is applied at the next start;
        // it is disposed right after.
        MainWindow next = edt(() -> new MainWindow(new AppFrame("SCStatus"), AppFonts.normalFont, AppFonts.boldFont, AppFonts.largeFont, w.logger));
        assertEquals(SortField.NAME, next.sorter.getSortField());
        assertEquals(SortDirection.ASCENDING, next.sorter.getSortDirection());
        edt(() -> { next.frame.dispose(); return null; });
    }

    @Test
    @Order(6)
    void configurationRestylesTilesAndStatusPanelCloses() throws Exception {
        JDialog config = dialog(() -> ((ButtonGridPanel) w.mainView.getPanel().getComponent(0)).getButton("CommunicationConfiguration").doClick());
        edt(() -> {
            // The first spinner sets the tile size; 150 should reach both the tiles' preferred
            // width and PosCellSize in the config file.
            find(config, JSpinner.class, s -> true).setValue(150);
            button(config, "Zatwierdź").doClick();
            return null;
        });
        await(() -> w.posCells.get(101).getPreferredSize().width == 150);
        assertTrue(Files.readString(dir.resolve("scstatus.conf")).contains("PosCellSize: 150"));
        edt(() -> { ((ButtonGridPanel) w.mainView.getPanel().getComponent(0)).getButton("CommunicationStatusPanelClose").doClick(); return null; });
        // The close command hides the status bar rather than removing it.
        assertFalse(edt(() -> w.statusBar.isVisible()));
    }

    @Test
    @Order(7)
    void changedGroupsAndPosWarehouseShowRestartNotices() throws Exception {
        // Both changes are made in one call; the worker's next pass is expected to raise both
        // flags, which show up as buttons in the status bar.
        DbTestSupport.sql("delete from GrupySklepow where ParNazwa = 'SCOUNTPołudnie'; update Kasa set MagId = 12 where Numer = 101");
        await(() -> button(w.statusBar, "Zmiana grup sklepów - wymagany restart") != null && button(w.statusBar, "Zmiana magazynu kasy - wymagany restart") != null);
        // Each restart button opens a message explaining its change.
        assertTrue(message(() -> button(w.statusBar, "Zmiana grup sklepów - wymagany restart").doClick()).startsWith("Grupy sklepów zostały zmienione."));
        assertTrue(message(() -> button(w.statusBar, "Zmiana magazynu kasy - wymagany restart").doClick()).startsWith("Na jednej z kas został zmieniony magazyn."));
    }

    @Test
    @Order(8)
    void shortcutKeysRunTheToolbarCommands() throws Exception {
        // A released F3 routed through the KeyRouter is expected to open the shop filter dialog,
        // and F4 the sort dialog; both are cancelled.
        JDialog filter = dialog(() -> ((KeyRouter) w.keyboard).dispatchKeyEvent(new KeyEvent(w.frame, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_F3, KeyEvent.CHAR_UNDEFINED)));
        assertTrue(filter instanceof ShopFilterDialog);
        edt(() -> { button(filter, "Anuluj").doClick(); return null; });
        JDialog sort = dialog(() -> ((KeyRouter) w.keyboard).dispatchKeyEvent(new KeyEvent(w.frame, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_F4, KeyEvent.CHAR_UNDEFINED)));
        assertTrue(sort instanceof SortDialog);
        edt(() -> { button(sort, "Anuluj").doClick(); return null; });
    }

    @Test
    @Order(9)
    void passStoppedByAnErrorReleasesTheRefreshFlag() throws Exception {
        // The group row named X makes the worker's next pass fail and stop; the dialog call with
        // an empty action only picks up the error dialog that is already showing.
        DbTestSupport.sql("insert into GrupySklepow (ParNazwa, ParWartosc) values ('X', 'S1')");
        await(() -> worker.stopped);
        JDialog error = dialog(() -> { });
        assertTrue(((String) find(error, JOptionPane.class, p -> true).getMessage()).startsWith("Odświeżanie zostało zatrzymane"));
        edt(() -> { error.dispose(); return null; });
        // After the stopped pass the window no longer reports a refresh in progress.
        assertFalse(w.refreshing);
        DbTestSupport.sql("delete from GrupySklepow where ParNazwa = 'X'");
        // The bad row is removed and a new worker, marked initialized, is started on its own
        // thread so test 10 has a running refresh.
        worker = new RefreshWorker(w, PosType.Pos);
        worker.initialized = true;
        new Thread(worker).start();
    }

    @Test
    @Order(10)
    void lostServerIsLoggedAsNoConnection() throws Exception {
        // With the server gone, the next pass is expected to log no connection for SCServer.
        ServerTestSupport.stop();
        serverRuns = false;
        await(() -> Arrays.toString(w.statusBar.getStatusLog().toArray()).contains("SCServer: brak połączenia"));
    }

    /** Selections with only the index-th set (0 warehouses ... 5 servers) holding the value. */
    static FilterSource source(int index, Object value) {
        List<Set> sets = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Each set is copied into a HashSet so it is mutable; only the index-th one holds the
            // value, so the filter tests one condition at a time.
            sets.add(new HashSet<>(i == index ? Set.of(value) : Set.of()));
        }
        return new FilterSource() {
            public Set getSelectedCities() { return sets.get(0); }
            public Set getSelectedGroups() { return sets.get(1); }
            public Set getSelectedRoles() { return sets.get(2); }
            public Set getSelectedPosTypes() { return sets.get(3); }
            public Set getSelectedComms() { return sets.get(4); }
            public Set getSelectedServers() { return sets.get(5); }
        };
    }

    static String titles(ViewMode mode) throws Exception {
        return edt(() -> {
            List<String> titles = new ArrayList<>();
            for (Component c : MainWindow.findView(w, mode).getComponents()) {
                // Every child of the view is cast to StatusCell, so only tiles may sit in a view.
                titles.add(((StatusCell) c).title);
            }
            return titles.toString();
        });
    }

    static StatusCell cell(ViewMode mode, String title) {
        return find(MainWindow.findView(w, mode), StatusCell.class, c -> c.title.equals(title));
    }

    static AbstractButton button(Container in, String text) {
        return find(in, AbstractButton.class, b -> text.equals(b.getText()));
    }

    static <T extends Component> T find(Container in, Class<T> type, Predicate<T> test) {
        // Depth-first in component order: a component is tested before its children, and the first
        // match wins; null if nothing matches.
        for (Component c : in.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
            T found = c instanceof Container ? find((Container) c, type, test) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** Runs the action on the event thread and gives the dialog it opened. */
    static JDialog dialog(Runnable action) throws Exception {
        // invokeLater rather than invokeAndWait, because a modal dialog opened by the action would
        // keep invokeAndWait from returning until it closed.
        EventQueue.invokeLater(action);
        // Up to 100 polls of 100 ms (about 10 s); the first showing JDialog among all windows is
        // returned, or null if none appears.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) return (JDialog) window;
            }
        }
        return null;
    }

    /** The text of the message the action shows; the message is closed. */
    static String message(Runnable action) throws Exception {
        JDialog dialog = dialog(action);
        return edt(() -> {
            // The option pane's message is cast to String, so the messages checked here must be
            // plain text.
            String text = (String) find(dialog, JOptionPane.class, p -> true).getMessage();
            dialog.dispose();
            return text;
        });
    }

    static <T> T edt(Callable<T> call) throws Exception {
        // invokeAndWait throws when called on the event thread, so on that thread the call runs
        // directly.
        if (EventQueue.isDispatchThread()) return call.call();
        FutureTask<T> task = new FutureTask<>(call);
        EventQueue.invokeAndWait(task);
        // get() gives the callable's result, or rethrows its exception wrapped in an
        // ExecutionException.
        return task.get();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 300 times, 100 ms apart (about 30 s); the final assertTrue checks the
        // condition once more and fails the test if it is still false.
        for (int i = 0; i < 300 && !edt(condition); i++) {
            Thread.sleep(100);
        }
        assertTrue(edt(condition));
    }
}
