/*
 * A list of PluginInfo without duplicates, compared by equals. add skips null and repeats, and
 * merge copies another cluster's members in while leaving that cluster unchanged.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Plug-ins whose dependencies on each other are being resolved together; PluginManager joins
 * clusters as it finds links and takes a plug-in out once its state is settled.
 */
public class PluginCluster {
    public final List<PluginInfo> members = new ArrayList<PluginInfo>();

    public void add(PluginInfo plugin) {
        if (plugin != null && !members.contains(plugin)) {
            members.add(plugin);
        }
    }

    public void remove(PluginInfo plugin) {
        // Removing a plug-in that is not present does nothing.
        members.remove(plugin);
    }

    public void merge(PluginCluster other) {
        for (PluginInfo plugin : other.members) {
            add(plugin);
        }
    }
}
