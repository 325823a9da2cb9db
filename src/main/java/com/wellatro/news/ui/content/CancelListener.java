/*
 * Cancels the wrapped AsyncTask, interrupting it if it is running, whenever the dialog it listens
 * to is cancelled.
 */
package com.wellatro.news.ui.content;

import android.content.DialogInterface;
import android.os.AsyncTask;

class CancelListener implements DialogInterface.OnCancelListener {
	final AsyncTask<?, ?, ?> outer;
	
	CancelListener(AsyncTask<?, ?, ?> task) {
		this.outer = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.outer.cancel(true);
	}
}
