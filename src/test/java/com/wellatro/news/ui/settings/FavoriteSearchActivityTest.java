package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.wellatro.news.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.ArticleItem2;
import unnamed.FavoriteDao2;

/**
 * The favorites kept on the device (LocalDBListFragment): a saved article is listed; a search
 * that matches nothing shows the no-result view.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteSearchActivityTest {
    private ActivityController<FavoriteSearchActivity> controller;

    @Before
    public void setUp() {
        FavoriteDao2.clearAll();
        ArticleItem2 item = new ArticleItem2();
        item.docId = "fav1";
        item.title = "Rain tomorrow";
        FavoriteDao2.save(item);
        controller = Robolectric.buildActivity(FavoriteSearchActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.destroy();
        FavoriteDao2.clearAll();
    }

    @Test
    public void savedArticleIsListedAndSearchFilters() {
        FavoriteSearchActivity activity = controller.get();
        assertEquals(View.GONE, activity.findViewById(R.id.empty_tip).getVisibility());

        ((EditText) activity.findViewById(R.id.edt_search)).setText("nothing like it");
        activity.findViewById(R.id.btn_search).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_result_view).getVisibility());
    }
}
