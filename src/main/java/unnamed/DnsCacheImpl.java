/*
 * Keeps an ordered list of source-to-target entries and a small pending list, all guarded by this
 * object's monitor. addEntry appends mappings, and resolve prunes expired ones and then rewrites a
 * URL through the newest match. addPending stops the same source from being re-resolved twice at
 * once. When resolve drops an expired entry, it removes that source from pending and calls the
 * listener, which may call addPending and addEntry again.
 */
package unnamed;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DnsCacheImpl implements DnsCache {
    /**
     * Insertion order matters: resolve scans from the end, so the latest matching entry wins.
     */
    List<DnsCacheEntry> entries = new ArrayList<>();
    List<ServerAddress> pending = new ArrayList<>();
    DnsCacheListener listener;


    @Override
    public synchronized void addEntry(ServerAddress old, ServerAddress n) {
        if (old == null || n == null || n.protocol == null) return;
        // Targets whose protocol prefix starts with http2 are stored as https, so resolve never
        // rewrites to the http2 prefix.
        if (n.protocol.toString().startsWith("http2")) {
            n.protocol = Protocol.HTTP_S;
        }
        // A non-fallback source replaces every earlier non-fallback entry with the same protocol,
        // host and port. Fallback sources are only appended, so several can pile up and the newest
        // wins.
        if (!old.fallback && entries.size() != 0) {
            for (Iterator<DnsCacheEntry> i = entries.listIterator(); i.hasNext(); ) {
                DnsCache.DnsCacheEntry en = i.next();
                if (en.source.isSameAddress(old) && !en.source.fallback) {
                    i.remove();
                }
            }
        }
        entries.add(new DnsCacheEntry(old, n));
    }

    // Drops expired entries, then rewrites the URL with the newest matching entry
    @Override
    public synchronized URL resolve(URL url) {
        if (url == null || entries.size() == 0) return url;

        long now = System.currentTimeMillis();
        for (Iterator<DnsCache.DnsCacheEntry> i = entries.listIterator(); i.hasNext();) {
            DnsCache.DnsCacheEntry en = i.next();
            // An expireTime of zero or less never expires, as with the -1 that fromUrl sets.
            if (en.target.expireTime > 0 && en.target.expireTime < now) {
                i.remove();
                if (pending.size() != 0) {
                    for (Iterator<ServerAddress> it = pending.listIterator(); it.hasNext(); ) {
                        ServerAddress addr = it.next();
                        if (en.source.isSameAddress(addr)) {
                            it.remove();
                        }
                    }
                }
                if (listener != null) {
                    // The listener runs on the calling thread while this monitor is still held.
                    listener.onExpired(en.source);
                }
            }
        }

        if (entries.size() == 0) return url;

        ServerAddress address = ServerAddress.fromUrl(url);
        if (address == null) return url;

        int size = entries.size() - 1;
        for (int i = size; i >= 0; i--) {
            DnsCache.DnsCacheEntry en = entries.get(i);
            if (en.target == null || en.source == null) continue;
            if (!en.source.isSameAddress(address)) continue;
            URL resolved = en.target.rewriteUrl(url);
            return resolved != null ? resolved : url;
        }

        return url;
    }

    @Override
    public synchronized void clear() {
        entries.clear();
        pending.clear();
    }

    @Override
    public synchronized List<DnsCacheEntry> getEntries() {
        List<DnsCacheEntry> copy = new ArrayList<>(entries.size());
        for (DnsCacheEntry en : entries) {
            // Inserting at index 0 returns the entries newest first, as copies of both addresses.
            copy.add(0, new DnsCacheEntry(en.source.copy(), en.target.copy()));
        }
        return copy;
    }

    @Override
    public synchronized boolean addPending(ServerAddress old) {
        // Refuses once more than five sources are pending, so at most six can wait. A source
        // already pending also returns false.
        if (old == null || pending.size() > 5) return false;

        if (pending.size() != 0) {
            for (Iterator<ServerAddress> i = pending.listIterator(); i.hasNext(); ) {
                if (old.isSameAddress(i.next())) return false;
            }
        }
        pending.add(old);
        return true;
    }

    @Override
    public void setListener(DnsCacheListener listener) {
        this.listener = listener;
    }
}
