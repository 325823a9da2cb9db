/*
 * Describes one column and builds WhereCondition objects from it. Each comparison method pairs the
 * column with an operator fragment ending in ? placeholders, plus the values to bind, so values
 * never go into the SQL text.
 */
package unnamed;

import java.util.Collection;

/**
 * greenDAO's Property (moved here by the renamer): one column of a DAO's table.
 */
public class Property {
    /** Ordinal: the column's position in the table and in the DAO's cursor reads. */
    public final int ordinal;
    /**
     * The Java type of the entity field mapped to this column.
     */
    public final Class<?> type;
    /** Field name in the entity. */
    public final String name;
    public final boolean primaryKey;
    /** Column name in the table. */
    public final String columnName;

    public Property(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        this.ordinal = ordinal;
        this.type = type;
        this.name = name;
        this.primaryKey = primaryKey;
        this.columnName = columnName;
    }

    public WhereCondition eq(Object value) {
        return new WhereCondition(this, "=?", value);
    }

    public WhereCondition gt(Object value) {
        return new WhereCondition(this, ">?", value);
    }

    public WhereCondition le(Object value) {
        return new WhereCondition(this, "<=?", value);
    }

    public WhereCondition ge(Object value) {
        return new WhereCondition(this, ">=?", value);
    }

    public WhereCondition lt(Object value) {
        return new WhereCondition(this, "<?", value);
    }

    public WhereCondition isNull() {
        // No placeholder and no value, so nothing is bound.
        return new WhereCondition(this, " IS NULL");
    }

    public WhereCondition isNotNull() {
        return new WhereCondition(this, " IS NOT NULL");
    }

    public WhereCondition in(Collection<?> values) {
        // One placeholder per value, comma separated. For example, three values give " IN (?,?,?)"
        // along with an array of the three values in the collection's iteration order.
        StringBuilder op = new StringBuilder(" IN (");
        for (int i = 0; i < values.size(); i++) {
            op.append(i == 0 ? "?" : ",?");
        }
        op.append(')');
        return new WhereCondition(this, op.toString(), values.toArray());
    }
}
