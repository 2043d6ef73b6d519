package unnamed;

/**
 * Odbiorca postepu operacji serwisowej; release() konczy operacje.
 */
public interface TaskProgress {
   void setMessage(String message);

   void setProgress(ProgressUnit unit, int value);

   void release();
}
