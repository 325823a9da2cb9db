/*
 * Reads the static field by reflection from the platform's CompatibilityInfo class.
 */
package unnamed;

/**
 * The platform's default compatibility info (CompatibilityInfo.DEFAULT_COMPATIBILITY_INFO), which
 * the hooks put into rewritten launch and service records.
 */
public class CompatInfoUtils {

    public static Object getDefaultCompatInfo() {
        try {
            return ReflectionUtils.readStaticField(Class.forName("android.content.res.CompatibilityInfo"), "DEFAULT_COMPATIBILITY_INFO");
        } catch (Exception e) {
            return null;
        }
    }
}
