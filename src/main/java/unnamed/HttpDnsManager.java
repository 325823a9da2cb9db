/*
 * Runs a lazily created singleton that resolves server hosts over HTTP and feeds the results into
 * a DnsCache that rewrites outgoing URLs. With fallback set, resolution has two stages. First a
 * DNS-server lookup returns a server and domain, which are cached as a mapping. Then the listed
 * hosts are resolved against that server, and applyResult stores each mapping. When the cache
 * drops an expired entry, its listener calls resolveHost, which uses addPending to avoid asking
 * twice. If the lookup fails, cacheFallback maps each address to itself for six seconds, so a new
 * attempt follows soon.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDnsManager {
    private static volatile HttpDnsManager instance;
    /**
     * Starts as the authority of the configured server URL. Each DNS-server lookup response first
     * sets it to null, then to the returned server if one is present.
     */
    private String resolvedServer = Uri.parse(ServerSetting.serverUrl("http://api.newsapp.example/")).getEncodedAuthority();
    private DnsCache cache = new DnsCacheImpl();

    private HttpDnsManager(){
    }

    public static HttpDnsManager getInstance() {
        if (instance == null) {
            synchronized (HttpDnsManager.class) {
                // The second check inside the lock keeps two threads from building two instances,
                // and the volatile field publishes the result.
                if(instance == null) {
                    instance = new HttpDnsManager();
                    instance.cache.setListener(new DnsCache.DnsCacheListener() {
                        @Override
                        public void onExpired(ServerAddress old) {
                            // The expiry of any entry triggers a new resolution of that entry's
                            // source address.
                            instance.resolveHost(old);
                        }
                    });
                }
            }
        }
        return instance;
    }

    public DnsCache getCache() {
        return cache;
    }

    public void refresh(final List<ServerAddress> oldAddressList) {
        // Empties both the entries and the pending list, then always goes through the DNS-server
        // lookup stage.
        cache.clear();
        resolveList(oldAddressList, true);
    }

    /**
     * Starts the cache with the given servers, each used as it is until a resolution replaces it.
     */
    public void setInitialAddresses(List<ServerAddress> addressList) {
        for (ServerAddress address : addressList) {
            // Each address maps to a copy of itself, so URLs keep their host until a resolved
            // entry replaces the mapping.
            cache.addEntry(address, address.copy());
        }
    }

    public URL resolveUrl(URL url) {
        return cache.resolve(url);
    }

    private void resolveHost(final ServerAddress old) {
        // Makes no request when the source is already pending or the pending list is full.
        if (cache.addPending(old)) {
            final List<ServerAddress> oldAddressList = new ArrayList<>();
            oldAddressList.add(old);
            // The address's own fallback flag decides whether the DNS-server lookup runs first.
            resolveList(oldAddressList, old.fallback);
        }
    }

    // Maps each address to itself for a short while when resolution fails
    private void cacheFallback(final List<ServerAddress> oldAddressList) {
        // Six seconds ahead: with now at 1000 ms, entries expire after 7000. resolve then drops
        // them and the listener asks again.
        long expiredTime = System.currentTimeMillis() + 6000L;
        for (ServerAddress oldAddress : oldAddressList) {
            ServerAddress target = oldAddress.copy();
            ServerAddress newAddress = oldAddress.copy();
            target.expireTime = expiredTime;
            newAddress.expireTime = expiredTime;
            // Source and target are separate copies that both carry the short expiry. Each keeps
            // the original fallback flag, which decides whether it replaces older entries.
            cache.addEntry(target, newAddress);
        }
    }

    private void resolveList(final List<ServerAddress> oldAddressList, boolean fallback) {
        if (fallback) {
            AccountApi.requestDnsServer(new AccountApi.DnsCallback() {
                @Override
                public void onSuccess(int code, JSONObject json) {
                    resolvedServer = null;
                    String domain = null;
                    if (json != null) {
                        resolvedServer = JsonHelper.getJsonString(json, "server");
                        domain = JsonHelper.getJsonString(json, "domain");
                    }

                    if (TextUtils.isEmpty(resolvedServer) || TextUtils.isEmpty(domain)) {
                        cacheFallback(oldAddressList);
                    } else {
                        // The domain mapping lasts 600000 ms, or ten minutes. It is flagged
                        // fallback, so it is appended without removing other entries for that
                        // domain.
                        long expiredTime = System.currentTimeMillis() + 600000L;
                        ServerAddress from = new ServerAddress(domain, 80, expiredTime, Protocol.HTTP_1_1, true);
                        ServerAddress to = new ServerAddress(resolvedServer, 80, expiredTime, Protocol.HTTP_1_1, true);
                        cache.addEntry(from, to);
                        // Host resolution uses the server just returned, and only runs when the
                        // lookup gave both server and domain.
                        requestResolve(oldAddressList, resolvedServer);
                    }
                }

                @Override
                public void onError(int code) {
                    cacheFallback(oldAddressList);
                }
            });
        } else {
            // Without fallback, the last known server is asked directly.
            requestResolve(oldAddressList, resolvedServer);
        }
    }

    private void requestResolve(final List<ServerAddress> oldAddressList, String server) {
        AccountApi.resolveHosts(oldAddressList, server, new AccountApi.DnsCallback() {
            @Override
            public void onError(int code) {}

            @Override
            public void onSuccess(int code, JSONObject json) {
                applyResult(oldAddressList, json);
            }
        });
    }

    private void applyResult(final List<ServerAddress> oldAddressList, JSONObject json) {
        if (json == null) return;

        JSONObject resolve = json.optJSONObject("resolve");
        if (resolve == null) return;

        for (ServerAddress oldAddress : oldAddressList) {
            ServerAddress newAddress = HttpDnsManager.parseResolved(resolve, oldAddress);
            // The caller's address object is itself set to non-fallback, so the stored entry
            // replaces earlier non-fallback entries for that source.
            oldAddress.fallback = false;
            if (newAddress != null) {
                newAddress.fallback = false;
            }
            // When the host is missing from the reply, newAddress is null and addEntry ignores it.
            cache.addEntry(oldAddress, newAddress);
        }
    }

    private static ServerAddress parseResolved(JSONObject resolve, ServerAddress oldAddress) {
        if (resolve == null || oldAddress == null) return null;
        String host = oldAddress.host;
        try {
            // The reply holds one object per requested host name. A missing host throws
            // JSONException, and the method returns null.
            JSONObject serverInfo = resolve.getJSONObject(host);
            if (serverInfo == null) return null;
            String ip = serverInfo.getString("ip");
            // The port defaults to 80 and the scheme to the HTTP/1.1 prefix. An unrecognised
            // scheme makes fromScheme throw IOException, which also ends in null.
            int port = JsonHelper.getJsonInt(serverInfo, "port", 80);
            String scheme = JsonHelper.getJsonString(serverInfo, "scheme");
            scheme = TextUtils.isEmpty(scheme) ? Protocol.HTTP_1_1.toString() : scheme;
            Protocol protocol = Protocol.fromScheme(scheme);
            long ttl = JsonHelper.getJsonLong(serverInfo, "ttl", -1L);
            // A positive ttl is in seconds: ttl 300 expires 300000 ms from now. Any other value
            // gives ten minutes.
            long expire = (ttl > 0) ? ttl * 1000 + System.currentTimeMillis() : System.currentTimeMillis() + 600000L;

            return new ServerAddress(ip, port, expire, protocol, oldAddress.fallback);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
