/*
 * Static facade that forwards each query or command to the PluginPackageManagerNative singleton.
 * An exception from the manager becomes a printed stack trace and a fallback value. Fallbacks are
 * null for info objects, lists and strings, false for checks, 0 for states and uids, and -1 for
 * install. Process lookup and package mapping fall back to the input name. The get*Info methods
 * add a second step: if the manager gives null but reports the package installed, a bare info
 * object holding only the package name is returned. Intent queries first compute the intent's MIME
 * type through the app's content resolver.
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

import com.wellatro.frameworks.plugin.pm.PluginPackageManagerNative;

import java.util.Collections;
import java.util.List;

public class PackageNameMapper {
	
	public static PackageInfo getPackageInfo(String packagename, int flags) {
		PackageInfo ret = null;
		try {
			ret = PluginPackageManagerNative.getInstance().getPackageInfo(packagename, flags);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached both when the manager returns null and when it throws. A bare PackageInfo with
		// only packageName set then stands for a package the manager reports as installed;
		// otherwise null is returned.
		if (ret == null) {
			if (isPackageInstalled(packagename)) {
				ret = new PackageInfo();
				ret.packageName = packagename;
			}
		}
		return ret;
	}
	
	public static ApplicationInfo getApplicationInfo(String packageName, int flags) {
		ApplicationInfo ret = null;
		try {
			ret = PluginPackageManagerNative.getInstance().getApplicationInfo(packageName, flags);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret == null) {
			if (isPackageInstalled(packageName)) {
				ret = new ApplicationInfo();
				ret.packageName = packageName;
			}
		}
		return ret;
	}
	
	public static ActivityInfo getActivityInfo(ComponentName componentName, int flags) {
		ActivityInfo ret = null;
		try {
			ret = PluginPackageManagerNative.getInstance().getActivityInfo(componentName, flags);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret == null) {
			// The fallback copies only the component's package name; the class name and all other
			// fields stay unset.
			if (isPackageInstalled(componentName.getPackageName())) {
				ret = new ActivityInfo();
				ret.packageName = componentName.getPackageName();
			}
		}
		return ret;
	}
	
	public static ActivityInfo getReceiverInfo(ComponentName componentName, int flags) {
		ActivityInfo ret = null;
		try {
			// Receivers are described by ActivityInfo, so the fallback builds one of those too.
			ret = PluginPackageManagerNative.getInstance().getReceiverInfo(componentName, flags);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret == null) {
			if (isPackageInstalled(componentName.getPackageName())) {
				ret = new ActivityInfo();
				ret.packageName = componentName.getPackageName();
			}
		}
		return ret;
	}
	
	public static ServiceInfo getServiceInfo(ComponentName componentName, int flags) {
		ServiceInfo ret = null;
		try {
			ret = PluginPackageManagerNative.getInstance().getServiceInfo(componentName, flags);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret == null) {
			if (isPackageInstalled(componentName.getPackageName())) {
				ret = new ServiceInfo();
				ret.packageName = componentName.getPackageName();
			}
		}
		return ret;
	}
	
	public static ProviderInfo getProviderInfo(ComponentName componentName, int flags) {
		ProviderInfo ret = null;
		try {
			ret = PluginPackageManagerNative.getInstance().getProviderInfo(componentName, flags);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret == null) {
			if (isPackageInstalled(componentName.getPackageName())) {
				ret = new ProviderInfo();
				ret.packageName = componentName.getPackageName();
			}
		}
		return ret;
	}

	public static ResolveInfo resolveActivity(Intent intent, int flags) {
		ResolveInfo resolveInfo = null;
		try {
			// The MIME type comes from Intent.resolveTypeIfNeeded with the app's content resolver,
			// computed inside the try, so a failure there also ends in null.
			resolveInfo = PluginPackageManagerNative.getInstance().resolveActivity(
					intent,
					intent.resolveTypeIfNeeded(AppContext.getContext().getContentResolver()),
					flags);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resolveInfo;
	}
	
	
	public static List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
		List<ResolveInfo> resolveInfos = null;
		try {
			// Returns null, not an empty list, on failure, so callers must check before iterating.
			resolveInfos = PluginPackageManagerNative.getInstance().queryIntentActivities(
					intent,
					intent.resolveTypeIfNeeded(AppContext.getContext().getContentResolver()),
					flags);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resolveInfos;
	}

	public static List<ResolveInfo> queryIntentServices(Intent intent, int flags) {
		List<ResolveInfo> resolveInfos = null;
		try {
			resolveInfos = PluginPackageManagerNative.getInstance().queryIntentServices(
					intent,
					intent.resolveTypeIfNeeded(AppContext.getContext().getContentResolver()),
					flags);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resolveInfos;
	}

	public static ResolveInfo resolveService(Intent intent, int flags) {
		ResolveInfo resolveInfo = null;
		try {
			resolveInfo = PluginPackageManagerNative.getInstance().resolveService(
					intent,
					intent.resolveTypeIfNeeded(AppContext.getContext().getContentResolver()),
					flags);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resolveInfo;
	}

	public static List<ResolveInfo> queryBroadcastReceivers(Intent intent, int flags) {
		List<ResolveInfo> resolveInfos = null;
		try {
			resolveInfos = PluginPackageManagerNative.getInstance().queryBroadcastReceivers(
					intent,
					intent.resolveTypeIfNeeded(AppContext.getContext().getContentResolver()),
					flags);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resolveInfos;
	}

	public static ProviderInfo resolveProvider(String name, int flags) {
		ProviderInfo providerInfo = null;
		try {
			// Looks up by name alone; unlike the get*Info methods there is no installed-package
			// fallback.
			providerInfo = PluginPackageManagerNative.getInstance().resolveProvider(name, flags);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return providerInfo;
	}

	public static boolean isPackageInstalled(String packageName) {
		boolean ret = false;
		try {
			// Also serves as the fallback test of the get*Info methods.
			ret = PluginPackageManagerNative.getInstance().isPackageInstalled(packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static int getEnabledState(String packageName, boolean defalut, int flag) {
		// 0 is returned on failure and cannot be told apart from a real state of 0; getPackageUid
		// below behaves the same way.
		int state = 0;
		try {
			state = PluginPackageManagerNative.getInstance().getEnabledState(packageName, defalut, flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	public static int getPackageUid(String pName, int flag) {
		int state = 0;
		try {
			state = PluginPackageManagerNative.getInstance().getPackageUid(pName, flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	public static List<ProviderInfo> queryContentProviders(String processName, String metaData, int uid_) {
		List<ProviderInfo> providerInfos = null;
		try {
			providerInfos = PluginPackageManagerNative.getInstance().queryContentProviders(processName, metaData, uid_);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return providerInfos;
	}
	
	public static boolean isPackageAvailable(String packageName) {
		boolean isAvaPkg = false;
		try {
			isAvaPkg = PluginPackageManagerNative.getInstance().isPackageAvailable(packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAvaPkg;
	}
	
	public static boolean isPackageRunning(String packageName) {
		boolean isRunning = false;
		try {
			isRunning = PluginPackageManagerNative.getInstance().isPackageRunning(packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isRunning;
	}

	public static boolean isReady(){
		boolean isReady = false;
		try {
			// Polled by initialize and returned unchanged by isInitialized.
			isReady = PluginPackageManagerNative.getInstance().isReady();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isReady;
	}

    public static void clearPlugins() {
        try {
        	// These void commands report failure only through the printed stack trace.
        	PluginPackageManagerNative.getInstance().clearPlugins();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void removePlugin(String packageName) {
        try {
        	PluginPackageManagerNative.getInstance().removePlugin(packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<String> getInstalledPackages() {
		List<String> ret = null;
		try {
			// Only a thrown exception becomes an empty list; a null from the manager is passed
			// through as null.
			ret = PluginPackageManagerNative.getInstance().getInstalledPackages();
		} catch (Exception e) {
			e.printStackTrace();
			ret = Collections.emptyList();
		}
		return ret;
    }

    public static PackageSettings getPluginPackage(String packageName){
		PackageSettings solidPackageSetting = null;
		try {
			solidPackageSetting = PluginPackageManagerNative.getInstance().getPluginPackage(packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return solidPackageSetting;
	}

	public static void installPlugin(String packageName){
		try {
			PluginPackageManagerNative.getInstance().installPlugin(packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getPluginPath(){
    	String dataDir = null;
		try {
			dataDir = PluginPackageManagerNative.getInstance().getPluginPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataDir;
	}

	public static String getPluginProcess(String packageName){
        // The package name is kept only when the call throws; a null result from the manager
        // replaces it.
        String process = packageName;
		try {
			process = PluginPackageManagerNative.getInstance().getPluginProcess(packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return process;
    }

	public static boolean isPluginActive(String coreName){
		boolean isActive = false;
		try {
			isActive = PluginPackageManagerNative.getInstance().isPluginActive(coreName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isActive;
	}

	public static boolean isPluginLoaded(String coreName){
		boolean isLoaded = false;
		try {
			isLoaded = PluginPackageManagerNative.getInstance().isPluginLoaded(coreName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isLoaded;
	}

	/** True when the package is an installed plug-in (not the host or another app). */
	public static boolean isPluginPackage(String packageName) {
		boolean ret = false;
		try {
			// Makes the same manager call as isPackageInstalled.
			ret = PluginPackageManagerNative.getInstance().isPackageInstalled(packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/** The host's own package and system packages are never plug-ins. */
	public static boolean isIgnored(String packageName) {
		// Only three cases match: null, the host's own package name, and exactly "android"; other
		// system package names return false. AppContext is read outside any try.
		return packageName == null || packageName.equals(AppContext.getContext().getPackageName())
				|| packageName.equals("android");
	}

	public static void loadPlugin(String packageName) {
		try {
			PluginPackageManagerNative.getInstance().ensurePluginLoaded(packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void markInUse(String packageName) {
		try {
			PluginPackageManagerNative.getInstance().markInUse(packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The package the system knows a plug-in's components under: the host's; others map to themselves. */
	public static String mapPackageName(String packageName) {
		// Example: a plug-in the manager maps to the host yields the host's package name, while a
		// null answer or an exception leaves the input unchanged.
		String ret = packageName;
		try {
			String host = PluginPackageManagerNative.getInstance().getHostPackageName(packageName);
			if (host != null) {
				ret = host;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * queryActivities, queryServices and queryReceivers are plain aliases with the same
	 * null-on-failure result.
	 */
	public static List<ResolveInfo> queryActivities(Intent intent, int flags) {
		return queryIntentActivities(intent, flags);
	}

	public static List<ResolveInfo> queryServices(Intent intent, int flags) {
		return queryIntentServices(intent, flags);
	}

	public static List<ResolveInfo> queryReceivers(Intent intent, int flags) {
		return queryBroadcastReceivers(intent, flags);
	}

	public static boolean isInitialized() {
		return isReady();
	}

	/** Waits (on a worker thread) until the package manager has scanned the installed plug-ins. */
	public static void initialize() {
		try {
			// Blocks the calling thread with no timeout, checking every 50 ms. An exception from
			// the manager, or an interrupt during sleep, ends the wait silently, so returning does
			// not prove the manager is ready.
			while (!PluginPackageManagerNative.getInstance().isReady()) {
				Thread.sleep(50);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static PackageSettings getPackageSettings(String packageName) {
		// Alias of getPluginPackage, null on failure.
		return getPluginPackage(packageName);
	}

	public static List<String> getProviderAuthorities() {
		List<String> ret = null;
		try {
			// Unlike getInstalledPackages, failure here gives null rather than an empty list.
			ret = PluginPackageManagerNative.getInstance().getProviderAuthorities();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/** Installs a plug-in APK; 1 on success, a negative code on failure (-1 when the manager fails). */
	public static int install(String apkFile, boolean checkDependency, int flags) {
		int ret = -1;
		try {
			ret = PluginPackageManagerNative.getInstance().installPlugin(apkFile, checkDependency, flags);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static ProviderInfo getProviderInfo(String authority, int flags) {
		// Looks the provider up by authority through resolveProvider; unlike the ComponentName
		// overload, it has no installed-package fallback.
		return resolveProvider(authority, flags);
	}

	public static ClassLoader getClassLoader(String packageName) {
		ClassLoader ret = null;
		try {
			ret = PluginPackageManagerNative.getInstance().getClassLoader(packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
