/*
 * Holds one column, an operator text and the parameter values. Callers use appendTo to write the
 * SQL and appendValuesTo to collect the bind arguments in matching order.
 */
package unnamed;

import java.util.Date;
import java.util.List;

/**
 * greenDAO's WhereCondition: one column test with its parameter values, made by {@link Property}.
 */
public class WhereCondition {
    private final Property property;
    private final String op;
    private final Object[] values;

    public WhereCondition(Property property, String op, Object... values) {
        this.property = property;
        this.op = op;
        // The varargs array is stored as is, so a condition made with no values has an empty array
        // and appendValuesTo adds nothing.
        this.values = values;
    }

    /** Appends the SQL of this condition, the column qualified by tablePrefix when it is given. */
    void appendTo(StringBuilder sql, String tablePrefix) {
        if (tablePrefix != null) {
            sql.append(tablePrefix).append('.');
        }
        // The column name is wrapped in double quotes, SQLite's identifier quoting, and op follows
        // with no space added; for example, prefix T, column NAME and op "=?" write T."NAME"=?.
        sql.append('"').append(property.columnName).append('"').append(op);
    }

    /** Adds the parameter values in the form SQLite compares with the column. */
    void appendValuesTo(List<String> args) {
        for (Object value : values) {
            if (value instanceof Boolean) {
                // Booleans become "1" or "0" because SQLite stores them as integers.
                args.add((Boolean) value ? "1" : "0");
            } else if (value instanceof Date) {
                // Dates become epoch milliseconds from getTime(); the epoch itself gives "0".
                args.add(String.valueOf(((Date) value).getTime()));
            } else {
                // Everything else goes through String.valueOf, so a null value becomes the text
                // "null".
                args.add(String.valueOf(value));
            }
        }
    }
}
