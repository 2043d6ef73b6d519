package unnamed;

import java.util.ArrayList;

/**
 * Array of the data tree whose elements are of one declared type.
 */
public class JsonArray implements DataArray {

    final ParamType elementType;
    private final ArrayList<Object> items = new ArrayList<>();

    public JsonArray(ParamType elementType) {
        this.elementType = elementType;
    }

    public void add(Object value) {
        items.add(value);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Object get(int index) {
        return items.get(index);
    }
}
