package unnamed;

import javax.swing.JFileChooser;

public class FileChooserFactory {

    public static JFileChooser createChooser(String dir, String fileRule) {
        // fileRule is matched as a whole file name, ignoring case.
        return new ConfigurableFileChooser(JFileChooser.FILES_ONLY, dir, fileRule, FileChooserMode.CHOOSE, false);
    }

    public static JFileChooser createDirectoryChooser(String dir) {
        return new ConfigurableFileChooser(JFileChooser.DIRECTORIES_ONLY, dir, "", FileChooserMode.CHOOSE, false);
    }
}
