package unnamed;

/**
 * A service shown to the user by name.
 */
public interface NamedService {

    String getName();
}
