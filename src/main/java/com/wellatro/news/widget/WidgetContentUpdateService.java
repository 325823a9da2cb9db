/*
 * Fetches news for the home-screen widget when the service handles an intent, stores new items in
 * WidgetContentProvide, then updates the widget. onHandleIntent calls requestNews. Its success
 * callback runs insertContent, then updateWidgetViews with the number of rows added, and then
 * refreshWidgetList followed by clearContent, but only when that number is above zero. The error
 * callback only resets the widget's button and scroll position. Both widget methods edit the
 * static RemoteViews held by WidgetRemoteViewsService, so they change one shared object before
 * pushing it to AppWidgetManager.
 */
package com.wellatro.news.widget;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountApi;
import unnamed.ImageFormat;
import unnamed.ImageDownloadManager;
import unnamed.JsonHelper;
import unnamed.LogUtils;

@NBSInstrumented
@SuppressWarnings("deprecation")
public class WidgetContentUpdateService extends IntentService {

    /**
     * Serves as the IntentService worker name and as the prefix of the log line written when one
     * item fails to parse.
     */
    private static final String logTag = WidgetContentUpdateService.class
            .getSimpleName();

    public WidgetContentUpdateService() {
        // IntentService uses this name for the worker thread that runs onHandleIntent.
        super(logTag);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        requestNews();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returning null means the service can be started but not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void clearContent() {
        ContentResolver contentResolver = this.getContentResolver();
        // The null selection and null arguments delete every row behind CONTENT_URI, not just the
        // rows added by this run.
        contentResolver.delete(WidgetContentProvide.CONTENT_URI, null, null);
    }

    private void requestNews() {
        AccountApi.request(
                "other parameters, so far, nothing here.",
                new AccountApi.DnsCallback() {
                    @Override
                    public void onSuccess(int status, JSONObject jsonObject) {
                        int count = insertContent(jsonObject);
                        // Runs even when nothing was inserted, so the refresh button comes back
                        // and the progress bar is hidden after every successful reply.
                        updateWidgetViews(count);
                        if (count > 0) {
                            // The list adapter is rebound and notified only when at least one new
                            // row exists.
                            refreshWidgetList();
                            clearContent();
                        }
                    }

                    @Override
                    public void onError(int errCode) {
                        // On failure the count is 0, so the button is restored and the list keeps
                        // scroll offset 0.
                        updateWidgetViews(0);
                    }
                });
    }

    /**
     * Returns how many rows were inserted. A reply adds nothing unless "status" equals "success"
     * (ignoring case) and "code" is 0; a missing code reads as -1 and fails that check. A missing
     * or empty "result" array also gives 0.
     */
    private int insertContent(JSONObject jsonObject) {
        int succeedCount = 0;
        if ("success".equalsIgnoreCase(JsonHelper.getJsonString(jsonObject,
                "status"))) {
            if (JsonHelper.getJsonInt(jsonObject, "code", -1) == 0) {
                // A missing "result" array or a missing "ctype" or "docid" field throws into the
                // outer catch, which ends the loop and returns the count reached so far; rows
                // already inserted stay.
                try {
                    JSONArray result = jsonObject.getJSONArray("result");
                    if (result == null || result.length() == 0) {
                        return succeedCount;
                    }
                    ContentResolver contentResolver = this.getContentResolver();
                    // 倒序遍历结果
                    final int length = result.length();
                    // With 3 items, indexes 2, 1 and 0 are handled in that order, so the first
                    // item in the array is inserted last.
                    for (int i = length - 1; i >= 0; i--) {
                        JSONObject j = result.getJSONObject(i);
                        // Items whose ctype is anything other than "news" are skipped without
                        // being counted.
                        if ("news".equalsIgnoreCase(j.getString("ctype"))) {
                            String docid = j.getString("docid");
                            if (!TextUtils.isEmpty(docid)) {
                                String selection = "docId = ?";
                                // Looks up rows with the same docId so that an item returned again
                                // in a later reply is not stored twice.
                                Cursor cursor = contentResolver.query(
                                        WidgetContentProvide.CONTENT_URI,
                                        null, selection, new String[]{docid}, null);
                                int count = cursor.getCount();
                                // Only a docId with no existing row is inserted; the cursor is
                                // closed on both branches before moving on.
                                if (count == 0) {
                                    cursor.close();
                                    ContentValues contentValues = new ContentValues();
                                    try {
                                        contentValues.put("title",
                                                j.getString("title"));
                                        // The stored image address is built by
                                        // ImageDownloadManager from the item's "image" field,
                                        // asking for JPEG output with the other fixed arguments
                                        // shown.
                                        contentValues
                                                .put("imageUrl",
                                                        ImageDownloadManager.buildRequestUrl(
                                                                j.getString("image"),
                                                                ImageFormat.JPEG,
                                                                3,
                                                                null,
                                                                false));
                                        contentValues.put("docId", docid);
                                        contentValues.put("date",
                                                j.getString("date"));
                                        // parseDate(null) falls into its empty-string branch, so
                                        // dateLong holds the time of insertion, while "date" keeps
                                        // the server's own string.
                                        contentValues.put("dateLong",
                                                parseDate(null));
                                        // The whole item JSON is kept in "more" so readers of the
                                        // row can reach fields that have no column of their own.
                                        contentValues.put("more",
                                                NBSJSONObjectInstrumentation.toString(j));
                                        contentResolver.insert(
                                                WidgetContentProvide.CONTENT_URI,
                                                contentValues);
                                        // The count rises only after insert returns, so an item
                                        // whose title, image or date field throws is not counted.
                                        succeedCount++;
                                    } catch (JSONException e) {
                                        // A missing field drops only this item; the loop goes on
                                        // with the next index.
                                        LogUtils.d2(logTag, logTag
                                                + "insertContent():"
                                                + "JSONException");
                                    }
                                } else {
                                    cursor.close();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return succeedCount;
    }

    /**
     * Returns epoch milliseconds. Null or empty input, or text that does not match "yyyy-MM-dd
     * HH:mm:ss", gives the current time instead.
     */
    private long parseDate(String s) {
        Date date;
        if (TextUtils.isEmpty(s)) {
            date = new Date(System.currentTimeMillis());
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd' 'HH:mm:ss");
            try {
                date = simpleDateFormat.parse(s);
            } catch (Exception e) {
                date = new Date(System.currentTimeMillis());
            }
        }
        return date.getTime();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateWidgetViews(int count) {
        // This is the static instance shared with WidgetRemoteViewsService and refreshWidgetList,
        // so edits made here persist into later updates.
        RemoteViews remoteViews = WidgetRemoteViewsService.remoteViews;
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(HipuApplication.getInstanceApplication());
        ComponentName componentName = new ComponentName(
                HipuApplication.getInstanceApplication(),
                WellatroAppWidgetProvider.class);
        // Shows the refresh button again and hides the spinner, ending the loading look.
        remoteViews.setViewVisibility(R.id.btnUpdate, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.progressBar, View.GONE);
        // With no new rows, the relative offset of 0 leaves the list where it is; with new rows,
        // an offset of -20 moves it 20 positions back toward the top.
        if (count == 0) {

            remoteViews.setRelativeScrollPosition(R.id.appWidgetListView, 0);
        } else {
            remoteViews.setRelativeScrollPosition(R.id.appWidgetListView, -20);
        }
        // Pushes the views to every widget instance of WellatroAppWidgetProvider at once.
        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void refreshWidgetList() {
        Application instanceApplication = HipuApplication
                .getInstanceApplication();
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(instanceApplication);
        // If no widget is placed, the array is empty and the loop does nothing.
        int[] appWidgetIds = appWidgetManager
                .getAppWidgetIds(new ComponentName(instanceApplication,
                        WellatroAppWidgetProvider.class));
        for (int id : appWidgetIds) {
            Intent intent = new Intent(instanceApplication,
                    WidgetRemoteViewsService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            RemoteViews remoteViews = WidgetRemoteViewsService.remoteViews;
            remoteViews.setRemoteAdapter(id, R.id.appWidgetListView, intent);
            remoteViews.setEmptyView(R.id.appWidgetListView,
                    R.id.widget_empty_text);

            Intent newsPendingIntent = new Intent(instanceApplication,
                    WellatroAppWidgetProvider.class);
            newsPendingIntent.setAction("open.doc");
            newsPendingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            final PendingIntent pendingIntentTemplate = PendingIntent
                    .getBroadcast(instanceApplication, 0, newsPendingIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setPendingIntentTemplate(R.id.appWidgetListView,
                    pendingIntentTemplate);
            appWidgetManager.updateAppWidget(id, remoteViews);
            // Makes the host call onDataSetChanged on the list factory, so the list reloads its
            // rows from the provider.
            appWidgetManager.notifyAppWidgetViewDataChanged(id,
                    R.id.appWidgetListView);
        }
    }
}
