/*
 * Combines six optional conditions into one filter: city and role apply to shops, pos type,
 * connection and server apply to stores, and the group condition applies to shop groups. Each shop
 * and store accepts method runs its conditions in turn, skips any that is null or has an empty
 * selection, and rejects on the first miss, so active conditions combine with AND. The has*
 * methods report which conditions are active, and getFilterLabel summarises them as HTML text. The
 * FilterSource constructor fills all six conditions from the current selections, while the
 * no-argument constructor leaves them unset.
 */
package unnamed;

import java.util.Set;

public class StoreFilter {
    // a null condition means that the corresponding filter is not active
    private GroupFilter shopGroupsCondition = null;
    private CityFilter citiesCondition = null;
    private RoleFilter rolesCondition = null;
    private PosTypeFilter posTypesCondition = null;
    private CommFilter commsCondition = null;
    private ServerFilter serversCondition = null;

    public StoreFilter() {
    }

    /**
     * Every condition is built even when its selection is empty; for cities, pos types,
     * connections and servers the has* checks then treat an empty or null selection as inactive.
     */
    public StoreFilter(FilterSource filterControls) {
        CityFilter cityFilter = new CityFilter(filterControls.getSelectedCities());
        setCityFilter(cityFilter);
        GroupFilter groupFilter = new GroupFilter(filterControls.getSelectedGroups());
        setGroupFilter(groupFilter);
        RoleFilter roleCondition = new RoleFilter(filterControls.getSelectedRoles());
        setRoleFilter(roleCondition);
        PosTypeFilter posTypeCondition = new PosTypeFilter(filterControls.getSelectedPosTypes());
        setPosTypeFilter(posTypeCondition);
        CommFilter commCondition = new CommFilter(filterControls.getSelectedComms());
        setCommFilter(commCondition);
        ServerFilter serverCondition = new ServerFilter(filterControls.getSelectedServers());
        setServerFilter(serverCondition);
    }

    /**
     * Example: with cities {A} selected and no roles, a shop whose warehouse name is B is rejected
     * at the city check and the role check is never reached.
     */
    boolean acceptsShop(ConfigSource s) {
        if(citiesCondition != null && citiesCondition.hasCities()) { //do it first and than continue
            if(!citiesCondition.matchesCity(s)) {return false;}
        }
        if(rolesCondition != null && rolesCondition.hasRoles()) {
            if(!rolesCondition.matchesRole(s)) {return false;}
        }
        return true;
    }

    public boolean acceptsGroup(ShopGroup s) {
        // Delegates straight to the group condition with no null or active check, so one must be
        // set before this is called.
        return shopGroupsCondition.acceptsGroup(s);
    }

    /**
     * Checks run type, then connection, then server; the first active condition that fails returns
     * false, and a store passes when every active condition matches or none is active.
     */
    public boolean acceptsStore(PosState posState) {
            if(posTypesCondition != null && posTypesCondition.hasPosTypes()) {
                if(!posTypesCondition.matchesPosType(posState)) {return false;}
            }
            if(commsCondition != null && commsCondition.hasStates()) {
                if(!commsCondition.matchesConnection(posState)) {return false;}
            }
            if(serversCondition != null && serversCondition.hasScServers()) {
                if(!serversCondition.matchesScServer(posState)) {return false;}
            }
            return true;
    }

    public Filter getCityFilter() {
        return citiesCondition;
    }

    public void setCityFilter(CityFilter cities) {
        this.citiesCondition = cities;
    }

    public Filter getGroupFilter() {
        return shopGroupsCondition;
    }

    public void setGroupFilter(GroupFilter groups) {
        this.shopGroupsCondition = groups;
    }

    public PosTypeFilter getPosTypeFilter() {
        return posTypesCondition;
    }

    public void setPosTypeFilter(PosTypeFilter posTypes) {
        this.posTypesCondition = posTypes;
    }

    public RoleFilter getRoleFilter() {
        return rolesCondition;
    }

    public void setRoleFilter(RoleFilter roles) {
        this.rolesCondition = roles;
    }

    public CommFilter getCommFilter() {
        return commsCondition;
    }

    public void setCommFilter(CommFilter comms) {
        this.commsCondition = comms;
    }

    public void setServerFilter(ServerFilter servers) {
        this.serversCondition = servers;
    }

    boolean hasGroupFilter() {
        if(this.shopGroupsCondition != null && this.shopGroupsCondition.hasGroups()) {
            return true;
        } else return false;
    }

    /**
     * True when any of the three store-level conditions has a selection; acceptsStore consults the
     * same three.
     */
    boolean hasStoreFilters(){
        if(posTypesCondition != null && posTypesCondition.hasPosTypes()) {
            return true;
        } else if(commsCondition != null && commsCondition.hasStates()) {
            return true;
        } else if (serversCondition != null && serversCondition.hasScServers()) {
            return true;
        } else return false;
    }

