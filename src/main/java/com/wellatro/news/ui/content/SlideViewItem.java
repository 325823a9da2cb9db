/*
 * Shows one zoomable slide image for a URL. It prefers a file already cached on disk, then a
 * cached high-resolution copy, then an optional low-resolution bitmap from memory or the database,
 * and otherwise a placeholder with a progress ring. setImageUrl works out the cache path and, when
 * no local file exists, starts a DownloadTask. The task's callbacks drive the progress ring and,
 * on completion, post back to the view to show the downloaded file. The flags localImageReady and
 * largeImageLoaded are shared between the view and the task; they decide which path
 * getImageFileName reports and whether progress is shown.
 */
package com.wellatro.news.ui.content;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.common.R;
import com.wellatro.news.ui.pinch2zoom.YdSampledScaleImageView;
import com.wellatro.news.ui.widgets.progress.CircleProgress;

import java.io.File;
import java.util.concurrent.RejectedExecutionException;

import unnamed.BaseAsyncTask;
import unnamed.BitmapMemoryCache;
import unnamed.ImageCache;
import unnamed.ImageCacheDb;
import unnamed.ImageLoader;
import unnamed.LogUtils;
import unnamed.PermissionUtils;
import unnamed.ThreadPoolManager;

@NBSInstrumented
public class SlideViewItem extends FrameLayout {
    private static final String TAG = SlideViewItem.class.getSimpleName();
    YdSampledScaleImageView scaleImageView = null;
    TextView failedText = null;
    CircleProgress progressView = null;
    /**
     * The full download URL; setImageUrl prefixes anything that is not absolute with the image
     * host path.
     */
    String imageUrl = null;
    /**
     * Set only when setImageUrl receives a relative URL; it is the key for looking up the cached
     * high-resolution copy.
     */
    String rawUrl = null;
    boolean cancelled = false;
    boolean largeImageLoaded = false;
    /**
     * True once the standard-resolution file exists on disk and is on screen; getImageFileName
     * then returns imageFilePath ahead of largeImagePath.
     */
    boolean localImageReady = false;
    String imageFilePath = null;
    String largeImagePath = null;
    DownloadTask downloadTask = null;
    /**
     * Replaces the external cache root when storage permission is granted; it stays the internal
     * directory unless external storage is mounted and writable, in which case it becomes that
     * directory plus the loader's cache folder name.
     */
    String cacheDirectory = null;
    private ImageDownloadListener downloadListener;
    private boolean lowResEnabled = false;

    public SlideViewItem(Context context) {
        this(context, null);
    }

