package unnamed;

/**
 * Sets up the offline action log before its first record: its debug print follows the log level.
 */
public class ReportLogEnvironment {

    /**
     * debugPrint is set only when init runs; a later change of log level takes effect only if init
     * is called again.
     */
    public static void init() {
        OfflineLogger.debugPrint = LogUtils.isLoggable("YdLogOffline", 2);
    }
}
