/*
 * Holds the one RemoteViews, built from widget_layout when the class loads, that
 * WidgetContentUpdateService edits and pushes. It also supplies a WidgetViewsFactory for each list
 * adapter bind.
 */
package com.wellatro.news.widget;

import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

import unnamed.WidgetViewsFactory;

public class WidgetRemoteViewsService extends RemoteViewsService {

    static RemoteViews remoteViews = new RemoteViews(
            HipuApplication.getInstanceApplication().getPackageName(),
            R.layout.widget_layout);

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetViewsFactory(getApplicationContext());
    }
}
