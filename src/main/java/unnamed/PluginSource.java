/*
 * Keeps plug-in descriptions in a concurrent map keyed by package name; entries with a null or
 * empty package name are ignored. addPlugin keeps the first entry for a name, putPlugin replaces
 * it, and updatePlugin merges into the stored object through updateFrom. Readers iterate over a
 * snapshot copy of the values, so changes made during iteration are not seen.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 插件源管理
 */
public final class PluginSource {

	private ConcurrentHashMap<String, PluginInfo> plugins = new ConcurrentHashMap<String, PluginInfo>();
	
	/**
	 * 添加插件描述信息
	 */
	public void addPlugin(PluginInfo plugin) {
		// 未指定包名，或者已存在同名插件，则忽略
		if (plugin == null
				|| TextUtils.isEmpty(plugin.packageName)
				|| plugins.containsKey(plugin.packageName)) {
			return;
		}
		// 添加到映射表
		plugins.put(plugin.packageName, plugin);
	}
	
	/**
	 * 添加插件
	 */
	public void addPlugins(Collection<PluginInfo> pluginSet) {
		if (pluginSet != null && !pluginSet.isEmpty()) {
			for (PluginInfo plugin : pluginSet) {
				addPlugin(plugin);
			}
		}
	}

	/**
	 * 更新插件列表
	 */
	public void updatePlugins(Collection<PluginInfo> pluginSet) {
		if (pluginSet != null && !pluginSet.isEmpty()) {
			for (PluginInfo plugin : pluginSet) {
				updatePlugin(plugin);
			}
		}
	}
	
	/**
	 * 更新插件
	 */
	public void updatePlugin(PluginInfo plugin) {
		if (plugin == null || TextUtils.isEmpty(plugin.packageName)) {
			return;
		}
		// The stored object is changed in place, so references handed out earlier see the update.
		PluginInfo old = plugins.get(plugin.packageName);
		if (old != null) {
			old.updateFrom(plugin); // 更新
		} else {
			addPlugin(plugin); // 添加
		}
	}
	
	/**
	 * 添加或覆盖插件
	 */
	public void putPlugin(PluginInfo info) {
		if (info != null && !TextUtils.isEmpty(info.packageName)) {
			plugins.put(info.packageName, info);
		}
	}
	
	/**
	 * 删除插件
	 */
	public void removePlugin(String packageName) {
		plugins.remove(packageName);
	}

	/**
	 * 根据包名，获取指定插件描述信息
	 */
	public PluginInfo getPlugin(String packageName) {
		return plugins.get(packageName);
	}

	/**
	 * 清除
	 */
	public void clear() {
		plugins.clear();
	}

	/**
	 * 是否为空
	 */
	public boolean isEmpty() {
		return plugins.isEmpty();
	}

	/**
	 * 返回插件迭代器
	 */
	public Iterator<PluginInfo> pluginIterator() {
		// Copying makes iteration independent of later changes to the map.
		Collection<PluginInfo> infos = new ArrayList<PluginInfo>(plugins.values());
		if (infos != null) {
			return infos.iterator();
		} else {
			return null;
		}
	}
	
	/**
	 * 根据类型取出插件的信息
	 */
	public List<PluginInfo> getPluginsByType(int type) {
		final List<PluginInfo> plugins = new ArrayList<PluginInfo>();
		// Example: type 5 (bits 1 and 4) matches plug-ins of type 5 or 4 but not 1, whose bit 4
		// differs. Type 1 matches 1 or 3 but not 5.
		for (final Iterator<PluginInfo> itor = pluginIterator(); itor != null && itor.hasNext(); ) {
			PluginInfo info = itor.next();
			// 要求类型有交集，且标志位4相同
			if (info != null
					&& ((info.pluginType & type) != 0)
					&& ((info.pluginType & 4)
							== (type & 4))) {
				plugins.add(info);
			}
		}
		return plugins;
	}

	/**
	 * 获取"默认"插件
	 */
	public PluginInfo getDefaultPlugin() {
		if(plugins ==null ||plugins.isEmpty()){
			return null;
		}
		// When several entries are marked default, the one returned depends on the map's iteration
		// order.
		Iterator<PluginInfo> it = pluginIterator();
		while (it != null && it.hasNext()) {
			PluginInfo info = it.next();
			if (info.isDefault) {
				return info;
			}
		}
		return null;
	}

	/** The plug-ins of one app id (a plug-in type mask, see getPluginsByType). */
	public List<PluginInfo> getPlugins(int appId) {
		return getPluginsByType(appId);
	}

	/** Replaces all plug-ins with the given ones. */
	public void setPlugins(List<PluginInfo> pluginList) {
		// The two steps are separate, so a concurrent reader may see no plug-ins in between.
		// Within pluginList the first entry for a package name wins.
		clear();
		addPlugins(pluginList);
	}
	
}
