/*
 * Holds selected server names and matches a store by its getScServerName; StoreFilter checks
 * hasScServers before calling matchesScServer, so the set is non-null when matched there.
 */
package unnamed;

import java.util.Set;

class ServerFilter implements Filter {
    Set scServers = null;

    ServerFilter(Set scServers) {
        this.scServers = scServers;
    }

    public boolean matchesScServer(PosState s) {
        if(scServers.contains(s.getScServerName())) {
            return true;
        } else return false;
    }

    @Override
    public boolean accepts(String scServerName) {
        if(scServers.contains(scServerName)) {
            return true;
        } else return false;

    }

    public boolean hasScServers() {
        if(scServers != null && scServers.size() > 0) {
            return true;
        } else return false;
    }

}
