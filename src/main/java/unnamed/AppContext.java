package unnamed;

import java.util.ArrayList;

/**
 * The status panel's data: the importer, the main source (the status server that gives POS, shops
 * and groups) and the extra sources, one per other ScServer, which give POS sessions only.
 */
public class AppContext {
    private static DataImporter importer = null;
    private static DataSource mainSource = null;
    private static ArrayList<DataSource> sources = new ArrayList<DataSource>();

    public static void init(DataImporter dataImporter, DataSource main, ArrayList<DataSource> extraSources) {
        importer = dataImporter;
        mainSource = main;
        sources = extraSources;
    }

    public static DataImporter getImporter() {
        return importer;
    }

    public static DataSource getMainSource() {
        return mainSource;
    }

    public static Iterable<DataSource> getSources() {
        return sources;
    }

    public static String[] getScServerNames() {
        String[] names = new String[sources.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = sources.get(i).getName();
        }
        return names;
    }
}
