/*
 * Gives a session an identity scope whose clear() returns at once and touches no data.
 */
package unnamed;

/**
 * greenDAO's identity scope of a session. This copy keeps no entities (every read builds fresh
 * objects from the rows), so clearing it has nothing to drop.
 */
public class IdentityScope {
    public void clear() {
    }
}
