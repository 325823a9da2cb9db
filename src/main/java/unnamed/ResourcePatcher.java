/*
 * Builds an AssetManager that layers the host APK, the system WebView package and every registered
 * extra path, then writes it through reflection into the live Resources and themes of this
 * process's matching applications and activities. patchResources drives the flow:
 * createAssetManager builds the manager, collectApplications and collectActivities find the
 * targets, and applyAssetsToComponents rewires each one and clears its caches; the manager is then
 * stored and wrapped in a new Resources. The assets field and extraPaths list persist between
 * calls, so each new manager re-adds all earlier extra paths.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class ResourcePatcher {
    private static volatile ResourcePatcher instance = null;
    private static final String tag = ResourcePatcher.class.getSimpleName();

    /**
     * Last manager installed by patchResources, null until the first success;
     * applyAssetsToComponents compares against it to skip reapplying the same manager.
     */
    private volatile AssetManager assets;
    /**
     * Extra asset paths in insertion order without duplicates, only changed inside the
     * synchronized patchResources path.
     */
    private ArrayList<String> extraPaths = new ArrayList<String>();

    private ResourcePatcher() {

    }

    public final static ResourcePatcher getInstance() {
        if (instance == null) {
            synchronized (ResourcePatcher.class) {
                if (instance == null) {
                    instance = new ResourcePatcher();
                }
            }
        }
        return instance;
    }

    // Returns null when no AssetManager could be created
    public synchronized Resources patchResources(Resources resources, String extraPath) {
        // A null Resources is rejected early because createResources reads its display metrics and
        // configuration.
        if (resources == null) {
            throw new IllegalArgumentException();
        }
        AssetManager newAssetManager = createAssetManager(resources, extraPath);
        Resources newResources = null;
        if (newAssetManager != null) {
            // Components are rewired before assets is updated, because applyAssetsToComponents
            // does nothing when the new manager equals the stored one; swapping these two steps
            // would turn every patch into a no-op. When createAssetManager returned the stored
            // manager, this call is skipped in effect and only a new Resources is built.
            applyAssetsToComponents(newAssetManager, collectApplications(), collectActivities());
            assets = newAssetManager;
            // createResources can still return null when its reflective path fails, so a built
            // manager does not guarantee a non-null result.
            newResources = createResources(resources, newAssetManager);
        }
        return newResources;
    }

    public synchronized AssetManager getAssets() {
        return assets;
    }

    private Resources createResources(Resources resource, AssetManager assets) {
        Resources newResources = null;
        // The runtime class is matched by exact name; that vendor subclass is rebuilt through its
        // own (AssetManager, DisplayMetrics, Configuration) constructor so the result keeps its
        // type, and any reflective failure leaves the result null.
        if (TextUtils.equals(resource.getClass().getName(), "android.content.res.MiuiResources")) {
            try {
                Class<?> cls = Class.forName("android.content.res.MiuiResources");
                Constructor<?> ctor = cls.getDeclaredConstructor(AssetManager.class, DisplayMetrics.class,
                        Configuration.class);
                ctor.setAccessible(true);
                newResources = (Resources) ctor.newInstance(assets, resource.getDisplayMetrics(),
                        resource.getConfiguration());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Every other class, including other subclasses, is replaced by a plain Resources with
            // the same metrics and configuration.
            newResources = new Resources(assets, resource.getDisplayMetrics(), resource.getConfiguration());
        }
        return newResources;
    }

    private AssetManager createAssetManager(Resources resource, String extraPath) {
        AssetManager newAssetManager = null;
        // reuse the current AssetManager when no new path is given
        if (TextUtils.isEmpty(extraPath) && assets != null) {
            return assets;
        }
        try {
            // The manager is created reflectively and paths are added through the hidden
            // addAssetPath, whose returned cookie is logged; the code treats a cookie of 0 as a
            // failed add.
            newAssetManager = AssetManager.class.newInstance();
            Method addAssetPath = MethodHelper.getMethod(AssetManager.class, "addAssetPath", new Class[]{String.class});
            if (addAssetPath != null) {
                int cookie = 0;
                // The host APK goes in first: the configured source path, or the application's
                // sourceDir when none was set.
                String sourcePath = PluginConfig.getInstance().getSourcePath();
                if (!TextUtils.isEmpty(sourcePath)) {
                    cookie = (Integer) addAssetPath.invoke(newAssetManager, sourcePath);
                    Log.d(tag, String.format("addAssetPath %s returned cookie is %d", sourcePath, cookie));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // 5.0
                    try {
                        // The WebView provider package name comes from a framework string
                        // resource, and that package's APK is added so WebView resources resolve
                        // through the new manager.
                        int resourceId = resource.getIdentifier("android:string/config_webViewPackageName", "string", "android");
                        String packageName = resource.getString(resourceId);
                        Context ctx = AppContext.getContext().createPackageContext(packageName, 0);
                        String sourceDir = ctx.getApplicationInfo().sourceDir;
                        if (!TextUtils.isEmpty(sourceDir)) {
                            cookie = (Integer) addAssetPath.invoke(newAssetManager, sourceDir);
                            Log.d(tag, String.format("addAssetPath %s returned cookie is %d", sourceDir, cookie));
                        }
                    } catch (Exception ex) {
                        // try 1
                        cookie = (Integer) addAssetPath.invoke(newAssetManager, "/system/app/WebViewGoogle/WebViewGoogle.apk");
                        // try 2
                        if (cookie == 0) {
                            // Reached only when the first fixed fallback path returned cookie 0;
                            // if both fail the manager is kept without WebView assets, while an
                            // exception thrown here ends in the outer catch.
                            cookie = (Integer) addAssetPath.invoke(newAssetManager, "/system/app/webview/webview.apk");
                        }
                        Log.d(tag, String.format("addAssetPath webview sourcedir returned cookie is %d", cookie));
                    }
                }
                // The new path is remembered before it is tried, so a path whose add fails is
                // still retried on every later patch.
                if (!TextUtils.isEmpty(extraPath)) {
                    if (!extraPaths.contains(extraPath)) {
                        extraPaths.add(extraPath);
                    }
                }
                // Extra paths follow the host and WebView paths in insertion order; for example
                // patching with A and then B makes the second manager hold host, WebView, A, B.
                for (String extra : extraPaths) {
                    if (!TextUtils.isEmpty(extra)) {
                        cookie = (Integer) addAssetPath.invoke(newAssetManager, extra);
                        Log.d(tag, String.format("addAssetPath %s returned cookie is %d", extra, cookie));
                    }
                }
            }
        } catch (Exception e) {
            // Any reflective failure discards the partly built manager and returns null, which
            // makes patchResources return null without rewiring anything.
            e.printStackTrace();
            newAssetManager = null;
        }
        return newAssetManager;
    }

    /**
     * Reads mAllApplications from the object returned by
     * ActivityThreadUtils.currentActivityThread() and keeps applications of the host package, plus
     * those PackageNameMapper reports as plugin packages and not ignored; any failure returns what
     * was collected so far, possibly an empty list.
     */
    private List<Application> collectApplications() {
        List<Application> applications = new ArrayList<>();
        try {
            Object activityThread = ActivityThreadUtils.currentActivityThread();

            Field mAllApplicationsField = FieldHelper.getField(activityThread.getClass(), "mAllApplications");
            List<Application> allApplications = (List<Application>) mAllApplicationsField.get(activityThread);

            if (allApplications != null && allApplications.size() > 0) {
                for (Application application : allApplications) {
                    if (application == null) {
                        continue;
                    }
                    ApplicationInfo info = application.getApplicationInfo();
                    if (info == null) {
                        continue;
                    }
                    if (TextUtils.equals(info.packageName, AppContext.getContext().getPackageName())) {
                        applications.add(application);
                    } else if (!PackageNameMapper.isIgnored(info.packageName) && PackageNameMapper.isPluginPackage(info.packageName)) {
                        applications.add(application);
                    }
                }
            }
        } catch (Throwable e) {
            // ignored
        }
        return applications;
    }

    /**
     * Activity records come from mActivities when it is a HashMap or, from API 19, an ArrayMap;
     * any other type yields no records. Each record's activity field is filtered by the same
     * package rules as collectApplications, and a failure on one record ends the scan with the
     * activities found so far.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private List<Activity> collectActivities() {
        List<Activity> activities = new ArrayList<>();
        try {
            Object activityThread = ActivityThreadUtils.currentActivityThread();

            // mActivities is either a HashMap or an ArrayMap of activity records
            Field mActivitiesField = FieldHelper.getField(activityThread.getClass(), "mActivities");
            Object mActivities = mActivitiesField.get(activityThread);
            ArrayList<Object> activityRecords = new ArrayList<Object>();
            if (mActivities instanceof HashMap) {
                activityRecords.addAll(((HashMap) mActivities).values());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mActivities instanceof ArrayMap) {
                activityRecords.addAll(((ArrayMap) mActivities).values());
            }
            for (Object /* activity record */ activityRecord : activityRecords) {
                Field activityField = FieldHelper.getField(activityRecord.getClass(), "activity");
                Activity activity = (Activity) activityField.get(activityRecord);
                if (activity == null) {
                    continue;
                }
                ApplicationInfo info = activity.getApplicationInfo();
                if (info == null) {
                    continue;
                }
                if (TextUtils.equals(info.packageName, AppContext.getContext().getPackageName())) {
                    activities.add(activity);
                } else if (!PackageNameMapper.isIgnored(info.packageName) && PackageNameMapper.isPluginPackage(info.packageName)) {
                    activities.add(activity);
                }
            }
        } catch (Throwable e) {
            // ignored
        }
        return activities;
    }

    /**
     * Replaces the AssetManager used by the given activities and applications.
     *
     * @param newAssetManager
     * @param applications
     * @param activities
     */
    private void applyAssetsToComponents(AssetManager newAssetManager, Collection<Application> applications, Collection<Activity> activities) {
        // Null or already-installed managers are skipped, so repeating a patch with the same
        // manager changes nothing.
        if (newAssetManager != null && newAssetManager != assets) {
            try {
                Method ensureStringBlocks = MethodHelper.getMethod(AssetManager.class, "ensureStringBlocks", new Class[]{});
                // String blocks are loaded on the new manager before any component uses it; an
                // exception here aborts all rewiring.
                ensureStringBlocks.invoke(newAssetManager);
                // Activities are rewired first through applyToActivity, then the applications'
                // Resources.
                if (activities != null && activities.size() > 0) {
                    for (Activity activity : activities) {
                        applyToActivity(activity, newAssetManager);
                    }
                }
                if (applications != null && applications.size() > 0) {
                    for (Application application : applications) {
                        Resources deo = application.getResources();
                        // Only Resources not already bound to the new manager are changed.
                        if (deo != null && deo.getAssets() != newAssetManager) {
                            try {
                                // Older platforms keep mAssets on Resources itself; when that
                                // lookup or set throws, the manager is written into the
                                // ResourcesImpl held in mResourcesImpl instead.
                                Field mAssetsField = FieldHelper.getField(Resources.class, "mAssets");
                                mAssetsField.set(deo, newAssetManager);
                            }catch(Exception e){
                                Field mResourcesImpl = FieldHelper.getField(Resources.class, "mResourcesImpl");
                                Object res = mResourcesImpl.get(deo);
                                // for > 7.0
                                Field mAsset = FieldHelper.getField(res.getClass(), "mAssets");
                                mAsset.set(res, newAssetManager);
                            }

                            // Caches are dropped and the configuration reapplied so values loaded
                            // through the old manager are not served again.
                            clearResourceCaches(deo);
                            deo.updateConfiguration(deo.getConfiguration(), deo.getDisplayMetrics());

                            // Above API 23 the application's base context keeps its own
                            // mResources, which is replaced by a new Resources built from the host
                            // application's metrics and configuration.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                // reset Resources of the Application's base context
                                Resources newDeo = this.createResources(AppContext.getContext().getResources(), newAssetManager);
                                if (newDeo != null){
                                    FieldHelper.writeField(application.getBaseContext(), "mResources", newDeo);
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                // A failure stops the loop part way, leaving earlier components patched and later
                // ones untouched.
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes doReset true, which skips the block that swaps the activity's own Resources object.
     */
    public synchronized void applyToActivity(Activity activity, AssetManager newAssetManager) {
        replaceActivityAssets(activity, newAssetManager, true);
    }

    /**
     * Returns at once for null input or when the activity's Resources already use this manager.
     */
    public synchronized void replaceActivityAssets(Activity activity, AssetManager newAssetManager, boolean doReset) {
        if(activity == null || newAssetManager == null){
            return;
        }
        Resources activityResources = activity.getResources();
        if (activityResources.getAssets() != newAssetManager) {
            // Only above API 23 and with doReset false, a new Resources is written into the
            // activity's mResources fields and its theme rebuilt; failures here are logged and the
            // in-place patch below still runs.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                // replace activity.mResources
                try {
                    if (!doReset){
                        Resources newDeo = this.createResources(AppContext.getContext().getResources(), newAssetManager);
                        FieldHelper.writeField(activity, "mResources", newDeo);
                        Field mResourcesField = FieldHelper.getField(ContextThemeWrapper.class, "mResources");
                        if (mResourcesField != null && newDeo != null) {
                            mResourcesField.set(activity, newDeo);
                        }
                        Field mTheme = FieldHelper.getField(ContextThemeWrapper.class, "mTheme");
                        mTheme.set(activity, null);
                        Method mInitializeTheme = MethodHelper.getMethod(ContextThemeWrapper.class,  "initializeTheme", new Class[]{});
                        mInitializeTheme.invoke(activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                try {
                    // Same two-step fallback as for applications: mAssets on Resources, else on
                    // its ResourcesImpl.
                    Field assetsField = FieldHelper.getField(Resources.class, "mAssets");
                    assetsField.set(activityResources, newAssetManager);
                }catch(Exception e){
                    Field mResourcesImpl = FieldHelper.getField(Resources.class, "mResourcesImpl");
                    Object res = mResourcesImpl.get(activityResources);
                    // for > 7.0
                    Field mAsset = FieldHelper.getField(res.getClass(), "mAssets");
                    mAsset.set(res, newAssetManager);
                }
                // The current Theme is captured and repointed at the new manager, directly or
                // through its mThemeImpl.
                Resources.Theme themeImpl = activity.getTheme();
                try {
                    Field assetsField = FieldHelper.getField(Resources.Theme.class, "mAssets");
                    assetsField.set(themeImpl, newAssetManager);
                }catch(Exception e){
                    Field mThemeField = FieldHelper.getField(Resources.Theme.class, "mThemeImpl");
                    Object res = mThemeField.get(themeImpl);
                    // for > 7.0
                    Field mAsset = FieldHelper.getField(res.getClass(), "mAssets");
                    mAsset.set(res, newAssetManager);
                }

                // The wrapper's cached theme is cleared and initializeTheme invoked, then a new
                // theme object from AssetManager.createTheme is stored into the Theme captured
                // above, directly or through mThemeImpl.
                Field mTheme = FieldHelper.getField(ContextThemeWrapper.class, "mTheme");
                mTheme.set(activity, null);
                Method mInitializeTheme = MethodHelper.getMethod(ContextThemeWrapper.class,  "initializeTheme", new Class[]{});
                mInitializeTheme.invoke(activity);
                Method mThemeImplCreateTheme = MethodHelper.getMethod(AssetManager.class, "createTheme", new Class[]{});
                Object newThemeImpl = mThemeImplCreateTheme.invoke(newAssetManager);
                try {
                    Field mStateField = FieldHelper.getField(Resources.Theme.class, "mTheme");
                    mStateField.set(themeImpl, newThemeImpl);
                }catch(Exception e){
                    Field mThemeField = FieldHelper.getField(Resources.Theme.class, "mThemeImpl");
                    Object res = mThemeField.get(themeImpl);
                    // for > 7.0
                    Field mStateField = FieldHelper.getField(res.getClass(), "mTheme");
                    mStateField.set(res, newThemeImpl);
                }
                // themeImpl was captured before the reset, so setTo copies the theme now returned
                // by activity.getTheme() into that earlier object.
                themeImpl.setTo(activity.getTheme());
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Caches are cleared even when the reflective patch above failed.
            clearResourceCaches(activityResources);
        }
    }

    /**
     * Empties the TypedArray pool, then under the resources' own lock clears the drawable and
     * color caches and, from API 23, the animator caches, so entries made through the old manager
     * are not reused.
     */
    private void clearResourceCaches(Object deo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // clear TypedArray Pool
            try {
                Field typedArrayPoolField = FieldHelper.getField(Resources.class, "mTypedArrayPool");
                Object origTypedArrayPool = typedArrayPoolField.get(deo);
                Method acquireMethod = MethodHelper.getMethod(origTypedArrayPool.getClass(), "acquire", new Class[]{});
                // Calling acquire until it returns null drains the pool; the drained arrays are
                // dropped, not recycled.
                while (true) {
                    if (acquireMethod.invoke(origTypedArrayPool) == null) {
                        break;
                    }
                }
            } catch (Throwable ignored) {
                // ignored
            }
        }
        // Above API 23 the caches live on the ResourcesImpl, so deo is switched to it; if that
        // read fails the Resources object itself is used.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
            try{
                Field mResourcesImpl = FieldHelper.getField(Resources.class, "mResourcesImpl");
                Object impl = mResourcesImpl.get(deo);
                deo = impl;
            } catch (Throwable ignored) {

            }
        }

        Object lock;
        try {
            // Locks on mAccessLock from API 18 and on mTmpValue before; when neither can be read,
            // the code locks on the ResourcePatcher class so clearing still runs.
            lock = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                    ? FieldHelper.getField(deo.getClass(), "mAccessLock").get(deo)
                    : FieldHelper.getField(Resources.class, "mTmpValue").get(deo);
        } catch (Throwable ignored) {
            lock = null;
        }

        if (lock == null) {
            lock = ResourcePatcher.class;
        }
        synchronized (lock) {
            clearCache(deo, "mDrawableCache");
            clearCache(deo, "mColorDrawableCache");
            clearCache(deo, "mColorStateListCache");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                clearCache(deo, "mAnimatorCache");
                clearCache(deo, "mStateListAnimatorCache");
            }
        }
    }

    /**
     * The cache field is looked up on the object's class, then on Resources; the method returns
     * true only when one of the clearing calls below succeeded and returns, and false on any
     * failure or unmatched type.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean clearCache(Object deo, String cacheName) {
        try {
            Field fCache = FieldHelper.getField(deo.getClass(), cacheName);
            if (fCache == null) {
                fCache = FieldHelper.getField(Resources.class, cacheName);
            }
            Object cache = fCache.get(deo);
            Class clazz = fCache.getType();
            // Before API 16 the cache is cleared directly when it is a SparseArray or, from API
            // 14, a LongSparseArray.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                if (cache instanceof SparseArray) {
                    ((SparseArray) cache).clear();
                    return true;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && cache instanceof LongSparseArray) {
                    ((LongSparseArray) cache).clear();
                    return true;
                }
            } else {
                // From API 23 the cache is asked to drop entries through onConfigurationChange
                // with all bits set (~0 is -1), walking up the field's declared type until a class
                // provides the method; reaching a null superclass ends with false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    while (clazz != null) {
                        try {
                            Method onConfigurationChange = MethodHelper.getMethod(clazz, "onConfigurationChange", new Class[]{int.class});
                            onConfigurationChange.invoke(cache, ~0);
                            return true;
                        } catch (Throwable ignored) {
                            clazz = clazz.getSuperclass();
                        }
                    }
                } else {
                    // On API 16 to 22 color state lists are cleared directly, and caches declared
                    // as ArrayMap or LongSparseArray, or a supertype of them, are passed to
                    // Resources.clearDrawableCachesLocked with all configuration bits set.
                    if ("mColorStateListCache".equals(cacheName)) {
                        if (cache instanceof LongSparseArray) {
                            LongSparseArray array = (LongSparseArray) cache;
                            array.clear();
                        }
                    } else if (clazz.isAssignableFrom(ArrayMap.class)) {
                        Method clear = MethodHelper.getMethod(Resources.class, "clearDrawableCachesLocked", new Class[]{ArrayMap.class, int.class});
                        clear.invoke(deo, cache, ~0);
                        return true;
                    } else if (clazz.isAssignableFrom(LongSparseArray.class)) {
                        Method clear = MethodHelper.getMethod(Resources.class, "clearDrawableCachesLocked", new Class[]{LongSparseArray.class, int.class});
                        clear.invoke(deo, cache, ~0);
                        return true;
                    }
                }

            }
        } catch (Throwable ignored) {
            // ignored
        }
        return false;
    }
}
