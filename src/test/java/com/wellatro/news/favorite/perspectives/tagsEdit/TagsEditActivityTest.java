/*
 * Opens the tag editor the way the favourites list does, through open(), which signs in a guest,
 * likes one article and follows editTags. The tests then drive the editor's fragment view
 * directly, where child 0 is the text input and child 4 is the group of tag chips. The first test
 * checks that done with nothing checked leaves the screen open. It also checks that a typed tag
 * comes back in ADD_TAGS_LIST with a null entry in ADD_TAGS_ID_LIST. The second test types eight
 * tags and lays the window out at 480 by 800 after each one, to see the chips wrap.
 */
package com.wellatro.news.favorite.perspectives.tagsEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.favorite.perspectives.FavoritesTestBase;
import com.wellatro.news.favorite.perspectives.favoritesList.FavoritesListActivity;
import com.wellatro.news.tinker.HipuTinkerApplication;

import java.util.Arrays;

import newsserver.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The tag editor, opened from a favourite's menu, hands back the tags to add and to remove, compared with those it
 * was opened with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HipuTinkerApplication.class)
public class TagsEditActivityTest extends FavoritesTestBase {

    /** The tag editor as the favourites screen's row menu opens it for a liked article (no tags yet). */
    private static TagsEditActivity open() {
        waitForAccount();
        like("doc001");
        FavoritesListActivity list = Robolectric.buildActivity(FavoritesListActivity.class).setup().get();
        // The editor is built from the Intent the list screen recorded, so it starts with whatever
        // tags that Intent carries for the liked article.
        TagsEditActivity screen = Robolectric.buildActivity(TagsEditActivity.class, editTags(list).intent).setup().get();
        // Lets the fragment's posted setup finish before the caller reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static ViewGroup editor(TagsEditActivity screen) {
        return (ViewGroup) screen.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getView();
    }

    @Test
    public void aTypedTagIsAddedAsANewOne() {
        TagsEditActivity screen = open();
        // with no tag checked yet, done returns nothing
        Views.click(screen.findViewById(R.id.right_button));
        // isFinishing stays false, which shows that done with no checked tag does not finish the
        // screen.
        assertTrue(!screen.isFinishing());

        EditText input = (EditText) editor(screen).getChildAt(0);
        input.setText("travel");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();

        // the typed tag is now a checked chip
        ViewGroup chips = (ViewGroup) editor(screen).getChildAt(4);
        assertEquals(1, chips.getChildCount());
        // A newly typed tag starts out checked, which is why done below returns it in the add
        // list.
        assertTrue(((Checkable) chips.getChildAt(0)).isChecked());

        Views.click(screen.findViewById(R.id.right_button));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Arrays.asList("travel"), result.getStringArrayListExtra(TagsEditActivity.ADD_TAGS_LIST));
        // a tag made here has no server id yet
        assertNull(result.getStringArrayListExtra(TagsEditActivity.ADD_TAGS_ID_LIST).get(0));
        assertTrue(screen.isFinishing());
    }

    /** The chips wrap (TagsFlowLayout, the first commit's FlowLayout): a second row shows after each layout. */
    @Test
    public void typedTagsWrapOntoASecondRow() {
        TagsEditActivity screen = open();
        EditText input = (EditText) editor(screen).getChildAt(0);
        ViewGroup chips = (ViewGroup) editor(screen).getChildAt(4);
        View decor = screen.getWindow().getDecorView();
        // Eight tags of mixed lengths, so that together they are wider than the 480 pixel width
        // used below.
        for (String tag : new String[] {"travel", "food and drink", "science", "weekend reading", "sports", "cooking", "history", "music"}) {
            input.setText(tag);
            input.onEditorAction(EditorInfo.IME_ACTION_DONE);
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric does not lay views out by itself. Measuring and laying out the decor
            // view after each tag gives the chips real positions.
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 800);
        }
        View last = chips.getChildAt(7);
        assertEquals("music", ((TextView) last).getText().toString());
        // A width above zero shows the last chip was laid out, and a top below the first chip's
        // top shows it moved to a later row.
        assertTrue(last.getWidth() > 0 && last.getTop() > chips.getChildAt(0).getTop());
    }
}
