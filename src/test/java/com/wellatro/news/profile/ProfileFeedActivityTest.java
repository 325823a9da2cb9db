package com.wellatro.news.profile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.R;

import java.time.Duration;

import newsserver.NewsServerRule;
import newsserver.Store;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A reader's profile feed, opened with the reader's token as a comment's name opens it: the
 * reader's comments come from the news server and are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileFeedActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private String utk;

    @Before
    public void setUp() throws Exception {
        Store store = news.server().getStore();
        Store.User writer = store.addUser("writer", "secret1", "Writer", false);
        store.addComment(store.docsOf(null).get(0).get("docid").getAsString(), writer, "Well written");
        utk = "u" + writer.id;
    }

    @Test
    public void listsTheReadersComments() throws Exception {
        Intent intent = new Intent().putExtra("utk", utk);
        ProfileFeedActivity activity = Robolectric.buildActivity(ProfileFeedActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.contentView);
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        boolean listed = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView comment = (TextView) list.getChildAt(i).findViewById(R.id.comment_content);
            listed |= comment != null && "Well written".equals(comment.getText().toString());
        }
        assertTrue("the reader's comment is listed", listed);
    }
}
