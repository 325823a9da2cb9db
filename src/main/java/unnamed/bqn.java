package unnamed;

/**
 * greenDAO's Property under its obfuscated name, as the favorite DAOs declare their columns.
 */
public class bqn extends Property {
    public bqn(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        super(ordinal, type, name, primaryKey, columnName);
    }
}
