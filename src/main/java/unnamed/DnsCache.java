/*
 * Declares a cache that maps source server addresses to target addresses, rewrites URLs through
 * those mappings, tracks sources awaiting resolution, and tells a listener when a mapping's source
 * expires.
 */
package unnamed;

import java.net.URL;
import java.util.List;

public interface DnsCache {
    public static class DnsCacheEntry {
        public ServerAddress source;
        public ServerAddress target;

        public DnsCacheEntry(ServerAddress f, ServerAddress t) {
            source = f;
            target = t;
        }
    }

    public interface DnsCacheListener {
        void onExpired(ServerAddress old);
    }

    void setListener(DnsCacheListener l);

    void addEntry(ServerAddress old, ServerAddress n);
    boolean addPending(ServerAddress old);

    URL resolve(URL url);


    public void clear();
    public List<DnsCacheEntry> getEntries();
}
