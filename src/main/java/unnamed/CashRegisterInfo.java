package unnamed;

/**
 * Fields read from the register row; only the id has an accessor.
 */
class CashRegisterInfo {

    CashRegisterInfo(CashDeskSession owner, DataNode room) {
        this.owner = owner;
        this.number = room.g("numer");
        this.cashRegisterId = room.g("kasaid");
        this.magazineId = room.g("magid");
        this.position = room.h("stanowisko");
        this.name = room.h("Nazwa");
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
