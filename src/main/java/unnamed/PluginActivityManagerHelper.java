/*
 * Static helpers that forward each call to PluginActivityManagerNative.getDefault() and catch any
 * Exception, printing its stack trace. When a call fails, the resolve methods return null,
 * hasService returns false, and the void methods return normally. Callers therefore cannot tell a
 * failed call from "no match". Errors are not Exceptions, so they still propagate.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

import com.wellatro.frameworks.plugin.am.IApplicationThread;
import com.wellatro.frameworks.plugin.am.PluginActivityManagerNative;

public final class PluginActivityManagerHelper {

    /**
     * Returns the stub chosen for the activity; null means either that no stub fits or that the
     * call failed.
     */
    public static ActivityInfo resolveActivity(ActivityInfo info) {
        try {
            return PluginActivityManagerNative.getDefault().resolveActivity(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached when getDefault() or the remote call throws.
        return null;
    }

    public static ActivityInfo resolveReceiver(ActivityInfo info) {
        try {
            return PluginActivityManagerNative.getDefault().resolveReceiver(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ServiceInfo resolveService(ServiceInfo info) {
        try {
            return PluginActivityManagerNative.getDefault().resolveService(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ProviderInfo resolveProvider(ProviderInfo info) {
        try {
            return PluginActivityManagerNative.getDefault().resolveProvider(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A failed attach is only logged, so the caller carries on as if it had been attached.
     */
    public static void attachApplication(ApplicationInfo appInfo, String processName, int pid, IApplicationThread thread) {
        try {
            PluginActivityManagerNative.getDefault().attachApplication(appInfo, processName, pid, thread);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The recording calls give no result, so a failure leaves the remote records unchanged and the
     * caller is never told.
     */
    public static void recordActivity(ActivityInfo activityInfo, ActivityInfo targetInfo) {
        try {
            PluginActivityManagerNative.getDefault().recordActivity(activityInfo, targetInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same as recordActivity, except that the intent is also sent along.
     */
    public static void recordActivityWithIntent(ActivityInfo activityInfo, ActivityInfo targetInfo, Intent intent) {
        try {
            PluginActivityManagerNative.getDefault().recordActivityWithIntent(activityInfo, targetInfo, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failure here leaves the stub still recorded as occupied on the remote side.
     */
    public static void removeActivity(ActivityInfo activityInfo, ActivityInfo targetInfo) {
        try {
            PluginActivityManagerNative.getDefault().removeActivity(activityInfo, targetInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void recordService(ServiceInfo activityInfo, ServiceInfo targetInfo) {
        try {
            PluginActivityManagerNative.getDefault().recordService(activityInfo, targetInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeService(ServiceInfo activityInfo, ServiceInfo targetInfo) {
        try {
            PluginActivityManagerNative.getDefault().removeService(activityInfo, targetInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void recordProvider(ProviderInfo activityInfo, ProviderInfo targetInfo) {
        try {
            PluginActivityManagerNative.getDefault().recordProvider(activityInfo, targetInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void recordReceiver(ActivityInfo activityInfo, ActivityInfo targetInfo) {
        try {
            PluginActivityManagerNative.getDefault().recordReceiver(activityInfo, targetInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The answer is false both when the service is not recorded and when the lookup throws.
     */
    public static boolean hasService(ServiceInfo info) {
        try {
            return PluginActivityManagerNative.getDefault().hasService(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
