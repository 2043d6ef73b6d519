/*
 * Holds a set of selected city names and answers membership checks, either for a raw name or for a
 * shop's warehouse name; a null or empty set means no city filtering is active.
 */
package unnamed;

import java.util.Set;

class CityFilter implements Filter {
    Set cityNames = null;

    CityFilter(Set cityNames) {
        this.cityNames = cityNames;
    }

    public boolean hasCities() {
        if(cityNames != null && cityNames.size() > 0) {
            return true;
        } else return false;
    }

    boolean matchesCity(ConfigSource s) {
        String cityName = s.getSettings().getWarehouseName();
        if(this.cityNames.contains(cityName)) {
            return true;
        } else return false;
    }

    @Override
    public boolean accepts(String cityName) {
        if(cityNames.contains(cityName)) {
            return true;
        } else return false;
    }
}
