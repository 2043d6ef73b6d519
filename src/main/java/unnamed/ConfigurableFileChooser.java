/*
 * File chooser set up from a start directory, an optional file name, a selection mode and a
 * choose-or-save mode. The preselected file and the approve button labels follow those inputs. A
 * file-name filter is installed only for modes that select files and only when the name is
 * non-empty.
 */
package unnamed;

import java.io.File;

import javax.swing.JFileChooser;

class ConfigurableFileChooser
        extends JFileChooser {

    ConfigurableFileChooser(int mode, String directory, String fileName, FileChooserMode chmode, boolean matchSuffix) {
        super(directory);

        if (mode != JFileChooser.DIRECTORIES_ONLY) {
            if (fileName != null && fileName.equals("")) {
                // An empty name preselects the directory's "." entry instead of a file.
                this.setSelectedFile(new File(directory + "/."));
            } else {
                this.setSelectedFile(new File(directory + "/" + fileName));
            }
        } else {
            this.setSelectedFile(new File(directory + "/."));
        }

        // Any mode other than CHOOSE gets the save labels.
        if (chmode == FileChooserMode.CHOOSE) {
            this.setApproveButtonText("Wybierz");
            if (mode == JFileChooser.DIRECTORIES_ONLY) {
                this.setApproveButtonToolTipText("Wybierz katalog");
            } else {
                this.setApproveButtonToolTipText("Wybierz plik");
            }
        } else {
            this.setApproveButtonText("Zapisz");
            this.setApproveButtonToolTipText("Zapisz plik");
        }
        this.setFileSelectionMode(mode);
        if (mode != JFileChooser.DIRECTORIES_ONLY && fileName != null && fileName.length() > 0) {
            this.setFileFilter(new ExtensionFileFilter(this, fileName, matchSuffix));
        }
    }
}
