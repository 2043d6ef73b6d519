package unnamed;

import java.io.IOException;

/**
 * Sends queries to outside servers.
 */
public interface QueryService
{
  /**
   * Reads the reply to a GET of the given URL. Null when the server has nothing under it (404).
   */
  public String query(String url)
    throws IOException;
}
