/*
 * Turns a plug-in APK into a PluginPackage tree, and turns that tree back into PackageInfo,
 * ApplicationInfo and component infos filtered by PackageManager flags. parse reads the archive
 * once, points the application at the APK file, and takes the host dependency from the plug-in's
 * own info. It then wraps each activity, receiver, service and provider in a component that links
 * back to its owning package. The to* methods later answer queries from that stored tree, always
 * handing out fresh info objects with meta-data dropped unless GET_META_DATA is asked for.
 */
package unnamed;

import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a plug-in APK into its package and components for the plug-in package manager. The
 * components come from the platform's archive parser (PackageManager.getPackageArchiveInfo), which
 * does not hand out intent filters: the filter lists stay empty, so a plug-in component is found
 * by its name (an explicit intent) and not by an implicit intent. The host a plug-in runs in and
 * whether it stands alone come from its plugin.dps (PluginManager.readPluginInfo: "dependOnHost").
 */
public class PluginParser {
    private static final PluginParser instance = new PluginParser();

    public static PluginParser getInstance() {
        return instance;
    }

    /**
     * One parsed plug-in: the package as the archive parser returned it, plus one wrapper per
     * declared component. Each list keeps the order of the archive's arrays and is empty, never
     * null, when the APK declares none of that kind.
     */
    public static class PluginPackage {
        public String packageName;
        /** The host app package the plug-in depends on; null for a plug-in without one. */
        public String hostPackage;
        /** True when the plug-in depends on no host. */
        public boolean standalone;
        public Bundle metaData;
        public PackageInfo packageInfo;
        public List<ActivityComponent> activities = new ArrayList<ActivityComponent>();
        public List<ActivityComponent> receivers = new ArrayList<ActivityComponent>();
        public List<ServiceComponent> services = new ArrayList<ServiceComponent>();
        public List<ProviderComponent> providers = new ArrayList<ProviderComponent>();
    }

    /**
     * Used for both activities and receivers, since the platform describes both with ActivityInfo;
     * owner points back to the PluginPackage whose list holds it.
     */
    public static class ActivityComponent {
        public PluginPackage owner;
        public ActivityInfo info;
        public List<ActivityFilter> filters = new ArrayList<ActivityFilter>();
    }

    public static class ServiceComponent {
        public PluginPackage owner;
        public ServiceInfo info;
        public List<ServiceFilter> filters = new ArrayList<ServiceFilter>();
    }

    public static class ProviderComponent {
        public PluginPackage owner;
        public ProviderInfo info;
        public List<ProviderFilter> filters = new ArrayList<ProviderFilter>();
    }

    /**
     * An IntentFilter that also knows its component, so a matching filter leads straight to the
     * component and from there to its owner.
     */
    public static class ActivityFilter extends IntentFilter {
        public ActivityComponent component;
    }

    public static class ServiceFilter extends IntentFilter {
        public ServiceComponent component;
    }

    public static class ProviderFilter extends IntentFilter {
        public ProviderComponent component;
    }

