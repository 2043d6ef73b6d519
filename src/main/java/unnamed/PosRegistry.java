package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The loaded POS entries by number, in the order added, and the numbers changed since the last
 * clearChanged.
 */
public class PosRegistry {
    private final HashMap<Integer, PosEntry> entries = new HashMap<Integer, PosEntry>();
    private final ArrayList<PosState> all = new ArrayList<PosState>();
    private final HashSet<Integer> changed = new HashSet<Integer>();

    public PosState get(Integer number) {
        return entries.get(number);
    }

    public void add(PosEntry entry) {
        entries.put(Integer.valueOf(entry.getNumber()), entry);
        all.add(entry);
    }

    public ArrayList<PosState> getAll() {
        return all;
    }

    public void markChanged(Integer number) {
        changed.add(number);
    }

    public HashSet<Integer> getChanged() {
        return changed;
    }

    public void clearChanged() {
        changed.clear();
    }
}
