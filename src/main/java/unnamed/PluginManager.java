/*
 * Builds the final plugin list for a host app from three sources: plugins shipped as library files
 * with the host APK, installed base-1.apk files under the plugin directory, and verified archives
 * in the download directory. initialize gathers them, groups them by package name, and deletes
 * files that are not newer than a host-shipped copy. Each group then picks one plugin whose host
 * and plugin dependencies resolve, and a chosen pluginKing becomes the host argument for later
 * groups. Resolution caches a matchState on each PluginInfo across groups, and dependency loops
 * are recorded in clusters with the UNCERTAIN state. Plugin metadata comes from a plugin.dps JSON
 * asset read inside each archive.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.PluginInfo.InstallState;
import unnamed.PluginInfo.MatchState;

@NBSInstrumented
public class PluginManager {

    private static final String LOG_TAG = PluginManager.class.getSimpleName();

    private static PluginManager instance = null;

    private PluginManager(){

    }

    /**
     * Creates the single instance lazily; the second null check inside the class lock keeps two
     * racing threads from both constructing it.
     */
    public static PluginManager getInstance(){
        if(instance == null){
            synchronized (PluginManager.class){
                if(instance == null){
                    instance = new PluginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Makes the plug-in folders; called once when the app starts (AppContext.init).
     */
    public void init() {
        // mkdirs also creates missing parents and just returns false when the folder already
        // exists, so calling init again does no harm.
        new File(DownloadConfig.getDownloadDir()).mkdirs();
        new File(DownloadConfig.getPluginDir()).mkdirs();
    }

    /**
     * 初始化插件源
     *
     * @param pluginSource  插件源
     */
    public void initialize(final PluginSource pluginSource, int appId) {
        // Without a source nothing is published, and setPlugins is not called.
        if (pluginSource == null) {
            return;
        }

        long start = System.currentTimeMillis();

        List<PluginInfo> finalPlugins = new ArrayList<>();
        // Host-shipped plugins are read first because they are the baseline that installed and
        // downloaded copies must beat below.
        List<PluginInfo> hostPlugins = getHostPluginInfos(pluginSource, appId);

        List<PluginInfo> pluginInfos = new ArrayList<>();
        // Installed plugins go into pluginInfos before downloaded ones; groupByPackage later
        // reorders each package by version anyway.
        List<PluginInfo> installPlugins = getInstalledPluginInfos(pluginSource, appId);
        if (installPlugins != null && !installPlugins.isEmpty()) {
            pluginInfos.addAll(installPlugins);
        }
        List<PluginInfo> scanPlugins = scanDownloadedPlugins(pluginSource, appId);
        if (scanPlugins != null && !scanPlugins.isEmpty()) {
            pluginInfos.addAll(scanPlugins);
        }




        List<PluginGroup> groupPlugins = groupByPackage(pluginInfos);

        // Each group is compared with the host-shipped plugin of the same package, and a group
        // without one is skipped whole by the break below, since all its entries share that
        // package.
        for (int i = 0; groupPlugins != null && i < groupPlugins.size(); i++) {
            final PluginGroup pGroup = groupPlugins.get(i);

            for (int j = 0; pGroup != null && pGroup.plugins != null && j < pGroup.plugins.size(); j++) {

                final PluginInfo curPluginInfo = pGroup.plugins.get(j);

                PluginInfo hostPluginInfo = null;
                // If several host entries share the package, the first one wins.
                for (PluginInfo hostpluginInfo : hostPlugins) {
                    if (TextUtils.equals(hostpluginInfo.packageName, curPluginInfo.packageName)) {
                        hostPluginInfo = hostpluginInfo;
                        break;
                    }
                }
                if (hostPluginInfo != null) {
                    // Drops and deletes entries older than the host copy, or equal to it but not
                    // installed. Example with host v5 and a group [v6, v5 installed, v5 not
                    // installed, v4]: v6 and the installed v5 stay, while the other v5 and v4 are
                    // removed and their files deleted.
                    if (curPluginInfo.versionCode < hostPluginInfo.versionCode || (curPluginInfo.versionCode == hostPluginInfo.versionCode && curPluginInfo.installState != InstallState.INSTALLED)) {
                        pGroup.plugins.remove(curPluginInfo);
                        File fileTmp = new File(curPluginInfo.path);
                        if (fileTmp.exists()) {
                            fileTmp.delete();
                        }
                        // remove shifts the next entry into slot j, so stepping j back keeps that
                        // entry from being skipped.
                        j--;
                    }
                } else {
                    // 同组插件包名相同，没有对应的宿主插件时不再继续比较
                    break;
                }
            }

            // 移除已清空的分组
            if (pGroup.plugins.isEmpty()) {
                // Removing the emptied group shifts the later groups left, so --i revisits the
                // same index; this also keeps every surviving group non-empty, which
                // resolveDependencies relies on when it reads plugins.get(0).
                groupPlugins.remove(pGroup);
                --i;
            }
        }

        // Deletes the file behind a path that selectBestPlugin passes over, ignoring empty paths
        // and files that no longer exist.
        PluginGroup.PathDeleteCallback callback = new PluginGroup.PathDeleteCallback() {
            @Override
            public void deletePath(String path) {
                if (!TextUtils.isEmpty(path)){
                    File file = new File(path);
                    if(file!=null&&file.exists()){
                        file.delete();
                    }
                }
            }
        };

        //筛选单个插件
        PluginInfo king = null;
        // Groups are visited in list order, and groups created from a pluginKing entry sit at the
        // front, so a king chosen there becomes the host for the compatibility checks of later
        // groups. Until then king is null, and isCompatible reads limits from the app's own
        // assets.
        for (PluginGroup group : groupPlugins) {
            // A call may resolve other groups' plugins as dependencies; their cached matchState is
            // reused when those groups are reached.
            PluginInfo target = group.selectBestPlugin(hostPlugins, groupPlugins, king, callback);
            if (target != null) {
                finalPlugins.add(target);
                if (target.pluginKing) {
                    king = target;
                }
            }
        }

        // 将宿主apk的信息添加到plugins中
        for (PluginInfo hostInfo : hostPlugins) {
            boolean contain = false;
            for (PluginInfo target : finalPlugins) {
                if (TextUtils.equals(target.packageName, hostInfo.packageName)) {
                    contain = true;
                    break;
                }
            }
            if (!contain) {
                finalPlugins.add(hostInfo);
            }
        }

        pluginSource.setPlugins(finalPlugins);

        long costTime = System.currentTimeMillis() - start;

        Log.d(LOG_TAG, "pluginInitialize cost time : " + costTime + " ms");
    }


    /**
     * 对插件按照packageName分类
     *
     * @param target    插件列表
     * @return  分类后的插件列表
     */
    private List<PluginGroup> groupByPackage(final List<PluginInfo> target) {
        List<PluginGroup> groups = new ArrayList<>(target.size());
        for (PluginInfo info : target) {
            PluginGroup group = null;
            // Finds an existing group holding the same package name; TextUtils.equals treats two
            // null names as equal, so plugins with null names share one group.
            search:
            for (PluginGroup g : groups) {
                for (PluginInfo inGroup : g.plugins) {
                    if (TextUtils.equals(info.packageName, inGroup.packageName)) {
                        group = g;
                        break search;
                    }
                }
            }
            if (group == null) {
                group = new PluginGroup();
                group.plugins = new ArrayList<>(2);
                // A group started by a pluginKing plugin is inserted at index 0, so initialize
                // selects it first.
                if(info.pluginKing){
                    groups.add(0,group);
                }else {
                    groups.add(group);
                }
            }
            // Inserts before the first entry that is older, or equal in version when the new entry
            // is installed, else appends. Example: in [v7, v5], a new v6 goes to index 1, a new
            // installed v5 also goes to index 1 ahead of the old v5, and a new v5 that is not
            // installed is appended.
            int i = group.plugins.size();
            for (int idx = 0; idx < group.plugins.size(); idx++) {
                PluginInfo atIdx = group.plugins.get(idx);
                if (atIdx.versionCode < info.versionCode || (atIdx.versionCode == info.versionCode && info.installState == InstallState.INSTALLED)) {
                    i = idx;
                    break;
                }
            }
            group.plugins.add(i, info);
        }
        return groups;
    }

    /**
     * 获取宿主apk内置的plugin信息
     *
     * @param appId     宿主的appId
     * @return  宿主apk内置的plugin信息
     */
    private List<PluginInfo> getHostPluginInfos(PluginSource pluginSource, int appId) {
        long start = System.currentTimeMillis();
        ZipFile zipFile = null;
        try {
            // Each candidate's libFileName is looked up in the lib folder of the app data
            // directory first, and a file found there is read directly.
            String libPath = AppContext.getContext().getApplicationInfo().dataDir+"/lib/";
            // An empty source gives an immutable empty list before any zip file is opened.
            if (pluginSource == null || pluginSource.isEmpty()) {
                return Collections.emptyList();
            }

            List<PluginInfo> result = new ArrayList<>();
            Iterator<PluginInfo> iterator = pluginSource.getPlugins(appId).iterator();
            while (iterator != null && iterator.hasNext()) {
                PluginInfo pluginInfo = iterator.next();
                // Only entries with bit 1 of flags set and a non-empty libFileName are treated as
                // host-shipped.
                if ( pluginInfo != null && (pluginInfo.flags&1) != 0 && !TextUtils.isEmpty(pluginInfo.libFileName)) {
                    //先检查libPath下是否有文件
                    File libFile = new File(libPath,pluginInfo.libFileName);
                    PluginInfo pg = null;
                    if(libFile != null && !libFile.exists()){
                        // The app's own APK is opened lazily once and shared by all entries; the
                        // finally block closes it.
                        if (zipFile == null) {
                            zipFile = new ZipFile(AppContext.getContext().getApplicationInfo().sourceDir);
                        }
                        // Otherwise the library is taken from the APK's lib/armeabi entry; when
                        // that entry is absent the plugin is skipped without notice.
                        ZipEntry zipEntry = zipFile.getEntry("lib/armeabi/" + pluginInfo.libFileName);
                        if (zipEntry != null) {
                            File cacheLibFolder = new File(AppContext.getContext().getFilesDir(), "ssLib");
                            File cacheLibFile = new File(cacheLibFolder,pluginInfo.libFileName);
                            if(!cacheLibFile.getParentFile().exists()){
                                cacheLibFile.getParentFile().mkdirs();
                            }
                            // Extracts again only when the cached file under ssLib is missing or
                            // its length differs from the entry's uncompressed size, so an
                            // unchanged cache is reused across launches.
                            if (!cacheLibFile.exists() || cacheLibFile.length() != zipEntry.getSize()) {
                                IoUtils.extractEntry(zipFile,zipEntry, cacheLibFile);
                            }
                            PluginInfo pi = this.readPluginInfo(cacheLibFile);
                            if(pi!=null){
                                result.add(pi);
                            }
                        }
                    }else{
                        pg = this.readPluginInfo(libFile);
                        if(pg !=null){
                            result.add(pg);
                        }
                    }
                }
            }

            long costTime = System.currentTimeMillis() - start;
                 Log.d(LOG_TAG, "getHostPluginAttibutes cost time " + costTime + " ms");
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return Collections.emptyList();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取已安装插件列表
     *
     * @param appId         宿主的appId
     * @return  已安装插件列表
     */
    private List<PluginInfo> getInstalledPluginInfos(final PluginSource source, int appId) {
        if (source == null) {
            return Collections.emptyList();
        }

        final List<PluginInfo> installed = new ArrayList<>();

        String pluginDir = DownloadConfig.getPluginDir();
        File pluginDirectory = new File(pluginDir);
        // 删除特殊子目录
        cleanStaleDirs(pluginDirectory);

        List<File> pluginPathList = findBaseApks(pluginDirectory);
        List<String> packageNames = new ArrayList<>();

        // Package names the source lists for appId; an APK counts as this app's only when its full
        // path contains one of them as a substring.
        List<PluginInfo> pisTemp = source.getPlugins(appId);
        for(PluginInfo pi : pisTemp){
            if(pi!=null&&!TextUtils.isEmpty(pi.packageName)){
                packageNames.add(pi.packageName);
            }
        }

        for (int i = 0; pluginPathList!=null&& i < pluginPathList.size(); i++) {
            final File tempPath = pluginPathList.get(i);
            if ( tempPath==null||!tempPath.exists() ){
                continue;
            }
            // 过滤非当前appId的插件
            boolean isAppPlugin = false;
            for (String packageName : packageNames){
                if(tempPath.getPath()!=null && tempPath.getPath().contains(packageName)){
                    isAppPlugin = true;
                    break;
                }
            }
            if(!isAppPlugin){
                continue;
            }
            PluginInfo pi = this.readPluginInfo(tempPath);
            pi.installState = InstallState.INSTALL_FAILED;
            if(pi!=null){
                // Only plugins the installer reports as installed with this exact package name and
                // versionCode are kept, marked INSTALLED; the rest are left out of the list but
                // stay on disk.
                if(PluginInstaller.getInstance().isInstalled(pi.packageName, pi.versionCode)){
                    pi.installState = InstallState.INSTALLED;
                    installed.add(pi);
                }
            }
        }
        return installed;
    }

    /**
     * 清理插件安装目录下面的废弃目录
     *
     * @param directory 插件安装目录
     */
    private void cleanStaleDirs(final File directory) {
        if(directory!=null&&directory.exists()){
            // 第一层目录
            File[] files = directory.listFiles();
            // 遍历目录
            for (int i = 0; files!=null&&i < files.length; i++) {
                final File file = files[i];
                // 第二层目录
                if(file!=null&&file.exists()){
                    // listFiles is used only to visit every second-level entry: the filter returns
                    // false for all of them and the result is discarded. Any entry whose name
                    // neither starts with version- nor equals data is handed to PathCleaner.clean;
                    // for example dir/pkg/version-3 stays and dir/pkg/tmp is cleaned.
                    file.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            if(pathname!=null&&pathname.getName()!=null&&!pathname.getName().startsWith("version-") && !pathname.getName().equals("data")){
                                PathCleaner.clean(pathname.getPath());
                            }
                            return false;
                        }
                    });
                }
            }
        }

    }

    /**
     * Recursively collects every file below directory whose name ends with base-1.apk. Returns
     * null for a null argument or a plain file, and an empty list when a directory is empty or
     * cannot be listed.
     */
    public List<File> findBaseApks(File directory) {
        if (directory == null || directory.isFile()) {
            return null;
        }

        List<File> baseApkList = new ArrayList<File>();
        // 第一层目录
        File[] files = directory.listFiles();
        // 遍历目录
        for (int i = 0; files!=null&&i < files.length; i++) {
            if (files[i].isDirectory()) { // 目录
                List<File> temp = findBaseApks(files[i]);
                if (temp != null && temp.size() > 0) {
                    baseApkList.addAll(temp);
                }
            } else if (files[i].isFile() && files[i].getName().endsWith("base-1.apk")) { // 文件
                baseApkList.add(files[i]);
            }
        }

        return baseApkList;
    }



    /**
     * 扫描下载目录的插件信息，并删除失效的插件
     * @param source    插件源信息
     * @param appId     宿主的appId
     * @return          扫描到的插件信息
     */
    private List<PluginInfo> scanDownloadedPlugins(final PluginSource source, int appId) {
        if (source == null) {
            return Collections.emptyList();
        }

        List<String> packageNames = new ArrayList<>();

        List<PluginInfo> pisTemp = source.getPlugins(appId);
        for(PluginInfo pi : pisTemp){
            if(pi!=null&&!TextUtils.isEmpty(pi.packageName)){
                packageNames.add(pi.packageName);
            }
        }

        List<PluginInfo> result = new ArrayList<>();
        String downloadPath = DownloadConfig.getDownloadDir();
        File pluginFiles[] = new File(downloadPath).listFiles();
        for (int i = 0; pluginFiles!=null && i < pluginFiles.length; i++) {
            final File target = pluginFiles[i];
            // Only files with one of these five extensions are considered; any other file is left
            // in place.
            if (!(target.getName().endsWith(".apk") || target.getName().endsWith(".so") || target.getName().endsWith(".zip") || target.getName().endsWith(".rar") || target.getName().endsWith(".jar"))) {
                continue;
            }
            boolean isAppPlugin =  false;
            for (String packageName : packageNames){
                // When the source lists at least one package, a file qualifies if its name starts
                // with a listed package or if it is any .apk. With no packages listed nothing
                // qualifies; for example, with com.a listed, com.a_2.so and other.apk pass but
                // other.so does not.
                if((packageName!=null&&target.getName().startsWith(packageName)) || target.getName().endsWith(".apk")){
                    isAppPlugin =  true;
                    break;
                }
            }
            //不包含不能进行apk校验
            if(!isAppPlugin) continue;
            // Files that pass verification are parsed, and files that fail are deleted from the
            // download directory.
            if (ApkVerifier.verify(target.getPath())) {
                PluginInfo pg = readPluginInfo(target);
                result.add(pg);
            } else {
                target.delete();
            }
        }
        return result;
    }



    /**
     * 解析插件兼容性
     * @param target        解析目标
     * @param allPlugins    所有插件
     * @param groups        所有插件分组
     * @param host          宿主
     * @param resolving     已经解析插件
     * @param clusters      插件簇
     */
    public void resolveDependencies(PluginInfo target, List<PluginInfo> allPlugins, List<PluginGroup> groups, PluginInfo host, List<PluginInfo> resolving, List<PluginCluster> clusters) {
        // 跳过解析过的插件
        if (target.matchState == MatchState.MATCHED || target.matchState == MatchState.UNMATCHED) {
            // MATCHED and UNMATCHED are final and cached on the PluginInfo, so a plugin settled in
            // any group is not checked again; any other state is resolved anew.
            return;
        }

        // 检测兼容性
        if (!isCompatible(target, host)) {
            target.matchState = MatchState.UNMATCHED;
            return;
        }

        // 父插件或者没有依赖的插件不用解析
        if (target.pluginKing || target.pluginDependencies == null || target.pluginDependencies.size() == 0) {
            target.matchState = MatchState.MATCHED;
            return;
        }

        // 解析依赖的插件
        resolving.add(target);

        // result stays NOTCHECK while each dependency is met outright. It turns UNCERTAIN when a
        // dependency lies on the current resolution path or is itself uncertain, and UNMATCHED
        // ends the loop at the first unmet dependency.
        MatchState result = MatchState.NOTCHECK;
        for (PluginDependency dependency : target.pluginDependencies) {
            boolean depSatisfied = false;
            // 检测依赖插件的兼容性
            PluginGroup dependencyGroup = null;
            search:
            for (PluginGroup g : groups) {
                // A group is identified by the package name of its first member; all members share
                // that name.
                if (dependency.packageName.equals(g.plugins.get(0).packageName)) {
                    dependencyGroup = g;
                    break search;
                }
            }

            if (dependencyGroup != null) {
                // Candidates are tried newest first, and the first in-range one that ends MATCHED
                // or UNCERTAIN satisfies the dependency. Example: with min 3 and max 0 and a group
                // [v5, v4], v5 is resolved, and v4 is tried only if v5 ends UNMATCHED.
                for (PluginInfo dep : dependencyGroup.plugins) {
                    if (isVersionInRange(dep.versionCode, dependency.minVersion, dependency.maxVersion)) {
                        // A candidate already on the resolving path means a loop. If A depends on
                        // B and B on A, resolving B finds A there, so both go into one cluster and
                        // B becomes UNCERTAIN instead of recursing without end; A then turns
                        // UNCERTAIN too.
                        if (resolving.contains(dep)) {
                            result = MatchState.UNCERTAIN;
                            mergeClusters(clusters, target, dep);
                            depSatisfied = true;
                            break;
                        }
                        resolveDependencies(dep, allPlugins, groups, host, resolving, clusters);
                        if (dep.matchState == MatchState.MATCHED) {
                            depSatisfied = true;
                            break;
                        } else if (dep.matchState == MatchState.UNCERTAIN) {
                            result = MatchState.UNCERTAIN;
                            mergeClusters(clusters, target, dep);
                            depSatisfied = true;
                            break;
                        }
                    }
                }
            }
            // When no group member satisfies the dependency, or no group has its package, it falls
            // back to satisfiesDependency over allPlugins; initialize passes the host-shipped
            // plugins in that role.
            if (!depSatisfied && !satisfiesDependency(allPlugins, dependency)) {
                result = MatchState.UNMATCHED;
                break;
            }
        }
        // NOTCHECK here means every dependency was met outright, so the plugin becomes MATCHED.
        target.matchState = result == MatchState.NOTCHECK ? MatchState.MATCHED : result;
        // The settled target is removed from the first cluster that lists it, then popped off the
        // resolving path so other branches may visit it again.
        for (PluginCluster cluster : clusters) {
            if (cluster.members.contains(target)) {
                cluster.remove(target);
                break;
            }
        }
        resolving.remove(target);
    }    

    public boolean isCompatible(PluginInfo base, PluginInfo host) {
        // 父插件的依赖信息在资产目录中
        PluginInfo dependencySource = null;
        // && binds tighter than ||, so this reads (base != null && base.pluginKing) || host ==
        // null. In that case limits come from the app's own plugin.dps asset; otherwise they come
        // from the host plugin's declared dependencies.
        if(base!=null&&base.pluginKing||host==null){
            try {
                // If the asset is missing or unreadable the exception is swallowed,
                // dependencySource stays null and no per-plugin limit is applied.
                InputStream is = AppContext.getContext().getAssets().open("plugin.dps");
                dependencySource = this.parsePluginInfo(is);
            }catch (Exception e){ }
        } else {
            dependencySource = host;
        }
        
        // Every entry naming base's package must admit base's versionCode; one failing entry makes
        // base incompatible.
        if(dependencySource!=null&&dependencySource.pluginDependencies!=null&&base!=null){
            for(PluginDependency pd:dependencySource.pluginDependencies){
                if(pd!=null&& TextUtils.equals(pd.packageName,base.packageName)){
                    if(!isVersionInRange(base.versionCode,pd.minVersion,pd.maxVersion)){
                        return false;
                    }
                }
            }
        }

        if(base!=null && base.hostDependency != null){
            int hostVersion = 0;
            // For a king or a missing host, the app's own versionCode is used, raised to its
            // SS_VERSION_CODE metadata value when that is larger; for example 120 and 130 give
            // 130. Otherwise the host plugin's versionCode is used, and a failed package lookup
            // leaves hostVersion at 0.
            if(base.pluginKing || host == null ){
                try {
                    String packageName = AppContext.getContext().getPackageName();
                    PackageInfo  mPackageInfo = AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
                    ApplicationInfo ai = AppContext.getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);

                    hostVersion   = mPackageInfo.versionCode;
                    if(ai.metaData!=null&&!ai.metaData.isEmpty()){
                        hostVersion = Math.max(ai.metaData.getInt("SS_VERSION_CODE"),hostVersion);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                if(host!=null){
                    hostVersion = host.versionCode;
                }
            }

            // A hostDependency with maxVersion 0 puts no upper bound on the host version.
            return isVersionInRange(hostVersion,base.hostDependency.minVersion,base.hostDependency.maxVersion);
        }

        return true;
    }


    /**
     * Only the first plugin carrying the dependency's package name decides the result, and later
     * entries with that name are not examined; no entry with the name gives false.
     */
    public boolean satisfiesDependency(List<PluginInfo> pluginInfos, PluginDependency dependency) {
        for (PluginInfo pluginInfo : pluginInfos) {
            if (pluginInfo.packageName.equals(dependency.packageName)) {
                return isVersionInRange(pluginInfo.versionCode, dependency.minVersion, dependency.maxVersion);
            }
        }

        return false;
    }

    /**
     * Puts lhs and rhs into one cluster. A single cluster holding either is reused. With none, a
     * new empty cluster is appended. With several, a new cluster built by merge from all of them
     * replaces them in clusters; for example, {A,B} and {C,D} merged for B and C become one
     * cluster.
     */
    private void mergeClusters(List<PluginCluster> clusters, PluginInfo lhs, PluginInfo rhs) {
        List<PluginCluster> tempClusters = new ArrayList<>(2);
        for (PluginCluster cluster : clusters) {
            if (cluster.members.contains(lhs) || cluster.members.contains(rhs)) {
                tempClusters.add(cluster);
            }
        }
        PluginCluster target;
        if (tempClusters.size() == 1) {
            target = tempClusters.get(0);
        } else {
            target = new PluginCluster();
            if (tempClusters.isEmpty()) {
                clusters.add(target);
            } else {
                for (PluginCluster cluster : tempClusters) {
                    target.merge(cluster);
                    clusters.remove(cluster);
                }
                clusters.add(target);
            }
        }
        target.add(lhs);
        target.add(rhs);
    }


    /**
     * 解析插件的Manifest文件
     *
     * @param manifestStream    Manifest文件的inputStream
     * @return  插件信息
     */
    public PluginInfo parsePluginInfo(InputStream manifestStream) {

        String descString = readStreamAsString(manifestStream);
        PluginInfo target = new PluginInfo();
        // Empty or null input yields a blank PluginInfo rather than null, so readPluginInfo can
        // set path on the result directly.
        if (TextUtils.isEmpty(descString)) {
            return target;
        }
        try {
            // Malformed JSON throws here; the exception is logged and the blank PluginInfo is
            // returned.
            JSONObject jobj = NBSJSONObjectInstrumentation.init(descString);
            if(jobj!=null){
                target.packageName = jobj.optString("packageName");
                target.versionCode = jobj.optInt("versionCode");
                target.pluginKing = jobj.optBoolean("pluginKing");
                // shareRes defaults to true when absent, the other flags default to false, numbers
                // to 0 and packageName to an empty string, as org.json's opt methods do.
                target.shareRes = jobj.optBoolean("shareRes",true);

                // 解析插件对宿主的依赖
                JSONObject hostAttr = jobj.optJSONObject("dependOnHost");
                if (hostAttr != null) {
                    if(target.hostDependency==null){
                        target.hostDependency = new PluginDependency();
                    }
                    target.hostDependency.packageName = hostAttr.optString("packageName");
                    // minVersion is the larger of versionCode and minVersionCode, so either key
                    // works; versionCode 10 with minVersionCode 12 gives 12. A missing
                    // maxVersionCode gives 0, which isVersionInRange treats as no upper limit.
                    target.hostDependency.minVersion = Math.max(hostAttr.optInt("versionCode") ,hostAttr.optInt("minVersionCode"));
                    target.hostDependency.maxVersion = hostAttr.optInt("maxVersionCode");
                }
                // 解析父插件
                JSONArray plugins = jobj.optJSONArray("dependOnPlugins");
                if (plugins != null && plugins.length() > 0) {
                    if(target.pluginDependencies==null){
                        target.pluginDependencies = new ArrayList<>();
                    }
                    for (int i = 0; i < plugins.length(); i++) {
                        JSONObject pluginObj = plugins.optJSONObject(i);
                        // Array elements that are not JSON objects are skipped; each object yields
                        // one dependency parsed by the same min and max rules as the host
                        // dependency.
                        if (pluginObj != null) {
                            PluginDependency pluginDependency = new PluginDependency();
                            pluginDependency.packageName = pluginObj.optString("packageName");
                            pluginDependency.minVersion = Math.max(pluginObj.optInt("versionCode") , pluginObj.optInt("minVersionCode"));
                            pluginDependency.maxVersion =   pluginObj.optInt("maxVersionCode");
                            target.pluginDependencies.add(pluginDependency);
                        }
                    }
                }
                
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return target;
    }

    
    /**
     * 读取插件的Manifest文件
     *
     * @param pluginFile    插件文件
     * @return  插件信息
     */
    public PluginInfo readPluginInfo(File pluginFile) {
        // Returns null only for a null or missing file; otherwise the result is non-null even when
        // the archive has no plugin.dps.
        if (pluginFile == null || !pluginFile.exists()) {
            return null;
        }
        PluginInfo info = parsePluginInfo(openManifestStream(pluginFile.getPath()));
        info.path = pluginFile.getPath();

        // The platform's archive parse fills gaps: packageName only when plugin.dps left it empty,
        // and versionCode as the larger of the two. When the file cannot be parsed as a package,
        // the plugin.dps values stand.
        PackageInfo packageInfo = AppContext.getContext().getPackageManager().getPackageArchiveInfo(pluginFile.getPath(), 0);
        if (packageInfo != null) {
            info.packageName = TextUtils.isEmpty(info.packageName) ? packageInfo.packageName : info.packageName;
            info.versionCode = Math.max(packageInfo.versionCode, info.versionCode) ;
        }
        return info;
    }

    /**
     * 判断依赖版本是否在插件版本的支持版本范围内
     *
     * @param target    待检测的版本
     * @param min       最低版本
     * @param max       最高版本，为0时不限制
     * @return  是否在范围内
     */
    public boolean isVersionInRange(int target, int min, int max) {
        // max 0 means no upper bound and is replaced by target, so only min is checked. Examples:
        // (5,3,0) is true, (5,3,4) is false and (2,3,0) is false.
        if (max == 0) {
            max = target;
        }

        if (target < min || target > max) {
            return false;
        }

        return true;
    }

    
    /**
     * Builds a separate AssetManager, points it at the plugin archive through the hidden
     * addAssetPath method found by reflection, and opens plugin.dps from its assets. Any failure,
     * including a missing asset, returns null.
     */
    private InputStream openManifestStream(String pluginFilePath) {
        Resources mResources = null;
        InputStream descStream = null;
        try {
            final AssetManager asm = AssetManager.class.newInstance();
            Method md = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
            md.setAccessible(true);
            md.invoke(asm, pluginFilePath);
            DisplayMetrics metrics = AppContext.getContext().getResources().getDisplayMetrics();
            mResources = (new Resources(asm, metrics, null));

            descStream = mResources.getAssets().open("plugin.dps");
        } catch (Exception e) {}

        return descStream;
    }

    /**
     * Reads the whole stream and decodes it with the platform default charset; null input or a
     * failed copy gives null, which parsePluginInfo treats as empty.
     */
    private String readStreamAsString(InputStream in) {
        if (in != null) {
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                IoUtils.copyStream(in,buffer);
                return buffer.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }
    

}
