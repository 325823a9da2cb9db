package unnamed;

import java.util.Collection;

/**
 * greenDAO's Property (moved here by the renamer): one column of a DAO's table. Its one-letter
 * members are the names the code calls: a(v) equal, b(v) greater, c(v) at most, d(v) at least,
 * e(v) less, a(list)/b(list) in, a() is null, b() is not null.
 */
public class Property {
    /** Ordinal: the column's position in the table and in the DAO's cursor reads. */
    public final int a;
    public final Class<?> b;
    /** Field name in the entity. */
    public final String c;
    public final boolean d;
    /** Column name in the table. */
    public final String e;

    public Property(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        this.a = ordinal;
        this.b = type;
        this.c = name;
        this.d = primaryKey;
        this.e = columnName;
    }

    public WhereCondition a(Object value) {
        return new WhereCondition(this, "=?", value);
    }

    public WhereCondition b(Object value) {
        return new WhereCondition(this, ">?", value);
    }

    public WhereCondition c(Object value) {
        return new WhereCondition(this, "<=?", value);
    }

    public WhereCondition d(Object value) {
        return new WhereCondition(this, ">=?", value);
    }

    public WhereCondition e(Object value) {
        return new WhereCondition(this, "<?", value);
    }

    public WhereCondition a(Collection<?> values) {
        return in(values);
    }

    public WhereCondition b(Collection<?> values) {
        return in(values);
    }

    public WhereCondition a() {
        return new WhereCondition(this, " IS NULL");
    }

    public WhereCondition b() {
        return new WhereCondition(this, " IS NOT NULL");
    }

    private WhereCondition in(Collection<?> values) {
        StringBuilder op = new StringBuilder(" IN (");
        for (int i = 0; i < values.size(); i++) {
            op.append(i == 0 ? "?" : ",?");
        }
        op.append(')');
        return new WhereCondition(this, op.toString(), values.toArray());
    }
}
