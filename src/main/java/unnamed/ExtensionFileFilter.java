/*
 * Chooser filter that accepts anything that is not a regular file, such as directories, and
 * matches files by name against one pattern.
 */
package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class ExtensionFileFilter
        extends FileFilter {

    private String pattern = "";
    private final boolean matchSuffix;

    final ConfigurableFileChooser dialog;

    public ExtensionFileFilter(ConfigurableFileChooser dialog, String rule, boolean matchSuffix) {
        this.dialog = dialog;
        this.pattern = rule;
        this.matchSuffix = matchSuffix;
    }

    @Override
    public boolean accept(File f) {
        if (f.isFile()) {
            if (this.matchSuffix) {
                // Suffix mode is case-sensitive, so ".txt" accepts "a.txt" but not "a.TXT";
                // otherwise the whole name must equal the pattern, ignoring case.
                if (!f.getName().endsWith(this.pattern)) {
                    return false;
                }
            } else if (f.getName().compareToIgnoreCase(this.pattern) != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getDescription() {
        return this.pattern;
    }
}
