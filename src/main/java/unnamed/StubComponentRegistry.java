/*
 * Keeps, for one host process, the pairing between stub components declared in advance and the
 * plugin components that occupy them, together with every plugin package and process name it has
 * seen. The resolve methods choose a stub for a component and record the pair; the has methods
 * search the records; the remove methods drop them. ensureProcessRegistered uses the collected
 * names to decide what to hand to a ProcessRegistrar. Every method is synchronized on the
 * instance.
 */
package unnamed;

import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.text.TextUtils;

import com.wellatro.frameworks.plugin.am.PluginActivityManagerProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StubComponentRegistry {
    /**
     * Process names in the order they were first seen, with no duplicates; filled by the record
     * methods.
     */
    public List<String> processNames = new ArrayList<>();
    public List<String> packageNames = new ArrayList<>();
    /**
     * Keyed by stub class name; a TreeMap scans in sorted name order, so the "first matching stub"
     * is always the same one.
     */
    public TreeMap<String, ActivityInfo> stubActivities = new TreeMap<>();
    public TreeMap<String, ActivityInfo> stubReceivers = new TreeMap<>();
    public TreeMap<String, ServiceInfo> stubServices = new TreeMap<>();
    public TreeMap<String, ProviderInfo> stubProviders = new TreeMap<>();
    /**
     * Stub name to the single plugin activity that occupies it; a stub holds at most one activity
     * at a time.
     */
    public HashMap<String, ActivityInfo> pluginActivities = new HashMap<>();
    /**
     * Stub name to the services recorded under it; no two entries share the same package and name.
     */
    public HashMap<String, ArrayList<ServiceInfo>> serviceRecords = new HashMap<>();
    public HashMap<String, ArrayList<ActivityInfo>> receiverRecords = new HashMap<>();
    public HashMap<String, ArrayList<ProviderInfo>> providerRecords = new HashMap<>();
    /**
     * Only reset touches this value here, setting it to 0.
     */
    public int stubCount = 0;
    public String processName;
    public boolean isMainProcess;
    public IBinder.DeathRecipient deathRecipient;

    public StubComponentRegistry() {
    }

    public StubComponentRegistry(String processName) {
        this.processName = processName;
        // TextUtils.equals treats two nulls as equal; with the no-arg constructor, isMainProcess
        // stays false.
        isMainProcess = TextUtils.equals(processName, AppContext.getContext().getApplicationInfo().processName);
    }

    public synchronized ActivityInfo resolveActivity(ActivityInfo ai) {
        // Returns null for a null info or one with no package or name.
        if (ai != null && !TextUtils.isEmpty(ai.packageName) && !TextUtils.isEmpty(ai.name)) {
            // If the requested name is itself a stub name, that stub is used directly.
            ActivityInfo stubInfo = stubActivities.get(ai.name);
            if (stubInfo == null) {
                // Next, the stub already holding this same activity is reused; this path returns
                // it without recording it again.
                for (Map.Entry<String, ActivityInfo> entry : pluginActivities.entrySet()) {
                    if (entry != null) {
                        ActivityInfo info = entry.getValue();
                        if (TextUtils.equals(info.packageName, ai.packageName) && TextUtils.equals(info.name, ai.name)) {
                            return stubActivities.get(entry.getKey());
                        }
                    }
                }
                // Otherwise, the first stub in name order is taken that fits the pattern, has the
                // same launchMode, and is free or already held by this activity. For example, if
                // Activity1 holds A and B asks with the same launchMode, Activity1 is skipped and
                // Activity2 is used if it is free.
                for (ActivityInfo info : stubActivities.values()) {
                    if (info.name.matches("com.wellatro.frameworks.plugin.stub.[_a-zA-Z0-9]+.Stub[a-zA-Z]+Activity[0-9]+") && info.launchMode == ai.launchMode && matchesPluginActivity(info, ai)) {
                        recordActivity(info, ai);
                        return info;
                    }
                }

            } else {
                recordActivity(stubInfo, ai);
                return stubInfo;
            }
        }
        // Also reached when no stub fits, so null means either "bad input" or "no free stub".
        return null;
    }

    public synchronized ActivityInfo resolveReceiver(ActivityInfo ai) {
        if (ai != null && !TextUtils.isEmpty(ai.packageName) && !TextUtils.isEmpty(ai.name)) {
            // A receiver name that is itself a stub name maps straight to that stub.
            ActivityInfo stubInfo = stubReceivers.get(ai.name);
            if (stubInfo == null) {
                // Every plugin receiver shares the first stub receiver.
                for (ActivityInfo info : stubReceivers.values()) {
                    if (info.name.matches("com.wellatro.frameworks.plugin.stub.[_a-zA-Z0-9]+.StubReceiver")) {
                        recordReceiver(info, ai);
                        return info;
                    }
                }
            } else {
                recordReceiver(stubInfo, ai);
                return stubInfo;
            }
        }
        return null;
    }

    public synchronized ServiceInfo resolveService(ServiceInfo si) {
        if (si != null && !TextUtils.isEmpty(si.packageName) && !TextUtils.isEmpty(si.name)) {
            // The service path follows the receiver path: many services are listed under one
            // shared stub, not one per stub.
            ServiceInfo stubInfo = stubServices.get(si.name);
            if (stubInfo == null) {
                for (ServiceInfo info : stubServices.values()) {
                    if (info.name.matches("com.wellatro.frameworks.plugin.stub.[_a-zA-Z0-9]+.StubService")) {
                        recordService(info, si);
                        return info;
                    }
                }
            } else {
                recordService(stubInfo, si);
                return stubInfo;
            }
        }
        return null;
    }

    /**
     * Providers share one stub in the same way; every provider that resolves through the pattern
     * is added to that stub's list.
     */
    public synchronized ProviderInfo resolveProvider(ProviderInfo pi) {
        if (pi != null && !TextUtils.isEmpty(pi.packageName) && !TextUtils.isEmpty(pi.name)) {
            ProviderInfo stubInfo = stubProviders.get(pi.name);
            if (stubInfo == null) {
                for (ProviderInfo info : stubProviders.values()) {
                    if (info.name.matches("com.wellatro.frameworks.plugin.stub.[_a-zA-Z0-9]+.StubContentProvider")) {
                        recordProvider(info, pi);
                        return info;
                    }
                }
            } else {
                recordProvider(stubInfo, pi);
                return stubInfo;
            }
        }
        return null;
    }

    /**
     * Package and process names are appended only if new; the first activity to claim a stub keeps
     * it, and later calls for that stub change nothing until removeActivity frees it.
     */
    public synchronized void recordActivity(ActivityInfo stubInfo, ActivityInfo info) {
        if (!packageNames.contains(info.packageName)) packageNames.add(info.packageName);
        if (!processNames.contains(info.processName)) processNames.add(info.processName);
        if (pluginActivities.get(stubInfo.name) == null) {
            pluginActivities.put(stubInfo.name, info);
        }
    }

    /**
     * Matches on package and name across all occupied stubs.
     */
    public synchronized boolean hasActivity(ActivityInfo info) {
        if (pluginActivities != null) {
            for (ActivityInfo stubInfo : pluginActivities.values()) {
                if (stubInfo != null
                        && TextUtils.equals(stubInfo.packageName, info.packageName)
                        && TextUtils.equals(stubInfo.name, info.name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Frees the stub slot, so resolveActivity can hand it out again.
     */
    public synchronized void removeActivity(ActivityInfo stubInfo, ActivityInfo info) {
        if (pluginActivities.get(stubInfo.name) != null) {
            pluginActivities.remove(stubInfo.name);
        }
    }

    public synchronized void recordService(ServiceInfo stubInfo, ServiceInfo info) {
        if (!packageNames.contains(info.packageName)) packageNames.add(info.packageName);
        if (!processNames.contains(info.processName)) processNames.add(info.processName);
        // The list is created before the duplicate check, so a stub key is never left with an
        // empty list by this method.
        ArrayList<ServiceInfo> list = serviceRecords.get(stubInfo.name);
        if (list == null) {
            list = new ArrayList<ServiceInfo>();
            serviceRecords.put(stubInfo.name, list);
        }
        // Two services count as the same when both package and name match. Recording the same
        // service twice leaves one entry.
        boolean hasEqual = false;
        for (ServiceInfo storeInfo : list) {
            if (TextUtils.equals(storeInfo.packageName, info.packageName) && TextUtils.equals(storeInfo.name, info.name)) {
                hasEqual = true;
                break;
            }
        }
        if (!hasEqual) list.add(info);
    }

    /**
     * Searches every stub's list, so a service is found no matter which stub it was recorded
     * under.
     */
    public synchronized boolean hasService(ServiceInfo info) {
        if (serviceRecords != null) {
            for (ArrayList<ServiceInfo> list : serviceRecords.values()) {
                for (int i = 0; list != null && i < list.size(); i++) {
                    ServiceInfo stubInfo = list.get(i);
                    if (stubInfo != null && TextUtils.equals(stubInfo.packageName, info.packageName) && TextUtils.equals(stubInfo.name, info.name)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Removes every matching entry and drops the stub key once its list is empty. This keeps
     * hasService and recordService from finding stale empty lists.
     */
    public synchronized void removeService(ServiceInfo stubInfo, ServiceInfo info) {
        ArrayList<ServiceInfo> list = serviceRecords.get(stubInfo.name);
        if (list != null && list.size() > 0) {
            Iterator<ServiceInfo> it = list.iterator();
            while (it.hasNext()) {
                ServiceInfo storeInfo = it.next();
                if (TextUtils.equals(storeInfo.packageName, info.packageName) && TextUtils.equals(storeInfo.name, info.name)) {
                    it.remove();
                }
            }
        }
        if (list != null && list.size() == 0) {
            serviceRecords.remove(stubInfo.name);
        }
    }

    public synchronized void recordReceiver(ActivityInfo stubInfo, ActivityInfo info) {
        if (!packageNames.contains(info.packageName)) packageNames.add(info.packageName);
        if (!processNames.contains(info.processName)) processNames.add(info.processName);
        ArrayList<ActivityInfo> list = receiverRecords.get(stubInfo.name);
        if (list == null) {
            list = new ArrayList<ActivityInfo>();
            receiverRecords.put(stubInfo.name, list);
        }
        boolean hasEqual = false;
        for (ActivityInfo storeInfo : list) {
            if (TextUtils.equals(storeInfo.packageName, info.packageName) && TextUtils.equals(storeInfo.name, info.name)) {
                hasEqual = true;
                break;
            }
        }
        if (!hasEqual) list.add(info);
    }

    /**
     * The receiver counterpart of removeService, with the same rule that an emptied list is
     * removed.
     */
    public synchronized void removeReceiver(ActivityInfo stubInfo, ActivityInfo info) {
        ArrayList<ActivityInfo> list = receiverRecords.get(stubInfo.name);
        if (list != null && list.size() > 0) {
            Iterator<ActivityInfo> it = list.iterator();
            while (it.hasNext()) {
                ActivityInfo storeInfo = it.next();
                if (TextUtils.equals(storeInfo.packageName, info.packageName) && TextUtils.equals(storeInfo.name, info.name)) {
                    it.remove();
                }
            }
        }
        if (list != null && list.size() == 0) {
            receiverRecords.remove(stubInfo.name);
        }
    }

    /**
     * The same name bookkeeping and duplicate rule as recordService, applied to providers.
     */
    public synchronized void recordProvider(ProviderInfo stubInfo, ProviderInfo info) {
        if (!packageNames.contains(info.packageName)) packageNames.add(info.packageName);
        if (!processNames.contains(info.processName)) processNames.add(info.processName);
        ArrayList<ProviderInfo> list = providerRecords.get(stubInfo.name);
        if (list == null) {
            list = new ArrayList<ProviderInfo>();
            providerRecords.put(stubInfo.name, list);
        }
        boolean hasEqual = false;
        for (ProviderInfo storeInfo : list) {
            if (TextUtils.equals(storeInfo.packageName, info.packageName) && TextUtils.equals(storeInfo.name, info.name)) {
                hasEqual = true;
                break;
            }
        }
        if (!hasEqual) list.add(info);
    }

    /**
     * Clears all pairings and seen names, but keeps the stub tables, processName and
     * isMainProcess.
     */
    public synchronized void reset() {
        stubCount = 0;
        processNames.clear();
        packageNames.clear();
        pluginActivities.clear();
        serviceRecords.clear();
        providerRecords.clear();
        receiverRecords.clear();
        deathRecipient = null;
    }

    public synchronized boolean ensureProcessRegistered(ComponentInfo callingInfo, PluginActivityManagerProvider.ProcessRegistrar provider) {
        // Returns false for a missing caller, an empty process name or no registrar.
        if (callingInfo == null || TextUtils.isEmpty(callingInfo.processName) || provider == null) {
            return false;
        }
        boolean result = true;
        // When nothing is recorded yet, only the main process registers, passing its own name and
        // the caller's process name; any other process returns true without registering.
        if (packageNames.isEmpty() && processNames.isEmpty()) {
            if (isMainProcess) {
                result = provider.registerProcesses(new String[]{processName, callingInfo.processName});
            }
        } else {
            // If the caller's package or process is unseen, the caller's process is sent first,
            // followed by all recorded ones. For example, a known process "p" with a new package
            // sends ["p", "p", ...]. This method does not add the caller to the names itself.
            if (!packageNames.contains(callingInfo.packageName) || !processNames.contains(callingInfo.processName)) {
                List<String> provideProcessNames = new ArrayList<>();
                provideProcessNames.add(callingInfo.processName);
                provideProcessNames.addAll(processNames);
                result = provider.registerProcessList(provideProcessNames);
            } else {
                // REGISTERED
                result = true;
            }
        }
        return result;
    }

    /**
     * True when the stub is free, or when it is held by an activity with the same package and
     * name.
     */
    public synchronized boolean matchesPluginActivity(ActivityInfo stubInfo, ActivityInfo info) {
        ActivityInfo storeInfo = pluginActivities.get(stubInfo.name);
        return storeInfo == null || (TextUtils.equals(storeInfo.packageName, info.packageName) && TextUtils.equals(storeInfo.name, info.name));
    }
}
