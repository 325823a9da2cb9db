/*
 * Gives the ad module its application, config and debug flag through one lazily created instance.
 * Callers call getInstance and then init once with the config; until then, the getters that need
 * the application or the config throw IllegalStateException. The build flags are read from
 * AppConfig statics and need no init. A separate ready state is switched by markReady and
 * markStopped.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

/**
 * 基础信息
 */

public class AdModuleContext{
    /**
     * The instance holds the application, so lint's static-leak warning is suppressed here.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile AdModuleContext instance = null;
    /**
     * Set only by init, which also takes the application from it.
     */
    private AppConfig config;
    private Application application;
    private boolean debug;
    /**
     * -1 means neither ready nor stopped until markReady or markStopped is called.
     */
    private int state = -1;

    private AdModuleContext(){}

    /**
     * config must be non-null, because the application is read from it.
     */
    public void init(AppConfig config, boolean debug){
        // Writes through the static instance, which is this object when it was reached through
        // getInstance.
        instance.config = config;
        instance.application = config.getApplication();
        instance.debug = debug;
    }

    /**
     * Double-checked locking; the volatile field makes the new instance visible to other threads
     * fully constructed.
     */
    public static AdModuleContext getInstance(){
        if(instance == null){
            synchronized (AdModuleContext.class){
                if(instance == null){
                    instance = new AdModuleContext();
                }
            }
        }
        return instance;
    }

    /**
     * The getters throw until init has stored an application; getConfig checks config instead.
     */
    public Application getApplication() {
        if(instance.application == null)
            throw new IllegalStateException("Initialization error. CoreModule should call setAppVersion method first!");
        return application;
    }

    /**
     * Goes through the application's getApplicationContext, so the context returned is the
     * app-wide one.
     */
    public Context getApplicationContext() {
        if(instance.application == null)
            throw new IllegalStateException("Initialization error. CoreModule should call setAppVersion method first!");
        return application.getApplicationContext();
    }
    public Context getContext() {
        return getApplicationContext();
    }

    /** The device as the splash ad request sends it. */
    public DeviceInfo getDeviceInfo() {
        // Builds a new DeviceInfo from the application context on every call.
        return new DeviceInfo(getApplicationContext());
    }

    public AppConfig getConfig() {
        if(instance.config == null)
            throw new IllegalStateException("Initialization error. CoreModule should call setAppVersion method first!");
        return config;
    }
    public boolean isDebug() {
        // Checks the application rather than the flag, so this throws before init.
        if(instance.application == null)
            throw new IllegalStateException("Initialization error. CoreModule should call setAppVersion method first!");
        return debug;
    }

    /**
     * True for the build made for Xiaomi's store (AppConfig.isXiaomiBuild).
     */
    public boolean isXiaomi() {
        return AppConfig.isXiaomiBuild;
    }

    public boolean isCustomizedBuild() {
        return AppConfig.customizedBuild;
    }

    public boolean isFlashNewsApp() {
        return AppConfig.flashNewsApp;
    }

    /**
     * The store edition may not download APKs itself: app ads open their download page instead.
     */
    public boolean shouldSkipDownload() {
        // Reads the same flag as isXiaomi, so both always answer alike.
        return AppConfig.isXiaomiBuild;
    }

    public boolean isReady(){
        // Only state 0 is ready, so both the initial -1 and the stopped 1 read false.
        return state == 0;
    }

    public  void markReady(){
        // May be called any number of times; the last call of markReady or markStopped wins.
        state = 0;
    }

    public void markStopped(){
        state = 1;
    }

}
