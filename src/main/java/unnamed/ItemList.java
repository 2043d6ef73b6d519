package unnamed;

/**
 * Ids of the registers a POS entry stands for (its KasaId rows).
 */
public class ItemList extends JsonArray {
    public ItemList() {
        super(ParamType.INTEGER);
    }
}
