package unnamed;

import java.util.Comparator;

/**
 * Orders code numbers from the lowest to the highest.
 */
public class CodeComparator implements Comparator<Integer> {

    @Override
    public int compare(Integer a, Integer b) {
        return a.compareTo(b);
    }
}
