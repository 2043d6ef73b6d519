package unnamed;

/**
 * Fields read from the register row; only the id and the number have accessors.
 */
class CashRegisterInfo {

    CashRegisterInfo(Object owner, DataNode row) {
        this.owner = owner;
        this.number = row.getInteger("numer");
        this.cashRegisterId = row.getInteger("kasaid");
        this.magazineId = row.getInteger("magid");
        this.position = row.getString("stanowisko");
        this.name = row.getString("Nazwa");
    }

    int getCashRegisterId() {
        return this.cashRegisterId;
    }

    int getNumber() {
        return this.number;
    }

    final Object owner;

    private int magazineId;

    private int cashRegisterId;

    private int number;

    private String position;

    private String name;
}
