/*
 * Forwards the wrapped intent from its extras to startActivity, then finishes whether or not the
 * start worked.
 */
package com.wellatro.frameworks.plugin.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Host activity that a pending intent for a plug-in activity is pointed at (the system knows only
 * the host's components): it starts the plug-in intent from "target_intent" and closes.
 */
public class RedirectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Lets the extras Bundle unparcel with this app's class loader before target_intent is
        // read from it.
        intent.setExtrasClassLoader(getClassLoader());
        Intent target = intent.getParcelableExtra("target_intent");
        if (target != null) {
            try {
                startActivity(target);
            } catch (Exception e) {
            }
        }
        // A failed start is swallowed, and finish still runs so no empty screen stays.
        finish();
    }
}
