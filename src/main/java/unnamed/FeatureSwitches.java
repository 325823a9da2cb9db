package unnamed;

/**
 * Feature switches of the news lists.
 */
public class FeatureSwitches {
    /** When set, an empty news list falls back to the response's blender documents. */
    public static boolean blenderEnabled = false;
    /** When set, the explore-as-app experiment is on whatever the stored value says. */
    public static boolean enabled = false;
}
