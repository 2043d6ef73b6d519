/*
 * Pairs a name with a list of shop ids; the list passed in is stored and returned as is, so
 * changing that list changes the group.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A named group of shops, given by their shop ids.
 */
public class ShopGroup {
    private final String name;
    private final ArrayList<Integer> shopIds;

    public ShopGroup(String name, ArrayList<Integer> shopIds) {
        this.name = name;
        this.shopIds = shopIds;
    }

    public ShopGroup(String name) {
        this(name, new ArrayList<Integer>());
    }

    public String getName() {
        return name;
    }

    public ArrayList<Integer> getShopIds() {
        return shopIds;
    }
}
