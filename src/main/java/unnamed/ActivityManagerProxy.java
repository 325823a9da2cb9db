/*
 * Declares the calls a process makes to the plugin activity manager: resolving a component to a
 * stub, recording and removing which component is paired with which stub, asking whether one is
 * recorded, and passing process and package details. ActivityManagerParcelProxy implements it by
 * sending each call across a TransactionChannel.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

import com.wellatro.frameworks.plugin.am.IApplicationThread;

import java.util.List;

public interface ActivityManagerProxy {
    ActivityInfo resolveActivity(ActivityInfo info);

    ActivityInfo resolveReceiver(ActivityInfo info);

    ServiceInfo resolveService(ServiceInfo info);

    ProviderInfo resolveProvider(ProviderInfo info);

    /**
     * The thread may be null; the parcel implementation then writes no binder for it.
     */
    void attachApplication(ApplicationInfo appInfo, String processName, int pid, IApplicationThread thread);

    /**
     * The record and remove calls take two infos in a fixed order, and the parcel implementation
     * passes them on in that same order.
     */
    void recordActivity(ActivityInfo activityInfo, ActivityInfo targetInfo);

    void recordActivityWithIntent(ActivityInfo activityInfo, ActivityInfo targetInfo, Intent intent);

    void removeActivity(ActivityInfo activityInfo, ActivityInfo targetInfo);

    void recordService(ServiceInfo activityInfo, ServiceInfo targetInfo);

    void removeService(ServiceInfo activityInfo, ServiceInfo targetInfo);

    void recordReceiver(ActivityInfo activityInfo, ActivityInfo targetInfo);

    void recordProvider(ProviderInfo activityInfo, ProviderInfo targetInfo);

    boolean hasProvider(ProviderInfo info);

    boolean hasActivity(ActivityInfo info);

    boolean hasService(ServiceInfo info);

    boolean isPluginReceiver(ActivityInfo info);

    void recordPackageAlias(String packageName, String origPackageName);

    void setProcessNames(List<String> parcelables);
}
