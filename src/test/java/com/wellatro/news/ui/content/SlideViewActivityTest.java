package com.wellatro.news.ui.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.tinker.HipuTinkerApplication;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.ArticleItem2;

/**
 * A picture tapped in an article opens the article's pictures full screen at that picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HipuTinkerApplication.class)
public class SlideViewActivityTest {

    @Test
    public void thePicturesOpenAtTheTappedOne() {
        ArticleItem2 article = new ArticleItem2();
        article.docId = "doc001";
        article.title = "Tiny robot learns to sort socks";
        article.imageUrls = new ArrayList<>(Arrays.asList("img_a", "img_b", "img_c"));

        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        SlideViewActivity.launchActivity(reader, "img_b", article, 1, 3);
        Intent started = shadowOf(reader).getNextStartedActivity();

        SlideViewActivity slides = Robolectric.buildActivity(SlideViewActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) slides.findViewById(R.id.pager1)).getCurrentItem());
        assertEquals("2/3", ((TextView) slides.findViewById(R.id.indexIndicator)).getText().toString());
        assertEquals("Tiny robot learns to sort socks", ((TextView) slides.findViewById(R.id.txtTitle)).getText().toString());
    }
}
