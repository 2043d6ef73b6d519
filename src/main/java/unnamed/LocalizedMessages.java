package unnamed;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of one resource bundle, named by getBundleNameJar. A key the bundle lacks, or a bundle
 * that cannot be found, gives the key itself.
 */
public abstract class LocalizedMessages {

    private ResourceBundle bundle;

    protected LocalizedMessages() {
    }

    public abstract String getBundleNameJar();

    public void createBundle() {
        try {
            this.bundle = ResourceBundle.getBundle(this.getBundleNameJar());
        } catch (MissingResourceException e) {
            this.bundle = null;
        }
    }

    public String getString(String key) {
        if (this.bundle == null || !this.bundle.containsKey(key)) {
            return key;
        }
        return this.bundle.getString(key);
    }
}
