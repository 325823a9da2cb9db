/*
 * A plain holder of a package's name, version code and APK path, with no logic.
 */
package unnamed;

/**
 * What the plug-in package manager keeps of an installed plug-in package: its name, version code
 * and where its APK is.
 */
public class PackageSettings {
    public String packageName;
    public int versionCode;
    public String path;
}
