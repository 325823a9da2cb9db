package com.wellatro.frameworks.plugin.pm;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

import com.wellatro.frameworks.plugin.core.Courier;

import java.util.List;

import unnamed.AppContext;
import unnamed.PackageSettings;

/**
 * The plug-in package manager: answers PackageManager-style questions about installed plug-ins
 * and installs and loads them. The implementation is a content provider at "<package>.pm.PPMP"
 * running in the host's main process; getInstance() hands out that provider object itself, so
 * callers in other processes are not served.
 */
public abstract class PluginPackageManagerNative extends Courier {

    /** Content uri of the package manager provider; built on first use when empty. */
    public static String packageUri;

    /** The running provider; throws when it is not running in this process. */
    public static PluginPackageManagerNative getInstance() {
        if (TextUtils.isEmpty(packageUri)) {
            packageUri = String.format("content://%s.pm.PPMP/call", AppContext.getContext().getPackageName());
        }
        ContentProviderClient client = AppContext.getContext().getContentResolver()
                .acquireContentProviderClient(Uri.parse(packageUri));
        if (client == null) {
            throw new IllegalStateException("plug-in package manager not installed");
        }
        try {
            ContentProvider provider = client.getLocalContentProvider();
            if (!(provider instanceof PluginPackageManagerNative)) {
                throw new IllegalStateException("plug-in package manager runs in another process");
            }
            return (PluginPackageManagerNative) provider;
        } finally {
            client.release();
        }
    }

    /** Calls are made on the provider object directly (see getInstance), never as transactions. */
    @Override
    protected void onTransact(int code, Parcel data, Parcel reply) throws Exception {
        throw new UnsupportedOperationException("code " + code);
    }

    public abstract PackageInfo getPackageInfo(String packageName, int flags);

    public abstract ApplicationInfo getApplicationInfo(String packageName, int flags);

    public abstract ActivityInfo getActivityInfo(ComponentName component, int flags);

    public abstract ActivityInfo getReceiverInfo(ComponentName component, int flags);

    public abstract ServiceInfo getServiceInfo(ComponentName component, int flags);

    public abstract ProviderInfo getProviderInfo(ComponentName component, int flags);

    public abstract ResolveInfo resolveActivity(Intent intent, String resolvedType, int flags);

    public abstract List<ResolveInfo> queryIntentActivities(Intent intent, String resolvedType, int flags);

    public abstract List<ResolveInfo> queryIntentServices(Intent intent, String resolvedType, int flags);

    public abstract ResolveInfo resolveService(Intent intent, String resolvedType, int flags);

    public abstract List<ResolveInfo> queryBroadcastReceivers(Intent intent, String resolvedType, int flags);

    public abstract ProviderInfo resolveProvider(String authority, int flags);

    public abstract boolean isPackageInstalled(String packageName);

    public abstract int getEnabledState(String packageName, boolean defaultState, int flags);

    public abstract int getPackageUid(String packageName, int flags);

    public abstract List<ProviderInfo> queryContentProviders(String processName, String metaData, int uid);

    public abstract boolean isPackageAvailable(String packageName);

    public abstract boolean isPackageRunning(String packageName);

    public abstract boolean isReady();

    public abstract void clearPlugins();

    public abstract void removePlugin(String packageName);

    public abstract List<String> getInstalledPackages();

    public abstract PackageSettings getPluginPackage(String packageName);

    public abstract void installPlugin(String packageName);

    public abstract int installPlugin(String apkFile, boolean checkDependency, int flags);

    public abstract String getPluginPath();

    public abstract String getPluginProcess(String packageName);

    public abstract boolean isPluginActive(String packageName);

    public abstract boolean isPluginLoaded(String packageName);

    public abstract void ensurePluginLoaded(String packageName);

    public abstract ClassLoader getClassLoader(String packageName);

    public abstract List<String> getProviderAuthorities();

    public abstract void markInUse(String packageName);

    public abstract String getHostPackageName(String packageName);
}
