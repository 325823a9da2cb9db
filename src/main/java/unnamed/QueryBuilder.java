/*
 * Builds and runs SQL for one DAO's table. Calls to where, orderAsc, orderDesc and join collect
 * state in this builder, and list or buildDelete turns that state into a statement. The main table
 * is aliased T and joined tables TJ1, TJ2 and so on. Conditions write their SQL with an alias and
 * add their bound values to an argument list in placeholder order. list runs at once on the DAO's
 * database, while buildDelete returns a DeleteQuery to execute later.
 */
package unnamed;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * greenDAO's QueryBuilder, over plain SQLite.
 */
public class QueryBuilder<T> {
    private static final String PREFIX = "T";

    private final AbstractDao<T, ?> dao;
    /**
     * These are conditions on the main table, combined with AND. The order in which they are added
     * also fixes the order of the bound arguments.
     */
    private final List<WhereCondition> conditions = new ArrayList<WhereCondition>();
    private final List<Join> joins = new ArrayList<Join>();
    /**
     * Holds the ORDER BY terms already formatted. A comma is prepended only once a term exists, so
     * orderAsc(a) followed by orderDesc(b) gives T."a" ASC,T."b" DESC.
     */
    private final StringBuilder orderBy = new StringBuilder();

    public QueryBuilder(AbstractDao<T, ?> dao) {
        this.dao = dao;
    }

    /** Every condition must hold. */
    public QueryBuilder<T> where(WhereCondition condition, WhereCondition... more) {
        conditions.add(condition);
        for (WhereCondition c : more) {
            conditions.add(c);
        }
        return this;
    }

    public QueryBuilder<T> orderAsc(Property... properties) {
        for (Property property : properties) {
            orderBy.append(orderBy.length() == 0 ? "" : ",").append(PREFIX).append(".\"").append(property.columnName).append("\" ASC");
        }
        return this;
    }

    public QueryBuilder<T> orderDesc(Property... properties) {
        for (Property property : properties) {
            orderBy.append(orderBy.length() == 0 ? "" : ",").append(PREFIX).append(".\"").append(property.columnName).append("\" DESC");
        }
        return this;
    }

    /**
     * Rows of this table whose primary key equals destinationProperty in the table of
     * destinationEntity (looked up in the DAO's session). Conditions on that table go to the Join.
     */
    public Join join(Class<?> destinationEntity, Property destinationProperty) {
        AbstractDao<?, ?> destinationDao = dao.session.getDao(destinationEntity);
        // The alias number is the join's position counting from 1, so the second join on a builder
        // gets the alias TJ2.
        Join join = new Join(PREFIX + "J" + (joins.size() + 1), destinationDao.getTablename(), destinationProperty);
        joins.add(join);
        return join;
    }

    public List<T> list() {
        List<String> args = new ArrayList<String>();
        StringBuilder sql = new StringBuilder("SELECT ");
        // Every column from the DAO config is selected with the T prefix, in configured order; for
        // example: SELECT T."_id",T."NAME".
        for (int i = 0; i < dao.config.allColumns.length; i++) {
            sql.append(i == 0 ? "" : ",").append(PREFIX).append(".\"").append(dao.config.allColumns[i]).append('"');
        }
        sql.append(" FROM \"").append(dao.getTablename()).append("\" ").append(PREFIX);
        for (Join join : joins) {
            // A joined row matches where this table's primary key equals the join's property
            // column, for example T."_id"=TJ1."OWNER_ID".
            sql.append(" JOIN \"").append(join.tablename).append("\" ").append(join.alias).append(" ON ")
                    .append(PREFIX).append(".\"").append(dao.config.pkProperty.columnName).append("\"=")
                    .append(join.alias).append(".\"").append(join.property.columnName).append('"');
        }
        // appendWhere returns whether WHERE is still unwritten. The join conditions therefore
        // continue with AND after the main ones, or open the WHERE clause if there were none.
        boolean first = appendWhere(sql, args, conditions, PREFIX, true);
        for (Join join : joins) {
            first = appendWhere(sql, args, join.conditions, join.alias, first);
        }
        if (orderBy.length() > 0) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        // Arguments are bound by position, which is why they were collected in the same pass that
        // wrote each condition's SQL.
        Cursor cursor = dao.db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
        return dao.loadAllAndCloseCursor(cursor);
    }

    /** A query deleting the rows that match the conditions of this table. */
    public DeleteQuery buildDelete() {
        List<String> args = new ArrayList<String>();
        StringBuilder sql = new StringBuilder("DELETE FROM \"").append(dao.getTablename()).append('"');
        // The DELETE statement declares no alias, so null is passed as the prefix instead of T.
        // Joins and ordering play no part in the delete.
        appendWhere(sql, args, conditions, null, true);
        return new DeleteQuery(sql.toString(), args.toArray(new String[args.size()]));
    }

    private static boolean appendWhere(StringBuilder sql, List<String> args, List<WhereCondition> list,
            String prefix, boolean first) {
        for (WhereCondition condition : list) {
            sql.append(first ? " WHERE " : " AND ");
            first = false;
            condition.appendTo(sql, prefix);
            condition.appendValuesTo(args);
        }
        return first;
    }

    /** greenDAO's Join: a joined table and the conditions on it. */
    public static class Join {
        final String alias;
        final String tablename;
        final Property property;
        final List<WhereCondition> conditions = new ArrayList<WhereCondition>();

        Join(String alias, String tablename, Property property) {
            this.alias = alias;
            this.tablename = tablename;
            this.property = property;
        }

        public Join where(WhereCondition condition, WhereCondition... more) {
            conditions.add(condition);
            for (WhereCondition c : more) {
                conditions.add(c);
            }
            return this;
        }
    }

    /** greenDAO's DeleteQuery. */
    public class DeleteQuery {
        private final String sql;
        private final String[] args;

        DeleteQuery(String sql, String[] args) {
            this.sql = sql;
            this.args = args;
        }

        public void executeDeleteWithoutDetachingEntities() {
            dao.db.execSQL(sql, args);
        }
    }
}
