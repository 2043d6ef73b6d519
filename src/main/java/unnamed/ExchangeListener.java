/*
 * Receives callbacks about client exchanges: session success and stop, errors, exception tables,
 * client versus server clock, and application version, mostly keyed by PosType and client number.
 */
package unnamed;

public interface ExchangeListener {
    void onSessionSuccess(int posNumber, ChangeDate time);

    void onSessionStop(PosType posType, int clientNumber, ChangeDate time);

    void onError(PosType posType, int clientNumber, ChangeDate time, Exception exception);

    void onExceptionTab(PosType posType, int clientNumber, ItemInfo[] rows);

    void onClientTime(PosType posType, int clientNumber, ChangeDate clientTime, ChangeDate serverTime);

    void onApplicationVersion(PosType posType, int clientNumber, ChangeDate time, int[] version);
}
