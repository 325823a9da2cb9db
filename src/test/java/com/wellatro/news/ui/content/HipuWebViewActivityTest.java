package com.wellatro.news.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.wellatro.news.R;
import com.wellatro.news.tinker.HipuTinkerApplication;
import com.wellatro.news.ui.YdWebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A web page (an article whose open mode is the web) opens in the web screen, which loads its url.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HipuTinkerApplication.class)
public class HipuWebViewActivityTest {

    @Test
    public void theGivenPageIsLoaded() {
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1:1/article/doc001.html");
        HipuWebViewActivity screen = Robolectric.buildActivity(HipuWebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        YdWebViewFragment page = (YdWebViewFragment) screen.getSupportFragmentManager().findFragmentById(R.id.webFragment);
        WebView web = page.getWebView();
        assertEquals("http://127.0.0.1:1/article/doc001.html", shadowOf(web).getLastLoadedUrl());
    }
}
