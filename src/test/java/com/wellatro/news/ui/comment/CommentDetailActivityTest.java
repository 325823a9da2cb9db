package com.wellatro.news.ui.comment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.wellatro.news.R;
import com.wellatro.news.tinker.HipuTinkerApplication;

import newsserver.NewsServerPerClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.CommentAdapter3;

/**
 * One comment, opened by its id, is shown as the server has it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HipuTinkerApplication.class)
public class CommentDetailActivityTest extends NewsServerPerClass {
    @Test
    public void theCommentIsShown() throws Exception {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        CommentDetailActivity.launchActivity(list, "c1", "doc001", 0);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), started.getComponent().getClassName());

        CommentDetailActivity detail = Robolectric.buildActivity(CommentDetailActivity.class, started).setup().get();
        CommentAdapter3 adapter = (CommentAdapter3) ((RecyclerView) detail.findViewById(R.id.listView)).getAdapter();
        for (int i = 0; i < 50 && (adapter.getItemCount() == 0 || adapter.getItem(0).content == null); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("c1", adapter.getItem(0).commentId);
        assertEquals("Nice read.", adapter.getItem(0).content);
    }
}
