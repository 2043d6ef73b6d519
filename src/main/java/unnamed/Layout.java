/*
 * A mutable holder that starts as a sktPalety layout, with DecimalValues.DEFAULT as its quantity
 * and an empty description. Each setter stores whatever it is given, with no checks.
 */
package unnamed;

/**
 * A product's pallet layout: type, quantity per layer and description.
 */
public class Layout {

    private LayoutType type = LayoutType.sktPalety;

    private DecimalValue quantity = DecimalValues.DEFAULT;

    private String description = "";

    public LayoutType getType() {
        return this.type;
    }

    public void setType(LayoutType type) {
        this.type = type;
    }

    public DecimalValue getQuantity() {
        return this.quantity;
    }

    public void setQuantity(DecimalValue quantity) {
        this.quantity = quantity;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
