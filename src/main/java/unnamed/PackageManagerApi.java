/*
 * Declares package-manager queries. Component info is fetched by ComponentName and flags, intents
 * are resolved to ResolveInfo results, and providers are looked up by authority, process name or
 * component. Package state is checked by package name. Installed packages are available both as
 * PackageSettings records and as plain names.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import java.util.List;

public interface PackageManagerApi {
    int getPackageUid(String s, boolean optNativeLib, int user);
    ActivityInfo getActivityInfo(ComponentName cn, int flags);
    PackageInfo getPackageInfo(String packageName, int flags);
    ResolveInfo resolveActivity(Intent i, String rt, int flags);

    List<ResolveInfo> queryIntentActivities(Intent i, String rt, int flags);

    /**
     * Looks a provider up by authority; getProviderInfoForComponent looks one up by component
     * instead.
     */
    ProviderInfo getProviderInfo(String authority, int flags);
    ApplicationInfo getApplicationInfo(String packageName, int flags);
    ServiceInfo getServiceInfo(ComponentName cn, int flags);
    List<ResolveInfo> queryIntentServices(Intent i, String rt, int flags);

    ResolveInfo resolveService(Intent i, String rt, int flags);
    /**
     * Returns full PackageSettings records, whereas getInstalledPackageNames returns names only.
     */
    List<PackageSettings> getInstalledPackages();
    PackageSettings getPackageSettings(String pn);
    List<ResolveInfo> queryBroadcastReceivers(Intent i, String rt, int flags);
    List<String> getAllPermissionNames();
    int getPermissionFlags(String permissionName, int userId);
    /**
     * Receiver info comes back as ActivityInfo, the type the platform uses for receivers.
     */
    ActivityInfo getReceiverInfo(ComponentName cn, int flags);
    List<String> getInstalledPackageNames();
    List<ProviderInfo> queryContentProviders(String processName, String metaDataKey, int flags);
    List<ResolveInfo> queryIntentProviders(Intent i, String resolvedType, int flags);
    String getDefaultHomePackage();
    boolean isPackageAvailable(String pn);
    boolean isPackageInstalledForUser(String pn);
    boolean isPackageHidden(String pn);
    boolean isPackageDisabled(String pn);
    boolean isPackageStopped(String pn);
    int getApplicationEnabledSetting(String pn);
    boolean isSafeMode();
    void clearPreferredActivities(String pn);
    void deletePackage(String pn);
    void flushPackageRestrictions();
    String getInstallerPackageName(String pn);
    ProviderInfo getProviderInfoForComponent(ComponentName cn, int flags);
}