    /**
     * Throws when the archive can't be read as an APK.
     */
    public PluginPackage parse(File apk, int flags) throws Exception {
        // The caller's flags are ORed onto the component and meta-data flags, so a caller can ask
        // for more, such as GET_SIGNATURES, but never for less than parse needs.
        PackageManager pm = AppContext.getContext().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_ACTIVITIES
                | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS
                | PackageManager.GET_META_DATA | flags);
        // A null result means the archive parser could not read the file, for example a truncated
        // download; the exception carries the path.
        if (info == null) {
            throw new Exception("cannot parse " + apk);
        }
        // The archive parser's ApplicationInfo is not tied to an installed location, so both
        // source paths are set to the APK file for anything that later loads code or resources
        // through this info.
        if (info.applicationInfo != null) {
            info.applicationInfo.sourceDir = apk.getPath();
            info.applicationInfo.publicSourceDir = apk.getPath();
        }
        PluginPackage pkg = new PluginPackage();
        pkg.packageName = info.packageName;
        pkg.packageInfo = info;
        // Null when the manifest declares no application meta-data or there is no ApplicationInfo.
        pkg.metaData = info.applicationInfo != null ? info.applicationInfo.metaData : null;
        PluginInfo plugin = PluginManager.getInstance().readPluginInfo(apk);
        // Only a host dependency with a non-empty package name counts; a missing plugin info, a
        // null dependency or an empty name all leave hostPackage null.
        if (plugin != null && plugin.hostDependency != null && !android.text.TextUtils.isEmpty(plugin.hostDependency.packageName)) {
            pkg.hostPackage = plugin.hostDependency.packageName;
        }
        // Derived rather than read, so standalone is always the opposite of having a host package.
        pkg.standalone = pkg.hostPackage == null;
        // Each of the four arrays is null when the manifest declares none of that kind, hence the
        // checks. The wrapped info objects are the archive parser's own, the same ones packageInfo
        // holds.
        if (info.activities != null) {
            for (ActivityInfo a : info.activities) {
                ActivityComponent c = new ActivityComponent();
                c.owner = pkg;
                c.info = a;
                pkg.activities.add(c);
            }
        }
        if (info.receivers != null) {
            for (ActivityInfo a : info.receivers) {
                ActivityComponent c = new ActivityComponent();
                c.owner = pkg;
                c.info = a;
                pkg.receivers.add(c);
            }
        }
        if (info.services != null) {
            for (ServiceInfo s : info.services) {
                ServiceComponent c = new ServiceComponent();
                c.owner = pkg;
                c.info = s;
                pkg.services.add(c);
            }
        }
        if (info.providers != null) {
            for (ProviderInfo p : info.providers) {
                ProviderComponent c = new ProviderComponent();
                c.owner = pkg;
                c.info = p;
                pkg.providers.add(c);
            }
        }
        return pkg;
    }

    /** The package's info with the component lists and meta-data the flags ask for. */
    public static PackageInfo toPackageInfo(PluginPackage pkg, int flags) {
        // Builds a new PackageInfo, copying only identity, version, shared user, install times and
        // requested permissions from the stored one. Each component array is filled only when its
        // flag is set and is null otherwise. For example, flags of just GET_SERVICES yield
        // services but null activities, receivers and providers, with meta-data stripped from the
        // application and every service.
        PackageInfo src = pkg.packageInfo;
        PackageInfo info = new PackageInfo();
        info.packageName = src.packageName;
        info.versionCode = src.versionCode;
        info.versionName = src.versionName;
        info.sharedUserId = src.sharedUserId;
        info.firstInstallTime = src.firstInstallTime;
        info.lastUpdateTime = src.lastUpdateTime;
        info.requestedPermissions = src.requestedPermissions;
        // The application info gets the same meta-data filtering as the components.
        info.applicationInfo = toApplicationInfo(pkg, flags);
        if ((flags & PackageManager.GET_ACTIVITIES) != 0) {
            info.activities = activityInfos(pkg.activities, flags);
        }
        if ((flags & PackageManager.GET_RECEIVERS) != 0) {
            info.receivers = activityInfos(pkg.receivers, flags);
        }
        if ((flags & PackageManager.GET_SERVICES) != 0) {
            info.services = new ServiceInfo[pkg.services.size()];
            for (int i = 0; i < info.services.length; i++) {
                info.services[i] = toServiceInfo(pkg.services.get(i), flags);
            }
        }
        if ((flags & PackageManager.GET_PROVIDERS) != 0) {
            info.providers = new ProviderInfo[pkg.providers.size()];
            for (int i = 0; i < info.providers.length; i++) {
                info.providers[i] = toProviderInfo(pkg.providers.get(i), flags);
            }
        }
        return info;
    }

    /**
     * Shared by activities and receivers; keeps list order, so index i of the array is index i of
     * the list.
     */
    private static ActivityInfo[] activityInfos(List<ActivityComponent> components, int flags) {
        ActivityInfo[] infos = new ActivityInfo[components.size()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = toActivityInfo(components.get(i), flags);
        }
        return infos;
    }

    /**
     * Works on a copy of the stored ApplicationInfo, so clearing meta-data for a caller without
     * GET_META_DATA leaves the stored package intact. Returns null when the archive gave no
     * ApplicationInfo.
     */
    public static ApplicationInfo toApplicationInfo(PluginPackage pkg, int flags) {
        if (pkg.packageInfo.applicationInfo == null) {
            return null;
        }
        ApplicationInfo info = new ApplicationInfo(pkg.packageInfo.applicationInfo);
        if ((flags & PackageManager.GET_META_DATA) == 0) {
            info.metaData = null;
        }
        return info;
    }

    /**
     * Returns a fresh ActivityInfo on each call; a null component, such as from a failed lookup,
     * gives null instead of throwing.
     */
    public static ActivityInfo toActivityInfo(ActivityComponent component, int flags) {
        if (component == null) {
            return null;
        }
        return withMetaData(new ActivityInfo(component.info), flags);
    }

    public static ServiceInfo toServiceInfo(ServiceComponent component, int flags) {
        if (component == null) {
            return null;
        }
        return withMetaData(new ServiceInfo(component.info), flags);
    }

    public static ProviderInfo toProviderInfo(ProviderComponent component, int flags) {
        if (component == null) {
            return null;
        }
        return withMetaData(new ProviderInfo(component.info), flags);
    }

    /**
     * Acts on the copy the caller passes in, so the stored component info keeps its meta-data.
     */
    private static <T extends ComponentInfo> T withMetaData(T info, int flags) {
        if ((flags & PackageManager.GET_META_DATA) == 0) {
            info.metaData = null;
        }
        return info;
    }
}
