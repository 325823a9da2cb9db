package unnamed;

/**
 * A version range a plug-in needs of another package (the host or another plug-in), from its
 * plugin.dps asset.
 */
public class PluginDependency {
    public String packageName;
    public int minVersion;
    public int maxVersion;
}
