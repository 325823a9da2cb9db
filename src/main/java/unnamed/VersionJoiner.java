/*
 * Joins two version strings with a four-underscore separator; a null input appears as the text
 * "null".
 */
package unnamed;

public class VersionJoiner {

    private static final String TINKER_VERSION_SPLIT = "____";

    public static String joinVersions(String savedVersion, String patchVersion) {
        return savedVersion + TINKER_VERSION_SPLIT + patchVersion;
    }
}
