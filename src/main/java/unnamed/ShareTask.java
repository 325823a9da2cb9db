/*
 * Runs a share through AsyncTask. doInBackground only passes the first string through, and
 * onPostExecute, on the main thread, opens the system chooser for a plain-text send. The activity
 * is held weakly, and an activity that is gone or finishing, or a null text, cancels the share.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Shares a document's text: hands it to the apps that take plain text.
 */
public class ShareTask extends AsyncTask<String, Void, String> {
    private final Handler handler;
    private final WeakReference<Activity> activityRef;

    public ShareTask(Handler handler, Activity activity) {
        this.handler = handler;
        this.activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    protected String doInBackground(String... texts) {
        // With no argument the result is null, which onPostExecute treats as nothing to share.
        return texts.length > 0 ? texts[0] : null;
    }

    @Override
    protected void onPostExecute(String text) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || text == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
