/*
 * Store types that PosTypeFilter selects and compares by set membership.
 */
package unnamed;

public enum PosType2 {
    PcPos7,
    MiniMarket,
    PcPos7Petrol,
    PcPos7Gastronom,
    PcPos7GastronomNet,
    AndroPos;
}
