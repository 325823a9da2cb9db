/*
 * Base of the plug-in package manager provider. The subclass supplies the abstract answers, and
 * the concrete methods here map other query names onto them or combine them, for example by
 * collecting providers across all installed plug-ins. Callers reach it only through getInstance,
 * which finds the provider object in this process and calls it as a plain Java object, while
 * onTransact shuts off Courier's transaction path. One class loader per plug-in package is also
 * kept, built on first request from that version's APK, dex and library paths.
 */
package com.wellatro.frameworks.plugin.pm;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

import com.wellatro.frameworks.plugin.core.Courier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppContext;
import unnamed.DownloadConfig;
import unnamed.PluginClassLoader;
import unnamed.PluginInfo;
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
        // A null client means no provider is registered under that authority.
        ContentProviderClient client = AppContext.getContext().getContentResolver()
                .acquireContentProviderClient(Uri.parse(packageUri));
        if (client == null) {
            throw new IllegalStateException("plug-in package manager not installed");
        }
        try {
            // getLocalContentProvider gives the provider object only when it lives in this process
            // and null otherwise, which fails the instanceof test below.
            ContentProvider provider = client.getLocalContentProvider();
            if (!(provider instanceof PluginPackageManagerNative)) {
                throw new IllegalStateException("plug-in package manager runs in another process");
            }
            return (PluginPackageManagerNative) provider;
        } finally {
            // Releasing ends only this acquisition; the returned object is the provider itself and
            // stays usable.
            client.release();
        }
    }

    /** Calls are made on the provider object directly (see getInstance), never as transactions. */
    @Override
    protected void onTransact(int code, Parcel data, Parcel reply) throws Exception {
        // Every transaction is refused; Courier.call passes this exception back as it is, since it
        // is one of the types isParcelable accepts.
        throw new UnsupportedOperationException("code " + code);
    }

    // What the provider (PluginPackageManagerProvider) answers, under its names.

    public abstract PackageInfo getPackageInfo(String packageName, int flags);

    public abstract ApplicationInfo getApplicationInfo(String packageName, int flags);

    public abstract ActivityInfo getActivityInfo(ComponentName component, int flags);

    public abstract ActivityInfo getReceiverInfo(ComponentName component, int flags);

    public abstract ServiceInfo getServiceInfo(ComponentName component, int flags);

    public abstract ProviderInfo getProviderInfo(ComponentName component, int flags);

    public abstract ResolveInfo resolveActivity(Intent intent, String resolvedType, int flags);

    public abstract List<ResolveInfo> queryIntentActivities(Intent intent, String resolvedType, int flags);

    public abstract List<ResolveInfo> queryIntentReceivers(Intent intent, String resolvedType, int flags);

    public abstract ResolveInfo resolveService(Intent intent, String resolvedType, int flags);

    public abstract List<ResolveInfo> queryIntentServices(Intent intent, String resolvedType, int flags);

    public abstract List<ResolveInfo> queryIntentProviders(Intent intent, String resolvedType, int flags);

    public abstract ProviderInfo getProviderInfoByAuthority(String authority, int flags);

    public abstract boolean isReady();

    public abstract void waitUntilReady();

    public abstract boolean hasPlugin(String packageName);

    public abstract List<String> getExistingPackages();

    public abstract void activatePlugin(String packageName);

    public abstract String getActivePackage();

    public abstract String getHostPackageName(String packageName);

    public abstract boolean isPluginStandalone(String packageName);

    public abstract boolean hasResources(String packageName);

    public abstract PackageSettings getPluginInfo(String packageName);

    public abstract List<PackageSettings> getAllPluginInfos();

    public abstract boolean isPluginInstalled(String packageName);

    public abstract int getPluginVersion(String packageName);

    public abstract List<String> getInstalledPackages();

    public abstract boolean isHostLinked(String packageName);

    public abstract List<ProviderInfo> getProviders(String packageName, String processName, int flags);

    public abstract int installPlugin(String apkFile, boolean checkDependency, int flags);

    public abstract int uninstallPlugin(String packageName, int flags);

    public abstract void ensurePluginLoaded(String packageName);

    // The names PackageNameMapper asks by, on top of the answers above.

    public List<ResolveInfo> queryBroadcastReceivers(Intent intent, String resolvedType, int flags) {
        return queryIntentReceivers(intent, resolvedType, flags);
    }

    public ProviderInfo resolveProvider(String authority, int flags) {
        return getProviderInfoByAuthority(authority, flags);
    }

    public boolean isPackageInstalled(String packageName) {
        return isPluginInstalled(packageName);
    }

    /** An installed plug-in is enabled; any other package has the default state. */
    public int getEnabledState(String packageName, boolean defaultState, int flags) {
        // Only install state counts: installed gives ENABLED and anything else DEFAULT, whatever
        // defaultState and flags are.
        return isPluginInstalled(packageName) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
    }

    /** Plug-ins run under the host's uid; -1 for a package that is no installed plug-in. */
    public int getPackageUid(String packageName, int flags) {
        return isPluginInstalled(packageName) ? AppContext.getContext().getApplicationInfo().uid : -1;
    }

    /** The providers of installed plug-ins in the process that carry the meta-data key (any, when null). */
    public List<ProviderInfo> queryContentProviders(String processName, String metaData, int uid) {
        List<ProviderInfo> result = new ArrayList<ProviderInfo>();
        for (String packageName : getInstalledPackages()) {
            // GET_META_DATA is asked for so that info.metaData is filled in for the key test
            // below.
            for (ProviderInfo info : getProviders(packageName, processName, PackageManager.GET_META_DATA)) {
                // With metaData "k", a provider whose meta-data holds k is kept and one with no
                // meta-data Bundle is skipped; with null, every provider getProviders returns is
                // kept.
                if (metaData == null || (info.metaData != null && info.metaData.containsKey(metaData))) {
                    result.add(info);
                }
            }
        }
        return result;
    }

    public boolean isPackageAvailable(String packageName) {
        return hasPlugin(packageName);
    }

    public boolean isPackageRunning(String packageName) {
        return isPluginActive(packageName);
    }

    public void clearPlugins() {
        for (String packageName : getInstalledPackages()) {
            // Each installed package is uninstalled in turn with flags 0, the same as
            // removePlugin.
            uninstallPlugin(packageName, 0);
        }
    }

    public void removePlugin(String packageName) {
        uninstallPlugin(packageName, 0);
    }

    public PackageSettings getPluginPackage(String packageName) {
        return getPluginInfo(packageName);
    }

    /** Installs (when needed) and resolves a plug-in the manager knows. */
    public void installPlugin(String packageName) {
        // Only ensurePluginLoaded runs; no APK path is involved, unlike installPlugin(String,
        // boolean, int).
        ensurePluginLoaded(packageName);
    }

    public String getPluginPath() {
        return DownloadConfig.getPluginDir();
    }

    /** Plug-ins run in the host's main process. */
    public String getPluginProcess(String packageName) {
        // packageName is not consulted: every package gets the host's main process name.
        return AppContext.getContext().getApplicationInfo().processName;
    }

    public boolean isPluginActive(String packageName) {
        PackageSettings info = getPluginInfo(packageName);
        // Settings that are not a PluginInfo count as inactive, and the state must be exactly
        // ACTIVED.
        return info instanceof PluginInfo && ((PluginInfo) info).state == PluginInfo.InstallState.ACTIVED;
    }

    public boolean isPluginLoaded(String packageName) {
        PackageSettings info = getPluginInfo(packageName);
        // Any state whose level is at least RESOLVED's level counts, not RESOLVED alone.
        return info instanceof PluginInfo
                && ((PluginInfo) info).state.getLevel() >= PluginInfo.InstallState.RESOLVED.getLevel();
    }

    /** A class loader over the installed plug-in's APK, one per package; null when it is not installed. */
    public ClassLoader getClassLoader(String packageName) {
        // Locking the map means concurrent first requests for a package build and store only one
        // loader.
        synchronized (classLoaders) {
            ClassLoader loader = classLoaders.get(packageName);
            // A package that is not installed gets null and nothing is cached, so a later install
            // is picked up on the next call.
            if (loader == null && isPluginInstalled(packageName)) {
                int version = getPluginVersion(packageName);
                // Paths come from the version installed now, and the class loader that loaded this
                // class is passed as the parent.
                loader = new PluginClassLoader(DownloadConfig.getApkPath(packageName, version),
                        DownloadConfig.getDexDir(packageName, version), DownloadConfig.getLibDir(packageName, version),
                        PluginPackageManagerNative.class.getClassLoader());
                // Once stored, the loader is returned for that package on every later call without
                // the version being checked again.
                classLoaders.put(packageName, loader);
            }
            return loader;
        }
    }

    /**
     * Maps a package name to its loader, guarded by its own monitor in getClassLoader.
     */
    private final Map<String, ClassLoader> classLoaders = new HashMap<String, ClassLoader>();

    /** The authorities of the installed plug-ins' providers. */
    public List<String> getProviderAuthorities() {
        List<String> result = new ArrayList<String>();
        for (String packageName : getInstalledPackages()) {
            // Passes flags 0 and a null process name; providers without an authority are left out.
            for (ProviderInfo info : getProviders(packageName, null, 0)) {
                if (info.authority != null) {
                    result.add(info.authority);
                }
            }
        }
        return result;
    }

    public void markInUse(String packageName) {
        // Marking a plug-in in use is the same as activating it.
        activatePlugin(packageName);
    }
}
