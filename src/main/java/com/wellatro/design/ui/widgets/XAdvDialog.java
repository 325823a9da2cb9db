/*
 * Dialog that loads a given URL in a WebView with JavaScript and DOM storage enabled, sized to 70%
 * of the screen height. It shows a progress view and a close button, and it exposes an
 * AdvJavascriptBridge to the page under the name "android". openAdvertisement either downloads an
 * APK or opens a link.
 */
package com.wellatro.design.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.wellatro.news.HipuApplication;
import com.wellatro.design.R;

import unnamed.AdvActionHelper;
import unnamed.AdvCloseClickListener;
import unnamed.AdvItem;
import unnamed.AdvJavascriptBridge;
import unnamed.AdvWebChromeClient;
import unnamed.Analytics;

public class XAdvDialog extends Dialog {
    private String url;
    private WebView webView;
    private View progressView;

    public XAdvDialog(Context context, String url) {
        super(context, R.style.SimpleDialog);
        this.url = url;
    }

    /**
     * An empty or null url does nothing. A url ending in ".apk" is downloaded as name plus ".apk",
     * for example name "game" gives "game.apk". Any other url is opened as a link.
     */
    private void openAdvertisement(String url, String name, String refCtx) {
        AdvItem itemc = new AdvItem();
        itemc.url = url;
        itemc.refCtx = refCtx;
        itemc.name = name;

        if (!TextUtils.isEmpty(url)) {
            String ext = ".apk";
            if (!url.endsWith(ext))
                AdvActionHelper.openLink(getContext(), itemc);
            else {
                String filename = name + ext;
                AdvActionHelper.downloadApk(getContext(), itemc, name, filename, true);
            }
        }
    }

    /**
     * Because setCancelable(false) keeps super.onBackPressed from cancelling the dialog, the
     * explicit dismiss is what closes it on Back.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (HipuApplication.getInstance().nightMode)
            setContentView(R.layout.x_adv_dialog);
        else
            setContentView(R.layout.x_adv_dialog);

        // Example: a 1920-pixel-tall display gives (int)(1920 * 0.7) = 1344 pixels.
        int height = (int) (HipuApplication.getInstance().getDisplayMetrics().heightPixels * 0.7);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);

        progressView = findViewById(R.id.progress);
        webView = (WebView) findViewById(R.id.adv_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // setAllowContentAccess exists only from API 11, which is the first level above
        // GINGERBREAD_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            webSettings.setAllowContentAccess(false);
        }

        AdvWebChromeClient webChromeClient = new AdvWebChromeClient(this);
        webView.setWebChromeClient(webChromeClient);
        webView.loadUrl(url);
        // The bridge is attached only on API 17 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new AdvJavascriptBridge(this, null), "android");
        }
        View closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new AdvCloseClickListener(this));

        // Back is still handled by onBackPressed above, and the close button has its own listener.
        setCancelable(false);

        Analytics.trackPage("XAdvDialog");
    }
}
