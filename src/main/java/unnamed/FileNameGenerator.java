/*
 * Implementations decide the saved file's name from the url string alone.
 */
package unnamed;

/**
 * Names the local file of a download url.
 */
public interface FileNameGenerator {
    String generate(String url);
}
