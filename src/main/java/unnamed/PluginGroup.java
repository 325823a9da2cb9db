/*
 * Holds the plugin files that share one package name and picks the one to use. selectBestPlugin
 * resolves entries in list order until one reaches MATCHED, then passes the path of every later
 * entry to the callback for deletion; entries before the winner that failed are kept.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import unnamed.PluginInfo.MatchState;

public class PluginGroup {


    /**
     * Order matters here: groupByPackage keeps it highest versionCode first, with installed
     * entries ahead of not-installed ones at equal versions.
     */
    public List<PluginInfo> plugins;

    /**
     * 筛选插件
     *
     * @param hostPlugins  host
     * @param groups       所有插件分组
     * @param king         父插件
     * @param callback     删除回调
     * @return  筛选出的插件
     */
    public PluginInfo selectBestPlugin(List<PluginInfo> hostPlugins, List<PluginGroup> groups, PluginInfo king, PathDeleteCallback callback) {
        // 遍历所有包名相同的插件，找到一个兼容最高版本的插件
        PluginInfo target = null;
        for (PluginInfo item : plugins) {
            if (target == null) {
                PluginManager.getInstance().resolveDependencies(item, hostPlugins, groups, king, new ArrayList<PluginInfo>(1), new ArrayList<PluginCluster>(1));
                if (item.matchState == MatchState.MATCHED) {
                    target = item;
                }
            }else{
                if(callback!=null){
                    callback.deletePath(item.path);
                }
            }
        }
        return target;
    }

    public static interface PathDeleteCallback {
        void deletePath(String path);
    }

}
