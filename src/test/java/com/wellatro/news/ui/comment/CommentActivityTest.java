package com.wellatro.news.ui.comment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.wellatro.news.R;
import com.wellatro.news.tinker.HipuTinkerApplication;

import newsserver.NewsServerPerClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The comment list of a document, opened by its doc id, shows the comments the server keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HipuTinkerApplication.class)
public class CommentActivityTest extends NewsServerPerClass {
    @Test
    public void theCommentsOfADocumentAreListed() {
        Activity article = Robolectric.buildActivity(Activity.class).setup().get();
        CommentActivity.launchActivity(article, "doc001");
        Intent started = shadowOf(article).getNextStartedActivityForResult().intent;
        assertEquals(CommentActivity.class.getName(), started.getComponent().getClassName());

        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, started).setup().get();
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.listView);
        for (int i = 0; i < 30 && list.getAdapter().getItemCount() == 0; i++) {
            awaitAnswers();
        }
        // doc001 has two comments on the server
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
