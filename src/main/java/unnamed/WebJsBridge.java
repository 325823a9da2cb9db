/*
 * Exposes script-callable methods to the page: sharing, saving an image to the image cache and
 * reading ad data. Work that touches the web view is moved onto the UI thread. Sharing goes
 * through a private JsBridge with security checks turned off, and image writes report back through
 * onResponse.
 */
package unnamed;

import com.android.volley.Response;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class WebJsBridge extends SecureJsBridge implements Response.Listener<Void> {
    private static final String LOG_TAG = WebJsBridge.class.getSimpleName();

    private JsBridge shareHelper;
    private String imagePath;

    /**
     * The helper bridge gets the same host but is not added to the container's listener list.
     */
    public WebJsBridge(NewsWebContainer host) {
        super();
        this.shareHelper = new JsBridge(host);
        this.shareHelper.setSecurityEnabled(false);
        this.host = host;
    }

    @JavascriptInterface
    public void _onData(final String title, final String source, final String url, final String text) {
        // Bridge calls arrive off the UI thread, so the web view's title and URL are read inside
        // this Runnable. Blank arguments fall back to the page title, a default source string and
        // the page URL.
        host.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView web = host.webView;
                String mTitle = (TextUtils.isEmpty(title) ? web.getTitle() : title);
                String mSource = TextUtils.isEmpty(source) ? host.activity.getResources().getString(R.string.share_mail_from)
                        : source;
                String mUrl = TextUtils.isEmpty(url) ? web.getUrl() : url;
                share(mTitle, mSource, mUrl, text);
            }
        });
    }

    @JavascriptInterface
    public void _onDownloadImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // The path is stored in a field that onDownloadFinished reads later, so a newer request
        // replaces it.
        imagePath = ImageCache.getImagePath(path, 0);
        new ImageWriteRequest(path, this, null, imagePath);
    }

    /**
     * Does nothing, so container resets leave this bridge unchanged.
     */
    @Override
    public void execute() {

    }

    @Override
    public void onResponse(Void response) {
        onDownloadFinished(response);
    }

    @JavascriptInterface
    public void share(String title, String source, String url, String shareText) {
		shareHelper.shareWithContentWithUrl(title, source, url, shareText);
    }

    /**
     * Returns "{}" when there is no host or ad, or when converting to JSON fails.
     */
    @JavascriptInterface
    public String getAdInfo() {
        if (host!= null && host.adView != null) {
            try {
                JSONObject jsonObject = host.adView.toJson();
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "{}";
    }

    /**
     * Only logs, and only when the file exists at the stored path.
     */
    public void onDownloadFinished(Void response) {
        File file = new File(imagePath);
        if (file.exists()) {
            LogUtils.d2(LOG_TAG, "File: " + imagePath + " download success.");
        }
    }

}
