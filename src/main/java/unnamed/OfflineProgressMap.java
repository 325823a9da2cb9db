/*
 * Keeps one progress object per selected channel, keyed by group title and then by channel name,
 * and is built from a map shaped like the one getSelectedChannels returns. Each setter looks up
 * its group and channel pair; an unknown pair throws NullPointerException, which is caught and
 * printed, so nothing changes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class OfflineProgressMap {

    public volatile HashMap<String, HashMap<String, OfflineDownloadProgress>> progressMap;

    /**
     * Every progress object is created with the same debugMode value; a group that maps to an
     * empty list gets an empty inner map.
     */
    public static OfflineProgressMap create(LinkedHashMap<String, ArrayList<String>> selectedChannels, boolean debugMode) {
        OfflineProgressMap result = new OfflineProgressMap();
        result.progressMap = new HashMap<String, HashMap<String, OfflineDownloadProgress>>();
        for(String group : selectedChannels.keySet()) {
            HashMap<String, OfflineDownloadProgress> progressGroup = new HashMap<String, OfflineDownloadProgress>();
            for(String channel : selectedChannels.get(group)) {
                progressGroup.put(channel, new OfflineDownloadProgress(debugMode));
            }
            result.progressMap.put(group, progressGroup);
        }

        return result;
    }

    /**
     * If either key is missing, the lookup throws, the exception is caught, and the call has no
     * effect.
     */
    public void markStarted(String group, String channel) {
        try {
            progressMap.get(group).get(channel).started = true;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void markFinished(String group, String channel) {
        try {
            progressMap.get(group).get(channel).finished = true;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void setTotal(String group, String channel, int t) {
        try {
            // Setting downloaded equal to total means a later setDownloaded call lowers it from
            // there; with both at the same value, the debug progress starts at 25.
            progressMap.get(group).get(channel).total = t;
            progressMap.get(group).get(channel).downloaded = t;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void setDownloaded(String group, String channel, int d) {
        try {
            progressMap.get(group).get(channel).downloaded = d;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
