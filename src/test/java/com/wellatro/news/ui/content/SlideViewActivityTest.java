/*
 * Opens doc004 and takes the JavaScript bridge registered on the article's WebView under the name
 * "android". It calls that bridge's image method as the page script would, passing the second
 * picture's url, its index and the picture count. The SlideViewActivity this starts must open its
 * ViewPager at that index, with a one-based "position/count" label and the article's title.
 */
package com.wellatro.news.ui.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.wellatro.news.R;

import newsserver.NewsServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ArticleItem2;
import unnamed.NewsJsInterface;

/**
 * A picture tapped in an article opens the article's pictures full screen at that picture.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideViewActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Test
    public void thePicturesOpenAtTheTappedOne() throws Exception {
        NewsActivity reader = news.article("doc004");
        // the page's script tells the bridge the article view gave it which picture was tapped
        NewsJsInterface page = (NewsJsInterface) shadowOf(reader.mContentView.getNewsContentView().getWebView()).getJavascriptInterface("android");
        // Index 1 of 3 pictures: the pager opens at item 1 and the label reads 1+1 over 3, that is
        // "2/3".
        page.image(((ArticleItem2) reader.mCard).imageUrls.get(1), 1, 3);

        SlideViewActivity slides = news.open(SlideViewActivity.class, shadowOf(reader).getNextStartedActivity());
        // The pager's setup is posted; idling runs it before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) slides.findViewById(R.id.pager1)).getCurrentItem());
        assertEquals("2/3", ((TextView) slides.findViewById(R.id.indexIndicator)).getText().toString());
        assertEquals("Why your router needs a restart", ((TextView) slides.findViewById(R.id.txtTitle)).getText().toString());
    }
}
