/*
 * A DexClassLoader subclass that adds nothing: its constructor passes the dex path,
 * optimised-output folder, native library path and parent straight through.
 */
package unnamed;

import dalvik.system.DexClassLoader;

/**
 * Class loader of an installed plug-in: its APK, the folder for the optimised dex and its native
 * library folder. Creating one optimises the plug-in's dex.
 */
public class PluginClassLoader extends DexClassLoader {

    public PluginClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);
    }
}
