/*
 * Tests group names for membership in a set of names. hasGroups tells a null or empty set apart,
 * and both accept methods need a non-null set.
 */
package unnamed;

import java.util.Set;

class GroupFilter implements Filter {
    Set groupNames = null;

    GroupFilter(Set groupNames) {
        this.groupNames = groupNames;
    }

    public boolean hasGroups() {
        return groupNames != null && groupNames.size() > 0;
    }

    boolean acceptsGroup(ShopGroup group) {
        return groupNames.contains(group.getName());
    }

    @Override
    public boolean accepts(String groupName) {
        return groupNames.contains(groupName);
    }
}
