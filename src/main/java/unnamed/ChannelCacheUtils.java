/*
 * Saves, loads and deletes each channel's news items as one serialized file named after the
 * channel id under the internal image-cache directory's channelsv3 folder. It also builds a share
 * URL for a channel. The id-based methods look the channel up in the user's data with the common
 * device token and work on that shared ChannelInfo2. saveChannelList writes only channels marked
 * dirty and clears the mark, and loadChannelList puts the file's contents back into the channel's
 * items. saveItems and loadItems work on a channel object passed in directly.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ChannelCacheUtils {
    static String CHANNEL_URL_PREFIX = "http://m.news.example/hybrid/main/channel?id=";

    /**
     * A channel with no items is skipped unless saveAnyway is set. A clean channel is skipped in
     * every case. The dirty mark is cleared before the write, so a failed write is not retried
     * until the channel is marked dirty again.
     */
    public static void saveChannelList(String channelId, boolean saveAnyway) {
        ChannelInfo2 channel = GlobalDataCache.getInstance().getUserData().getChannel(channelId, CommonBusinessModule.getInstance().deviceToken);
        if (channel != null) {
            if (saveAnyway || channel.items != null && channel.items.size() >= 1) {
            } else {
                return;
            }
            if (!channel.dirty) {
                return;
            }
            channel.dirty = false;
            final String dirName = ImageCache.getInternalDir() + "/channelsv3";
            File dir = new File(dirName);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The file is named by the channel's own channelId, not by the id passed in.
            String filePath = dirName + "/" + channel.channelId;
            ObjectFileStore.save(channel.items, filePath);
        }
    }

    /**
     * This always replaces the channel's items when the channel has an id. A missing file gives an
     * empty list. A file holding something other than an ArrayList makes the cast throw, so items
     * keep their old value, or become an empty list if they were null.
     */
    public static void loadChannelList(String channelId) {
        ChannelInfo2 channel = GlobalDataCache.getInstance().getUserData().getChannel(channelId, CommonBusinessModule.getInstance().deviceToken);
        if (channel != null && !TextUtils.isEmpty(channel.channelId)) {
            Object object = ObjectFileStore.load(ImageCache.getInternalDir() + "/channelsv3/" + channel.channelId);
            try {
                channel.items = (ArrayList) object;
            } catch (ClassCastException e) {
            }
            if (channel.items == null) {
                channel.items = new ArrayList<>();
            }
        }
    }

    /**
     * Writes this channel object's items to its cache file, without looking the channel up in the
     * user's groups (NewsListManager keeps a channel of its own).
     */
    public static void saveItems(ChannelInfo2 channel) {
        if (channel == null || TextUtils.isEmpty(channel.channelId) || channel.items == null) {
            return;
        }
        File dir = new File(ImageCache.getInternalDir() + "/channelsv3");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        channel.dirty = false;
        ObjectFileStore.save(channel.items, dir.getPath() + "/" + channel.channelId);
    }

    /**
     * The items saved for this channel, or null when there is no readable cache file.
     */
    public static ArrayList<NewsItem> loadItems(ChannelInfo2 channel) {
        if (channel == null || TextUtils.isEmpty(channel.channelId)) {
            return null;
        }
        Object object = ObjectFileStore.load(ImageCache.getInternalDir() + "/channelsv3/" + channel.channelId);
        // The instanceof test returns null for a file of another type. Unlike loadChannelList, it
        // does not throw.
        return object instanceof ArrayList ? (ArrayList<NewsItem>) object : null;
    }

    /**
     * Removes the cache file named by the looked-up channel's id. Nothing happens when the channel
     * is not found, and delete errors are swallowed.
     */
    public static void deleteChannelList(String channelId) {
        ChannelInfo2 channel = GlobalDataCache.getInstance().getUserData().getChannel(channelId, CommonBusinessModule.getInstance().deviceToken);
        if (channel != null) {
            String filePath = ImageCache.getInternalDir() + "/channelsv3/" + channel.channelId;
            File file = new File(filePath);
            try {
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns null unless the channel has a fromId. When GlobalDataCache finds a channel for that
     * fromId, its channelId goes into the URL instead. Title, cover image and summary are UTF-8
     * URL-encoded one at a time, so "a b" becomes "a+b". Empty values are put in as they are.
     */
    public static String buildChannelShareUrl(ChannelInfo2 newMessage) {
        String result = null;
        String title = newMessage.name;
        String from_id = newMessage.fromId;
        String image = newMessage.image;
        String summary = newMessage.summary;
        if (!TextUtils.isEmpty(from_id)) {
            ChannelInfo2 originalChannel = GlobalDataCache.getInstance().getChannel(from_id, "g90");
            if (originalChannel != null && !TextUtils.isEmpty(originalChannel.channelId)) {
                from_id = originalChannel.channelId;
            }
            try {
                if (!TextUtils.isEmpty(title)) {
                    title = URLEncoder.encode(title, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
            }
            try {
                if (!TextUtils.isEmpty(image)) {
                    image = URLEncoder.encode(image, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
            }
            try {
                if (!TextUtils.isEmpty(summary)) {
                    summary = URLEncoder.encode(summary, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
            }

            result = CHANNEL_URL_PREFIX + from_id + "&name=" + title + "&cover=" + image + "&summary=" + summary;
        }
        return result;
    }
}
