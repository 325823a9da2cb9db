/*
 * Checks that a FloatView over a pull-to-refresh list keeps its video container aligned with a
 * list row while the list's header is pulled. A bare activity holds both views, each 480 by 800,
 * in one FrameLayout. The float view is attached to the second visible row and bound to the list.
 * A synthetic touch drag then pulls the header. The test asserts that the row moved down on screen
 * and that the video container's top matches the row's.
 */
package com.wellatro.video.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The floating video stays on its thumbnail while the list's pull-to-refresh header is pulled
 * (the header moves the list without a scroll callback).
 */
@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {

    @Test
    public void followsThumbnailWhileHeaderIsPulled() {
        // A plain Activity is enough because the test builds its own view tree rather than one of
        // the app's screens.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        PullToRefreshListView list = new PullToRefreshListView(activity);
        // Four rows fill the list, so that a second row exists after layout.
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[]{"one", "two", "three", "four"}));
        FloatView floatView = new FloatView(activity);
        root.addView(list, new FrameLayout.LayoutParams(480, 800));
        // Added after the list, so the float view is drawn above it at the same origin and size.
        root.addView(floatView, new FrameLayout.LayoutParams(480, 800));
        activity.setContentView(root);
        // Runs layout on the main looper; before this the list has no child views and the row
        // height is 0.
        shadowOf(Looper.getMainLooper()).idle();

        // Index 1 of the inner ListView's current children, taken as the video's thumbnail.
        View thumbnail = list.getRefreshableView().getChildAt(1);
        // The width 480 matches the width both views were given.
        floatView.attachTarget(thumbnail, 480, thumbnail.getHeight());
        floatView.bindListView(list);
        int[] before = new int[2];
        // The row's screen position before the drag, kept to prove that the drag moved it.
        thumbnail.getLocationOnScreen(before);

        long t = SystemClock.uptimeMillis();
        // Every event has the same down time; the ACTION_DOWN at y 100 starts the gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Twenty moves, from y 110 to 300 in steps of 10, give a 200 px pull; each event time t +
        // y grows with the position.
        for (int y = 110; y <= 300; y += 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }

        int[] thumbnailNow = new int[2];
        thumbnail.getLocationOnScreen(thumbnailNow);
        int[] videoNow = new int[2];
        // The container inside the float view is compared, since it is the part that tracks the
        // row.
        floatView.findViewById(com.wellatro.news.R.id.video_view_container).getLocationOnScreen(videoNow);
        assertTrue(thumbnailNow[1] > before[1]);
        // Equal screen tops mean the float view followed a move that came from the header and not
        // from a scroll.
        assertEquals(thumbnailNow[1], videoNow[1]);
    }
}
