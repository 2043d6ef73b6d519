/*
 * Keeps shop groups in the order added, duplicates included. contains scans the list for an exact,
 * case-sensitive name match, and get follows list indexing.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The loaded shop groups in the order added.
 */
public class GroupList {
    private final ArrayList<ShopGroup> groups = new ArrayList<ShopGroup>();

    public void add(ShopGroup group) {
        groups.add(group);
    }

    public boolean contains(String name) {
        for (ShopGroup g : groups) {
            if (g.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return groups.size();
    }

    public ShopGroup get(int index) {
        return groups.get(index);
    }
}
