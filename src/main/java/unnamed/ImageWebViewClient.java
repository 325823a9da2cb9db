/*
 * Web view client that keeps navigation to http and https, forwards page-finished and load-error
 * events to a PageCallback, and, when image caching is enabled, serves recognized image-host URLs
 * from locally cached files instead of the network. setPageInfo stores the page URL and referrer
 * and resets the loaded flag for a new page; the activity is held only through a weak reference.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@NBSInstrumented
public class ImageWebViewClient extends NBSWebViewClient {
    String referrer = null;
    String url = null;
    PageCallback callback = null;
    /**
     * A weak reference does not keep the activity from being garbage collected.
     */
    WeakReference<Activity> activityRef;
    boolean loaded = false;
    private boolean imageCacheEnabled = false;

    public ImageWebViewClient(PageCallback callback) {
        super();
        this.callback = callback;
    }

    public void setPageInfo(String url, String referrer) {
        this.url = url;
        this.referrer = referrer;
        loaded = false;
    }

    public void setImageCacheEnabled(boolean enabled) {
        imageCacheEnabled = enabled;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            if (LogUtils.getLevel() == Log.VERBOSE) {
                LogUtils.v("HipuWebViewClient", "Checking url:" + url);
            }

            // Only http and https URLs are loaded by the WebView itself.
            url = url.toLowerCase();
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                return true;
            }
            return false;
        }
        return true;
    }

    public void setActivity(Activity act) {
        // Null is ignored, so an earlier reference is kept.
        if (act != null) {
            activityRef = new WeakReference<Activity>(act);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The callback fires only for real pages, not about:blank; the superclass is notified in
        // both branches.
        if (url != null && !url.equals("about:blank")) {
            if (callback != null)
                callback.onPageLoaded();
            super.onPageFinished(view, url);
        } else {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        // When a callback is set it handles the error and the superclass is not called.
        if (this.callback != null) {
            this.callback.onLoadError(errorCode, description, failingUrl);
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    public String extractImageId(String url) {
        String imageId = null;

        Pattern pattern = Pattern.compile("http://i[0-9]\\.imagehost\\.example/image/(\\w+)\\??.*");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            imageId = matcher.group(1);
        } else {
            if (url.matches("http://i[0-9]\\.imagehost\\.example/image.php")) {
                Uri uri = Uri.parse(url);
                imageId = uri.getQueryParameter("url");
            }
        }
        return imageId;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // A null return lets the WebView fetch normally, which happens when caching is off, no id
        // is found, no cached path exists or the file cannot be opened.
        if (imageCacheEnabled) {
            String imageId = extractImageId(url);
            if (!TextUtils.isEmpty(imageId)) {
                String imagePath = ImageCache.getImagePath(imageId, 6);
                if (imagePath != null) {
                    File file = new File(imagePath);
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return null;
                    }
                    if (fis != null) {
                        // The response declares image/png with an empty encoding and hands the
                        // open file stream to the WebView.
                        return new WebResourceResponse("image/png", "", fis);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Implemented by the host to learn of finished pages other than about:blank and of load
     * errors.
     */
    public interface PageCallback {
        void onPageLoaded();

        void onLoadError(int errorCode, String description, String failingUrl);
    }
}
