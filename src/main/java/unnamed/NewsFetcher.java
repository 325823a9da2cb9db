/*
 * Downloads news for offline reading in three stages. fetchNewsList gets a channel's item list,
 * making up to maxRetries attempts, and merges new items into the shared GlobalDataCache lists or
 * into the user's cached channel. fetchNewsDetails requests the full documents for those items and
 * stores them through DocStore. downloadNewsImages queues each missing image of a document on an
 * OfflineDownloader. The download callback writes the image bytes to disk on a new thread, and the
 * first images also get a 180x120 JPEG thumbnail saved to ImageCacheDb. The retry count and delay
 * are shared static settings, and both fetch methods block the calling thread while they sleep
 * between attempts.
 */
package unnamed;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class NewsFetcher {
    private static String logTag = NewsFetcher.class.getSimpleName();
    /**
     * Number of request attempts in each fetch method. With 3, fetchNewsList sleeps only between
     * attempts, at most twice, while fetchNewsDetails also sleeps after its last failed attempt.
     */
    private static int maxRetries = 3;
    /**
     * Pause between attempts, in seconds; it is multiplied by 1000 for Thread.sleep.
     */
    private static int retryDelaySeconds = 2;

    /**
     * Requests the item list of one channel and returns it, or null when channelId is empty or
     * every attempt fails. The special ids choose a different request. Items not already cached,
     * matched by id, are inserted at the front of the matching cache list, and that list is saved
     * only when something was added.
     */
    public static List<NewsItem> fetchNewsList(String channelId) {
        List<NewsItem> list = null;
        if (!TextUtils.isEmpty(channelId)) {
            boolean requestChannelNews;
            List<NewsItem> arrayList;
            // Counts down the attempts left; the loop leaves with a result only through the break
            // below.
            int i = maxRetries;
            SyncChannelNewsListRequest channelNewsListRequest2 = new SyncChannelNewsListRequest();
            do {
                // "-999" is the popular news channel, "-998" the hot news channel
                if (channelId.equals("-999")) {
                    requestChannelNews = channelNewsListRequest2.requestBestChannelNews(0, 60);
                    // The refresh time is marked on every attempt, before it is known whether the
                    // request succeeded.
                    RefreshTimeUtil.markRefreshed(RefreshTimeUtil.RefreshType.POPULAR_NEWS);
                } else if (channelId.equals("-998")) {
                    requestChannelNews = channelNewsListRequest2.requestHotChannelNews(0, 30);
                    RefreshTimeUtil.markRefreshed(RefreshTimeUtil.RefreshType.HOT_NEWS);
                } else {
                    requestChannelNews = channelNewsListRequest2.requestChannelNews(0, 30, channelId);
                    RefreshTimeUtil.markChannelRefreshed(channelId);
                }
                if (requestChannelNews) {
                    break;
                }
                // With maxRetries 3 this returns null after the third failure, as i goes 3, 2, 1,
                // 0.
                if (--i <= 0) {
                    return list;
                }
                try {
                    // Blocks the calling thread; an interrupt is only printed, and the next
                    // attempt follows at once.
                    Thread.sleep((long) (retryDelaySeconds * 1000));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (true);
            // A null item list from the request yields an empty, non-null result.
            arrayList = new ArrayList<>();
            if (channelNewsListRequest2.getChannelNews() != null) {
                arrayList.addAll(channelNewsListRequest2.getChannelNews());
            }
            // In the general-channel branch this object is marked dirty and its id is passed to
            // ChannelCacheUtils.saveChannelList.
            ChannelInfo2 channelInfo2 = new ChannelInfo2();
            channelInfo2.channelId = channelId;
            channelInfo2.items.addAll(arrayList);
            if (channelId.equals("-999")) {
                int added = 0;
                // Walking from the end and inserting each new item at index 0 keeps the fetched
                // order at the head of the cache: fetched [A, B] over cached [C] becomes [B, C],
                // then [A, B, C].
                for (int size = arrayList.size() - 1; size >= 0; size--) {
                    NewsItem newsItem = arrayList.get(size);
                    if (newsItem != null) {
                        boolean duplicate = false;
                        // The cached list is created lazily so that the first fetch can fill it.
                        if (GlobalDataCache.getInstance().bestNewsList == null) {
                            GlobalDataCache.getInstance().bestNewsList = new ArrayList<>();
                        }
                        Iterator<NewsItem> it = GlobalDataCache.getInstance().bestNewsList.iterator();
                        while (it.hasNext()) {
                            NewsItem newsItem2 = it.next();
                            // Duplicates are found by a linear scan of ids, so each merge costs
                            // fetched items times cached items.
                            if (newsItem2 != null && TextUtils.equals(newsItem.id, newsItem2.id)) {
                                duplicate = true;
                                break;
                            }
                        }
                        if (!duplicate) {
                            GlobalDataCache.getInstance().bestNewsList.add(0, newsItem);
                            added = 1;
                        }
                    }
                }
                // Nothing is written when every fetched item was already cached.
                if (added != 0) {
                    GlobalDataCache.getInstance().saveBestNews();
                    GlobalDataCache.getInstance().bestNewsDirty = false;
                }
            } else if (channelId.equals("-998")) {
                int added = 0;
                // Same front-insertion merge as the popular branch, applied to the hot news list.
                for (int size2 = arrayList.size() - 1; size2 >= 0; size2--) {
                    NewsItem newsItem3 = arrayList.get(size2);
                    if (newsItem3 != null) {
                        boolean duplicate = false;
                        if (GlobalDataCache.getInstance().hotNewsList == null) {
                            GlobalDataCache.getInstance().hotNewsList = new ArrayList<>();
                        }
                        Iterator<NewsItem> it2 = GlobalDataCache.getInstance().hotNewsList.iterator();
                        while (it2.hasNext()) {
                            NewsItem newsItem4 = it2.next();
                            if (newsItem4 != null && TextUtils.equals(newsItem3.id, newsItem4.id)) {
                                duplicate = true;
                                break;
                            }
                        }
                        if (!duplicate) {
                            GlobalDataCache.getInstance().hotNewsList.add(0, newsItem3);
                            added = 1;
                        }
                    }
                }
                // The hot list is likewise saved only when at least one item was added.
                if (added != 0) {
                    GlobalDataCache.getInstance().hotNewsDirty = false;
                    GlobalDataCache.getInstance().saveHotNews();
                }
            } else {
                channelInfo2.dirty = true;
                ChannelCacheUtils.saveChannelList(channelInfo2.channelId, false);
                boolean z3 = false;
                LinkedList linkedList = null;
                if (!z3) {
                    // Copies the user's channel list, so the search below walks a snapshot rather
                    // than the live list.
                    linkedList = new LinkedList(GlobalDataCache.getInstance().getUserData().getChannelList());
                }

                // the user's channel of that id, the one whose items the channel cache keeps
                ChannelInfo2 cachedChannel = null;
                Iterator it3 = linkedList.iterator();
                while (it3.hasNext()) {
                    ChannelInfo2 candidate = (ChannelInfo2) it3.next();
                    // Here ids match without regard to case, unlike the TextUtils.equals checks in
                    // the special-channel branches.
                    if (candidate.channelId.equalsIgnoreCase(channelId)) {
                        cachedChannel = candidate;
                        break;
                    }
                }
                // A channel the user does not have gets no merge, but the fetched list is still
                // returned.
                if (cachedChannel != null) {
                    boolean added = false;
                    for (int size3 = arrayList.size() - 1; size3 >= 0; size3--) {
                        NewsItem newsItem5 = arrayList.get(size3);
                        // Same front-insertion merge as above, with ids compared ignoring case;
                        // saveItems runs only if something was added.
                        if (cachedChannel.items == null) {
                            cachedChannel.items = new ArrayList<>();
                        }
                        boolean duplicate = false;
                        Iterator<NewsItem> it4 = cachedChannel.items.iterator();
                        while (it4.hasNext()) {
                            NewsItem newsItem6 = it4.next();
                            if (newsItem5 != null && newsItem6 != null && newsItem5.id.equalsIgnoreCase(newsItem6.id)) {
                                duplicate = true;
                                break;
                            }
                        }
                        if (!duplicate) {
                            cachedChannel.items.add(0, newsItem5);
                            added = true;
                        }
                    }
                    if (added) {
                        ChannelCacheUtils.saveItems(cachedChannel);
                    }
                }
            }
            // The fetched list is returned whether or not any item was new.
            return arrayList;
        }
        return list;
    }

    /**
     * Collects document ids from a list of items, requests their full content with retries, stores
     * it through DocStore and returns it as NewsItem2 objects. Returns null if every attempt fails
     * or no documents come back. Items of content type 0 give their own id, type-2 items that are
     * DocumentLists give the ids of their children, and other types give nothing.
     */
    public static List<NewsItem2> fetchNewsDetails(List<NewsItem> list) {
        ContentDocumentRequest contentDocumentRequest = new ContentDocumentRequest();
        int size = list.size();
        // Sized at twice the item count. The array grows when the ids need more slots than that.
        String[] strArr = new String[(size * 2)];
        // Next free slot of strArr.
        int count = 0;
        for (int i = 0; i < size; i++) {
            NewsItem newsItem = list.get(i);
            if (newsItem != null) {
                if (newsItem.contentType == 2) {
                    // This cast throws ClassCastException if a type-2 item is not a CountedNewsItem.
                    CountedNewsItem cardNewsItem = (CountedNewsItem) newsItem;
                    if (cardNewsItem instanceof DocumentList) {
                        Iterator<NewsItem> it = ((DocumentList) cardNewsItem).getItems().iterator();
                        while (it.hasNext()) {
                            if (count == strArr.length) {
                                // Grows to twice the length plus one, so an array of length 0 from
                                // an empty list still gets room: 0 becomes 1, then 3, then 7.
                                strArr = Arrays.copyOf(strArr, strArr.length * 2 + 1);
                            }
                            strArr[count] = it.next().id;
                            count++;
                        }
                    }
                } else if (newsItem.contentType == 0) {
                    if (count == strArr.length) {
                        strArr = Arrays.copyOf(strArr, strArr.length * 2 + 1);
                    }
                    strArr[count] = newsItem.id;
                    count++;
                }
            }
        }
        int retries = maxRetries;
        boolean fetched = false;
        // Stops at the first successful request; the same ContentDocumentRequest is reused for
        // every attempt.
        for (; retries > 0 && !fetched; retries--) {
            fetched = contentDocumentRequest.requestDocuments(strArr);
            if (!fetched) {
                try {
                    Thread.sleep((long) (retryDelaySeconds * 1000));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        List<NewsItem2> result;
        if (!fetched) {
            result = null;
        } else {
            ArrayList<NewsItem> documents = contentDocumentRequest.getDocuments();
            if (documents != null) {
                result = new ArrayList<>();
                int documentCount = documents.size();
                for (NewsItem document : documents) {
                    // The offline flag is set on every document before DocStore.saveContentBatch
                    // stores the batch.
                    if (document instanceof NewsItem2) {
                        ((NewsItem2) document).offline = true;
                    }
                }
                DocStore.saveContentBatch(documents);
                int i = 0;
                // Pairs each document with the listed item of the same id. Children of
                // DocumentLists are not in the list, so their documents keep their own images.
                while (i < documentCount) {
                    try {
                        NewsItem document = documents.get(i);
                        if (document != null) {
                            for (int j = 0; j < size; j++) {
                                NewsItem original = list.get(j);
                                // Skips null items and id mismatches; document.id is checked for
                                // null because equals is called on it.
                                if (original == null || document.id == null || !document.id.equals(original.id)) {
                                    continue;
                                }
                                // keep the images and display type of the listed item
                                if (document instanceof NewsItem2) {
                                    ((NewsItem2) document).images = ((NewsItem2) original).images;
                                    ((NewsItem2) document).displayType = ((NewsItem2) original).displayType;
                                }
                                break;
                            }
                            // The document is added even when no listed item matched it.
                            result.add((NewsItem2) document);
                        }
                        i++;
                    } catch (Exception e) {
                        break;
                    }
                }
                return result;
            }
            result = null;
        }
        return result;
    }

    /**
     * Parses the document's raw JSON and, for displayType 3, replaces its image list with the one
     * parsed from that JSON. If the JSON has non-empty content, it queues each image whose file is
     * not yet on disk and returns the names it queued, otherwise null. Downloads happen later
     * through the downloader, and this method does not wait for them.
     */
    public static List<String> downloadNewsImages(NewsItem2 newsItem, OfflineDownloader offlineDownloader, String path) {
        List<String> list = null;
        List<String> arrayList = new ArrayList<>();
        String content = null;
        try {
            JSONObject jSONObjectInit = NBSJSONObjectInstrumentation.init(newsItem.rawJson);
            if (newsItem.displayType == 3) {
                NewsItem2 newsItem2FromJson = NewsItem2.fromJson(jSONObjectInit);
                if (newsItem2FromJson != null) {
                    newsItem.images = newsItem2FromJson.images;
                }
            }
            // A JSON parse failure leaves content null, so the method returns null.
            content = jSONObjectInit.optString("content");
        } catch (JSONException e) {
        }
        if (!TextUtils.isEmpty(content)) {
            if (!(newsItem.images == null || newsItem.images.size() <= 0)) {
                for (int i = 0; i < newsItem.images.size(); i++) {
                    String image = newsItem.images.get(i);
                    if (!TextUtils.isEmpty(image) && image.startsWith("http")) {
                        try {
                            // Absolute links are URL-encoded so the whole link can sit inside the
                            // image service URL and act as a cache key; other names pass through
                            // unchanged.
                            image = URLEncoder.encode(image, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            LogUtils.d2(logTag, logTag + "FetchNewsImages():UnsupportedEncodingException");
                            e.printStackTrace();
                            continue;
                        }
                    }
                    // The same name decides the local file, the request URL, the queue name and
                    // the thumbnail key.
                    final String imagePath = ImageCache.getImageFilePath(image, 6);
                    if (!new File(imagePath).exists()) {
                        String url = "http://img.example/image/" + image + "?type=thumbnail_580x000";
                        // Thumbnails are made for the first image, or for the first three when
                        // displayType is 3.
                        final boolean makeThumbnail = i == 0 || (newsItem.displayType == 3 && i < 3);
                        final String docId = newsItem.id;
                        // Copied into finals so that the anonymous callback can capture them.
                        final String thumbnailImage = image;

                        OfflineDownloader.Callback callback = new OfflineDownloader.Callback() {
                            @Override
                            public void onSuccess(final byte[] bArr) {
                                // Writing the file and decoding it run on a new thread, off the
                                // callback's thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            File file = new File(imagePath);
                                            if (!file.exists()) {
                                                file.createNewFile();
                                            }
                                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                                            fileOutputStream.write(bArr);
                                            fileOutputStream.flush();
                                            fileOutputStream.close();
                                        } catch (Exception e) {
                                            // A failed write returns without making a thumbnail.
                                            return;
                                        }
                                        if (makeThumbnail) {
                                            createThumbnail(thumbnailImage, imagePath, docId);
                                        }
                                    }
                                }).start();
                            }

                            @Override
                            public void onFailure() {
                            }
                        };
                        // enqueue returns false for a URL already queued on this downloader, so a
                        // name is reported only once.
                        if (offlineDownloader.enqueue(url, image, path, callback)) {
                            arrayList.add(image);
                        }
                    }
                }
            }
            list = arrayList;
        }
        return list;
    }

    /**
     * Decodes the downloaded file, scales it to cover 180x120 while keeping its aspect ratio,
     * crops the center to exactly 180x120 and stores it as a quality-100 JPEG under
     * ImageCache.buildFileName(image, 3). An OutOfMemoryError during decoding or scaling is
     * caught, a GC is requested, and no thumbnail is stored.
     */
    private static void createThumbnail(String image, String imagePath, String docId) {
        int cropX = 0;
        Bitmap bitmap;
        try {
            bitmap = NBSBitmapFactoryInstrumentation.decodeFile(imagePath);
        } catch (OutOfMemoryError e) {
            bitmap = null;
            System.gc();
        }
        if (bitmap != null) {
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            // scale so the image covers 180x120, then crop the middle
            int scaledWidth;
            int scaledHeight;
            // Images taller than 3:2 are fitted to the width: a 360x360 image gives scaledHeight
            // 360 / (360 / 180) = 180, with width 180.
            if ((float) height / width > (float) 120 / 180) {
                scaledHeight = (int) (height / ((float) width / 180));
                // If the int cast leaves a height under 120, the height is forced to 120.
                if (scaledHeight < 120) {
                    scaledWidth = 180;
                    scaledHeight = 120;
                } else {
                    scaledWidth = 180;
                }
            } else {
                // Wider images are fitted to the height: a 600x240 image gives scaledWidth 600 /
                // (240 / 120) = 300, with height 120.
                scaledWidth = (int) (width / ((float) height / 120));
                if (scaledWidth < 180) {
                    scaledWidth = 180;
                    scaledHeight = 120;
                } else {
                    scaledHeight = 120;
                }
            }
            int cropY;
            // Crops the excess evenly: the 180-high case gives cropY (180 - 120) / 2 = 30, and the
            // 300-wide case gives cropX (300 - 180) / 2 = 60.
            if (scaledHeight > 120) {
                cropY = (scaledHeight - 120) / 2;
            } else {
                cropX = (scaledWidth - 180) / 2;
                cropY = 0;
            }
            try {
                // The crop window always starts at cropX, cropY and is 180x120; it fits because
                // both scaled sides are at least those sizes.
                Bitmap bitmapCreateBitmap = Bitmap.createBitmap(Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false), cropX, cropY, 180, 120);
                String strBuildFileName = ImageCache.buildFileName(image, 3);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmapCreateBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                ImageCacheDb.saveImage(strBuildFileName, byteArrayOutputStream.toByteArray());
            } catch (OutOfMemoryError e) {
                System.gc();
            }
        }
    }
}
