package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Columns of a table in their order. The columns editor edits the list in place.
 */
public class ColumnSet {

    private final List<Column> columns = new ArrayList<>();

    public ColumnSet(Column... columns) {
        for (Column column : columns) {
            this.columns.add(column);
        }
    }

    public List<Column> getColumns() {
        return this.columns;
    }

    /**
     * One column: its name and the label shown for it (null shows the name).
     */
    public static class Column {

        private final String name;
        private final String label;

        public Column(String name, String label) {
            this.name = name;
            this.label = label;
        }

        public String getName() {
            return this.name;
        }

        public String getLabel() {
            return this.label;
        }
    }
}