    public SlideViewItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Fully transparent background (alpha 0), so only the image and its overlays draw.
        setBackgroundColor(0x00000000);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.slide_view_item, this, true);
        scaleImageView = (YdSampledScaleImageView) contentView.findViewById(R.id.image);
        failedText = (TextView) contentView.findViewById(R.id.txtFailed);
        progressView = (CircleProgress) contentView.findViewById(R.id.progress);
        cacheDirectory = ImageCache.getInternalDir();
        if (ImageCache.isExternalMounted()) {
            File dir = Environment.getExternalStorageDirectory();
            if (dir != null && dir.canWrite()) {
                cacheDirectory = dir.getAbsolutePath() + File.separator + ImageLoader.getConfig().getCacheDirName();
            }
        }
    }

    public SubsamplingScaleImageView getImageView() {
        return scaleImageView;
    }

    /**
     * Returns the downloaded standard image first, then the cached large one, and null while
     * neither is on disk.
     */
    public String getImageFileName() {
        if (localImageReady) {
            return imageFilePath;
        } else if (largeImageLoaded) {
            return largeImagePath;
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setImageUrl(String url) {
        // Absolute URLs are used as they are; any other value is treated as a path under the image
        // host, and rawUrl keeps the relative form.
        if (url.contains("http://i3.go2yd.com/image/") || url.startsWith("http")) {
            imageUrl = url;
        } else {
            rawUrl = url;
            imageUrl = "http://i3.go2yd.com/image/" + url;
        }
        // Cache path for the standard size (type 0); with storage permission its external root is
        // rebased onto cacheDirectory.
        imageFilePath = ImageCache.getImagePath(imageUrl, 0);
        if (PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            imageFilePath = imageFilePath.replace(ImageCache.getExternalRoot(), cacheDirectory);
        }
        // Private-data paths lose every /image/ segment, e.g. /data/data/pkg/x/image/name becomes
        // /data/data/pkg/x/name.
        if (imageFilePath.startsWith("/data/data")) {
            // not able to fetch external image
            imageFilePath = imageFilePath.replace("/image/", "/");
        }
        // A cache hit shows the file at once, and no DownloadTask is created in this branch.
        File file = new File(imageFilePath);
        if (file.exists()) {
            // apply local cache immediately
            scaleImageView.setImage(imageFilePath);
            localImageReady = true;

        } else {
            // may be has large image in local
            largeImagePath = ImageCache.getImagePath(rawUrl, 6);
            if (new File(largeImagePath).exists()) {// high resolution image exists.
                LogUtils.d(TAG, "large Image find");
                largeImageLoaded = true;
                scaleImageView.setImage(largeImagePath);
            }
            downloadTask = new DownloadTask();

            boolean lowResLoaded = false;
            // Runs only when no large image is shown: it tries the type 7 low-resolution bitmap
            // and falls back to the placeholder, and the progress ring becomes visible either way.
            if (!largeImageLoaded) {
                if (lowResEnabled) {
                    Bitmap image = null;
                    String lowImageFileName = ImageCache.buildFileName(imageUrl, 7);
                    image = BitmapMemoryCache.getInstance().get(lowImageFileName);
                    if (image != null) {// now we found pic in memory cache
                        lowResLoaded = true;
                    } else {// now we found pic in db cache
                        // Database bytes are decoded on the calling thread; an empty or
                        // undecodable buffer leaves lowResLoaded false.
                        byte[] imgBuff = ImageCacheDb.loadImage(lowImageFileName);
                        if (imgBuff != null && imgBuff.length > 0) {
                            image = NBSBitmapFactoryInstrumentation.decodeByteArray(imgBuff, 0, imgBuff.length);
                            if (image != null) {
                                lowResLoaded = true;
                            }
                        }
                    }
                    if (lowResLoaded) {
                        LogUtils.d(TAG, "low resolution image found.");
                        scaleImageView.setImage(image);
                    }
                }

                if (!lowResLoaded) {
                    scaleImageView.setImage(R.drawable.pic_placeholder);
                }
                progressView.setVisibility(VISIBLE);
            }
            // On API 11 and later the task runs on the shared pool executor; a rejected submission
            // is only logged, so the slide keeps whatever it shows and is not retried.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                try {
                    // The task receives the URL and the destination path, in that order.
                    NBSAsyncTaskInstrumentation.executeOnExecutor(downloadTask, ThreadPoolManager.getInstance().getExecutor(), new String[]{imageUrl, imageFilePath});
                } catch (RejectedExecutionException err) {
                    LogUtils.d(TAG, "** AsyncTask Reject Execution occur.");
                }
            } else {
                NBSAsyncTaskInstrumentation.execute(downloadTask, new String[]{imageUrl, imageFilePath});
                LogUtils.d("***", "url = " + imageUrl);
            }
        }
    }

    /**
     * Frees the decoded image and cancels any running download with interruption, so onPostExecute
     * returns early and no late image is applied.
     */
    public void cancelLoading() {
        if (scaleImageView != null) {
            scaleImageView.releaseImage();
        }
        cancelled = true;
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
    }

    /**
     * Shows the file if present; when it is missing, the failure text appears only if no large
     * image is already on screen.
     */
    private void applyImageFile(String filePath) {
        File file = new File(filePath);

        if (file.exists()) {
            scaleImageView.setImage(filePath);
        } else {
            if (largeImageLoaded) {
                return;
            }
            failedText.setVisibility(VISIBLE);
        }
    }

    /**
     * Has effect only when called before setImageUrl, which reads the flag once.
     */
    public void enableLowResolution() {
        this.lowResEnabled = true;
    }

    public void setMaxScale(float scale) {
        scaleImageView.setCustomMaxScale(scale);
    }

    public void setMinScale(float scale) {
        scaleImageView.setCustomMinScale(scale);
    }

    public void resetImage() {
        scaleImageView.resetImage();
    }

    public void setImageOnClickListener(OnClickListener listener) {
        scaleImageView.setOnClickListener(listener);
    }

    public void setImageOnLongClickListener(OnLongClickListener listener) {
        scaleImageView.setOnLongClickListener(listener);
    }

    public void setOnImageDownloadListener(ImageDownloadListener listener) {
        this.downloadListener = listener;
    }

    public interface ImageDownloadListener {
        void onImageDownloaded(String path);
    }

    /**
     * Downloads with [url, path] parameters, reports progress as percentage strings and returns
     * the saved file path; a cancelled task or an empty result changes nothing in the view.
     */
    class DownloadTask extends BaseAsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With the large image already shown the ring is hidden, since it would only track the
            // lower-resolution download.
            if (largeImageLoaded) {
                progressView.setVisibility(GONE);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // values[0] must be an integer string, e.g. "42" sets the ring to 42.
            if (isCancelled() || largeImageLoaded) return;
            progressView.setProgress(Integer.parseInt(values[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            if (isCancelled()) {
                return;
            }
            if (TextUtils.isEmpty(result)) {
                return;
            }
            // The path returned by the task replaces the computed one before the listener is told.
            imageFilePath = result;
            if (null != downloadListener) {
                downloadListener.onImageDownloaded(imageFilePath);
            }
            progressView.post(new Runnable() {

                @Override
                public void run() {
                    progressView.setVisibility(GONE);
                }
            });

            // Applying the file is posted to the view's queue and checks that the file exists; a
            // missing file is dropped without showing the failure text.
            SlideViewItem.this.post(new Runnable() {

                @Override
                public void run() {
                    File file = null;
                    // run on main thread
                    if (imageFilePath != null) {
                        file = new File(imageFilePath);
                        if (file.exists()) {
                            localImageReady = true;
                            applyImageFile(imageFilePath);
                        }
                    }
                }
            });
        }
    }

}
