package unnamed;

/**
 * A filter condition over POS types.
 */
interface PosTypeCondition {
    boolean acceptsPosType(PosType2 type);
}
