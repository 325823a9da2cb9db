/*
 * Keeps an in-process registry of plugin APKs and answers package-manager style queries about
 * them: install state, versions, parsed packages, and intent resolution for activities, receivers,
 * services and providers. onCreate loads the plugin list and handles stage 4 plugins, then queues
 * run(), which handles stage 3, sets the ready flag and wakes waiters. Installing copies the APK
 * and its native libraries into per-version folders, extracts secondary dex files, builds a class
 * loader and records whether resources exist. Resolving then parses the copied APK into
 * packageInfos and the four resolvers. State changes lock on plugins; the parsed registry and
 * resolvers lock on packageInfos, and most queries first uninstall plugins whose copied APK has
 * vanished.
 */
package com.wellatro.frameworks.plugin.pm;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import unnamed.ApkVerifier;
import unnamed.AppContext;
import unnamed.DexExtractor;
import unnamed.DownloadConfig;
import unnamed.IntentResolver;
import unnamed.IoUtils;
import unnamed.NativeLibCopier;
import unnamed.PackageSettings;
import unnamed.PathCleaner;
import unnamed.PluginClassLoader;
import unnamed.PluginDependency;
import unnamed.PluginInfo;
import unnamed.PluginInstaller;
import unnamed.PluginLoader;
import unnamed.PluginManager;
import unnamed.PluginParser;
import unnamed.PluginReporter;
import unnamed.PluginSource;

/**
 * Acts as the plugin package manager and also as the Runnable that onCreate queues for the second,
 * background start-up phase.
 */
public class PluginPackageManagerProvider extends PluginPackageManagerNative implements Runnable {
    private static  final String TAG = PluginPackageManagerProvider.class.getSimpleName();

    /**
     * Parsed plugin packages keyed by package name. An entry exists only after
     * registerApkComponents succeeds for that plugin, and unregisterPluginComponents removes it.
     * The map's monitor also guards all four resolvers, so every resolver read and write in this
     * class happens inside synchronized (packageInfos).
     */
    final HashMap<String, PluginParser.PluginPackage> packageInfos = new HashMap<String, PluginParser.PluginPackage>();

    /**
     * Activities and receivers share the ActivityResolver type. They are told apart only by the
     * type string passed to addActivity, which decides whether filter priorities are reset.
     */
    final ActivityResolver activityResolver = new ActivityResolver();
    final ActivityResolver receiverResolver = new ActivityResolver();
    final ServiceResolver serviceResolver = new ServiceResolver();
    final ProviderResolver providerResolver = new ProviderResolver();

    /**
     * Becomes true once run() has finished the stage 3 manager initialization. isReady reads it,
     * and waitUntilReady checks it under readyLock.
     */
    final AtomicBoolean ready = new AtomicBoolean(false);

    /**
     * Every known plugin, as loaded in onCreate. Its own monitor guards plugin state changes,
     * registry lookups and entry replacement, but several read-only queries iterate it without the
     * lock.
     */
    final PluginSource plugins = new PluginSource();

    /**
     * Monitor used only for the wait/notify handshake between run() and waitUntilReady.
     */
    final Object readyLock = new Object();

    /**
     * Orders results best first: higher priority, then higher preferredOrder, then isDefault true
     * before false, then higher match. Example: priorities 5 and 0 put the 5 first whatever the
     * other fields hold; with equal priority and preferredOrder, the result with isDefault true
     * comes before one with false. Equal on all four fields gives 0, so Collections.sort keeps
     * their existing order.
     */
    private static final Comparator<ResolveInfo> RESOLVE_ORDER = new Comparator<ResolveInfo>() {
        public int compare(ResolveInfo r1, ResolveInfo r2) {
            if (r1.priority != r2.priority) {
                return r1.priority > r2.priority ? -1 : 1;
            }
            if (r1.preferredOrder != r2.preferredOrder) {
                return r1.preferredOrder > r2.preferredOrder ? -1 : 1;
            }
            if (r1.isDefault != r2.isDefault) {
                return r1.isDefault ? -1 : 1;
            }
            if (r1.match != r2.match) {
                return r1.match > r2.match ? -1 : 1;
            }
            return 0;
        }
    };

    @Override
    public boolean onCreate() {
        if (AppContext.getContext() == null) {
            AppContext.setContext(getContext());
        }
        Collection<PluginInfo> packages = PluginLoader.loadPlugins(AppContext.getContext());
        // The source is cleared before the loaded list is added, so calling onCreate again does
        // not keep entries from an earlier load.
        plugins.clear();
        plugins.addPlugins(packages);
        // Stage 4 is initialized and installed here, before the method returns; stage 3 is left to
        // run().
        PluginManager.getInstance().initialize(this.plugins, 4);
        installStage(4);
        // Queues run() on the shared AsyncTask pool so the stage 3 work does not block onCreate.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(this);
        return true;
    }

    @Override
    public void run() {
        // Second start-up phase, running on a pool thread after onCreate has returned.
        PluginManager.getInstance().initialize(this.plugins, 3);
        // The flag is set before notifyAll, and waitUntilReady checks it under the same lock. A
        // waiter that checks afterwards returns at once, and one already waiting is woken by the
        // notify.
        ready.set(true);
        synchronized (readyLock) {
            readyLock.notifyAll();
        }
        // Stage 3 installs are only queued after ready is signalled, so readiness does not wait
        // for any of them to finish.
        installStageAsync(3);
    }

