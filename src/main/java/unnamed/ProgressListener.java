package unnamed;

import java.util.logging.Level;

/**
 * Receives the progress of a long operation: a title, the current step's text, log lines and
 * the counters of the platform transfer.
 */
public interface ProgressListener
{
  public void setTitle(String title);

  public void setText(String text);

  public void log(String message);

  public void log(String message, Level level);

  public void setTotal(int total);

  public void setCounts(int receipts, int invoices);

  public void setRuleUsageCount(int count);

  public void nextStep();

  public void markDisconnected();
}
