package unnamed;

/**
 * Implemented by types that supply an integer page enum id.
 */
public interface PageEnumIdProvider {
	public int getPageEnumid();
}
