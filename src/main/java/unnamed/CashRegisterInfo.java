package unnamed;

/**
 * Fields read from the register row; only the id and the number have accessors.
 */
class CashRegisterInfo {

    CashRegisterInfo(Object owner, DataNode room) {
        this.owner = owner;
        this.number = room.getInteger("numer");
        this.cashRegisterId = room.getInteger("kasaid");
        this.magazineId = room.getInteger("magid");
        this.position = room.getString("stanowisko");
        this.name = room.getString("Nazwa");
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
