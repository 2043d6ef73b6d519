/*
 * Copies one data node's fields into a record at construction; name and date can be changed later,
 * while the other fields stay fixed.
 */
package unnamed;

/**
 * The POS record of a statusReadPosList row (PosAdvance): its number, name, warehouse (shop id),
 * type name and date.
 */
public class AdvanceInfo {
    private final Integer posNumber;
    private String name;
    private final Integer shopId;
    private final String typeName;
    private DateTime date;

    public AdvanceInfo(DataNode node) {
        this.posNumber = DataReader.getInteger(node, "PosNumber");
        // Name may be absent and is then null, while TypeName is read with readString, without a
        // default.
        this.name = DataReader.readStringOrDefault(node, "Name", null);
        this.shopId = DataReader.getInteger(node, "ShopId");
        this.typeName = DataReader.readString(node, "TypeName");
        // The cast requires readDate to return a DateTime for this node.
        this.date = (DateTime) DataReader.readDate(node, "Date");
    }

    public Integer getPosNumber() {
        return this.posNumber;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getShopId() {
        return this.shopId;
    }

    public String getTypeName() {
        return this.typeName;
    }

    public DateTime getDate() {
        return this.date;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }
}
