/*
 * Finds this process's name by matching its pid in the running process list. It then compares that
 * name with the app's main process name or with the plug-in process prefix.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

/**
 * Which of the app's processes this is: the main one (named after the package) or a plug-in one
 * (":plugin..." processes that host the stub components).
 */
public class ProcessUtils {

    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Either the service or the list can be null, in which case the fallback below applies.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // Unknown: taken as the main process.
        return context.getApplicationInfo().processName;
    }

    public static boolean isMainProcess(Context context) {
        // Because the fallback returns the main process name, a failed lookup always reports the
        // main process.
        return TextUtils.equals(getProcessName(context), context.getApplicationInfo().processName);
    }

    public static boolean isPluginProcess(Context context) {
        String name = getProcessName(context);
        // Matches any name starting with the package plus ":plugin", for example "pkg:plugin1" or
        // "pkg:plugin". This prefix uses getPackageName, while isMainProcess compares with the
        // manifest's process name.
        return name != null && name.startsWith(context.getPackageName() + ":plugin");
    }
}
