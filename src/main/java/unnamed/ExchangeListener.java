package unnamed;

/**
 * Receives exchange events keyed by client type and number. ResourceFactory passes it into
 * resources.
 */
public interface ExchangeListener {
    void reportCount(int i, ChangeDate changeDate);

    void reportTime(PosType posType, int i, ChangeDate changeDate);

    void reportError(PosType posType, int i, ChangeDate changeDate, Exception exception);

    void reportStatuses(PosType posType, int i, ItemInfo[] itemInfo);

    void reportSession(PosType posType, int i, ChangeDate changeDate, ChangeDate changeDate1);

    void reportVersions(PosType posType, int i, ChangeDate changeDate, int[] ints);
}