    /**
     * Plugins already INSTALLED are handled on the calling thread; for them installLocalPlugin
     * skips the copy phase and at most re-registers components. Every other plugin is queued on
     * the pool, so the signature check and copying stay off the calling thread.
     */
    private void installStage(int stage) {
        for (final PluginInfo plugin : plugins.getPluginsByType(stage)) {
            if (plugin.state == PluginInfo.InstallState.INSTALLED) {
                installLocalPlugin(plugin, false);
            } else {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        installLocalPlugin(plugin, false);
                    }
                });
            }
        }
    }

    /**
     * Queues every plugin of the stage on the pool. Each task catches and prints its own
     * exception, so one failing plugin leaves the others queued.
     */
    private void installStageAsync(int stage) {
        for (final PluginInfo plugin : plugins.getPluginsByType(stage)) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        installLocalPlugin(plugin, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Works in two phases. The install phase runs only when the path names an existing file, the
     * state level is below INSTALLED and the state is not INSTALLING. The resolve phase always
     * runs afterwards under the plugins lock and acts on the registry entry for the same package
     * name. force=true, as passed by ensurePluginLoaded, resolves plugins whose mode is not
     * RIGHTNOW; the start-up stages pass false.
     */
    private void installLocalPlugin(PluginInfo localPlugin, boolean force) {
        long start = System.currentTimeMillis();
        if (localPlugin != null
                && !TextUtils.isEmpty(localPlugin.path)
                && new File(localPlugin.path).exists()
                && localPlugin.state.getLevel() < PluginInfo.InstallState.INSTALLED.getLevel()
                && localPlugin.state != PluginInfo.InstallState.INSTALLING) {
            try {

                // Marking INSTALLING first makes a concurrent call skip the install phase and
                // keeps ensurePluginLoaded's wait loop waiting until this attempt ends.
                localPlugin.state = PluginInfo.InstallState.INSTALLING;

                // The plugin's folder is wiped before anything is copied, so files from an earlier
                // attempt cannot mix with this one.
                PathCleaner.clean(DownloadConfig.getPluginDir(localPlugin.packageName));

                // step 1: 检查安装包签名合法性
                boolean signatureOk = ApkVerifier.verifySignature(localPlugin.path);
                // A bad signature sends a failure report, deletes the source file and throws. The
                // catch at the end then marks INSTALL_FAILED and wipes the plugin folder again.
                if (!signatureOk) {
                    PluginReporter.sendFailureReport(localPlugin.path, "安装包签名校验失败");
                    PathCleaner.clean(localPlugin.path);
                    throw new Exception("checkSignature failed");
                }

                // step 2: 检查安装包权限合法性
                boolean hasPermission = hasRequiredPermissions(localPlugin.path);
                // Fails when the plugin asks for any permission the host app does not request; see
                // hasRequiredPermissions.
                if (!hasPermission) {
                    PluginReporter.sendFailureReport(localPlugin.path, "安装包权限校验失败");
                    PathCleaner.clean(localPlugin.path);
                    throw new Exception("checkPermission failed");
                }

                // step 3: 拷贝安装包
                String pluginApkPath = DownloadConfig
                        .getApkPath(localPlugin.packageName, localPlugin.version);

                // The version is recorded as not installed before copying and set to installed
                // only after every later step succeeds, so an interrupted copy is never taken as
                // installed.
                PluginInstaller.getInstance().setInstalled(localPlugin.packageName, localPlugin.version, false);

                try {
                    // A copy failure is reported and rethrown, so the outer catch marks
                    // INSTALL_FAILED.
                    IoUtils.copy(localPlugin.path, pluginApkPath);
                } catch (Exception ex) {
                    PluginReporter.sendFailureReport(localPlugin.path, "安装包拷贝失败");
                    throw ex;
                }

                // step 4: 拷贝安装包的动态库
                String libDir = DownloadConfig.getLibDir(localPlugin.packageName, localPlugin.version);
                // NativeLibCopier returns 1 on success; any other value fails the install.
                int copyResult = NativeLibCopier.copy(new File(pluginApkPath), new File(libDir), localPlugin.packageName);

                if (copyResult != 1) {
                    PluginReporter.sendFailureReport(localPlugin.path, "安装包动态库拷贝失败");
                    throw new Exception("copy so failed");
                }

                // step 5: extract secondary dex
                try {
                    // Secondary dex extraction errors are only printed; the install carries on
                    // without them.
                    File secondaryDexDir = new File(DownloadConfig.getDataDir(localPlugin.packageName), "files/secondary-dexes");
                    DexExtractor.extract(localPlugin.packageName, new File(pluginApkPath), secondaryDexDir, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // step 6： 触发 opt dex
                String dexDir = DownloadConfig.getDexDir(localPlugin.packageName, localPlugin.version);
                // This is the same per-version library folder the native libraries were copied
                // into in step 4, so the class loader is given the copied .so files.
                String nativeLibDir = DownloadConfig
                        .getLibDir(localPlugin.packageName, localPlugin.version);
                PluginClassLoader pluginClassLoader = new PluginClassLoader(pluginApkPath, dexDir, nativeLibDir, ClassLoader.getSystemClassLoader());

                // The state becomes INSTALLED before the resources check, so a failure reading the
                // zip does not undo the install.
                localPlugin.state = PluginInfo.InstallState.INSTALLED;

                PluginInstaller.getInstance().setInstalled(localPlugin.packageName, localPlugin.version, true);

                try {
                    // Whether the APK has a resources.arsc entry decides hasResources, stored both
                    // with the installer and on the PluginInfo. An IOException leaves both values
                    // as they were.
                    ZipFile zipFile = new ZipFile(pluginApkPath);
                    ZipEntry resourcesEntry = zipFile.getEntry("resources.arsc");
                    boolean installedHasResources = resourcesEntry != null;
                    PluginInstaller.getInstance().setHasResources(localPlugin.packageName, installedHasResources);
                    localPlugin.hasResources = installedHasResources;
                } catch (IOException ex) {
                }

                // The source APK is deleted only when it lies under the download root; a file
                // anywhere else is left in place.
                if (localPlugin.path.startsWith(DownloadConfig.getRootDir())) {
                    new File(localPlugin.path).delete();
                }

                // From here on path names the per-version copy, which is the file
                // getExistingPackages checks for.
                localPlugin.path = pluginApkPath;

                PluginReporter.sendSuccessReport(localPlugin.path, "安装成功");
            } catch (Exception ex) {
                // Any failure in the install phase ends here: the state becomes INSTALL_FAILED and
                // the plugin's whole folder is removed.
                localPlugin.state = PluginInfo.InstallState.INSTALL_FAILED;
                PathCleaner.clean(DownloadConfig.getPluginDir(localPlugin.packageName));
            }
        }
        synchronized (plugins) {
            // The registry entry may be a different object from localPlugin, for example after
            // installPlugin has swapped in a new PluginInfo; the resolve phase acts on the
            // registry entry.
            PluginInfo activePlugin = plugins.getPlugin(localPlugin.packageName);
            if (activePlugin != null) {
                // hasResources is refreshed from the installer record, which covers plugins whose
                // install phase was skipped on this call.
                activePlugin.hasResources = PluginInstaller.getInstance().hasResources(activePlugin.packageName);
                // Resolves only an entry that is INSTALLED or RESOLVE_FAILED. With force false,
                // only RIGHTNOW plugins resolve, so others wait until ensurePluginLoaded forces
                // them.
                if ((activePlugin.state == PluginInfo.InstallState.INSTALLED
                        || activePlugin.state == PluginInfo.InstallState.RESOLVE_FAILED)
                        && (activePlugin.mode == PluginInfo.InstallMode.RIGHTNOW || force)) {
                    try {
                        // Old components are removed first, so re-resolving an already registered
                        // package does not leave duplicate filters in the resolvers.
                        unregisterPluginComponents(activePlugin.packageName);
                        activePlugin.state = PluginInfo.InstallState.RESOLVING;
                        // Parses the per-version APK path derived from package and version, not
                        // activePlugin.path. A parse exception sets RESOLVE_FAILED, which a later
                        // forced call may retry.
                        registerApkComponents(DownloadConfig.getApkPath(activePlugin.packageName, activePlugin.version), 0);
                        activePlugin.state = PluginInfo.InstallState.RESOLVED;
                        PluginReporter.sendSuccessReport(activePlugin.path, "解析成功");
                    } catch (Exception ex) {
                        activePlugin.state = PluginInfo.InstallState.RESOLVE_FAILED;
                    }
                }
            }
        }
        long end = System.currentTimeMillis();
        Log.d(TAG, String.format("installLocalPlugin cost time %s ms", end - start));
    }

    @Override
    public void ensurePluginLoaded(String pkgName) {
        PluginInfo localPlugin = null;
        synchronized (plugins) {
            Iterator<PluginInfo> iterator = plugins.pluginIterator();
            while (iterator != null && iterator.hasNext()) {
                PluginInfo plugin = iterator.next();
                if (plugin != null && TextUtils.equals(pkgName, plugin.packageName)) {
                    localPlugin = plugin;
                    // A non-null lock marks the plugin as in use; installPlugin then refuses to
                    // replace this entry unless its path is empty.
                    localPlugin.lock = new Object();
                    break;
                }
            }
        }
        if (localPlugin != null) {
            // Polls every 5 ms with no timeout while another thread is installing or resolving
            // this plugin; an interrupt is ignored and polling continues.
            while (localPlugin.state == PluginInfo.InstallState.INSTALLING
                    || localPlugin.state == PluginInfo.InstallState.RESOLVING) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                }
            }
            // 最多重试3次
            for (int i = 0; i < 3 && localPlugin.state.getLevel() < PluginInfo.InstallState.RESOLVED.getLevel(); i++) {
                installLocalPlugin(localPlugin, true);
            }
            // The lock is cleared only when loading failed. A plugin that loaded keeps its lock,
            // which keeps installPlugin from swapping its entry while it is in use.
            if (localPlugin.state.getLevel() < PluginInfo.InstallState.RESOLVED.getLevel()) {
                synchronized (plugins) {
                    localPlugin.lock = null;
                }
            }
        }
    }

    @Override
    public boolean isReady() {
        return ready.get();
    }

    @Override
    public void waitUntilReady() {
        synchronized (readyLock) {
            if (!ready.get()) {
                try {
                    readyLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean hasPlugin(String packageName) {
        Iterator<PluginInfo> iterator = plugins.pluginIterator();
        while (iterator != null && iterator.hasNext()) {
            PluginInfo plugin = iterator.next();
            if (plugin != null && TextUtils.equals(plugin.packageName, packageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<String> getExistingPackages() {
        List<String> packages = new ArrayList<String>();
        Iterator<PluginInfo> iterator = plugins.pluginIterator();
        while (iterator != null && iterator.hasNext()) {
            PluginInfo plugin = iterator.next();
            if (plugin != null && !TextUtils.isEmpty(plugin.path) && new File(plugin.path).exists()) {
                packages.add(plugin.packageName);
            }
        }
        return packages;
    }

    @Override
    public void activatePlugin(String packageName) {
        synchronized (plugins) {
            PluginInfo plugin = plugins.getPlugin(packageName);
            if (plugin != null) {
                plugin.state = PluginInfo.InstallState.ACTIVED;
            }
        }
    }

    @Override
    public String getActivePackage() {
        PluginInfo activePlugin = plugins.getDefaultPlugin();
        if (activePlugin != null) {
            return activePlugin.packageName;
        }
        return null;
    }

    @Override
    public String getHostPackageName(String packageName) {
        synchronized (this.packageInfos) {
            PluginParser.PluginPackage pluginPackage = packageInfos.get(packageName);
            if (pluginPackage != null) {
                String hostPackage = pluginPackage.hostPackage;
                if (!TextUtils.isEmpty(hostPackage)) {
                    return hostPackage;
                }
            }
        }
        return packageName;
    }

    @Override
    public boolean isPluginStandalone(String packageName) {
        synchronized (this.packageInfos) {
            PluginParser.PluginPackage pluginPackage = packageInfos.get(packageName);
            if (pluginPackage != null) {
                return pluginPackage.standalone;
            }
        }
        return false;
    }

    @Override
    public boolean hasResources(String packageName) {
        synchronized (this.plugins) {
            PluginInfo plugin = plugins.getPlugin(packageName);
            if (plugin != null) {
                return plugin.hasResources;
            }
        }
        return false;
    }

    @Override
    public PackageSettings getPluginInfo(String packageName) {
        synchronized (plugins) {
            return plugins.getPlugin(packageName);
        }
    }

    @Override
    public List<PackageSettings> getAllPluginInfos() {
        List<PackageSettings> pluginList = new ArrayList<PackageSettings>();
        Iterator<PluginInfo> iterator = plugins.pluginIterator();
        while (iterator != null && iterator.hasNext()) {
            PluginInfo plugin = iterator.next();
            if (plugin != null && plugin.version > 0) {
                pluginList.add(plugin);
            }
        }
        return pluginList;
    }

    @Override
    public boolean isPluginInstalled(String packageName) {
        removeMissingPlugins();
        synchronized (plugins) {
            PluginInfo plugin = plugins.getPlugin(packageName);
            if (plugin != null
                    && plugin.state.getLevel() >= PluginInfo.InstallState.INSTALLED.getLevel()) {
                return true;
            }
        }
        return false;
    }

    private boolean hasRequiredPermissions(String apkFile) {
        // Every permission the plugin archive requests must also be requested by the host app.
        // Example: host requests INTERNET and CAMERA; a plugin requesting only INTERNET passes,
        // one also requesting RECORD_AUDIO fails. A plugin requesting nothing passes, and any
        // exception makes the result false.
        try {
            PackageInfo mainPak = AppContext.getContext().getPackageManager().getPackageInfo(AppContext.getContext().getPackageName(), PackageManager.GET_PERMISSIONS);
            PackageInfo pluginPak = AppContext.getContext().getPackageManager().getPackageArchiveInfo(apkFile, PackageManager.GET_PERMISSIONS);
            List<String> mainPermissions = new ArrayList<String>();
            if (mainPak.requestedPermissions != null && mainPak.requestedPermissions.length > 0) {
                // Arrays.asList gives a fixed-size list backed by the host's array; it is only
                // read here.
                mainPermissions =  Arrays.asList(mainPak.requestedPermissions);
            }
            if (pluginPak.requestedPermissions != null && pluginPak.requestedPermissions.length > 0) {
                for (String aPerm : pluginPak.requestedPermissions) {
                    if (!mainPermissions.contains(aPerm)) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private void removeMissingPlugins() {
        // Checks the per-version APK path, not plugin.path, for every plugin at INSTALLED level or
        // above. Names are collected first and uninstalled after the loop, so the source is not
        // changed while it is being iterated.
        List<String> missingList = new ArrayList<String>();
        Iterator<PluginInfo> iterator = plugins.pluginIterator();
        while (iterator != null && iterator.hasNext()) {
            PluginInfo plugin = iterator.next();
            if (plugin != null && plugin.state.getLevel() >= PluginInfo.InstallState.INSTALLED.getLevel()) {
                String apkFilePath = DownloadConfig.getApkPath(plugin.packageName, plugin.version);
                File apkFile = new File(apkFilePath);
                if (apkFile != null && !apkFile.exists()) {
                    missingList.add(plugin.packageName);
                }
            }
        }
        for (String packageName : missingList) {
            uninstallPlugin(packageName, 0);
        }
    }


    @Override
    public PackageInfo getPackageInfo(String packageName, int flags) {
        removeMissingPlugins();
        synchronized (this.packageInfos) {
            PluginParser.PluginPackage pluginPackage = packageInfos.get(packageName);
            if (pluginPackage != null) {
                return PluginParser.toPackageInfo(pluginPackage, flags);
            }
        }
        return null;
    }

    @Override
    public int getPluginVersion(String packageName) {
        removeMissingPlugins();
        synchronized (plugins) {
            PluginInfo plugin = plugins.getPlugin(packageName);
            if (plugin != null
                    && plugin.state.getLevel() >= PluginInfo.InstallState.INSTALLED.getLevel()
                    && TextUtils.equals(packageName, plugin.packageName)) {
                return plugin.version;
            }
        }
        return 0;
    }

    @Override
    public List<String> getInstalledPackages() {
        removeMissingPlugins();
        List<String> packages = new ArrayList<String>();
        Iterator<PluginInfo> iterator = plugins.pluginIterator();
        while (iterator != null && iterator.hasNext()) {
            PluginInfo plugin = iterator.next();
            if (plugin != null && plugin.state.getLevel() >= PluginInfo.InstallState.INSTALLED.getLevel()) {
                packages.add(plugin.packageName);
            }

        }
        return packages;
    }

    @Override
    public boolean isHostLinked(String packageName) {
        synchronized (packageInfos) {
            PluginParser.PluginPackage pluginPackage = packageInfos.get(packageName);
            if (pluginPackage != null && !pluginPackage.standalone) {
                return plugins.getPlugin(packageName).shareRes;
            }
        }
        return false;
    }

    @Override
    public List<ProviderInfo> getProviders(String packageName, String processName, int flags) {
        removeMissingPlugins();
        synchronized (packageInfos) {
            PluginParser.PluginPackage pluginPackage = packageInfos.get(packageName);
            if (pluginPackage != null) {
                List<PluginParser.ProviderComponent> providerComponents=
                        pluginPackage.providers;
                if (providerComponents != null && providerComponents.size() > 0) {
                    List<ProviderInfo> finalList= new ArrayList<ProviderInfo>();
                    for (PluginParser.ProviderComponent providerComponent : providerComponents) {
                        ProviderInfo providerInfo =
                                PluginParser.toProviderInfo(providerComponent, flags);
                        if (providerInfo != null && (TextUtils.isEmpty(processName) || TextUtils.equals(processName, providerInfo.processName))) {
                            finalList.add(providerInfo);
                        }
                    }
                    return finalList;
                }
            }
        }
        return Collections.emptyList();
    }

    @Override
    public ActivityInfo getActivityInfo(ComponentName component, int flags) {
        removeMissingPlugins();
        synchronized (packageInfos) {
            PluginParser.ActivityComponent activityComponent =
                    activityResolver.byComponent.get(component);
            if (activityComponent == null) {
                activityComponent = activityResolver.byOwnComponent.get(component);
            }
            if (activityComponent != null) {
                return PluginParser.toActivityInfo(activityComponent, flags);
            }
        }
        return null;
    }

    @Override
    public ActivityInfo getReceiverInfo(ComponentName component, int flags) {
        removeMissingPlugins();
        synchronized (packageInfos) {
            PluginParser.ActivityComponent activityComponent =
                    receiverResolver.byComponent.get(component);
            if (activityComponent == null) {
                activityComponent = receiverResolver.byOwnComponent.get(component);
            }
            if (activityComponent != null) {
                return PluginParser.toActivityInfo(activityComponent, flags);
            }
        }
        return null;
    }

    @Override
    public ServiceInfo getServiceInfo(ComponentName component, int flags) {
        removeMissingPlugins();
        synchronized (packageInfos) {
            PluginParser.ServiceComponent serviceComponent =
                    serviceResolver.byComponent.get(component);
            if (serviceComponent == null) {
                serviceComponent = serviceResolver.byOwnComponent.get(component);
            }
            if (serviceComponent != null) {
                return PluginParser.toServiceInfo(serviceComponent, flags);
            }
        }
        return null;
    }

    @Override
    public ProviderInfo getProviderInfo(ComponentName component, int flags) {
        removeMissingPlugins();
        synchronized (packageInfos) {
            PluginParser.ProviderComponent providerComponent =
                    providerResolver.byComponent.get(component);
            if (providerComponent == null) {
                providerComponent = providerResolver.byOwnComponent.get(component);
            }
            if (providerComponent != null) {
                return PluginParser.toProviderInfo(providerComponent, flags);
            }
        }
        return null;
    }

    @Override
    public ResolveInfo resolveActivity(Intent intent, String resolvedType, int flags) {
        List<ResolveInfo> list = queryIntentActivities(intent, resolvedType, flags);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    @Override
    public List<ResolveInfo> queryIntentActivities(Intent intent, String resolvedType, int flags) {
        ComponentName comp = intent.getComponent();
        // Intent.getSelector exists from API 15 on. When an intent has no component but has a
        // selector, the selector replaces the intent for the rest of the method.
        if (comp == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Intent intentSelected = intent.getSelector();
            if (intentSelected != null) {
                intent = intentSelected;
                comp = intent.getComponent();
            }
        }
        List<ResolveInfo> finalList;
        if (comp != null) {
            finalList = new ArrayList<ResolveInfo>(1);
            ActivityInfo ai = getActivityInfo(comp, flags);
            if (ai != null) {
                ResolveInfo ri = new ResolveInfo();
                ri.activityInfo = ai;
                finalList.add(ri);
            }
        } else {
            removeMissingPlugins();
            synchronized (packageInfos) {
                String pkgName = intent.getPackage();
                if (!TextUtils.isEmpty(pkgName)) {
                    // A package that is set but is not a parsed plugin does not stop the query; it
                    // falls through to the search over all plugins below.
                    PluginParser.PluginPackage pkg = packageInfos.get(pkgName);
                    if (pkg != null) {
                        return activityResolver.queryActivityList(intent, resolvedType,
                                pkg.activities, flags);
                    }
                }

                // Searches every activity filter registered by any resolved plugin; results come
                // back sorted by RESOLVE_ORDER.
                finalList = activityResolver.queryActivities(
                        intent, resolvedType, flags);
            }
        }
        return finalList;
    }

    @Override
    public List<ResolveInfo> queryIntentReceivers(Intent intent, String resolvedType, int flags) {
        ComponentName comp = intent.getComponent();
        if (comp == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Intent intentSelected = intent.getSelector();
            if (intentSelected != null) {
                intent = intentSelected;
                comp = intent.getComponent();
            }
        }
        List<ResolveInfo> finalList;
        if (comp != null) {
            finalList = new ArrayList<ResolveInfo>(1);
            ActivityInfo ai = getReceiverInfo(comp, flags);
            if (ai != null) {
                ResolveInfo ri = new ResolveInfo();
                ri.activityInfo = ai;
                finalList.add(ri);
            }
        } else {
            removeMissingPlugins();
            synchronized (packageInfos) {
                String pkgName = intent.getPackage();
                if (!TextUtils.isEmpty(pkgName)) {
                    PluginParser.PluginPackage pkg = packageInfos.get(pkgName);
                    if (pkg != null) {
                        return receiverResolver.queryActivityList(intent, resolvedType,
                                pkg.receivers, flags);
                    }
                }

                finalList = receiverResolver.queryActivities(intent, resolvedType, flags);
            }
        }
        return finalList;
    }

    @Override
    public ResolveInfo resolveService(Intent intent, String resolvedType, int flags) {
        List<ResolveInfo> list = queryIntentServices(intent, resolvedType, flags);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    @Override
    public List<ResolveInfo> queryIntentServices(Intent intent, String resolvedType, int flags) {
        ComponentName comp = intent.getComponent();
        if (comp == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Intent intentSelected = intent.getSelector();
            if (intentSelected != null) {
                intent = intentSelected;
                comp = intent.getComponent();
            }
        }
        List<ResolveInfo> finalList;
        if (comp != null) {
            finalList = new ArrayList<ResolveInfo>(1);
            ServiceInfo si = getServiceInfo(comp, flags);
            if (si != null) {
                ResolveInfo ri = new ResolveInfo();
                ri.serviceInfo = si;
                finalList.add(ri);
            }
        } else {
            removeMissingPlugins();
            synchronized (packageInfos) {
                String pkgName = intent.getPackage();
                if (!TextUtils.isEmpty(pkgName)) {
                    PluginParser.PluginPackage pkg = packageInfos.get(pkgName);
                    if (pkg != null) {
                        return serviceResolver.queryServiceList(intent, resolvedType,
                                pkg.services, flags);
                    }
                }

                finalList = serviceResolver.queryServices(intent, resolvedType, flags);
            }
        }
        return finalList;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public List<ResolveInfo> queryIntentProviders(Intent intent, String resolvedType, int flags) {
        ComponentName comp = intent.getComponent();
        List<ResolveInfo> finalList;
        if (comp != null) {
            finalList = new ArrayList<ResolveInfo>(1);
            ProviderInfo si = getProviderInfo(comp, flags);
            if (si != null) {
                ResolveInfo ri = new ResolveInfo();
                ri.providerInfo = si;
                finalList.add(ri);
            }
        } else {
            removeMissingPlugins();
            synchronized (packageInfos) {
                String pkgName = intent.getPackage();
                if (!TextUtils.isEmpty(pkgName)) {
                    PluginParser.PluginPackage pkg = packageInfos.get(pkgName);
                    if (pkg != null) {
                        return providerResolver.queryProviderList(intent, resolvedType, pkg.providers, flags);
                    }
                }

                finalList = providerResolver.queryProviders(intent, resolvedType, flags);
            }
        }
        return finalList;
    }

    @Override
    public ProviderInfo getProviderInfoByAuthority(String authority, int flags) {
        removeMissingPlugins();
        synchronized (packageInfos) {
            Collection<PluginParser.PluginPackage> pluginPackages =
                    packageInfos.values();
            for (PluginParser.PluginPackage pluginPackage : pluginPackages) {
                List<PluginParser.ProviderComponent> providerComponents = pluginPackage.providers;
                if (providerComponents != null && providerComponents.size() > 0) {
                    for (PluginParser.ProviderComponent providerComponent : providerComponents) {
                        ProviderInfo pi = PluginParser.toProviderInfo(providerComponent, flags);
                        if (pi != null) {
                            if (TextUtils.equals(authority, pi.authority)) {
                                return pi;
                            }
                        }
                    }
                }
            }

            return null;
        }
    }

    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags) {
        removeMissingPlugins();
        synchronized (packageInfos) {
            PluginParser.PluginPackage pluginPackage = packageInfos.get(packageName);
            if (pluginPackage != null) {
                return PluginParser.toApplicationInfo(pluginPackage, flags);
            } else {
                if ((flags & PackageManager.GET_META_DATA) != 0) {
                    ApplicationInfo applicationInfo =
                            new ApplicationInfo(AppContext.getContext().getApplicationInfo());
                    if (applicationInfo.metaData == null) {
                        applicationInfo.metaData = new Bundle();
                    }
                    // Keys from later packages overwrite earlier ones in putAll, and HashMap order
                    // decides which package counts as later.
                    for (PluginParser.PluginPackage aPackage : packageInfos.values()) {
                        if (TextUtils.equals(aPackage.hostPackage, packageName) && aPackage.metaData != null && !aPackage.metaData.isEmpty()) {
                            applicationInfo.metaData.putAll(aPackage.metaData);
                        }
                    }
                    return applicationInfo;
                }
            }
        }
        return null;
    }

    // Returns 1 on success, otherwise the error code of the failing step.
    @Override
    public int installPlugin(String apkFile, boolean checkDependency, int flags) {

        // step 1: 检查安装包的有效性
        if (TextUtils.isEmpty(apkFile) || !new File(apkFile).exists()) {
            // Missing input gives code 2 and nothing is deleted; the report carries the path as
            // given.
            PluginReporter.sendFailureReport(apkFile, "安装包不存在");
            return 2;
        }

        // step 2: 检查签名信息
        boolean signatureOk = ApkVerifier.verifySignature(apkFile);
        // A bad signature deletes the input APK and gives code 4.
        if (!signatureOk) {
            new File(apkFile).delete();
            PluginReporter.sendFailureReport(apkFile, "安装包签名校验失败");
            return 4;
        }

        // step 3: 检查权限合法性
        boolean hasPermission = hasRequiredPermissions(apkFile);
        // A permission the host does not request deletes the input APK and gives code 5.
        if (!hasPermission) {
            new File(apkFile).delete();
            PluginReporter.sendFailureReport(apkFile, "安装包权限校验失败");
            return 5;
        }

        // step 4: 解析配置信息
        PluginInfo plugin = PluginManager.getInstance().readPluginInfo(new File(apkFile));
        // Code 3 also covers a package the registry does not know, so this method only updates
        // plugins already loaded by onCreate and never adds new ones.
        if (plugin == null
                || plugins.getPlugin(plugin.packageName) == null) {
            PluginReporter.sendFailureReport(apkFile, "安装包配置信息缺失");
            return 3;
        }

        // step 5: 检查依赖的宿主是否支持
        if (plugin != null && checkDependencies(plugin) != PluginInfo.MatchState.MATCHED) {
            PluginReporter.sendFailureReport(apkFile, "安装包依赖校验失败");
            return 6;
        }

        // step 6: 检查是否已安装
        if (PluginInstaller.getInstance().isInstalled(plugin.packageName, plugin.version)) {
            return 7;
        }

        // The version is recorded as not installed until the copy and later steps finish, as in
        // installLocalPlugin.
        PluginInstaller.getInstance().setInstalled(plugin.packageName, plugin.version, false);

        // step 7: 清理原PluginOpt dex（如果有）
        File originDexOutputFile = new File(DownloadConfig.getDexDir(plugin.packageName, plugin.version));
        // Clears the folder that holds the per-version dex output folder, when that folder exists.
        if (originDexOutputFile.getParentFile() != null && originDexOutputFile.getParentFile().exists()) {
            PathCleaner.clean(originDexOutputFile.getParent());
        }

        // step 8: 拷贝安装包
        plugin.state = PluginInfo.InstallState.INSTALLING;
        String originFile = apkFile;
        String destFile = DownloadConfig.getApkPath(plugin.packageName, plugin.version);
        try {
            // A copy failure gives code 8 and INSTALL_FAILED on the new object only.
            IoUtils.copy(originFile, destFile);
        } catch (IOException e) {
            PluginReporter.sendFailureReport(apkFile, "安装包拷贝失败");
            plugin.state = PluginInfo.InstallState.INSTALL_FAILED;
            return 8;
        }

        // step 9: 拷贝安装包动态库
        String dest = DownloadConfig.getLibDir(plugin.packageName, plugin.version);
        int copyResult = NativeLibCopier.copy(new File(destFile), new File(dest), plugin.packageName);

        // NativeLibCopier's result must be 1; anything else gives code 9.
        if (copyResult != 1) {
            PluginReporter.sendFailureReport(apkFile, "安装包的动态库拷贝失败");
            plugin.state = PluginInfo.InstallState.INSTALL_FAILED;
            return 9;
        }

        // step 10: extract secondary dex
        try {
            // Extraction errors are printed and the install continues.
            File secondaryDexDir = new File(DownloadConfig.getDataDir(plugin.packageName), "files/secondary-dexes");
            DexExtractor.extract(plugin.packageName, new File(destFile), secondaryDexDir, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // step 11： 触发 dex2oat
        String dexDir = DownloadConfig
                .getDexDir(plugin.packageName, plugin.version);
        String nativeLibDir = DownloadConfig
                .getLibDir(plugin.packageName, plugin.version);
        PluginClassLoader pluginClassLoader = new PluginClassLoader(destFile, dexDir, nativeLibDir, ClassLoader.getSystemClassLoader());

        // From here the new object points at the copied APK and counts as installed.
        plugin.state = PluginInfo.InstallState.INSTALLED;
        plugin.path = destFile;

        PluginInstaller.getInstance().setInstalled(plugin.packageName, plugin.version, true);

        try {
            // Same resources.arsc check as in installLocalPlugin; an IOException leaves the old
            // values.
            ZipFile zipFile = new ZipFile(destFile);
            ZipEntry resourcesEntry = zipFile.getEntry("resources.arsc");
            boolean hasResources = resourcesEntry != null;
            PluginInstaller.getInstance().setHasResources(plugin.packageName, hasResources);
            plugin.hasResources = hasResources;
        } catch (IOException ex) {
        }

        // Unlike installLocalPlugin, the input APK is deleted wherever it lies.
        new File(apkFile).delete();

        synchronized (plugins) {
            PluginInfo activePlugin = plugins.getPlugin(plugin.packageName);
            // The new PluginInfo replaces the registry entry only when the old entry is below
            // ACTIVED level and not held by ensurePluginLoaded, or when it has no path. Example: a
            // RESOLVED entry that ensurePluginLoaded locked, with a path set, is kept; the new
            // version is on disk and recorded as installed but stays unused.
            if (activePlugin != null
                    && (activePlugin.state.getLevel() < PluginInfo.InstallState.ACTIVED.getLevel() && activePlugin.lock == null
                        || TextUtils.isEmpty(activePlugin.path))) {
                // The old entry is merged into the new one before the new one is put in its place.
                plugin.mergeFrom(activePlugin);
                plugins.putPlugin(plugin);
                // Resolves when the new mode is RIGHTNOW, or when the old entry had been resolved
                // or had failed to resolve, so a plugin that was resolved before is resolved again
                // from the new APK.
                if (plugin.mode == PluginInfo.InstallMode.RIGHTNOW || activePlugin.state == PluginInfo.InstallState.RESOLVED || activePlugin.state == PluginInfo.InstallState.RESOLVE_FAILED) {
                    try {
                        // The old version's components are removed by package name before the new
                        // APK is parsed, so only one version's filters are in the resolvers.
                        unregisterPluginComponents(activePlugin.packageName);
                        plugin.state = PluginInfo.InstallState.RESOLVING;
                        registerApkComponents(destFile, 0);
                        plugin.state = PluginInfo.InstallState.RESOLVED;
                    } catch (Exception ex) {
                        plugin.state = PluginInfo.InstallState.RESOLVE_FAILED;
                    }
                }
            }
        }

        // Success is reported and 1 returned even when the registry entry was kept or resolving
        // failed.
        PluginReporter.sendSuccessReport(apkFile, "安装成功");

        return 1;
    }

    @Override
    public int uninstallPlugin(String packageName, int flags) {
        PluginInfo plugin = this.plugins.getPlugin(packageName);
        if (plugin != null) {
            unregisterPluginComponents(packageName);
            plugins.removePlugin(packageName);
            PathCleaner.clean(DownloadConfig.getPluginDir(packageName));
            PluginReporter.sendVersionReport(plugin.packageName, plugin.version);
        }
        return 0;
    }

    /**
     * Parses the APK and, under the packageInfos lock, adds each non-null component to its
     * resolver before storing the package. A missing file or a null parse result registers
     * nothing. Parse exceptions reach the caller, which sets RESOLVE_FAILED. Nothing is removed
     * here, so callers unregister first.
     */
    private void registerApkComponents(String apkPath, int flags) throws Exception {
        if (!TextUtils.isEmpty(apkPath) && new File(apkPath).exists()) {
            PluginParser.PluginPackage pkg =
                    PluginParser.getInstance().parse(new File(apkPath), flags);
            if (pkg != null) {
                synchronized (this.packageInfos) {

                    if (pkg.activities != null && pkg.activities.size() > 0) {
                        for (PluginParser.ActivityComponent a : pkg.activities) {
                            if (a != null) {
                                activityResolver.addActivity(a, "activity");
                            }
                        }
                    }

                    if (pkg.receivers != null && pkg.receivers.size() > 0) {
                        for (PluginParser.ActivityComponent a : pkg.receivers) {
                            if (a != null) {
                                receiverResolver.addActivity(a, "receiver");
                            }
                        }
                    }

                    if (pkg.services != null && pkg.services.size() > 0) {
                        for (PluginParser.ServiceComponent s : pkg.services) {
                            if (s != null) {
                                serviceResolver.addService(s);
                            }
                        }
                    }

                    if (pkg.providers != null && pkg.providers.size() > 0) {
                        for (PluginParser.ProviderComponent p : pkg.providers) {
                            if (p != null) {
                                providerResolver.addProvider(p);
                            }
                        }
                    }

                    packageInfos.put(pkg.packageName, pkg);
                }
            }
        }
    }

    /**
     * Removes exactly the components stored with the registered package, by the same keys
     * registerApkComponents used, then drops the package; an unregistered name does nothing.
     */
    private void unregisterPluginComponents(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            synchronized (this.packageInfos) {
                PluginParser.PluginPackage pkg = packageInfos.get(packageName);
                if (pkg != null) {
                    if (pkg.activities != null && pkg.activities.size() > 0) {
                        for (PluginParser.ActivityComponent a : pkg.activities) {
                            if (a != null) {
                                activityResolver.removeActivity(a, "activity");
                            }
                        }
                    }

                    if (pkg.receivers != null && pkg.receivers.size() > 0) {
                        for (PluginParser.ActivityComponent a : pkg.receivers) {
                            if (a != null) {
                                receiverResolver.removeActivity(a, "receiver");
                            }
                        }
                    }

                    if (pkg.services != null && pkg.services.size() > 0) {
                        for (PluginParser.ServiceComponent s : pkg.services) {
                            if (s != null) {
                                serviceResolver.removeService(s);
                            }
                        }
                    }

                    if (pkg.providers != null && pkg.providers.size() > 0) {
                        for (PluginParser.ProviderComponent p : pkg.providers) {
                            if (p != null) {
                                providerResolver.removeProvider(p);
                            }
                        }
                    }

                    packageInfos.remove(packageName);
                }
            }
        }
    }

    /**
     * The plugin must first be compatible with the default plugin. Unless checked is set, each
     * dependency must be registered with a version in range, and a dependency that lists the new
     * plugin must accept its version. Example: B v5 needs A in 1..3 and A v2 is registered; this
     * passes unless A lists B in 6..9, which fails.
     */
    private PluginInfo.MatchState checkDependencies(PluginInfo newPlugin) {
        if (!PluginManager.getInstance().isCompatible(newPlugin, plugins.getDefaultPlugin())) {
            return PluginInfo.MatchState.UNMATCHED;
        }

        if (newPlugin != null && !newPlugin.checked && newPlugin.dependencies != null
                && newPlugin.dependencies.size() > 0) {
                synchronized (plugins) {
                    for (PluginDependency dependency : newPlugin.dependencies) {
                        PluginInfo pluginInPlugins = plugins.getPlugin(dependency.packageName);
                        if (pluginInPlugins == null
                                || !PluginManager.getInstance().isVersionInRange(pluginInPlugins.version, dependency.minVersion, dependency.maxVersion)
                        ) {
                                return PluginInfo.MatchState.UNMATCHED;
                        }
                        for (int i = 0; pluginInPlugins.dependencies != null && i < pluginInPlugins.dependencies.size(); i++) {
                            PluginDependency reverseDependency = pluginInPlugins.dependencies.get(i);
                            if (reverseDependency != null
                                    && TextUtils.equals(newPlugin.packageName, reverseDependency.packageName)
                                    ) {
                                if (!PluginManager.getInstance().isVersionInRange(newPlugin.version, reverseDependency.minVersion, reverseDependency.maxVersion)) {
                                    return PluginInfo.MatchState.UNMATCHED;
                                }
                            }
                        }

                    }
                }
        }

        return PluginInfo.MatchState.MATCHED;
    }

    /**
     * Indexes activity or receiver intent filters through IntentResolver and keeps two maps for
     * explicit component lookups. flags holds the flags of the latest query, because newResult
     * reads this field rather than its own flags parameter; all callers here hold the packageInfos
     * lock while querying.
     */
    final class ActivityResolver extends IntentResolver<PluginParser.ActivityFilter, ResolveInfo> {
        private int flags;

        /**
         * Keyed by the component's own package and class name.
         */
        private final HashMap<ComponentName, PluginParser.ActivityComponent> byComponent =
                new HashMap<ComponentName, PluginParser.ActivityComponent>();

        /**
         * Keyed by the host package and class name, filled only for components whose owner names
         * the host app as hostPackage.
         */
        private final HashMap<ComponentName, PluginParser.ActivityComponent> byOwnComponent =
                new HashMap<ComponentName, PluginParser.ActivityComponent>();

        private ActivityResolver() {}

        public List<ResolveInfo> queryActivities(
                Intent intent, String resolvedType, int flags) {
            this.flags = flags;
            return super.queryIntent(intent, resolvedType,
                    (flags & PackageManager.MATCH_DEFAULT_ONLY) != 0, 0);
        }

        public List<ResolveInfo> queryActivityList(
                Intent intent, String resolvedType,
                List<PluginParser.ActivityComponent> activities, int flags) {
            if (activities == null) {
                return null;
            }

            this.flags = flags;

            final boolean defaultOnly =
                    (flags & PackageManager.MATCH_DEFAULT_ONLY) != 0;
            final int N = activities.size();
            ArrayList<PluginParser.ActivityFilter[]> listCut =
                    new ArrayList<PluginParser.ActivityFilter[]>(N);

            for (int i = 0; i < N; i++) {
                PluginParser.ActivityComponent comp = activities.get(i);
                List<PluginParser.ActivityFilter> intentFilters = comp.filters;
                if (intentFilters == null || intentFilters.size() <= 0) {
                    continue;
                }
                PluginParser.ActivityFilter[] array = new PluginParser.ActivityFilter[intentFilters.size()];
                intentFilters.toArray(array);
                listCut.add(array);
            }

            return super.queryFromLists(
                    intent, resolvedType, defaultOnly, listCut, 0);
        }

        /**
         * Registers the component in byComponent, also in byOwnComponent when it belongs to the
         * host app, then adds each of its filters.
         */
        public final void addActivity(PluginParser.ActivityComponent a, String type) {
            ComponentName componentName = new ComponentName(a.info.packageName, a.info.name);
            byComponent.put(componentName, a);
            if (TextUtils.equals(a.owner.hostPackage, AppContext.getContext().getPackageName())) {
                ComponentName ownComponentName =
                        new ComponentName(AppContext.getContext().getPackageName(), a.info.name);
                byOwnComponent.put(ownComponentName, a);
            }

            List<PluginParser.ActivityFilter> intentFilters = a.filters;
            if (intentFilters == null) {
                return;
            }

            final int NI = intentFilters.size();

            for (int j = 0; j < NI; j++) {
                PluginParser.ActivityFilter intent = intentFilters.get(j);

                // For activities a positive filter priority is reset to 0 on the filter object
                // itself; negative priorities and all receiver priorities are kept. Example:
                // priority 10 becomes 0 for an activity but stays 10 for a receiver, where
                // RESOLVE_ORDER then sorts it first.
                if (intent.getPriority() > 0 && "activity".equals(type)) {
                    intent.setPriority(0);
                }

                addFilter(intent);
            }
        }

        /**
         * Mirrors addActivity: removes the same map keys and the same filter objects.
         */
        public final void removeActivity(PluginParser.ActivityComponent a, String type) {
            ComponentName componentName = new ComponentName(a.info.packageName, a.info.name);
            byComponent.remove(componentName);
            if (TextUtils.equals(a.owner.hostPackage, AppContext.getContext().getPackageName())) {
                ComponentName ownComponentName =
                        new ComponentName(AppContext.getContext().getPackageName(), a.info.name);
                byOwnComponent.remove(ownComponentName);
            }

            List<PluginParser.ActivityFilter> intentFilters = a.filters;
            if (intentFilters == null) {
                return;
            }

            final int NI = intentFilters.size();

            for (int j = 0; j < NI; j++) {
                PluginParser.ActivityFilter intent = intentFilters.get(j);
                removeFilter(intent);
            }
        }

        @Override
        protected boolean isPackageAllowed(String pkgName, PluginParser.ActivityFilter info) {
            return TextUtils.equals(pkgName, info.component.info.packageName);
        }

        @Override
        protected boolean shouldInclude(PluginParser.ActivityFilter f, List<ResolveInfo> dest) {
            for (int i = dest.size() -1; i >= 0; i--) {
                ActivityInfo dinfo = dest.get(i).activityInfo;
                if (dinfo.name == f.component.info.name && dinfo.packageName == f.component.info.packageName) {
                return false;
                }
            }
            return true;
        }

        @Override
        protected PluginParser.ActivityFilter[] newArray(int size) {
            return new PluginParser.ActivityFilter[size];
        }

        @Override
        protected ResolveInfo newResult(
                PluginParser.ActivityFilter info, int match, int flags) {
            ActivityInfo ai = PluginParser.toActivityInfo(info.component, 0);
            if (ai != null) {
                ResolveInfo res = new ResolveInfo();
                res.activityInfo = ai;
                if ((this.flags & PackageManager.GET_RESOLVED_FILTER) != 0) {
                    res.filter = info;
                }
                res.isDefault = (this.flags & PackageManager.MATCH_DEFAULT_ONLY) != 0
                        ?
                        info.hasCategory(Intent.CATEGORY_DEFAULT)
                        : false;
                res.resolvePackageName = ai.packageName;
                res.labelRes = ai.labelRes;
                res.icon = ai.icon;
                res.specificIndex = 1;
                res.preferredOrder = 0;
                res.priority = info.getPriority();
                res.match = match;
                return res;
            }
            return null;
        }

        @Override
        protected void sortResults(List<ResolveInfo> results) {
            Collections.sort(results, RESOLVE_ORDER);
        }
    }

    /**
     * Same design as ActivityResolver for services: filter index plus own-package and host-package
     * lookup maps, with flags remembered for newResult.
     */
    final class ServiceResolver extends IntentResolver<PluginParser.ServiceFilter, ResolveInfo> {
        private int flags;

        private final HashMap<ComponentName, PluginParser.ServiceComponent> byComponent =
                new HashMap<ComponentName, PluginParser.ServiceComponent>();

        private final HashMap<ComponentName, PluginParser.ServiceComponent> byOwnComponent =
                new HashMap<ComponentName, PluginParser.ServiceComponent>();

        private ServiceResolver() {}

        public List<ResolveInfo> queryServices(
                Intent intent, String resolvedType, int flags) {
            this.flags = flags;
            return super.queryIntent(intent, resolvedType,
                    (flags & PackageManager.MATCH_DEFAULT_ONLY) != 0, 0);
        }

        public List<ResolveInfo> queryServiceList(
                Intent intent, String resolvedType,
                List<PluginParser.ServiceComponent> services, int flags) {
            if (services == null) {
                return null;
            }

            this.flags = flags;

            final boolean defaultOnly =
                    (flags & PackageManager.MATCH_DEFAULT_ONLY) != 0;
            final int N = services.size();
            ArrayList<PluginParser.ServiceFilter[]> listCut =
                    new ArrayList<PluginParser.ServiceFilter[]>(N);

            for (int i = 0; i < N; i++) {
                PluginParser.ServiceComponent comp = services.get(i);
                List<PluginParser.ServiceFilter> intentFilters = comp.filters;
                if (intentFilters == null || intentFilters.size() <= 0) {
                    continue;
                }
                PluginParser.ServiceFilter[] array = new PluginParser.ServiceFilter[intentFilters.size()];
                intentFilters.toArray(array);
                listCut.add(array);
            }

            return super.queryFromLists(
                    intent, resolvedType, defaultOnly, listCut, 0);
        }

        /**
         * Unlike addActivity, every filter keeps its declared priority.
         */
        public final void addService(PluginParser.ServiceComponent s) {
            ComponentName componentName = new ComponentName(s.info.packageName, s.info.name);
            byComponent.put(componentName, s);
            if (TextUtils.equals(s.owner.hostPackage, AppContext.getContext().getPackageName())) {
                ComponentName ownComponentName =
                        new ComponentName(AppContext.getContext().getPackageName(), s.info.name);
                byOwnComponent.put(ownComponentName, s);
            }

            List<PluginParser.ServiceFilter> intentFilters = s.filters;
            if (intentFilters == null) {
                return;
            }

            final int NI = intentFilters.size();

            for (int j = 0; j < NI; j++) {
                PluginParser.ServiceFilter intent = intentFilters.get(j);
                addFilter(intent);
            }
        }

        /**
         * Mirrors addService, removing the same keys and filter objects.
         */
        public final void removeService(PluginParser.ServiceComponent s) {
            ComponentName componentName = new ComponentName(s.info.packageName, s.info.name);
            byComponent.remove(componentName);
            if (TextUtils.equals(s.owner.hostPackage, AppContext.getContext().getPackageName())) {
                ComponentName ownComponentName =
                        new ComponentName(AppContext.getContext().getPackageName(), s.info.name);
                byOwnComponent.remove(ownComponentName);
            }

            List<PluginParser.ServiceFilter> intentFilters = s.filters;
            if (intentFilters == null) {
                return;
            }

            final int NI = intentFilters.size();

            for (int j = 0; j < NI; j++) {
                PluginParser.ServiceFilter intent = intentFilters.get(j);
                removeFilter(intent);
            }
        }

        @Override
        protected boolean isPackageAllowed(String pkgName, PluginParser.ServiceFilter info) {
            return TextUtils.equals(pkgName, info.component.info.packageName);
        }

        @Override
        protected boolean shouldInclude(PluginParser.ServiceFilter f, List<ResolveInfo> dest) {
            for (int i = dest.size() -1; i >= 0; i--) {
                ServiceInfo dinfo = dest.get(i).serviceInfo;
                if (dinfo.name == f.component.info.name && dinfo.packageName == f.component.info.packageName) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected PluginParser.ServiceFilter[] newArray(int size) {
            return new PluginParser.ServiceFilter[size];
        }

        @Override
        protected ResolveInfo newResult(
                PluginParser.ServiceFilter info, int match, int flags) {
            ServiceInfo si = PluginParser.toServiceInfo(info.component, 0);
            if (si != null) {
                ResolveInfo res = new ResolveInfo();
                res.serviceInfo = si;
                if ((this.flags & PackageManager.GET_RESOLVED_FILTER) != 0) {
                    res.filter = info;
                }
                res.isDefault = (this.flags & PackageManager.MATCH_DEFAULT_ONLY) != 0
                        ?
                        info.hasCategory(Intent.CATEGORY_DEFAULT)
                        : false;
                res.resolvePackageName = si.packageName;
                res.labelRes = si.labelRes;
                res.icon = si.icon;
                res.specificIndex = 1;
                res.preferredOrder = 0;
                res.priority = info.getPriority();
                res.match = match;
                return res;
            }
            return null;
        }

        @Override
        protected void sortResults(List<ResolveInfo> results) {
            Collections.sort(results, RESOLVE_ORDER);
        }
    }

    /**
     * Same design for content providers, used by queryIntentProviders and the provider info
     * lookups.
     */
    final class ProviderResolver extends IntentResolver<PluginParser.ProviderFilter, ResolveInfo> {
        private int flags;

        private final HashMap<ComponentName, PluginParser.ProviderComponent> byComponent =
                new HashMap<ComponentName, PluginParser.ProviderComponent>();

        private final HashMap<ComponentName, PluginParser.ProviderComponent> byOwnComponent =
                new HashMap<ComponentName, PluginParser.ProviderComponent>();

        private ProviderResolver() {}

        public List<ResolveInfo> queryProviders(
                Intent intent, String resolvedType, int flags) {
            this.flags = flags;
            return super.queryIntent(intent, resolvedType,
                    (flags & PackageManager.MATCH_DEFAULT_ONLY) != 0, 0);
        }

        public List<ResolveInfo> queryProviderList(
                Intent intent, String resolvedType,
                List<PluginParser.ProviderComponent> providers, int flags) {
            if (providers == null) {
                return null;
            }

            this.flags = flags;

            final boolean defaultOnly =
                    (flags & PackageManager.MATCH_DEFAULT_ONLY) != 0;
            final int N = providers.size();
            ArrayList<PluginParser.ProviderFilter[]> listCut =
                    new ArrayList<PluginParser.ProviderFilter[]>(N);

            for (int i = 0; i < N; i++) {
                PluginParser.ProviderComponent comp = providers.get(i);
                List<PluginParser.ProviderFilter> intentFilters = comp.filters;
                if (intentFilters == null || intentFilters.size() <= 0) {
                    continue;
                }
                PluginParser.ProviderFilter[] array = new PluginParser.ProviderFilter[intentFilters.size()];
                intentFilters.toArray(array);
                listCut.add(array);
            }

            return super.queryFromLists(
                    intent, resolvedType, defaultOnly, listCut, 0);
        }

        /**
         * Registers the provider under both keys as applicable and adds every filter with its
         * declared priority.
         */
        public final void addProvider(PluginParser.ProviderComponent p) {
            ComponentName componentName = new ComponentName(p.info.packageName, p.info.name);
            byComponent.put(componentName, p);
            if (TextUtils.equals(p.owner.hostPackage, AppContext.getContext().getPackageName())) {
                ComponentName ownComponentName =
                        new ComponentName(AppContext.getContext().getPackageName(), p.info.name);
                byOwnComponent.put(ownComponentName, p);
            }

            List<PluginParser.ProviderFilter> intentFilters = p.filters;
            if (intentFilters == null) {
                return;
            }

            final int NI = intentFilters.size();

            for (int j = 0; j < NI; j++) {
                PluginParser.ProviderFilter intent = intentFilters.get(j);
                addFilter(intent);
            }
        }

        /**
         * Mirrors addProvider.
         */
        public final void removeProvider(PluginParser.ProviderComponent p) {
            ComponentName componentName = new ComponentName(p.info.packageName, p.info.name);
            byComponent.remove(componentName);
            if (TextUtils.equals(p.owner.hostPackage, AppContext.getContext().getPackageName())) {
                ComponentName ownComponentName =
                        new ComponentName(AppContext.getContext().getPackageName(), p.info.name);
                byOwnComponent.remove(ownComponentName);
            }

            List<PluginParser.ProviderFilter> intentFilters = p.filters;
            if (intentFilters == null) {
                return;
            }

            final int NI = intentFilters.size();

            for (int j = 0; j < NI; j++) {
                PluginParser.ProviderFilter intent = intentFilters.get(j);
                removeFilter(intent);
            }
        }

        @Override
        protected boolean isPackageAllowed(String pkgName, PluginParser.ProviderFilter info) {
            return TextUtils.equals(pkgName, info.component.info.packageName);
        }

        /**
         * Reading ResolveInfo.providerInfo needs API 19, hence the KitKat target.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected boolean shouldInclude(PluginParser.ProviderFilter f, List<ResolveInfo> dest) {
            for (int i = dest.size() -1; i >= 0; i--) {
                ProviderInfo dinfo = dest.get(i).providerInfo;
                if (dinfo.name == f.component.info.name && dinfo.packageName == f.component.info.packageName) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected PluginParser.ProviderFilter[] newArray(int size) {
            return new PluginParser.ProviderFilter[size];
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected ResolveInfo newResult(
                PluginParser.ProviderFilter info, int match, int flags) {
            ProviderInfo pi = PluginParser.toProviderInfo(info.component, 0);
            if (pi != null) {
                ResolveInfo res = new ResolveInfo();
                res.providerInfo = pi;
                if ((this.flags & PackageManager.GET_RESOLVED_FILTER) != 0) {
                    res.filter = info;
                }
                res.isDefault = (this.flags & PackageManager.MATCH_DEFAULT_ONLY) != 0
                        ?
                        info.hasCategory(Intent.CATEGORY_DEFAULT)
                        : false;
                res.resolvePackageName = pi.packageName;
                res.labelRes = pi.labelRes;
                res.icon = pi.icon;
                res.specificIndex = 1;
                res.preferredOrder = 0;
                res.priority = info.getPriority();
                res.match = match;
                return res;
            }
            return null;
        }

        @Override
        protected void sortResults(List<ResolveInfo> results) {
            Collections.sort(results, RESOLVE_ORDER);
        }
    }
}
