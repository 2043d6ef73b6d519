/*
 * Gives subclasses a dialog frame: they fill content, which the constructor places in the centre
 * above a right-aligned row with the two buttons, and they implement accept. The OK button runs
 * accept, then marks the dialog accepted, then disposes it; the cancel button only disposes it, so
 * isAccepted stays false. Callers read isAccepted after the dialog has closed to learn which
 * button ended it.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * A dialog with its content above the buttons "Zatwierdź" and "Anuluj"; the first runs accept()
 * and closes it as accepted, the second closes it.
 */
abstract class ChoiceDialog extends JDialog {
    final JPanel content;
    private boolean accepted = false;

    ChoiceDialog(AppFrame frame, String title, Font buttonFont, LayoutManager layout) {
        super(frame, title);
        content = new JPanel(layout);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("Zatwierdź");
        JButton cancel = new JButton("Anuluj");
        ok.setFont(buttonFont);
        cancel.setFont(buttonFont);
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                accept();
                // Set only after accept returns normally; if accept throws, the flag stays false
                // and dispose is never reached, so the dialog stays open.
                accepted = true;
                dispose();
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    abstract void accept();

    boolean isAccepted() {
        return accepted;
    }
}
