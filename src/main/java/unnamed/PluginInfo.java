/*
 * Extends PackageSettings with a plug-in's described fields, the fields declared in its file, and
 * its install progress. updateFrom refreshes the described fields from a newer description, while
 * mergeFrom fills a freshly installed record from the one it replaces. Neither method touches the
 * dependencies, flags, state, installState or matchState.
 */
package unnamed;

import java.util.List;

/**
 * One plug-in as the host knows it: what the server or the bundled plugin list describes (name,
 * package, version, download url and md5), what its plugin.dps asset declares (dependencies, host
 * range) and where installing and resolving it has got to.
 */
public class PluginInfo extends PackageSettings {
    /** Ordered by level: a state at or above INSTALLED has its files in place. */
    public enum InstallState {
        /**
         * Each level equals the constant's position, so comparing getLevel() gives the same order
         * as ordinal(). For example, RESOLVING at 5 ranks above INSTALLED at 3.
         */
        UNINSTALLED(0), INSTALL_FAILED(1), INSTALLING(2), INSTALLED(3), RESOLVE_FAILED(4), RESOLVING(5), RESOLVED(6), ACTIVED(7);

        private final int level;

        InstallState(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }
    }

    public enum InstallMode {
        RIGHTNOW, LAZY
    }

    public enum LoadMode {
        RIGHTNOW, LAZY
    }

    public enum MatchState {
        NOTCHECK, MATCHED, UNMATCHED, UNCERTAIN
    }

    // Described by the server or the bundled list.
    public String pluginName;
    public int version;
    public String downloadUrl;
    public String md5;
    public boolean preload;
    public int pluginType;
    public LoadMode loadMode = LoadMode.LAZY;
    public boolean isDefault;

    // Read from the plug-in file.
    public int flags;
    public String libFileName;
    public boolean pluginKing;
    public boolean shareRes = true;
    public boolean hasResources;
    public PluginDependency hostDependency;
    public List<PluginDependency> pluginDependencies;
    public List<PluginDependency> dependencies;

    // Install and resolve progress.
    public InstallState state = InstallState.UNINSTALLED;
    public InstallState installState = InstallState.UNINSTALLED;
    public InstallMode mode = InstallMode.LAZY;
    public MatchState matchState = MatchState.NOTCHECK;
    public boolean checked;
    public Object lock;

    public PluginInfo() {
    }

    public PluginInfo(String pluginName, String packageName, int version, String downloadUrl, String md5, boolean preload) {
        this.pluginName = pluginName;
        // packageName is inherited from PackageSettings, and every field not set here keeps its
        // default.
        this.packageName = packageName;
        this.version = version;
        this.downloadUrl = downloadUrl;
        this.md5 = md5;
        this.preload = preload;
    }

    /** Takes the described fields of a newer description of the same plug-in. */
    public void updateFrom(PluginInfo other) {
        // A null description leaves the record unchanged.
        if (other == null) {
            return;
        }
        // packageName, the dependency fields and the progress fields are kept as they were.
        pluginName = other.pluginName;
        pluginType = other.pluginType;
        loadMode = other.loadMode;
        isDefault = other.isDefault;
        version = other.version;
        downloadUrl = other.downloadUrl;
        md5 = other.md5;
        preload = other.preload;
    }

    /** Carries over from the record this one replaces what the new install did not set. */
    public void mergeFrom(PluginInfo old) {
        if (old == null) {
            return;
        }
        // Only these three fields are filled, and only when null. The old record's version is
        // never carried over.
        if (pluginName == null) {
            pluginName = old.pluginName;
        }
        if (downloadUrl == null) {
            downloadUrl = old.downloadUrl;
        }
        if (md5 == null) {
            md5 = old.md5;
        }
        // These are taken from the old record unconditionally, overwriting whatever this record
        // held.
        pluginType = old.pluginType;
        loadMode = old.loadMode;
        mode = old.mode;
        isDefault = old.isDefault;
    }
}
