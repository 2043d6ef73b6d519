package unnamed;

/**
 * Second name of LocalizedMessages.
 */
public abstract class ResourceBundleProvider extends LocalizedMessages {
}
