/*
 * Lazily created single instance whose bundle name comes from getBundleNameJar; createBundle runs
 * on every getInstance call, not only on the first.
 */
package unnamed;

/**
 * Provides messages for application panels
 */
public class MessagesBundle extends ResourceBundleProvider {

    private static MessagesBundle instance = null;

    private MessagesBundle() {
    }

    public static MessagesBundle getInstance() {
        if (null == instance) {
            instance = new MessagesBundle();
        }
        instance.createBundle();
        return instance;
    }

    @Override
    public String getBundleNameJar() {
        return "pl.com.galnolix.appbasegui.messages";
    }
}
