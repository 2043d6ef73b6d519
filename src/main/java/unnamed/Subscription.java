package unnamed;

/**
 * The subscription of an account (table Subskrypcje). Type 1 is a head office account.
 */
class Subscription {

    private final Integer type;

    private final ChangeDate upgradeDate;

    private final Integer cashRegisterLimit;

    Subscription(DataNode row) {
        this.type = row.getInteger("Typ");
        this.upgradeDate = DateTimeFactory.of(row.getDate("DataUpgrade"));
        this.cashRegisterLimit = row.getInteger("LimitKas");
    }

    Integer getType() {
        return this.type;
    }

    ChangeDate getUpgradeDate() {
        return this.upgradeDate;
    }

    Integer getCashRegisterLimit() {
        return this.cashRegisterLimit;
    }
}
