package unnamed;

/**
 * Receives exchange events keyed by client type and number. ResourceFactory passes it into
 * resources.
 */
public interface ExchangeListener {
    void onPosDate(int i, ChangeDate changeDate);

    void onDate(PosType posType, int i, ChangeDate changeDate);

    void onError(PosType posType, int i, ChangeDate changeDate, Exception exception);

    void onItems(PosType posType, int i, ItemInfo[] itemInfo);

    void onDateRange(PosType posType, int i, ChangeDate changeDate, ChangeDate changeDate1);

    void onApplicationVersion(PosType posType, int i, ChangeDate changeDate, int[] ints);
}
