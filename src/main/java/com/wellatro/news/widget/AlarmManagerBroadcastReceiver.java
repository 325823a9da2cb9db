/*
 * Starts WidgetContentUpdateService on every broadcast it receives, ignoring the intent's action
 * and extras.
 */
package com.wellatro.news.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
			context.startService(new Intent(context, WidgetContentUpdateService.class));
	}

}
