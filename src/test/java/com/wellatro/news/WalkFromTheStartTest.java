/*
 * Opens the app from its launcher intent on a 360 by 740 dp screen and moves on only by touch
 * events dispatched through each activity's window, never by calling click handlers. On each
 * screen reached, and before each tap, assertTappable checks the control: it must be shown with a
 * size, lie inside the window, and be what reached finds for its centre. tap dispatches down and
 * up at the centre, settles the looper and returns the next started activity; open then builds and
 * settles it. Services the screens bind are registered first, so their bindService calls connect.
 */
package com.wellatro.news;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.wellatro.news.ui.newslist.cardWidgets.NewsSmallImageCardView;
import com.wellatro.news.ui.offline.OfflineDownloadService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import newsserver.NewsServerPerClass;
import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start on a phone of 360 by 740 dp, walked by touch: each control tapped must have a size, lie
 * on the screen and be the view that a tap at its centre reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class WalkFromTheStartTest extends NewsServerPerClass {
    @Test
    public void fromTheGuideToEachTabByTouch() throws Exception {
        // the services the screens bind, as the system hands them out: the home's audio player, the profile's downloads
        NewsServerRule.bindAudioPlayer();
        Application app = RuntimeEnvironment.getApplication();
        // Registered by component, so the profile screen's bind to OfflineDownloadService connects
        // to this created instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OfflineDownloadService.class),
                Robolectric.setupService(OfflineDownloadService.class).onBind(new Intent()));
        Activity welcome = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The welcome screen must start the guide on its own, with no tap.
        Activity guide = open(shadowOf(welcome).getNextStartedActivity());
        assertUsable(guide);
        // Each sign-in screen is opened and checked, but the walk carries on from the guide, which
        // stays the current activity.
        for (int signIn : new int[] {R.id.btnWellatroLogin, R.id.btnMobileLogin, R.id.btnMobileRegister}) {
            assertUsable(open(tap(guide, guide.findViewById(signIn))));
        }
        Activity home = open(tap(guide, guide.findViewById(R.id.btnGuestLogin)));
        assertUsable(home);
        assertUsable(open(tap(home, home.findViewById(R.id.txtSearch))));
        assertUsable(open(tap(home, home.findViewById(R.id.imv_channel_expand))));
        // The first small-image card found under the pager is tapped, and it must start an
        // activity.
        assertUsable(open(tap(home, Views.find(home.findViewById(R.id.navi_pager), NewsSmallImageCardView.class))));
        ViewGroup tabs = (ViewGroup) home.findViewById(R.id.app_tab);
        // Child 0 is skipped; each later tab child is tapped in turn, always on the home activity.
        for (int i = 1; i < tabs.getChildCount(); i++) {
            // the video and follow tabs show in the home, the profile tab opens its own screen with the settings
            Intent next = tap(home, tabs.getChildAt(i));
            // A null intent means the tab changed the home's content in place, so the home itself
            // is checked again.
            Activity tab = next == null ? home : open(next);
            assertUsable(tab);
            if (next != null) {
                // The settings button is looked up on the tab's own screen, not on the home.
                assertUsable(open(tap(tab, tab.findViewById(R.id.btn_settings))));
            }
        }
    }

    /**
     * Every control shown has a size, lies on the screen and takes a tap at its centre; in a list or
     * pager, those that start in its view (the others scroll in).
     */
    private static void assertUsable(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Rect screen = new Rect(0, 0, decor.getWidth(), decor.getHeight());
        // The whole window is the starting room; scrolling containers narrow it for their
        // children.
        for (View v : controls(decor, screen)) {
            assertTappable(decor, v, activity.getClass().getSimpleName() + ": " + describe(v));
        }
    }

    /** The view's shown part, after checking that it has a size, lies on the screen and takes a tap at its centre. */
    private static Rect assertTappable(View decor, View v, String name) {
        Rect r = new Rect();
        assertTrue(name + " is not shown or has no size",
                v.isShown() && v.getGlobalVisibleRect(r) && !r.isEmpty() && v.getWidth() > 0 && v.getHeight() > 0);
        // The whole visible rect must lie inside the window; a rect ending past the right edge
        // fails even if its centre is on screen.
        assertTrue(name + " lies off the screen", new Rect(0, 0, decor.getWidth(), decor.getHeight()).contains(r));
        View reached = reached(decor, r.centerX(), r.centerY());
        // The tap may land on a descendant of v, e.g. a text inside a clickable row, and still
        // pass; a sibling drawn on top fails.
        assertTrue(name + " is covered: a tap reaches " + describe(reached), isWithin(reached, v));
        return r;
    }

    /** The clickable views shown whose corner lies in the room that their nearest list, pager or scroller shows. */
    private static List<View> controls(View v, Rect room) {
        List<View> found = new ArrayList<>();
        // A view that is not VISIBLE contributes nothing, and neither do any of its children.
        if (v.getVisibility() != View.VISIBLE) {
            return found;
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Only the top-left corner is tested against the room. A control that starts inside but
        // runs past the edge is still collected, and then fails in assertTappable.
        if (v.isClickable() && room.contains(at[0], at[1])) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            Rect inner = room;
            // Inside a list, pager or scroller, the room shrinks to that container's visible rect,
            // so items scrolled out of view are left out instead of failing as off screen.
            if (v instanceof AdapterView || v instanceof ScrollView || v instanceof RecyclerView
                    || v instanceof ViewPager || v instanceof HorizontalScrollView) {
                inner = new Rect();
                // A container with nothing visible hides all its children, so none of them are
                // collected.
                if (!v.getGlobalVisibleRect(inner)) {
                    return found;
                }
            }
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(controls(((ViewGroup) v).getChildAt(i), inner));
            }
        }
        return found;
    }

    private static String describe(View v) {
        // Views without an id fall back to toString, and null prints as "null".
        if (v == null || v.getId() == View.NO_ID) {
            return String.valueOf(v);
        }
        return v.getClass().getSimpleName() + " " + v.getResources().getResourceEntryName(v.getId());
    }

    private static Activity open(Intent intent) throws Exception {
        assertNotNull("nothing opened", intent);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Lets server responses arrive before the screen is checked or tapped.
        settle(activity);
        return activity;
    }

    /** Taps the view as a finger does, through the window, and gives back what it started. */
    private static Intent tap(Activity activity, View v) throws Exception {
        assertNotNull(v);
        Rect r = assertTappable(activity.getWindow().getDecorView(), v, describe(v));
        // Both events share the down time, and the up is stamped 50 ms later, well under the
        // long-press timeout.
        long t = SystemClock.uptimeMillis();
        // The centre of the visible rect is the same point that assertTappable just checked with
        // reached.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        settle(activity);
        // Null when the tap started no activity; open then fails with "nothing opened".
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The clickable view that a tap at (x, y) reaches first, as a ViewGroup hands touches on. */
    private static View reached(View v, int x, int y) {
        Rect r = new Rect();
        // A hidden view, or one whose visible rect misses the point, cannot take the tap, and
        // neither can its children.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(r) || !r.contains(x, y)) {
            return null;
        }
        if (v instanceof ViewGroup) {
            // Children are tried from last to first because later children draw on top and get
            // touches first under the default drawing order.
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View child = reached(((ViewGroup) v).getChildAt(i), x, y);
                if (child != null) {
                    return child;
                }
            }
        }
        // A non-clickable view returns null, so the search falls back to a clickable ancestor,
        // e.g. a tap on a plain label inside a clickable row reaches the row.
        return v.isClickable() ? v : null;
    }

    private static boolean isWithin(View v, View ancestor) {
        // Walks up getParent until it leaves the View tree, whose root has a parent that is not a
        // View, and counts v itself as within.
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
            if (p == ancestor) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper while the server answers, drawing the window so that pagers scroll. */
    private static void settle(Activity activity) throws InterruptedException {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = null;
        for (int t = 0; t < 20; t++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // The canvas is made once, on the first round in which layout has given the window a
            // width.
            if (canvas == null && decor.getWidth() > 0) {
                canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
            }
            if (canvas != null) {
                // Drawing on every round runs the draw pass, which lets pager scrolling advance.
                decor.draw(canvas);
            }
        }
    }
}
