/*
 * Drives the add-app page against the rule's news server. addAppPage signs in as a guest, opens
 * the app manager from the followed list's apps entrance and taps the manager's tile at index 2,
 * giving the AddAppActivity it starts. The test then reads the address the page's web view loaded
 * and runs the folder button's group-creation round trip. The helper is public and static so that
 * another test can reach the same page with its own rule.
 */
package com.wellatro.news.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.wellatro.news.R;
import com.wellatro.news.ui.YdWebViewFragment;
import com.wellatro.news.ui.navibar.GroupCreateActivity;

import newsserver.NewsServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Adding an app, opened as the app manager's add tile opens it: the app page of the app's server is
 * loaded in its web view; "create a folder" opens the group creation for a result, and that result
 * closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class AddAppActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    /**
     * Signs in as the program does at its first start; the app adding page as the user reaches it:
     * the followed list's apps entrance opens the app manager, whose add tile (last) opens the page.
     */
    public static AddAppActivity addAppPage(NewsServerRule news) throws Exception {
        // The guest sign-in comes before any screen is opened, so every screen below is created
        // for a signed-in guest.
        NewsServerRule.guestSignIn();
        APPManageActivity manager = news.openFrom(news.followedEntrance(R.id.yingyonghao), APPManageActivity.class);
        // Index 2 is the tile the class comment calls the add tile, the last one; the preview test
        // in this package taps index 1 for a group instead.
        return news.openFrom(NewsServerRule.appManagerTile(manager, 2), AddAppActivity.class);
    }

    @Test
    public void theAppPageLoadsAndACreatedFolderClosesIt() throws Exception {
        AddAppActivity screen = addAppPage(news);
        // Running the main looper's queued tasks lets the web fragment attach and start its load
        // before its web view is looked up and its last URL read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = ((YdWebViewFragment) screen.getSupportFragmentManager().findFragmentById(R.id.webFragment)).getWebView();
        // the page of the app server, which the server setting points at the stand-in
        assertEquals("http://" + news.server().getAddress() + "/hybrid/app/manage?rank=1", shadowOf(web).getLastLoadedUrl());

        screen.findViewById(R.id.create_interest_folder).performClick();
        ShadowActivity.IntentForResult create = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(GroupCreateActivity.class.getName(), create.intent.getComponent().getClassName());
        assertEquals(AddAppActivity.REQUEST_CODE_CREATE_GROUP, create.requestCode);
        // An empty Intent is returned as the result, so the page is expected to finish on the
        // request code and the result alone, with no extras about the created group.
        shadowOf(screen).receiveResult(create.intent, AddAppActivity.REQUEST_CODE_CREATE_GROUP, new Intent());
        assertTrue(screen.isFinishing());
    }
}
