package unnamed;

import java.util.ArrayList;

/**
 * Reads the source rows of a query and gives one record per group of rows, built by a
 * RecordMapper: a group ends where the mapper sees a change between two rows. Each record comes
 * as a node with the fields of the mapper's schema.
 */
class GroupedRecordCursor implements Cursor {

    private final DbCursor source;

    private final RecordMapper mapper;

    private Schema sourceSchema;

    private Schema schema;

    private Object[] pending;

    GroupedRecordCursor(DbCursor source, RecordMapper mapper) {
        this.source = source;
        this.mapper = mapper;
        this.pending = this.read();
    }

    // The next source row laid out by the source schema, taken from the first row; null at the end
    private Object[] read() {
        if (!this.source.next()) {
            this.source.close();
            return null;
        }
        DataNode row = this.source.current();
        if (this.sourceSchema == null) {
            this.sourceSchema = JsonUtils.newSchema();
            int index = 0;
            for (String name : row.names()) {
                this.sourceSchema.put(name, new FieldDef(index++, null));
            }
            this.schema = this.mapper.buildSchema(this.sourceSchema);
        }
        Object[] values = new Object[row.names().size()];
        int index = 0;
        for (String name : row.names()) {
            values[index++] = row.get(name);
        }
        return values;
    }

    @Override
    public boolean hasNext() {
        return this.pending != null;
    }

    @Override
    public DataNode next() {
        ArrayList rows = new ArrayList();
        rows.add(this.pending);
        this.pending = this.read();
        while (this.pending != null && !this.mapper.isChanged(this.sourceSchema, (Object[]) rows.get(0), this.pending)) {
            rows.add(this.pending);
            this.pending = this.read();
        }
        Object[] record = this.mapper.buildRecord(this.sourceSchema, rows);
        DataMap node = new DataMap();
        for (String name : this.schema.getNames()) {
            node.put(name, record[this.schema.get(name).getIndex()]);
        }
        return node;
    }

    @Override
    public void close() {
        this.source.close();
    }

    @Override
    public String getName() {
        return "";
    }
}
