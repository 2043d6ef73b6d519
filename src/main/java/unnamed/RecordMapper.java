package unnamed;

import java.util.ArrayList;

/**
 * Builds one output record (an array laid out by the schema it gives) from a group of source rows.
 */
public interface RecordMapper {

    Schema buildSchema(Schema sourceSchema);

    Object[] buildRecord(Schema sourceSchema, ArrayList rows);

    boolean isChanged(Schema schema, Object[] original, Object[] newData);
}
