package unnamed;

/**
 * Failure of a tab's content: building it in its host or giving its focus component.
 */
public class TabException extends RuntimeException {
}
