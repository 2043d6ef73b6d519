package unnamed;

import java.util.Set;

/**
 * The selections a StoreFilter is built from.
 */
interface FilterSource {
    Set getSelectedCities();

    Set getSelectedGroups();

    Set getSelectedRoles();

    Set getSelectedPosTypes();

    Set getSelectedComms();

    Set getSelectedServers();
}
