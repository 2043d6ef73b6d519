package unnamed;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The status panel's frame: its content panel (BorderLayout), messages and dialogs over it.
 */
class AppFrame extends JFrame {
    private final JPanel panel = new JPanel(new BorderLayout());

    AppFrame(String title) {
        super(title);
        setContentPane(panel);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    JPanel getPanel() {
        return panel;
    }

    void showMessage(String title, String text) {
        JOptionPane.showMessageDialog(this, text, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * A modal dialog returns when it is closed.
     */
    void showDialog(JDialog dialog, boolean modal) {
        dialog.setModal(modal);
        dialog.pack();
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }
}
