/*
 * Checked exception that carries only a message describing the failed install.
 */
package unnamed;

/**
 * A web app package could not be installed (WebAppManager).
 */
public class AppException extends Exception {
    public AppException(String message) {
        super(message);
    }
}
