/*
 * Unwraps target_intent from the launching intent's extras, starts it with FLAG_ACTIVITY_NEW_TASK
 * and finishes.
 */
package com.wellatro.frameworks.plugin.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Target of home-screen shortcuts to plug-in screens (action ACTION_SHORTCUT_PROXY): the launcher
 * can only start host components, so this starts the plug-in intent from "target_intent" and
 * closes. ActivityThreadHook leaves launches of this activity untouched.
 */
public class ShortcutProxyActivity extends Activity {
    public static final String ACTION_SHORTCUT_PROXY = "com.wellatro.frameworks.plugin.ACTION_SHORTCUT_PROXY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The extras must unparcel with this app's class loader before the nested intent can be
        // read.
        intent.setExtrasClassLoader(getClassLoader());
        Intent target = intent.getParcelableExtra("target_intent");
        if (target != null) {
            // Sends the target to a task chosen by its affinity instead of stacking it on this
            // proxy, which closes right after.
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(target);
            } catch (Exception e) {
            }
        }
        // Reached after a failed start and after a missing target alike, so the proxy never stays
        // on screen.
        finish();
    }
}