    /**
     * Covers the two conditions that acceptsShop applies.
     */
    boolean hasShopFilters(){
        if(citiesCondition != null && citiesCondition.hasCities()) {
            return true;
        } else if(rolesCondition != null && rolesCondition.hasRoles()) {
            return true;
        }  else return false;
    }

    boolean hasCommFilter() {
        if (commsCondition != null && commsCondition.hasStates()) {
            return true;
        } else return false;
    }

    /**
     * Returns true at the first check that reports an active condition.
     */
    boolean hasAnyFilter() {
        if (hasGroupFilter()) return true;
        if (hasShopFilters()) return true;
        if (hasStoreFilters()) return true;
        if (hasCommFilter()) return true;
        return false;
    }

    /**
     * Counts conditions by reading their sets directly rather than through the has* methods: no
     * selection gives a fixed label, one selection names that condition, tested in the order
     * cities, groups, pos types, roles, connections, servers, and several show the count out of a
     * total.
     */
    public String getFilterLabel() {
        int filtersCount = 0;
        if(citiesCondition != null && citiesCondition.cityNames != null && citiesCondition.cityNames.size() > 0) filtersCount++;
        if(shopGroupsCondition != null && shopGroupsCondition.groupNames != null && shopGroupsCondition.groupNames.size() > 0) filtersCount++;
        if(posTypesCondition != null && posTypesCondition.posTypes != null && posTypesCondition.posTypes.size() > 0) filtersCount++;
        if(rolesCondition != null && rolesCondition.roleNames != null && rolesCondition.roleNames.size() > 0) filtersCount++;
        if(commsCondition != null && commsCondition.connectionStates != null && commsCondition.connectionStates.size() > 0) filtersCount++;
        if(serversCondition != null && serversCondition.scServers != null && serversCondition.scServers.size() > 0) filtersCount++;
        if(filtersCount == 0) {
            return "Brak";
        } else if(filtersCount == 1) {
            // With, for example, only pos types {PcPos7} selected, the cities and groups tests
            // fail and the third label is returned.
            if(citiesCondition != null && citiesCondition.cityNames != null && citiesCondition.cityNames.size() > 0) return "<html><FONT COLOR=BLUE> Miasta </FONT>";
            else if(shopGroupsCondition != null && shopGroupsCondition.groupNames != null && shopGroupsCondition.groupNames.size() > 0) return "<html><FONT COLOR=BLUE> Grupy sklepów </FONT>";
            else if(posTypesCondition != null && posTypesCondition.posTypes != null && posTypesCondition.posTypes.size() > 0) return "<html><FONT COLOR=BLUE> Typ stanowiska </FONT>";
            else if(rolesCondition != null && rolesCondition.roleNames != null && rolesCondition.roleNames.size() > 0) return "<html><FONT COLOR=BLUE> Rola sklepu </FONT>";
            else if(commsCondition != null && commsCondition.connectionStates != null && commsCondition.connectionStates.size() > 0) return "<html><FONT COLOR=BLUE> Komunikacja </FONT>";
            else if(serversCondition != null && serversCondition.scServers != null && serversCondition.scServers.size() > 0) return "<html><FONT COLOR=BLUE> ScServery </FONT>";
            else return "<html><FONT COLOR=RED> Niezdefiniowany filtr </FONT>";
        } else {
            // The total shown is 5, or 6 when server names are configured. Example: cities, roles
            // and servers selected with servers configured gives "Wybranych 3 z 6".
            int totalFilters = 5;
            // The total depends on AppContext.getScServerNames, not on whether a server condition
            // is selected in this filter.
            if(AppContext.getScServerNames().length > 0) {
                totalFilters = 6;
            }
            return "<html><FONT COLOR=BLUE> Wybranych " + filtersCount + " z " + totalFilters + " </FONT>";
        }
    }

    /**
     * These static factories wrap a set in the matching condition without parsing, so the set must
     * already hold the values that condition compares against.
     */
    public static CityFilter createCityFilter(Set cities) {
        return new CityFilter(cities);
    }

    /**
     * matchesPosType looks up parsed PosType2 values, so name strings placed in this set never
     * match.
     */
    public static PosTypeFilter createPosTypeFilter(Set posTypes) {
        return new PosTypeFilter(posTypes);
    }

    public static GroupFilter createGroupFilter(Set names) {
        return new GroupFilter(names);
    }

    public static RoleFilter createRoleFilter(Set names) {
        return new RoleFilter(names);
    }

    /**
     * Uses the Set constructor, so the set must already contain ConnectionState values; names are
     * parsed only by the String[] constructor.
     */
    public static CommFilter createCommFilter(Set conditionNames) {
        return new CommFilter(conditionNames);
    }
}
