/*
 * Reads the plug-in list from the assets file plugins.conf, a JSON array of objects, and turns
 * each object into a PluginInfo with package name, plug-in name, type bits and load mode. A read
 * or parse failure, or an empty array, gives an empty list instead of an exception.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 插件加载器
 */
@NBSInstrumented
public class PluginLoader {
	
	/**
	 * 读取配置文件
	 */
	public static Collection<PluginInfo> loadPlugins(Context context) {
		// 从assets目录加载文件
		String content = null;
		try {
			InputStream is = context.getAssets().open("plugins.conf");
			// 读取数据
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			IoUtils.copy(is, baos);
			// 转为字符串
			content = baos.toString();
		} catch (Exception e) {
			// Nothing to do
		}
		// 转换为Json数组
		if (!TextUtils.isEmpty(content)) {
			try {
				// Content that is not a JSON array throws here and ends in the empty list;
				// elements that are not objects are skipped below.
				JSONArray array = NBSJSONArrayInstrumentation.init(content);
				if (array != null && array.length() > 0) {
					List<PluginInfo> plugins = new ArrayList<PluginInfo>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject desc = array.optJSONObject(i);
						if (desc != null) {
							PluginInfo plugin = new PluginInfo();
							// Missing keys give "" for the names and 0 for pluginType and
							// loadSign.
							plugin.packageName = desc.optString("packageName");
							plugin.pluginName = desc.optString("pluginName");
							// 插件功能
							plugin.pluginType = desc.optInt("pluginType");
							// 加载模式
							if (desc.optInt("loadSign") == 1) {
								plugin.loadMode = PluginInfo.LoadMode.RIGHTNOW;
							} else {
								plugin.loadMode = PluginInfo.LoadMode.LAZY;
							}
							// 类型带4标志的插件，立即加载
							if ((plugin.pluginType & 4) != 0) {
								// Example: pluginType 5 with loadSign 0 starts LAZY, then 5 & 4 =
								// 4 forces RIGHTNOW.
								plugin.loadMode = PluginInfo.LoadMode.RIGHTNOW;
							}
							plugins.add(plugin);
						}
					}
					return plugins;
				}
			} catch (Exception e) {
				// Nothing to do
			}
		}
		return Collections.emptyList();
	}
	
}
