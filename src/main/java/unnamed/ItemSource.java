package unnamed;

/**
 * This interface is implemented by object that may provide text values, both
 * multivalued and single valued
 */
public interface ItemSource {

    /**
     * Returns a string
     *
     * @return a string representation of the data
     */
    public String getText();

    /**
     * Returns a string
     *
     * @param pos position, for multivalued data
     * @return a string representation of the data value at given position
     */
    public String getTextAt(int pos);

    public boolean isEnabled();
}
