/*
 * Runs UpdateSimul.main with a window title and a data file path, lets the event queue drain, then
 * finds the visible frame with that title. It checks that the frame's first text area holds the
 * file's text exactly.
 */
package eu.galnolix.updatesimul;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateSimulTest {

  @TempDir
  Path dir;

  @Test
  void showsWindowWithTitleAndDataFile () throws Exception {
    // Needs a display: CI runs the tests under xvfb-run.
    assumeFalse(GraphicsEnvironment.isHeadless());
    Path data = dir.resolve("updatesimul.dat");
    // The non-ASCII text shows the file is read in the UTF-8 that writeString writes.
    Files.writeString(data, "Wersja 7.5.61.207\nŻółta łódź\n");

    UpdateSimul.main(new String[] {"Symulator aktualizacji", data.toString()});
    // An empty task run with invokeAndWait returns only after the events main queued earlier have
    // run.
    EventQueue.invokeAndWait(() -> { });

    Frame frame = Arrays.stream(Frame.getFrames())
        .filter(f -> f.isVisible() && f.getTitle().equals("Symulator aktualizacji")).findFirst().get();
    try {
      assertEquals("Wersja 7.5.61.207\nŻółta łódź\n", find(frame).getText());
    } finally {
      frame.dispose();
    }
  }

  /**
   * Searches depth-first in component order and returns the first JTextArea, or null when there is
   * none.
   */
  static JTextArea find (Container c) {
    for (Component child : c.getComponents()) {
      JTextArea t = child instanceof JTextArea ? (JTextArea) child
          : child instanceof Container ? find((Container) child) : null;
      if (t != null) {
        return t;
      }
    }
    return null;
  }
}
