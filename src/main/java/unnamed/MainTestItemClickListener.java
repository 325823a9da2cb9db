/*
 * Maps a clicked row to its entry value through MainTestActivity's key array and entries map. The
 * three switch values change a global setting and recreate the activity so its rows show the new
 * state; any other value is taken as an activity class name and started.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.wellatro.design.test.MainTestActivity;

/**
 * The row clicks of the debug menu: the row's value in MainTestActivity.getEntries() names a test
 * screen to open, or one of the switches "log" (verbose / debug), "api" (a1 / a3) and "maa" (on / off).
 */
public class MainTestItemClickListener implements AdapterView.OnItemClickListener {
    private final MainTestActivity activity;

    public MainTestItemClickListener(MainTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getKeys must list keys in the same order as the rows, or a click acts on another entry.
        String key = MainTestActivity.getKeys(activity)[position];
        String value = (String) MainTestActivity.getEntries().get(key);
        if ("log".equals(value)) {
            // Toggles only between VERBOSE and DEBUG; any other level set elsewhere counts as not
            // verbose and becomes VERBOSE.
            LogUtils.setLevel(LogUtils.getLevel() == Log.VERBOSE ? Log.DEBUG : Log.VERBOSE);
            activity.recreate();
        } else if ("api".equals(value)) {
            // Anything not on the a3 host, a1 included, switches to a3.
            if (ApiConfig.getCurrentApi().startsWith("http://a3.service.example")) {
                BaseRequest.setPrimaryBaseUrl("http://a1.service.example/Website/");
            } else {
                BaseRequest.setPrimaryBaseUrl("http://a3.service.example/Website/");
            }
            activity.recreate();
        } else if ("maa".equals(value)) {
            MaaManager.getInstance().setDisabled(!MaaManager.getInstance().isDisabled());
            activity.recreate();
        } else {
            Intent intent = new Intent();
            // A value without a dot is a simple class name in MainTestActivity's package;
            // "FooActivity" becomes that package name plus ".FooActivity".
            if (value.indexOf('.') < 0) {
                value = MainTestActivity.class.getPackage().getName() + "." + value;
            }
            // The activity supplies the package name, so the target class must be an activity of
            // this app.
            intent.setClassName(activity, value);
            activity.startActivity(intent);
        }
    }
}
