/*
 * Runs as a content provider that maps plug-in components onto stub components declared in the
 * host's own manifest. In onCreate it reads every activity, receiver, service and provider whose
 * class name starts with STUB_PREFIX, and files each one into a StubComponentRegistry for its
 * process. The resolve calls pick the registry for the plug-in component's process and let it
 * choose a stub. The record and remove calls update the registry of the stub's process, and the
 * has calls search every registry. Every entry point is synchronized on this provider, so within
 * this class the maps are only touched under that lock.
 */
package com.wellatro.frameworks.plugin.am;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AppContext;
import unnamed.StubComponentRegistry;

/**
 * The plug-in activity manager, a content provider at "<package>.am.PAMP" in the host's main
 * process. It knows the stub components the host's manifest declares (per process) and which
 * plug-in component each stub stands in for: a plug-in activity, service, receiver or provider is
 * resolved to a free stub of the same kind (and launch mode) and recorded there until removed.
 */
public class PluginActivityManagerProvider extends PluginActivityManagerNative {
    /**
     * This package prefix marks a manifest component as a stub; loadStubs ignores every other
     * component the host declares.
     */
    private static final String STUB_PREFIX = "com.wellatro.frameworks.plugin.stub.";

    /** Sends process names to the manager, for StubComponentRegistry.ensureProcessRegistered. */
    public interface ProcessRegistrar {
        boolean registerProcesses(String[] processNames);

        boolean registerProcessList(List<String> processNames);
    }

    /** One registry per host process that declares stubs, by process name. */
    private final HashMap<String, StubComponentRegistry> registries = new HashMap<String, StubComponentRegistry>();
    /**
     * Maps a plug-in package name to its original package name and is filled by
     * recordPackageAlias; a later call for the same name replaces the earlier alias.
     */
    private final HashMap<String, String> packageAliases = new HashMap<String, String>();
    /**
     * Holds the latest IApplicationThread for each process name, as passed to attachApplication.
     */
    private final HashMap<String, IApplicationThread> applications = new HashMap<String, IApplicationThread>();
    /**
     * This is the host application's process name, set by loadStubs. registry() and registryFor
     * fall back to it when a component gives no process or no registry exists for that process.
     */
    private String mainProcess;

    @Override
    public boolean onCreate() {
        // loadStubs reads the package manager and the package name through AppContext, so
        // AppContext is filled from this provider's context when nothing has set it yet.
        if (AppContext.getContext() == null) {
            AppContext.setContext(getContext());
        }
        loadStubs();
        return true;
    }

