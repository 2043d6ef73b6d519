/*
 * Filters by role name: hasRoles says whether any names were given, while matchesRole checks a
 * config source's role and accepts checks a plain name, both against the same set.
 */
package unnamed;

import java.util.Set;

class RoleFilter implements Filter {
    Set roleNames = null;

    RoleFilter(Set roleNames) {
        this.roleNames = roleNames;
    }

    public boolean hasRoles() {
        return roleNames != null && roleNames.size() > 0;
    }

    boolean matchesRole(ConfigSource s) {
        return roleNames.contains(s.getSettings().getRole());
    }

    @Override
    public boolean accepts(String roleName) {
        return roleNames.contains(roleName);
    }
}
