/*
 * Unchecked, so builders can throw it without declaring it and callers need no catch.
 */
package unnamed;

/**
 * A request built without a setting it needs (a download without url or save path).
 */
public class ConfigException extends RuntimeException {

    public ConfigException(String message) {
        super(message);
    }
}
