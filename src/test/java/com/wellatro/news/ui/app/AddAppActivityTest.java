package com.wellatro.news.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.wellatro.news.R;
import com.wellatro.news.ui.YdWebViewFragment;
import com.wellatro.news.ui.navibar.GroupCreateActivity;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.ChannelInfo2;
import unnamed.GlobalDataCache;
import unnamed.MediaAccountFragment;

/**
 * Adding an app, opened as the app manager's add tile opens it: the app page of the app's server is
 * loaded in its web view; "create a folder" opens the group creation for a result, and that result
 * closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class AddAppActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Test
    public void theAppPageLoadsAndACreatedFolderClosesIt() throws Exception {
        // the guest's followed list (the Following group's MediaAccountFragment), its apps entrance
        // opens the app manager, whose add tile (last) opens the page
        NewsServerRule.guestSignIn();
        FragmentActivity host = news.open(FragmentActivity.class, null);
        ChannelInfo2 followed = GlobalDataCache.getInstance().getUserData().findGroup("wellatro_hao").channels.get(0);
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MediaAccountFragment.newInstance(followed)).commitNow();
        View[] apps = new View[1];
        assertTrue(NewsServerRule.await(() -> (apps[0] = host.findViewById(R.id.yingyonghao)) != null && apps[0].isShown()));
        Views.click(apps[0]);
        APPManageActivity manager = news.open(APPManageActivity.class, shadowOf(host).getNextStartedActivity());
        RecyclerView grid = manager.findViewById(R.id.recycler_appmanage);
        assertTrue(NewsServerRule.await(() -> grid.getAdapter().getItemCount() == 3));
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(2).findViewById(R.id.img_item_appmanage_icon).performClick();
        AddAppActivity screen = news.open(AddAppActivity.class, shadowOf(manager).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = ((YdWebViewFragment) screen.getSupportFragmentManager().findFragmentById(R.id.webFragment)).getWebView();
        // the page of the app server, which the server setting points at the stand-in
        assertEquals("http://" + news.server().getAddress() + "/hybrid/app/manage?rank=1", shadowOf(web).getLastLoadedUrl());

        screen.findViewById(R.id.create_interest_folder).performClick();
        ShadowActivity.IntentForResult create = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(GroupCreateActivity.class.getName(), create.intent.getComponent().getClassName());
        assertEquals(AddAppActivity.REQUEST_CODE_CREATE_GROUP, create.requestCode);
        shadowOf(screen).receiveResult(create.intent, AddAppActivity.REQUEST_CODE_CREATE_GROUP, new Intent());
        assertTrue(screen.isFinishing());
    }
}
