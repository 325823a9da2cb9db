/*
 * Two constants that say which kind of identity scope a session uses.
 */
package unnamed;

/**
 * greenDAO's IdentityScopeType (moved here by the renamer): whether a session keeps one object per
 * row (Session) or none.
 */
public enum IdentityScopeType {
    None, Session
}
