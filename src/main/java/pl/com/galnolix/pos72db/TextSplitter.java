package pl.com.galnolix.pos72db;

/**
 * Dzieli tekst na wiersze o dlugosci najwyzej maxLen znakow.
 */
public class TextSplitter
{
   public static String[] split(String text, int maxLen)
   {
      int count = (text.length() + maxLen - 1) / maxLen;
      String[] lines = new String[count];
      for (int i = 0; i < count; i++)
      {
         lines[i] = text.substring(i * maxLen, Math.min(text.length(), (i + 1) * maxLen));
      }
      return lines;
   }
}
