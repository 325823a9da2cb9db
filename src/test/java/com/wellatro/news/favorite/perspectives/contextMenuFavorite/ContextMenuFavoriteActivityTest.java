/*
 * Checks the route a saved text takes from start to end. NavigationHelper.openItem on a
 * TextFavoriteItem starts ContextMenuFavoriteActivity, which shows the item's title as the first
 * child of its card. A click on the card's second child then starts NewsActivity, carrying the
 * item's docId and extraInfo. Each step builds the next activity from the Intent Robolectric
 * recorded at the step before, so no real navigation takes place and no server is involved.
 */
package com.wellatro.news.favorite.perspectives.contextMenuFavorite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.tinker.HipuTinkerApplication;
import com.wellatro.news.ui.content.NewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.FavoriteItem;
import unnamed.NavigationHelper;
import unnamed.TextFavoriteItem;

/**
 * A saved text opens in its own screen, and from there the article it was taken from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HipuTinkerApplication.class)
public class ContextMenuFavoriteActivityTest {

    @Test
    public void theSavedTextOpensItsArticle() {
        TextFavoriteItem text = new TextFavoriteItem();
        text.title = "A sentence worth keeping";
        text.docId = "doc001";
        text.extraInfo = "p3";
        // openItem chooses the screen by the item type. With HUACI set, the assertion below
        // expects ContextMenuFavoriteActivity.
        text.itemType = FavoriteItem.ItemType.HUACI;

        // A plain Activity is enough as the starting point, since only the Intent it is asked to
        // start is checked.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationHelper.openItem(text, list);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(ContextMenuFavoriteActivity.class.getName(), started.getComponent().getClassName());

        ContextMenuFavoriteActivity screen = Robolectric.buildActivity(ContextMenuFavoriteActivity.class, started).setup().get();
        // Idling the main looper lets the work posted while the fragment starts run before the
        // card is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup card = (ViewGroup) screen.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getView();
        assertEquals("A sentence worth keeping", ((TextView) card.getChildAt(0)).getText().toString());

        card.getChildAt(1).performClick();
        Intent article = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("doc001", article.getStringExtra("docid"));
        // extraInfo reaches the article under the cmf_jump_info extra, alongside the docid extra.
        assertEquals("p3", article.getStringExtra("cmf_jump_info"));
    }
}
