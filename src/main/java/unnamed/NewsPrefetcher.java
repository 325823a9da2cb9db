/*
 * Prefetches news in stages: fetchPrefetchList gets a list of items from the server,
 * loadNewsContent downloads the full documents of the news-type items and saves them in DocStore,
 * and cacheNewsImages, given one document id, reads that saved document and downloads its images
 * into the image cache, making thumbnails for the leading images. cacheNewsImages only finds
 * documents that have already been saved, so it runs after loadNewsContent. reportLogs is
 * separate: it posts an array of strings as a gzip-compressed form body and judges success from
 * the JSON reply. Nothing is shared between calls except the stores the methods write to.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Smart prefetch. 智能预缓存
 */
@NBSInstrumented
public class NewsPrefetcher {
    private static final String TAG = NewsPrefetcher.class.getSimpleName();

    /**
     * Returns the server's items, or an immutable empty list when the request fails or yields
     * null, so callers must not add to the result.
     */
    public static List<NewsItem2> fetchPrefetchList(){
        LogUtils.d2(TAG, "getPrefetchListFromServer");
        List<NewsItem2> list = Collections.emptyList();
        SyncChannelNewsListRequest newsListRequest = new SyncChannelNewsListRequest();
        // Both the success flag and a non-null result are needed; if either is missing, the empty
        // list is returned.
        if (newsListRequest.requestInfiniteBestChannelNews(0, 30) && newsListRequest.getChannelNews()!=null) {
            list = newsListRequest.getChannelNews();
            LogUtils.d2(TAG, "smart prefetch news list siz = " + list.size());
        } else {
            LogUtils.d2(TAG, "smart prefetch news list size = 0");
        }
        return list;
    }

    /**
     * Null or empty input returns an immutable empty list without any request. Otherwise it
     * requests documents for the collected ids, saves every returned document in one DocStore
     * batch and returns them. A failed request or an empty reply returns an empty list and saves
     * nothing.
     */
    public static List<NewsItem> loadNewsContent(List<NewsItem2> prefetchList) {
        LogUtils.d2(TAG, "getNewsContent");
        List<NewsItem> list = Collections.emptyList();
        if (prefetchList == null || prefetchList.isEmpty())
            return list;

        ContentDocumentRequest contentRequest = new ContentDocumentRequest();
        // The id array keeps the input's positions. An entry that is null, has no docId, or whose
        // docType is not exactly "news" leaves a null slot at its index: for input [news A, video
        // B, news C] the array is [A, null, C].
        String[] ids = new String[prefetchList.size()];
        for (int i = 0; i < ids.length; i++) {
            NewsItem2 item = prefetchList.get(i);
            if (item != null && item.docId != null && TextUtils.equals(item.docType, "news")) {
                ids[i] = item.docId;
            }
        }

        if (!contentRequest.requestDocuments(ids)) {
            LogUtils.d2(TAG, "getNewsContent api failed");
            return list;
        }
        list = contentRequest.getDocuments();
        if (list == null || list.isEmpty()) {
            LogUtils.d2(TAG, "getNewsContent get no content");
            return Collections.emptyList();
        }

        // save list
        DocStore.saveContentBatch(list);

        LogUtils.d2(TAG, "getNewsContent size = " + list.size());
        return list;
    }

    /**
     * Returns true only when the document is saved and every image is either already cached or
     * downloaded. A blank id, a document missing from DocStore, or one without a NewsItem2 returns
     * false. A document with no images returns true at once.
     */
    public static boolean cacheNewsImages(String id) {
        if (TextUtils.isEmpty(id))
            return false;
        CachedDoc cachedDoc = DocStore.getDocContent(id);
        if (cachedDoc == null)
            return false;
        NewsItem2 newsItem = cachedDoc.getNewsItem();
        if (newsItem == null)
            return false;

        if (newsItem.images == null || newsItem.images.isEmpty())
            return true;

        for (int i = 0; i < newsItem.images.size(); i++) {
            String fileName = newsItem.images.get(i);
            if (!TextUtils.isEmpty(fileName) && fileName.startsWith("http")) { //用于判断图片是否来源于网络，如果来源于网络，要进行相应处理
                try {//如果是http图片，需要进行编码转换
                    // The whole URL is percent-encoded so it can serve as a single file name and
                    // path segment. If encoding fails, the image is skipped and does not count as
                    // a failure.
                    fileName = URLEncoder.encode(newsItem.images.get(i), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    LogUtils.d2(TAG, TAG + "getNewsImage():" + "UnsupportedEncodingException");
                    e.printStackTrace();
                    continue;
                }
            }

            String filePath = ImageCache.getImagePath(fileName, 6);
            boolean succ;
            // A file already at the cache path counts as success without network access, and no
            // thumbnail is made for it.
            if (new File(filePath).exists()) {
                LogUtils.d2(TAG, "image hit cache");
                succ = true; // cache hit
            } else {
                // Local names are appended as they are; network images are appended in their
                // encoded form.
                String url = "http://i3.newsapp.example/image/" + fileName + "?type=thumbnail_580x000";
                succ = new FileDownloadTask().start(url, filePath, false);
                if (succ) {
                    LogUtils.v(TAG, "download image = " + fileName);
                    // The first image always gets a thumbnail, and the first three do when there
                    // are at least three images: with two images only index 0 gets one, with five
                    // images indexes 0, 1 and 2 do. The unencoded name is the thumbnail key.
                    if (i == 0 || i < 3 && newsItem.images.size() >= 3) {
                        generateThumbnail(newsItem.images.get(i), filePath);
                    }
                }
            }
            // The loop stops at the first failed download. Images saved earlier stay cached, and
            // later ones are not tried.
            if (!succ) {
                LogUtils.d2(TAG, "download image failed");
                return false;
            }
        }

        return true;
    }

    /**
     * Decodes the downloaded file, scales it to cover a 180 by 120 box while keeping its aspect
     * ratio, crops the centre and stores the result as a JPEG in ImageCacheDb. A blank argument or
     * an undecodable file ends the method with nothing stored.
     */
    private static void generateThumbnail(String key, String fileName) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(fileName))
            return;

