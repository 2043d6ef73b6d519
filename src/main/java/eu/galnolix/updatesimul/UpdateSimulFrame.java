/*
 * Builds a window that shows a text file, read as UTF-8, in a read-only scrolling text area of 20
 * rows by 60 columns; a read failure propagates as IOException, and closing the window disposes
 * the frame instead of ending the program.
 */
package eu.galnolix.updatesimul;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Window titled with the given title, showing the data file's text read-only.
 */
class UpdateSimulFrame extends JFrame {

    UpdateSimulFrame (String title, String dataFile) throws IOException {
        super (title);
        JTextArea text = new JTextArea (new String (Files.readAllBytes (Paths.get (dataFile)), "UTF-8"), 20, 60);
        text.setEditable (false);
        getContentPane ().add (new JScrollPane (text));
        setDefaultCloseOperation (DISPOSE_ON_CLOSE);
        pack ();
    }
}
