/*
 * Follows the widget's content from trigger to screen. The alarm receiver and the widget provider
 * each start WidgetContentUpdateService, which the test then runs by hand. The test polls the
 * provider until rows are stored, builds the row views with WidgetViewsFactory and sends a row tap
 * to the provider. setUp registers the provider and clears the starts recorded at startup, so
 * getNextStartedService sees only the starts each test causes.
 */
package com.wellatro.news.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import com.wellatro.news.R;

import com.wellatro.news.ui.content.NewsActivity;

import newsserver.NewsServerPerClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.WidgetViewsFactory;

/**
 * The widget's hourly alarm starts WidgetContentUpdateService, which stores the news server's widget
 * list in WidgetContentProvide; the widget's rows show it and a tapped row opens the article.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetContentUpdateServiceTest extends NewsServerPerClass {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registered for each test so that the service's writes and storedRows' reads reach the
        // same provider.
        Robolectric.setupContentProvider(WidgetContentProvide.class, "com.wellatro.design");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();
    }

    private int storedRows() {
        // With no projection or selection, the count covers every stored row.
        Cursor c = app.getContentResolver().query(WidgetContentProvide.CONTENT_URI, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void theAlarmFillsTheWidgetFromTheServer() throws Exception {
        // An empty intent still starts the update, so the receiver needs no action or extra for
        // it.
        new AlarmManagerBroadcastReceiver().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(WidgetContentUpdateService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(WidgetContentUpdateService.class, started).create().startCommand(0, 1);
        // The rows arrive asynchronously, so the loop polls up to 50 times at 100 ms each, 5 s in
        // all.
        for (int i = 0; i < 50 && storedRows() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("nothing stored", storedRows() > 0);

        WidgetViewsFactory rows = new WidgetViewsFactory(app);
        // onDataSetChanged loads the stored rows; the count must then equal the provider's, one
        // row per stored item.
        rows.onDataSetChanged();
        assertEquals(storedRows(), rows.getCount());
        // The RemoteViews are applied into a throwaway FrameLayout to get real views whose text
        // can be read.
        View row = rows.getViewAt(0).apply(app, new android.widget.FrameLayout(app));
        String title = ((android.widget.TextView) row.findViewById(R.id.widget_item_title)).getText().toString();
        assertTrue("row shows no news title", title.length() > 0);
        rows.onDestroy();

        Intent tap = new Intent(app, WellatroAppWidgetProvider.class);
        tap.setAction(WellatroAppWidgetProvider.ACTION_OPEN_DOC);
        tap.putExtra("docid", "doc001");
        // The tap arrives as a broadcast with the open action and the docid extra; the provider
        // turns it into an activity start.
        new WellatroAppWidgetProvider().onReceive(app, tap);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("doc001", open.getStringExtra("docid"));
        // The article is started with source_type 20, compared as it stands.
        assertEquals(20, open.getIntExtra("source_type", 0));
    }

    @Test
    public void placingTheWidgetAndItsUpdateButtonStartTheUpdate() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Creating the widget through the shadow runs the provider's update, which starts the
        // service as placing a real widget would.
        int id = shadowOf(manager).createWidget(WellatroAppWidgetProvider.class, R.layout.widget_layout);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("placing the widget started no update", started);
        assertEquals(WidgetContentUpdateService.class.getName(), started.getComponent().getClassName());

        Intent update = new Intent(app, WellatroAppWidgetProvider.class);
        update.setAction(WellatroAppWidgetProvider.ACTION_UPDATE);
        new WellatroAppWidgetProvider().onReceive(app, update);
        // The update button's broadcast starts the service again.
        assertEquals(WidgetContentUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        View shown = shadowOf(manager).getViewFor(id);
        // While the update runs, the shown widget replaces the update button with the progress
        // bar.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.btnUpdate).getVisibility());
    }
}
