/*
 * Holds the access rules parsed from the latest config and answers the web container's questions
 * about them. onConfigLoaded builds fresh host and method collections and then swaps them into
 * volatile fields. A reader therefore sees either the old collection or the new one, never one
 * still being filled. isTrusted and isMethodAllowed check by host name, while handlePageFinished
 * and getFallbackUrl decide whether a local page stays or the fallback page loads.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Takes each web-app config.json that WebAppManager loads (the bundled one or a downloaded update):
 * its "route" table goes to the manager, and its "security" part says which page hosts may call
 * every bridge method ("trusted") and which methods the other hosts may call ("methods", by host).
 */
public class WebAppListener {
    /**
     * These stay empty until the first config arrives, so every host check fails before then.
     */
    private volatile Set<String> trustedHosts = Collections.emptySet();
    private volatile Map<String, Set<String>> allowedMethods = Collections.emptyMap();
    private volatile String fallbackUrl;

    public void onConfigLoaded(WebAppManager manager, JSONObject config) {
        if (config == null) {
            return;
        }
        // The route table is passed on even when security is absent; a config without "route"
        // hands the manager null.
        manager.updateRouteRules(config.optJSONObject("route"));

        Set<String> trusted = new HashSet<String>();
        Map<String, Set<String>> methods = new HashMap<String, Set<String>>();
        JSONObject security = config.optJSONObject("security");
        if (security != null) {
            JSONArray hosts = security.optJSONArray("trusted");
            // The null test inside the loop condition makes a missing array count as zero hosts.
            for (int i = 0; hosts != null && i < hosts.length(); i++) {
                trusted.add(hosts.optString(i));
            }
            JSONObject byHost = security.optJSONObject("methods");
            if (byHost != null) {
                for (java.util.Iterator<String> it = byHost.keys(); it.hasNext(); ) {
                    String host = it.next();
                    JSONArray names = byHost.optJSONArray(host);
                    Set<String> set = new HashSet<String>();
                    for (int i = 0; names != null && i < names.length(); i++) {
                        set.add(names.optString(i));
                    }
                    // A host whose value is not an array still gets an entry, with an empty set,
                    // so it may call no method.
                    methods.put(host, set);
                }
            }
        }
        // The two fields are swapped one after the other, so for a moment a reader can see the new
        // hosts alongside the old method map.
        trustedHosts = trusted;
        allowedMethods = methods;
        // optString with a null default leaves fallbackUrl null when the config has no "fallback"
        // key, and each new config replaces the old value.
        fallbackUrl = config.optString("fallback", null);
    }

    /**
     * This reads the web view's current host, so the answer follows whatever page is loaded now.
     */
    public boolean isTrusted(NewsWebContainer host) {
        return isTrustedHost(host == null ? null : host.webView.getHost());
    }

    /**
     * Whether the host of this url is one of the config's trusted hosts.
     */
    public boolean isTrusted(String url) {
        return isTrustedHost(url == null ? null : android.net.Uri.parse(url).getHost());
    }

    /** A trusted host is taken as the app's server setting points it (ServerSetting), as the app's pages are. */
    private boolean isTrustedHost(String name) {
        for (String trusted : trustedHosts) {
            if (name != null && (name.equals(trusted)
                    || name.equals(android.net.Uri.parse(ServerSetting.serverUrl("http://" + trusted + "/")).getHost()))) {
                return true;
            }
        }
        return false;
    }

    public boolean isMethodAllowed(NewsWebContainer host, String methodName) {
        String name = host == null ? null : host.webView.getHost();
        if (name == null) {
            return false;
        }
        // The lookup is by exact host string; the "trusted" list has no bearing here.
        Set<String> methods = allowedMethods.get(name);
        return methods != null && methods.contains(methodName);
    }

    /**
     * A finished page is handled unless it is a page of the local web-app copy (file:) while the
     * manager no longer uses that copy; the caller then loads getFallbackUrl().
     */
    public boolean handlePageFinished(NewsWebContainer host) {
        String url = host == null ? null : host.webView.getUrl();
        // For example, a file: page while isUsingLocalCopy() is false returns false; a null url,
        // any other scheme, or a file: page while the local copy is in use returns true.
        return url == null || !url.startsWith("file:") || WebAppManager.getInstance().isUsingLocalCopy();
    }

    /**
     * The page the config names under "fallback" (the remote copy of the web app), or null.
     */
    public String getFallbackUrl() {
        return fallbackUrl;
    }
}
