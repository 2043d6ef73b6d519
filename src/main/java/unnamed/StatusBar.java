/*
 * Lays out the connection-state label and the notice buttons in a top row, with a three-row
 * scrolling list backed by StatusLog below them. setConnected stores the flag, and update rebuilds
 * the label text with the current time, posting the label change to the event dispatch thread.
 * showNotice adds at most one button per RestartReason and ignores later calls for a reason
 * already shown, even when their text differs.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.EnumMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Bottom bar: connection state and last refresh time, the status log and the notices (one per
 * reason; a click opens its message).
 */
class StatusBar extends JPanel {
    private final StatusLog statusLog = new StatusLog();
    private final JLabel stateLabel = new JLabel("Łączenie...");
    private final JPanel noticePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    /**
     * Keyed by reason, so this map is what makes a second notice for the same reason return early.
     */
    private final EnumMap<RestartReason, JButton> notices = new EnumMap<RestartReason, JButton>(RestartReason.class);
    private boolean connected = false;

    StatusBar() {
        super(new BorderLayout());
        JList<String> list = new JList<String>(statusLog);
        list.setVisibleRowCount(3);
        JPanel top = new JPanel(new BorderLayout());
        top.add(stateLabel, BorderLayout.WEST);
        top.add(noticePanel, BorderLayout.CENTER);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(list), BorderLayout.CENTER);
    }

    StatusLog getStatusLog() {
        return statusLog;
    }

    void setConnected(boolean connected) {
        this.connected = connected;
        update();
    }

    void update() {
        // The text and time are built on the calling thread, so the time shown is when update was
        // called, formatted as hours, minutes and seconds.
        final String text = (connected ? "Połączono" : "Brak połączenia") + ", sprawdzono " + DateTimeFactory.now().format("HH:mm:ss");
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                stateLabel.setText(text);
            }
        });
    }

    void showNotice(RestartReason reason, String text, NoticeType type, ActionListener listener) {
        if (notices.containsKey(reason)) {
            return;
        }
        // RequiredRestartFromGroups gets the shop-group caption and any other reason the warehouse
        // caption; the full message goes into the tooltip, and the click is handled by the
        // caller's listener.
        JButton notice = new JButton(reason == RestartReason.RequiredRestartFromGroups ? "Zmiana grup sklepów - wymagany restart" : "Zmiana magazynu kasy - wymagany restart");
        notice.setToolTipText(text);
        notice.setBackground(type.color);
        notice.addActionListener(listener);
        notices.put(reason, notice);
        noticePanel.add(notice);
        // revalidate makes the panel lay out again so the new button appears.
        noticePanel.revalidate();
    }
}
