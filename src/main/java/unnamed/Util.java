/*
 * Small static helpers: a list lookup that ignores spaces and case, and a time-of-day to seconds
 * conversion.
 */
package unnamed;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class Util {

    /**
     * Removes only the space character and uppercases both sides, so a list holding "ab c" matches
     * "A BC"; the set is rebuilt on every call.
     */
    public static boolean containsNormalized(List<String> list, String element){

        HashSet<String> temp = new HashSet<String>();
        Iterator<String> it = list.iterator();
        while(it.hasNext()){

            String value = it.next();
            value = value.replace(" ", "").toUpperCase();

            temp.add(value);
        }

        element = element.replace(" ", "").toUpperCase();

        return temp.contains(element);
    }

    /**
     * Counts seconds since midnight from the time fields only, so 01:02:03 gives 3723.
     */
    public static int toSeconds(DateValue value){

        int ret = value.getHour() * 60 * 60 +
                value.getMinute() * 60 +
                value.getSecond();

        return ret;
    }

}
