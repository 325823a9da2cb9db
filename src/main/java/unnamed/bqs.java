package unnamed;

/**
 * greenDAO's DaoConfig under its obfuscated name, as the favorite DAOs take it. Every instance is
 * a {@link DaoConfig}.
 */
public abstract class bqs {
}
