/*
 * Keeps pull-to-refresh ads stored locally and prefetches their images. updatePtrAds saves each
 * ad's image URLs to PtrConfigManager, then hands the distinct URLs to downloadImages, which
 * schedules scheduleImageDownload on a timer; that method starts an ImageDownloadTask only on wifi
 * and only when no cached file exists. The static pendingDownloads set is shared between
 * scheduling and the download callbacks, so one URL is not fetched twice at the same time.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class AdPtrManager {
    private static final String TAG = AdPtrManager.class.getSimpleName();

    /**
     * Created on the first wifi download; a URL is added before its download starts and removed by
     * the success or failure callback.
     */
    private static Set<String> pendingDownloads; // 正在等待下载的图片url.

    /**
     * 刷新本地广告的物料、配置数据表.
     *
     * @param ptrAdList ptr广告列表
     */
    public static void updatePtrAds(ArrayList<PullRefreshAd> ptrAdList){
        Log.i("AdvertisementLog" + TAG, "updatePTRMeta");

        // A null or empty list goes to the else branch and clears all stored data, so an empty
        // server reply removes every local ptr ad.
        if (ptrAdList != null && ptrAdList.size() > 0) {
            ArrayList<String> allUrls = new ArrayList<String>();
            // 刷新
            ArrayList<PullRefreshAd> allPtrAds  = ptrAdList;
            if (allPtrAds != null && allPtrAds.size() > 0) {
                // 更新刷新点广告的数据表
                PtrConfigManager.deleteConfigs(allPtrAds);

                for (PullRefreshAd ad : allPtrAds) {
                    if(ad.imageUrls != null && ad.imageUrls.length > 0){
                        for(String url:ad.imageUrls){
                            if(!TextUtils.isEmpty(url)){
                                PtrConfigManager.savePtrData(url,ad);
                                // savePtrData runs for every non-empty URL of every ad, while
                                // allUrls keeps each URL once; for example, two ads sharing one
                                // image give two saves but one download.
                                if(!allUrls.contains(url))  allUrls.add(url);
                            }
                        }

                    }
                }
                downloadImages(allUrls);
                // Runs right after the downloads are queued, not after they finish, because
                // downloadImages returns as soon as the timer tasks are scheduled.
                PtrConfigManager.dropOutdatedImageData();
            }
        } else {
            // 服务器返回的是空数据
            PtrConfigManager.dropAllData();
        }
    }

    public static boolean cacheAd(PullRefreshAd ad){
        return PtrConfigManager.savePtrConfig(ad);
    }

    /**
     * @param from 从哪个地方加载广告
     * @return 多个广告的物料、配置数据
     */
    public static List<PullRefreshAd> loadAds(String from){
        return PtrConfigManager.queryPtrConfigs(from);
    }


    /**
     * 异步下载ptr广告图片.
     */
    public static void downloadImages(ArrayList<String> allUrls) {
        if (allUrls != null && allUrls.size() > 0) {
            LogUtils.v("AdvertisementLog" + TAG, "downloadPTRAdImages");
            // Nothing is scheduled on a 2g connection; scheduleImageDownload checks for wifi again
            // when each task runs, so other network types pass here but download nothing.
            if(!"2g".equals(NetworkUtils.getCachedNetworkName())){
                // One Timer serves all URLs, so its single background thread runs the tasks one
                // after another, each scheduled 1000 ms after this loop.
                Timer timer = new Timer();// 实例化Timer类
                for (final String imageUrl : allUrls) {
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            scheduleImageDownload(imageUrl);
                        }
                    }, 1000);// 停顿1000毫秒后执行
                }
            }

        }

    }

    /**
     * wifi下下载单张ptr广告图片
     * @param urlImage 图片url
     */
    public static void scheduleImageDownload(final String urlImage){
        // Empty URLs and non-wifi networks return without touching pendingDownloads.
        if(!TextUtils.isEmpty(urlImage)) {
            LogUtils.v("AdvertisementLog" + TAG, "scheduleptrImageDownload");
            String network = NetworkUtils.getCachedNetworkName();
            if("wifi".equals(network)) {
                if(pendingDownloads == null) {
                    pendingDownloads = new HashSet<String>();
                }

                // 如果已有，返回
                if(pendingDownloads.contains(urlImage)) {
                    return;
                }

                // 记录正在下载的url
                pendingDownloads.add(urlImage);

                // 下载
                // 判断图片缓存中是否已经有了该文件的缓存，如果有直接返回
                String filePath = PtrConfigManager.buildCachePath(urlImage);
                File imgFile = new File(filePath);
                // If the file already exists, no task is created and neither callback runs.
                if(!imgFile.exists()) {
                    new ImageDownloadTask(urlImage, new DownloadCallback() {
                        @Override
                        public void onSuccess(String url) {
                            // Both callbacks only remove the URL from pendingDownloads, which lets
                            // a later call retry it.
                            if(pendingDownloads != null && pendingDownloads.contains(url)) {
                                pendingDownloads.remove(url);
                            }
                        }
                        @Override
                        public void onFailure(String url) {
                            if(pendingDownloads != null && pendingDownloads.contains(url)) {
                                pendingDownloads.remove(url);
                            }
                        }
                    }).execute();
                }
            }
        }
    }

    /**
     * Writes one image into a "ptr" folder under ImageCache's image directory, named by
     * ImageCache.buildFileName, and reports the result to its DownloadCallback with the same url
     * it was given.
     */
    public static class ImageDownloadTask {
        String url = null;

        private DownloadCallback callback;

        public ImageDownloadTask(String urlImage, DownloadCallback back) {
            this.url = urlImage;
            this.callback = back;
        }
        /**
         * An empty url does nothing, so no callback fires for it.
         */
        public void execute() {
            if (!TextUtils.isEmpty(url)) {
                String cachekey = ImageCache.buildFileName(url,0);
                String imagePath = ImageCache.getImageDir() + "/ptr";

                File splashFullDir = new File(imagePath);
                // mkdir creates only the last folder, so this relies on ImageCache.getImageDir()
                // already existing; a failure is only logged and the request is still built.
                if (!splashFullDir.exists()) {
                    if (!splashFullDir.mkdir()) {
                        LogUtils.e2("AdvertisementLog", "Create splash image temp folder failed.");
                    }
                }
                String fileCachePath = imagePath + '/' + cachekey;

                // The success listener takes Void, so the callback gets only the url back and
                // never image data.
                new ImageWriteRequest(url,
                        new Response.Listener<Void>() {
                            @Override
                            public void onResponse(Void response) {
                                if (callback != null) {
                                    callback.onSuccess(url);
                                }
                                // Only on the test server, a long toast names the URL; the
                                // callback has already run, and any exception from building the
                                // toast is caught and logged.
                                if(CommonBusinessModule.getInstance().isUsingTestServer()) {
                                        try {
                                            Context context = AdModuleContext.getInstance().getContext();
                                            String tips = "下载ptr广告图片" + url;
                                            Toast.makeText(context, tips, Toast.LENGTH_LONG).show();
                                            LogUtils.v("AdvertisementLog", tips);
                                        } catch (Exception e) {
                                            LogUtils.e2("AdvertisementLog", "Cannot show toast.");
                                        }

                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (callback != null) {
                                    callback.onFailure(url);
                                }
                                if(CommonBusinessModule.getInstance().isUsingTestServer()) {
                                        try {
                                            Context context = AdModuleContext.getInstance().getContext();
                                            String tips = "下载ptr广告图片 " + url + " 失败";
                                            Toast.makeText(context, tips, Toast.LENGTH_LONG).show();
                                            LogUtils.v("AdvertisementLog", tips);
                                        } catch (Exception e) {
                                            LogUtils.e2("AdvertisementLog", "Cannot show toast.");
                                        }
                                }
                            }
                        }, fileCachePath);
            }
        }
    }

    /**
     * The url is passed back so the listener can match it against pendingDownloads without keeping
     * any state per task.
     */
    public interface DownloadCallback {
        void onSuccess(String url);

        void onFailure(String url);
    }
}
