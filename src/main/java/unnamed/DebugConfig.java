/*
 * Compile-time constant flags read by other code; being static final booleans, they are inlined
 * where used, so changing one needs a rebuild of the code that reads it.
 */
package unnamed;

/**
 * Build switches of this edition (the news edition, not "zixun"): which push services run and
 * whether the background preload job is scheduled.
 */
public class DebugConfig {
    public static final boolean isZixun = false;
    public static final boolean enableXiaomiPush = true;
    public static final boolean enableUmengPush = true;
    public static final boolean enableJpush = false;
    public static final boolean enablePreloadJob = false;
}