        LogUtils.d2(TAG, "gen thumbnail for image " + fileName);

        Bitmap src = NBSBitmapFactoryInstrumentation.decodeFile(fileName);
        if (src == null) {
            LogUtils.d2(TAG, "can not find original image");
            return;
        }

        // compute scale and crop the middle
        final int THUMBNAIL_HEIGHT = 120;
        // 120 * 3 / 2 gives a width of 180, a 3:2 box whose height-to-width ratio is about 0.667.
        final int THUMBNAIL_WIDTH = THUMBNAIL_HEIGHT * 3 / 2;
        int h = src.getHeight();
        int w = src.getWidth();
        int tw = 0;
        int th = 0;
        // Images with a higher ratio than the box are scaled to width 180; all others are scaled
        // to height 120. The other side is clamped up to the box size. Example: 1000x500 (ratio
        // 0.5) gives th 120 and tw = (int)(1000 / (500 / 120f)) = 240; 400x600 (ratio 1.5) gives
        // tw 180 and th = (int)(600 / (400 / 180f)) = 270.
        if (((float) h / w) > ((float) THUMBNAIL_HEIGHT / THUMBNAIL_WIDTH)) {
            tw = THUMBNAIL_WIDTH;
            th = (int) (h / ((float) w / tw));
            if (th < THUMBNAIL_HEIGHT) {
                th = THUMBNAIL_HEIGHT;
            }
        } else {
            th = THUMBNAIL_HEIGHT;
            tw = (int) (w / ((float) h / th));
            if (tw < THUMBNAIL_WIDTH) {
                tw = THUMBNAIL_WIDTH;
            }
        }
        int x = 0;
        int y = 0;
        // Only one side can exceed the box, so the crop is centred along that side: th 270 gives y
        // = (270 - 120) / 2 = 75, and tw 240 gives x = (240 - 180) / 2 = 30.
        if (th > THUMBNAIL_HEIGHT) {
            x = 0;
            y = (th - THUMBNAIL_HEIGHT) / 2;
        } else {
            x = (tw - THUMBNAIL_WIDTH) / 2;
            y = 0;
        }
        Bitmap t = Bitmap.createScaledBitmap(src, tw, th, false);
        t = Bitmap.createBitmap(t, x, y, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);

        // The bytes go into ImageCacheDb under a name built from the key, not to a file path.
        String path = ImageCache.buildFileName(key, 3);
        LogUtils.d2(TAG, "gen thumbnail = " + path);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        t.compress(Bitmap.CompressFormat.JPEG, 100, os);
        ImageCacheDb.saveImage(path, os.toByteArray());
    }

    /**
     * Posts the strings as a JSON array and returns true only for HTTP 200 with a JSON reply whose
     * "code" is 0. Null or empty input, any other status, a non-zero code, a non-JSON reply or any
     * exception returns false.
     */
    public static boolean reportLogs(String[] stringsForVid) {
        if (stringsForVid == null || stringsForVid.length == 0)
            return false;
        HttpURLConnection conn = null;
        BufferedInputStream bis = null;
        try {
            JSONArray object = new JSONArray();
            for (String adv : stringsForVid) {
                object.put(adv);
            }
            // The form field carries the array text, so ["a","b"] becomes data=["a","b"]. The
            // whole body is then gzip-compressed.
            String buf = "data=" + NBSJSONArrayInstrumentation.toString(object);

            URL url = null;
            try {
                String temp = "http://a1.newsapp.example/Website/proxy/blender-log";
                url = new URL(temp);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (url == null)
                return false;

            conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
            // Connecting may take up to 8 seconds and each read up to 30 seconds; a timeout throws
            // and ends in false.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(30000);

            // Before Froyo, keep-alive is turned off through a system property, which affects
            // every connection in the process, not just this one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                System.setProperty("http.keepAlive", "false");
            }
            String cookie = GlobalDataCache.getInstance().getCookie();
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            // Redirects are not followed, so a 3xx reply ends in false.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // This header declares the body encoding that writeGzip produces; getBytes below uses
            // the platform default charset.
            conn.setRequestProperty("Content-Encoding", "gzip");

            writeGzip(conn.getOutputStream(), buf.getBytes());

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                bis = new BufferedInputStream(is);
                String line = readStream(bis);

                LogUtils.d2(TAG, "response = " + line);
                JSONObject result = NBSJSONObjectInstrumentation.init(line);
                int error = result.getInt("code");
                if (error == 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Network errors, JSON parse errors and any other exception are only printed, then the
            // method falls through to false.
            e.printStackTrace();
        } finally {
            // Closing the reader and disconnecting happen on every path, including the return of
            // true inside the try.
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }

    // Gzip-compresses the data and writes it to the stream
    private static void writeGzip(OutputStream os, byte[] buf) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(baos);
            gos.write(buf);
            // Closing the gzip stream writes the remaining compressed data and the trailer into
            // baos. Reading baos before this would give an incomplete stream.
            gos.close();
            byte[] compressed = baos.toByteArray();
            baos.close();
            os.write(compressed);
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads to the end of the stream with the default charset and joins the lines with no
     * separator, so a reply split over lines becomes one string. A read error returns what was
     * read so far.
     */
    private static String readStream(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder builder = new StringBuilder();
        for (;;) {
            try {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                builder.append(line);
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        return builder.toString();
    }
}
