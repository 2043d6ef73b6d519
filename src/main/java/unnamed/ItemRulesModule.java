package unnamed;

/**
 * The item-rules module: rules applied to receipt items, kept in RegulaPozPar. This program
 * carries it, so its tables are there.
 */
class ItemRulesModule {

    static boolean isInstalled() {
        return true;
    }
}
