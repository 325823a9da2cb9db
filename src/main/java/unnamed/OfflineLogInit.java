/*
 * Sets OfflineLogger's static switches: transport logging follows the YdLogOffline log check, and
 * raw dumps stay off.
 */
package unnamed;

public class OfflineLogInit {
    public static void initOfflineLog() {
        OfflineLogger.logTransport = LogUtils.isLoggable("YdLogOffline", 3);

        /*
        是否开启会产生较大IO的文件日志
         */
        OfflineLogger.rawDump = false;
    }
}
