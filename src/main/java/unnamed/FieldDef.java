package unnamed;

/**
 * A field of a Schema: its position in the record array and its value type.
 */
public class FieldDef implements FieldIndex {

    private final int index;

    private final ParamType type;

    public FieldDef(int index, ParamType type) {
        this.index = index;
        this.type = type;
    }

    @Override
    public int getIndex() {
        return this.index;
    }
}
