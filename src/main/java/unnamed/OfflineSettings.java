/*
 * Keeps one process-wide, lazily created settings object, which is loaded from and saved to the
 * file offline under ImageCache's internal directory by Java serialization. It holds the channels
 * to download offline, as a map from group name to channel ids, and a queue of OfflineItem
 * entries. getOfflineChannels checks the stored map against the user's current groups and
 * ChannelManager's channels and removes groups and channels that no longer exist. When nothing is
 * left, it falls back to the first two channels of the first group. The download service reference
 * is transient, so it is not written to the file.
 */
package unnamed;

import android.text.TextUtils;

import com.wellatro.news.ui.offline.OfflineDownloadService;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OfflineSettings implements Serializable {
    /**
     * Created on the first getInstance call; reset replaces it with an empty instance that has
     * been saved.
     */
    private static OfflineSettings instance = null;
    /**
     * Maps group name to selected channel ids, in insertion order; null until it is loaded or
     * defaulted.
     */
    private LinkedHashMap<String, ArrayList<String>> cachedChannels;
    private LinkedList<OfflineItem> downloadQueue = null;
    private transient OfflineDownloadService downloadService = null;

    public static class OfflineItem implements Serializable {
        public int attempts = 0;
        public boolean finished = false;
        public String name;
        public String url;
        public OfflineItem(String name, String url, boolean finished) {
            this.name = name;
            this.url = url;
            this.attempts = 0;
            this.finished = finished;
        }
    }


    private OfflineSettings() {
        this.downloadQueue = new LinkedList<>();
    }

    /**
     * Loads from disk only when creating the instance; later calls return the same object with any
     * changes made in memory.
     */
    public static OfflineSettings getInstance() {
        if (instance == null) {
            instance = new OfflineSettings();
            instance.load();
        }
        if (instance.downloadQueue != null && instance.downloadQueue.size() < 1) {
        }
        return instance;
    }

    /**
     * Reads a whole serialized OfflineSettings and copies its two persisted fields into this
     * object. A missing file is silent and leaves the defaults in place.
     */
    private void load() {
        String path = ImageCache.getInternalDir() + "/offline";
        LogUtils.d2("OfflineSetting", "cache path:" + path);


        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(path));
            try {
                // Deserializing creates a separate object, and only its queue and channel map are
                // kept, so instance stays the object that getInstance returns.
                OfflineSettings stored = (OfflineSettings) objectInputStream.readObject();
                objectInputStream.close();
                if (stored != null) {
                    this.downloadQueue = stored.downloadQueue;
                    this.cachedChannels = stored.cachedChannels;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the whole object and overwrites the file; downloadService is transient and left
     * out. Failures are only printed.
     */
    public void save() {
        String path = ImageCache.getInternalDir() + "/offline";
        LogUtils.d2("OfflineSetting", "cache path:" + path);


        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(path));
            objectOutputStream.writeObject(this);
            objectOutputStream.flush();
            objectOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the shared instance with an empty one and writes it out, discarding the saved
     * channels and queue. The object this is called on is left unchanged, and getInstance returns
     * the new one.
     */
    public void reset() {
        instance = new OfflineSettings();
        instance.save();
    }

    /**
     * Returns null when the user has no groups or when no default can be formed.
     */
    public LinkedHashMap<String, ArrayList<String>> getOfflineChannels() {
        CopyOnWriteArrayList<ChannelGroup> groups = GlobalDataCache.getInstance().getUserData().getGroups();
        if (groups == null || groups.size() == 0) {
            return null;
        }
        // A missing or empty selection is replaced by a default, which is kept in cachedChannels
        // but not saved here.
        if (this.cachedChannels == null || this.cachedChannels.size() == 0) {
            // default to the first two channels of the first group
            ChannelGroup channelGroup = groups.get(0);
            String firstChannelId;
            String secondChannelId;
            try {
                // A group with fewer than two channels throws IndexOutOfBoundsException, which
                // this catch also handles.
                firstChannelId = ChannelManager.getInstance().getAllChannels(channelGroup.groupId).get(0).channelId;
                secondChannelId = ChannelManager.getInstance().getAllChannels(channelGroup.groupId).get(1).channelId;
            } catch (NullPointerException | IndexOutOfBoundsException e) {
                return null;
            }

            if (TextUtils.isEmpty(firstChannelId) || TextUtils.isEmpty(secondChannelId)) {
                return null;
            }
            this.cachedChannels = new LinkedHashMap<>();
            ArrayList<String> defaultChannels = new ArrayList<>();
            defaultChannels.add(firstChannelId);
            defaultChannels.add(secondChannelId);
            // Keyed by group name, like every entry in the map.
            this.cachedChannels.put(channelGroup.name, defaultChannels);
            return this.cachedChannels;
        }

        List<String> missingGroupNames = new ArrayList<>();
        ArrayList<ChannelGroup> existingGroups = new ArrayList<>();
        // First pass: keep groups that still exist by name and collect the rest, which are removed
        // after the loop because removing during keySet iteration would throw
        // ConcurrentModificationException.
        for (String groupName : this.cachedChannels.keySet()) {
            boolean groupExists = false;
            Iterator groupIterator = groups.iterator();
            while (true) {
                if (groupIterator.hasNext()) {
                    ChannelGroup group = (ChannelGroup) groupIterator.next();
                    if (TextUtils.equals(group.name, groupName)) {
                        existingGroups.add(group);
                        groupExists = true;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (!groupExists) {
                missingGroupNames.add(groupName);
            }
        }
        if (missingGroupNames.size() != 0) {
            for (String groupName : missingGroupNames) {
                this.cachedChannels.remove(groupName);
            }
        }
        // Second pass: for each surviving group, drop the channel ids that ChannelManager no
        // longer lists for that group, and note the groups left empty; missingChannelIds is
        // cleared and reused per group.
        ArrayList<String> missingChannelIds = new ArrayList<>();
        ArrayList<ChannelGroup> emptyGroups = new ArrayList<>();
        Iterator groupIterator = existingGroups.iterator();
        while (groupIterator.hasNext()) {
            ChannelGroup group = (ChannelGroup) groupIterator.next();
            missingChannelIds.clear();
            for (String channelId : this.cachedChannels.get(group.name)) {
                boolean channelExists = false;
                Iterator<ChannelInfo2> channelIterator = ChannelManager.getInstance().getAllChannels(group.groupId).iterator();
                while (true) {
                    if (channelIterator.hasNext()) {
                        if (TextUtils.equals(channelId, channelIterator.next().channelId)) {
                            channelExists = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (!channelExists) {
                    missingChannelIds.add(channelId);
                }
            }
            if (missingChannelIds.size() != 0) {
                // removeAll edits the stored list in place.
                this.cachedChannels.get(group.name).removeAll(missingChannelIds);
                if (this.cachedChannels.get(group.name).size() == 0) {
                    emptyGroups.add(group);
                }
            }
        }
        if (emptyGroups.size() != 0) {
            for (ChannelGroup group : emptyGroups) {
                this.cachedChannels.remove(group.name);
            }
        }
        // If every group was removed, the recursive call finds an empty map and rebuilds the
        // default from the first group, which is returned without another check.
        if (this.cachedChannels.size() == 0) {
            return getOfflineChannels();
        }
        return this.cachedChannels;
    }

    /**
     * Replaces the selection without saving; save must be called to persist it.
     */
    public void setCachedChannels(LinkedHashMap<String, ArrayList<String>> cachedChannels) {
        this.cachedChannels = cachedChannels;
    }

    public void setDownloadService(OfflineDownloadService offlineDownloadService) {
        this.downloadService = offlineDownloadService;
    }

    /**
     * Does nothing until a download service has been set.
     */
    public void cancelContentFetch() {
        if (this.downloadService != null) {
            this.downloadService.cancelFetchContentForChannels();
        }
    }
}
