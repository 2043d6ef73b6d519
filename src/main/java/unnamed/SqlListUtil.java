package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Splits value lists into groups and writes a group as an SQL IN list.
 */
public class SqlListUtil {

    public static List<List<String>> partition(Collection<String> values, int size) {
        List<List<String>> parts = new ArrayList<List<String>>();
        List<String> part = null;
        for (String value : values) {
            if (part == null || part.size() == size) {
                part = new ArrayList<String>();
                parts.add(part);
            }
            part.add(value);
        }
        return parts;
    }

    /**
     * "(v1,v2,...)"; with quote set each value is a string literal with its quotes doubled.
     */
    public static String toInList(List<String> values, boolean quote) {
        StringBuilder list = new StringBuilder("(");
        for (String value : values) {
            if (list.length() > 1) {
                list.append(",");
            }
            list.append(quote ? "'" + value.replace("'", "''") + "'" : value);
        }
        return list.append(")").toString();
    }
}
