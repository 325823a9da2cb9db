package com.wellatro.news.favorite.perspectives.favoritesList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.favorite.perspectives.FavoritesTestBase;
import com.wellatro.news.tinker.HipuTinkerApplication;

import newsserver.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.DataBinding;
import unnamed.FavoritesListNormalNewsBinding;

/**
 * The favourites screen lists what the user liked, as the news server stand-in keeps it. Its rows
 * are the program's data bindings: a row shows its item, and the models they observe rebind them
 * when the user manages the list (the tick appears on Manage, and a tapped row is ticked).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HipuTinkerApplication.class)
public class FavoritesListActivityTest extends FavoritesTestBase {

    @Test
    public void managingTheFavouritesRebindsTheRows() {
        waitForAccount();
        like("doc001");

        FavoritesListActivity screen = Robolectric.buildActivity(FavoritesListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.favorites_list);
        for (int i = 0; i < 50 && list.getChildCount() == 0; i++) {
            awaitAnswers();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertTrue(DataBinding.getBinding(row) instanceof FavoritesListNormalNewsBinding);
        assertEquals("Tiny robot learns to sort socks", ((TextView) row.getChildAt(11)).getText().toString());
        ImageView tick = (ImageView) row.getChildAt(0);
        assertEquals(View.GONE, tick.getVisibility());

        Views.click(screen.findViewById(R.id.right_button));
        awaitAnswers();
        assertEquals(View.VISIBLE, tick.getVisibility());
        assertEquals(0xFFE0E0E0, ((GradientDrawable) tick.getDrawable()).getColor().getDefaultColor());

        row.performClick();
        awaitAnswers();
        assertEquals(0xFF3F51B5, ((GradientDrawable) tick.getDrawable()).getColor().getDefaultColor());
    }
}
