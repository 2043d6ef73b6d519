package unnamed;

/**
 * A register record of the account's store database that an ECR identifier was registered on.
 */
class PosIdRef {

    private final Integer kasaId;

    PosIdRef(Integer kasaId) {
        this.kasaId = kasaId;
    }

    Integer getKasaId() {
        return this.kasaId;
    }
}
