package unnamed;

/**
 * The POS record of a statusReadPosList row: its number (PosNumber) and, from PosAdvance, its
 * name (Nazwa), warehouse (MagId, the shop id tiles and filters match), station type (Stanowisko)
 * and date (Data).
 */
public class AdvanceInfo {
    private final Integer posNumber;
    private String name;
    private final Integer shopId;
    private final String typeName;
    private DateTime date;

    public AdvanceInfo(DataNode row) {
        DataNode advance = row.getNode("PosAdvance");
        this.posNumber = row.getInteger("PosNumber");
        this.name = DataReader.readStringOrDefault(advance, "Nazwa", null);
        this.shopId = DataReader.getInteger(advance, "MagId");
        this.typeName = DataReader.readString(advance, "Stanowisko");
        this.date = (DateTime) DataReader.readDate(advance, "Data");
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
