/*
 * All widgets share one RemoteViews object, WidgetRemoteViewsService.remoteViews, which onUpdate
 * fills per widget id and onReceive edits for the update button. Three broadcasts are wired here:
 * row taps come back with ACTION_OPEN_DOC, the update button with ACTION_UPDATE, and the hourly
 * alarm goes to AlarmManagerBroadcastReceiver. Both onUpdate and the button start
 * WidgetContentUpdateService.
 */
package com.wellatro.news.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.wellatro.news.R;
import com.wellatro.news.ui.content.NewsActivity;

/**
 * The home-screen news widget: a list of the latest news from WidgetContentProvide, an update
 * button, and an alarm that refreshes the list every hour while a widget is placed. A tapped row
 * comes back here as "open.doc" and opens the article.
 */
public class WellatroAppWidgetProvider extends AppWidgetProvider {
    public static final String ACTION_OPEN_DOC = "open.doc";
    public static final String ACTION_UPDATE = "update.content";
    private static final long UPDATE_INTERVAL = AlarmManager.INTERVAL_HOUR;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_OPEN_DOC.equals(action)) {
            String docId = intent.getStringExtra("docid");
            // A tap without a docid, or with an empty one, is ignored.
            if (!TextUtils.isEmpty(docId)) {
                // Source type 20 makes NewsActivity read the card from the widget provider.
                Intent open = new Intent(context, NewsActivity.class);
                open.putExtra("docid", docId);
                open.putExtra("source_type", 20);
                // A broadcast receiver has no task of its own, so the activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(open);
            }
        } else if (ACTION_UPDATE.equals(action)) {
            // The button shows the progress bar until the update service restores it.
            RemoteViews views = WidgetRemoteViewsService.remoteViews;
            // The shared views object keeps this change, so every widget, and any later onUpdate
            // push, shows the progress bar until the views are restored.
            views.setViewVisibility(R.id.btnUpdate, View.GONE);
            views.setViewVisibility(R.id.progressBar, View.VISIBLE);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            for (int id : manager.getAppWidgetIds(new android.content.ComponentName(context, WellatroAppWidgetProvider.class))) {
                manager.updateAppWidget(id, views);
            }
            context.startService(new Intent(context, WidgetContentUpdateService.class));
        } else {
            // Everything else goes to AppWidgetProvider, which dispatches the standard widget
            // broadcasts to onUpdate, onEnabled and onDisabled.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = WidgetRemoteViewsService.remoteViews;
        for (int id : appWidgetIds) {
            Intent adapter = new Intent(context, WidgetRemoteViewsService.class);
            adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            views.setRemoteAdapter(id, R.id.appWidgetListView, adapter);
            views.setEmptyView(R.id.appWidgetListView, R.id.widget_empty_text);

            Intent open = new Intent(context, WellatroAppWidgetProvider.class);
            open.setAction(ACTION_OPEN_DOC);
            // A mutable template lets each row's fill-in intent add its docid to this intent
            // before the broadcast is sent.
            views.setPendingIntentTemplate(R.id.appWidgetListView,
                    PendingIntent.getBroadcast(context, 0, open,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

            Intent update = new Intent(context, WellatroAppWidgetProvider.class);
            update.setAction(ACTION_UPDATE);
            // Request code 1 and its own action keep this pending intent apart from the row
            // template.
            views.setOnClickPendingIntent(R.id.btnUpdate,
                    PendingIntent.getBroadcast(context, 1, update,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            appWidgetManager.updateAppWidget(id, views);
        }
        // One content refresh per onUpdate call, however many widget ids it carried.
        context.startService(new Intent(context, WidgetContentUpdateService.class));
    }

    @Override
    public void onEnabled(Context context) {
        // The first placed widget starts the hourly refresh.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME doesn't wake the device; the first refresh comes about an hour after
        // the first widget is placed, and inexact timing lets the system batch it.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + UPDATE_INTERVAL, UPDATE_INTERVAL, alarmIntent(context));
    }

    @Override
    public void onDisabled(Context context) {
        // The last removed widget stops it.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // alarmIntent rebuilds a PendingIntent equal to the scheduled one, which is what lets
        // cancel find and remove it.
        alarmManager.cancel(alarmIntent(context));
    }

    private static PendingIntent alarmIntent(Context context) {
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
