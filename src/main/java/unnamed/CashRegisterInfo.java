package unnamed;

/**
 * Fields read from the register row; only the id has an accessor.
 */
class CashRegisterInfo {

    CashRegisterInfo(CashDeskSession owner, DataNode room) {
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

    final CashDeskSession owner;

    private int magazineId;

    private int cashRegisterId;

    private int number;

    private String position;

    private String name;
}
