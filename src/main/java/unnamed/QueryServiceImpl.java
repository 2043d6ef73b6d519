/*
 * Opens an HTTP connection for the URL and turns the status into a null result or an IOException.
 * On 200 it reads the whole body and decodes it as UTF-8, and the connection is disconnected in
 * every outcome.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * QueryService over plain HTTP. Any status other than 200 and 404 is an error.
 */
public class QueryServiceImpl implements QueryService
{
  public String query(String url)
    throws IOException
  {
    HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
    try
    {
      // Reading the status sends the request, and a 404 returns before the body stream is opened.
      int status = con.getResponseCode();
      if (status == HttpURLConnection.HTTP_NOT_FOUND)
        return null;
      if (status != HttpURLConnection.HTTP_OK)
        throw new IOException("HTTP " + status + ": " + url);
      try (InputStream in = con.getInputStream())
      {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
    }
    finally
    {
      // The finally block runs after the return of the body, after the null return and after each
      // thrown error.
      con.disconnect();
    }
  }
}
