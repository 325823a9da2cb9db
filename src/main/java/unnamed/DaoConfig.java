/*
 * Describes one DAO's table. The constructor reads the table name and column properties by
 * reflection, lays the columns out by ordinal and picks the primary key. A session then calls
 * initIdentityScope to choose whether objects are cached per key. Copies share the column data but
 * start with no scope.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * greenDAO's DaoConfig (moved here by the renamer): the table of one DAO class, read from its
 * TABLENAME constant and the Property constants of its Properties class, and the identity scope of
 * a session.
 */
public class DaoConfig implements Cloneable {
    public final SQLiteDatabase db;
    public final String tablename;
    /** The columns by ordinal. */
    public final Property[] properties;
    public final String[] allColumns;
    /** The primary key column, or null when the table has none. */
    public final Property pkProperty;
    private IdentityScope identityScope;

    public DaoConfig(SQLiteDatabase db, Class<?> daoClass) {
        this.db = db;
        try {
            // Any reflection failure, such as a missing TABLENAME field or Properties class, is
            // rethrown unchecked with its cause kept.
            this.tablename = (String) daoClass.getField("TABLENAME").get(null);
            this.properties = readProperties(daoClass);
        } catch (Exception e) {
            throw new RuntimeException("Could not init DAOConfig", e);
        }
        allColumns = new String[properties.length];
        Property pk = null;
        for (int i = 0; i < properties.length; i++) {
            allColumns[i] = properties[i].columnName;
            // Because the scan runs in ordinal order, the lowest-ordinal primary-key property wins
            // when several are marked.
            if (properties[i].primaryKey && pk == null) {
                pk = properties[i];
            }
        }
        pkProperty = pk;
    }

    public DaoConfig(DaoConfig source) {
        this.db = source.db;
        this.tablename = source.tablename;
        this.properties = source.properties;
        this.allColumns = source.allColumns;
        // The arrays are the same objects as the source's. identityScope is not copied, so it is
        // null until initIdentityScope runs.
        this.pkProperty = source.pkProperty;
    }

    /**
     * The Property constants of the DAO's Properties class, one per ordinal. Some DAOs declare a
     * column under two names; the first one counts.
     */
    private static Property[] readProperties(Class<?> daoClass) throws Exception {
        Class<?> propertiesClass = Class.forName(daoClass.getName() + "$Properties");
        List<Property> list = new ArrayList<Property>();
        for (Field field : propertiesClass.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && Property.class.isAssignableFrom(field.getType())) {
                Property property = (Property) field.get(null);
                // Pads the list with nulls up to the ordinal. For example, a first field with
                // ordinal 3 makes four slots.
                while (list.size() <= property.ordinal) {
                    list.add(null);
                }
                // When two fields share one ordinal, the first one met in getDeclaredFields order
                // stays, and Java does not fix that order.
                if (list.get(property.ordinal) == null) {
                    list.set(property.ordinal, property);
                }
            }
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == null) {
                // A gap fails here: ordinals 0 and 2 without 1 throw.
                throw new IllegalStateException("No property with ordinal " + i + " in " + propertiesClass);
            }
        }
        return list.toArray(new Property[list.size()]);
    }

    public DaoConfig copy() {
        return new DaoConfig(this);
    }

    @Override
    public DaoConfig clone() {
        return copy();
    }

    /** Session scope keeps one object per row key; None keeps none. */
    public void initIdentityScope(IdentityScopeType type) {
        // Any type other than Session, null included, leaves no scope. Each call replaces the
        // previous scope with a new empty one.
        identityScope = type == IdentityScopeType.Session ? new IdentityScope() : null;
    }

    public IdentityScope getIdentityScope() {
        return identityScope;
    }
}
