/*
 * Read-only view of one POS or shop entry's session times, statuses, errors, warning and message,
 * as PosEntry fills them; it declares getters only.
 */
package unnamed;

public interface PosState {
    PosType getClientType();
    int getNumber();
    ReceiptData getPos();
    boolean isDisconnected();
    String getMessage();
    String getWarning();
    int getMinutesLate();
    ChangeDate getSessionStop();
    ChangeDate getSessionStart();
    ErrorInfo [] getErrors();
    ErrorInfo getLastError();
    ItemInfo [] getClientStatuses();
    ItemInfo [] getServerStatuses();
    AdvanceInfo getAdvance();
    String getScServerName();
}