    /** Reads the stub components out of the host's own manifest. */
    private synchronized void loadStubs() {
        PackageManager pm = AppContext.getContext().getPackageManager();
        // This is set before the package lookup so that the main-process fallback still works when
        // the lookup fails and no stub is loaded.
        mainProcess = AppContext.getContext().getApplicationInfo().processName;
        PackageInfo info;
        try {
            // The four GET_ flags fill the matching arrays of PackageInfo. An array stays null
            // when the manifest declares nothing of that kind, which is why each loop checks for
            // null.
            info = pm.getPackageInfo(AppContext.getContext().getPackageName(), PackageManager.GET_ACTIVITIES
                    | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        for (int i = 0; info.activities != null && i < info.activities.length; i++) {
            ActivityInfo ai = info.activities[i];
            if (isStub(ai)) {
                registry(ai.processName).stubActivities.put(ai.name, ai);
            }
        }
        for (int i = 0; info.receivers != null && i < info.receivers.length; i++) {
            // Receivers are ActivityInfo objects too, so they are kept apart from stub activities
            // only by being read from info.receivers into stubReceivers.
            ActivityInfo ai = info.receivers[i];
            if (isStub(ai)) {
                registry(ai.processName).stubReceivers.put(ai.name, ai);
            }
        }
        for (int i = 0; info.services != null && i < info.services.length; i++) {
            ServiceInfo si = info.services[i];
            if (isStub(si)) {
                registry(si.processName).stubServices.put(si.name, si);
            }
        }
        for (int i = 0; info.providers != null && i < info.providers.length; i++) {
            ProviderInfo pi = info.providers[i];
            if (isStub(pi)) {
                registry(pi.processName).stubProviders.put(pi.name, pi);
            }
        }
    }

    private static boolean isStub(ComponentInfo info) {
        return info != null && info.name != null && info.name.startsWith(STUB_PREFIX);
    }

    private StubComponentRegistry registry(String processName) {
        // An empty process name is treated as mainProcess. The registry is created on first use,
        // so this method never returns null.
        String name = TextUtils.isEmpty(processName) ? mainProcess : processName;
        StubComponentRegistry registry = registries.get(name);
        if (registry == null) {
            registry = new StubComponentRegistry(name);
            registries.put(name, registry);
        }
        return registry;
    }

    /**
     * The registry that hosts a plug-in component: the one of its process when the host declares
     * stubs there, else the main process's.
     */
    private StubComponentRegistry registryFor(ComponentInfo info) {
        // Unlike registry(), this method only looks up and never creates. A null info, or a
        // plug-in component whose process has no stubs in the host, is served by the main
        // process's registry, which registry() creates if needed.
        StubComponentRegistry registry = info == null ? null : registries.get(info.processName);
        return registry != null ? registry : registry(mainProcess);
    }

    @Override
    public synchronized ActivityInfo resolveActivity(ActivityInfo info) {
        // These calls are synchronized because provider calls can arrive on several threads while
        // the record and remove calls change the same registries.
        return registryFor(info).resolveActivity(info);
    }

    @Override
    public synchronized ActivityInfo resolveReceiver(ActivityInfo info) {
        return registryFor(info).resolveReceiver(info);
    }

    @Override
    public synchronized ServiceInfo resolveService(ServiceInfo info) {
        return registryFor(info).resolveService(info);
    }

    @Override
    public synchronized ProviderInfo resolveProvider(ProviderInfo info) {
        return registryFor(info).resolveProvider(info);
    }

    @Override
    public synchronized void attachApplication(ApplicationInfo appInfo, String processName, int pid, IApplicationThread thread) {
        // An empty process name or a null thread is dropped. A second attach for the same process
        // replaces the earlier thread.
        if (!TextUtils.isEmpty(processName) && thread != null) {
            applications.put(processName, thread);
        }
    }

    @Override
    public synchronized void recordActivity(ActivityInfo stubInfo, ActivityInfo targetInfo) {
        // The record goes to the registry of the stub's process, not the target's. stubInfo must
        // be non-null, because its processName is read.
        registry(stubInfo.processName).recordActivity(stubInfo, targetInfo);
    }

    @Override
    public synchronized void recordActivityWithIntent(ActivityInfo stubInfo, ActivityInfo targetInfo, Intent intent) {
        registry(stubInfo.processName).recordActivity(stubInfo, targetInfo);
    }

    @Override
    public synchronized void removeActivity(ActivityInfo stubInfo, ActivityInfo targetInfo) {
        registry(stubInfo.processName).removeActivity(stubInfo, targetInfo);
    }

    @Override
    public synchronized void recordService(ServiceInfo stubInfo, ServiceInfo targetInfo) {
        registry(stubInfo.processName).recordService(stubInfo, targetInfo);
    }

    @Override
    public synchronized void removeService(ServiceInfo stubInfo, ServiceInfo targetInfo) {
        registry(stubInfo.processName).removeService(stubInfo, targetInfo);
    }

    @Override
    public synchronized void recordReceiver(ActivityInfo stubInfo, ActivityInfo targetInfo) {
        registry(stubInfo.processName).recordReceiver(stubInfo, targetInfo);
    }

    @Override
    public synchronized void recordProvider(ProviderInfo stubInfo, ProviderInfo targetInfo) {
        registry(stubInfo.processName).recordProvider(stubInfo, targetInfo);
    }

    /** True when a plug-in provider of that package and name is recorded on a stub. */
    @Override
    public synchronized boolean hasProvider(ProviderInfo info) {
        // This is a linear scan over every process and every record list, matching package and
        // class name with TextUtils.equals, under which two null names count as equal.
        for (StubComponentRegistry registry : registries.values()) {
            for (ArrayList<ProviderInfo> list : registry.providerRecords.values()) {
                for (ProviderInfo pi : list) {
                    if (TextUtils.equals(pi.packageName, info.packageName) && TextUtils.equals(pi.name, info.name)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public synchronized boolean hasActivity(ActivityInfo info) {
        for (StubComponentRegistry registry : registries.values()) {
            if (registry.hasActivity(info)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized boolean hasService(ServiceInfo info) {
        for (StubComponentRegistry registry : registries.values()) {
            if (registry.hasService(info)) {
                return true;
            }
        }
        return false;
    }

    /** True when a plug-in receiver of that package and name is recorded on a stub. */
    @Override
    public synchronized boolean isPluginReceiver(ActivityInfo info) {
        // Runs the same scan as hasProvider, over the receiver records.
        for (StubComponentRegistry registry : registries.values()) {
            for (ArrayList<ActivityInfo> list : registry.receiverRecords.values()) {
                for (ActivityInfo ai : list) {
                    if (TextUtils.equals(ai.packageName, info.packageName) && TextUtils.equals(ai.name, info.name)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public synchronized void recordPackageAlias(String packageName, String origPackageName) {
        packageAliases.put(packageName, origPackageName);
    }

    /** Adds the names to the main process's list of processes running plug-ins. */
    @Override
    public synchronized void setProcessNames(List<String> processNames) {
        // Names already listed are skipped one element at a time, so adding [a, b, b] to [a]
        // leaves [a, b]. A null list throws when the loop starts.
        StubComponentRegistry registry = registry(mainProcess);
        for (String name : processNames) {
            if (!registry.processNames.contains(name)) {
                registry.processNames.add(name);
            }
        }
    }
}
