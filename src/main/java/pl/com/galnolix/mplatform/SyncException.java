package pl.com.galnolix.mplatform;

/**
 * Blad konfiguracji sklepow serwisu M/platform.
 */
class SyncException extends Exception
{
   SyncException(String message)
   {
      super(message);
   }
}
