/*
 * Holds four prices as plain getter and setter pairs with no checks or arithmetic.
 */
package unnamed;

/**
 * Four prices kept together in one text column.
 */
public class PriceSet {

    /**
     * Each price starts at DecimalValues.DEFAULT, so a price that was never set reads as that
     * value, not null.
     */
    private DecimalValue price1 = DecimalValues.DEFAULT;

    private DecimalValue price2 = DecimalValues.DEFAULT;

    private DecimalValue price3 = DecimalValues.DEFAULT;

    private DecimalValue price4 = DecimalValues.DEFAULT;

    public DecimalValue getPrice1() {
        return this.price1;
    }

    /**
     * Any value is accepted, null included, and replaces the default.
     */
    public void setPrice1(DecimalValue price) {
        this.price1 = price;
    }

    public DecimalValue getPrice2() {
        return this.price2;
    }

    public void setPrice2(DecimalValue price) {
        this.price2 = price;
    }

    public DecimalValue getPrice3() {
        return this.price3;
    }

    public void setPrice3(DecimalValue price) {
        this.price3 = price;
    }

    public DecimalValue getPrice4() {
        return this.price4;
    }

    public void setPrice4(DecimalValue price) {
        this.price4 = price;
    }
}
