package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A table row held as named fields. Subclasses register their fields (with values from an init
 * node) and read or write them by name; the SQL built here names the parameter of column X as :dX
 * and sets the change-date columns to getdate().
 */
public abstract class Record {

    /**
     * One registered field. set tells whether it holds a value to write, changed whether that
     * value was set since the last save.
     */
    protected static class Field implements Cloneable {
        final ParamType type;
        final boolean nullable;
        Object value;
        boolean set;
        boolean changed;

        Field(ParamType type, boolean nullable) {
            this.type = type;
            this.nullable = nullable;
        }

        @Override
        protected Field clone() {
            try {
                return (Field) super.clone();
            }
            catch (CloneNotSupportedException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    protected HashMap<String, Field> fields = new HashMap<>();

    protected void addIntegerField(String name, DataNode init) {
        this.addField(name, ParamType.INTEGER, true, init);
    }

    protected void addStringField(String name, DataNode init) {
        this.addField(name, ParamType.STRING, true, init);
    }

    protected void addDecimalField(String name, DataNode init) {
        this.addField(name, ParamType.BIGDECIMAL, true, init);
    }

    protected void addDateField(String name, DataNode init) {
        this.addField(name, ParamType.DATE, true, init);
    }

    /**
     * A column that may hold null when nullable; otherwise completeFields gives it a zero value.
     */
    protected void addIntegerColumn(String name, DataNode init, boolean nullable) {
        this.addField(name, ParamType.INTEGER, nullable, init);
    }

    protected void addStringColumn(String name, DataNode init, boolean nullable) {
        this.addField(name, ParamType.STRING, nullable, init);
    }

    protected void addDecimalColumn(String name, DataNode init, boolean nullable) {
        this.addField(name, ParamType.BIGDECIMAL, nullable, init);
    }

    private void addField(String name, ParamType type, boolean nullable, DataNode init) {
        Field field = new Field(type, nullable);
        if (init.has(name)) {
            field.value = toFieldValue(type, init.get(name));
            field.set = true;
            field.changed = true;
        }
        this.fields.put(name, field);
    }

    private static Object toFieldValue(ParamType type, Object value) {
        if (value == null) {
            return null;
        }
        switch (type) {
            case INTEGER:
                return ((Number) value).intValue();
            case BIGDECIMAL:
                return value instanceof DecimalValue ? value : DecimalValues.fromBigDecimal(new BigDecimal(value.toString()));
            case DATE:
                return value instanceof ChangeDate ? value : DateTimeFactory.fromDate((java.util.Date) value);
            default:
                return value.toString();
        }
    }

    /**
     * Gives every column that may not hold null and has no value yet its zero value.
     */
    protected void completeFields() {
        for (Field field : this.fields.values()) {
            if (field.nullable || field.value != null) {
                continue;
            }
            switch (field.type) {
                case INTEGER:
                    field.value = 0;
                    break;
                case BIGDECIMAL:
                    field.value = DecimalValues.ZERO;
                    break;
                default:
                    field.value = "";
                    break;
            }
            field.set = true;
            field.changed = true;
        }
    }

    private Field field(String name) {
        Field field = this.fields.get(name);
        if (field == null) {
            throw new DataException("Pole " + name + " nie istnieje w rekordzie");
        }
        return field;
    }

    private void setValue(String name, Object value) {
        Field field = this.field(name);
        field.value = value;
        field.set = true;
        field.changed = true;
    }

    public Integer getInteger(String name) {
        return (Integer) this.field(name).value;
    }

    public String getString(String name) {
        return (String) this.field(name).value;
    }

    public DecimalValue getDecimal(String name) {
        return (DecimalValue) this.field(name).value;
    }

    public ChangeDate getDate(String name) {
        return (ChangeDate) this.field(name).value;
    }

    public void setInteger(String name, Integer value) {
        this.setValue(name, value);
    }

    public void setString(String name, String value) {
        this.setValue(name, value);
    }

    public void setDecimal(String name, DecimalValue value) {
        this.setValue(name, value);
    }

    public void setDate(String name, ChangeDate value) {
        this.setValue(name, value);
    }

    /**
     * Adds the amount to a decimal field.
     */
    protected void add(String name, DecimalValue amount) {
        this.setDecimal(name, this.getDecimal(name).add(amount));
    }

    public boolean isNull(String name) {
        return this.field(name).value == null;
    }

    public boolean isSet(String name) {
        return this.field(name).set;
    }

    /**
     * The field holds no value and is left out of the SQL built afterwards.
     */
    public void clearField(String name) {
        Field field = this.field(name);
        field.value = null;
        field.set = false;
        field.changed = false;
    }

    /**
     * Whether a field changed since the last save.
     */
    protected boolean hasChanges() {
        for (Field field : this.fields.values()) {
            if (field.changed) {
                return true;
            }
        }
        return false;
    }

    /**
     * What is held now counts as stored: later updates write only what changes after this.
     */
    protected void markSaved() {
        for (Field field : this.fields.values()) {
            field.changed = false;
        }
    }

    /**
     * Copies every field (as a separate copy) into the other record's field map.
     */
    @SuppressWarnings("unchecked")
    protected void copyFieldsTo(Object target) {
        Map<String, Field> map = (Map<String, Field>) target;
        for (Map.Entry<String, Field> entry : this.fields.entrySet()) {
            map.put(entry.getKey(), entry.getValue().clone());
        }
    }

    /**
     * Parameters :dX of every field that holds a value.
     */
    protected ArrayList buildParams(boolean forUpdate) {
        ArrayList params = DbQuery.newParams();
        for (Map.Entry<String, Field> entry : this.fields.entrySet()) {
            if (entry.getValue().set) {
                params.add(DbQuery.param("d" + entry.getKey(), entry.getValue().value));
            }
        }
        return params;
    }

    /**
     * Parameters of the key columns, followed by those of the fields when withFields is set.
     */
    protected ArrayList buildKeyParams(boolean withFields, String[] keyColumns) {
        ArrayList params = DbQuery.newParams();
        for (String key : keyColumns) {
            params.add(DbQuery.param("d" + key, this.field(key).value));
        }
        if (withFields) {
            params.addAll(this.buildParams(true));
        }
        return params;
    }

    /**
     * Inserts every field that holds a value (a key only when it is not null); the change-date
     * columns take getdate().
     */
    protected String buildInsertSql(String table, String[] changeKeys, String[] keyColumns) {
        StringBuilder columns = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (Map.Entry<String, Field> entry : this.fields.entrySet()) {
            String name = entry.getKey();
            Field field = entry.getValue();
            if (!field.set || contains(changeKeys, name) || (contains(keyColumns, name) && field.value == null)) {
                continue;
            }
            columns.append(columns.length() > 0 ? ", " : "").append(name);
            values.append(values.length() > 0 ? ", " : "").append(":d").append(name);
        }
        for (String name : changeKeys) {
            columns.append(columns.length() > 0 ? ", " : "").append(name);
            values.append(values.length() > 0 ? ", " : "").append("getdate()");
        }
        return "insert into " + table + " (" + columns + ") values (" + values + ")";
    }

    /**
     * MS SQL Server statement that allows or forbids explicit values in the identity column.
     */
    protected String buildIdentityInsertSql(String table, String[] keyColumns, boolean on) {
        return "SET IDENTITY_INSERT " + table + (on ? " ON" : " OFF") + "\r\n";
    }

    /**
     * Updates the row of the key columns: the change-date columns take getdate(), and when
     * withFields is set also every field changed since the last save.
     */
    protected String buildUpdateSql(boolean withFields, String table, String[] keyColumns, String[] changeKeys) {
        StringBuilder sets = new StringBuilder();
        if (withFields) {
            for (Map.Entry<String, Field> entry : this.fields.entrySet()) {
                String name = entry.getKey();
                if (entry.getValue().changed && !contains(changeKeys, name) && !contains(keyColumns, name)) {
                    sets.append(sets.length() > 0 ? ", " : "").append(name).append(" = :d").append(name);
                }
            }
        }
        for (String name : changeKeys) {
            sets.append(sets.length() > 0 ? ", " : "").append(name).append(" = getdate()");
        }
        StringBuilder where = new StringBuilder();
        for (String key : keyColumns) {
            where.append(where.length() > 0 ? " and " : "").append(key).append(" = :d").append(key);
        }
        return "update " + table + " set " + sets + " where " + where;
    }

    private static boolean contains(String[] names, String name) {
        for (String n : names) {
            if (n.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
