/*
 * Closes a stub activity as soon as it is created, so an unmapped launch leaves no screen behind.
 */
package com.wellatro.frameworks.plugin.stub;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the manifest's stub activities. A plug-in activity is started under a stub's name and
 * ActivityThreadHook puts the plug-in class in its place before it is made, so a stub only runs
 * itself when no plug-in was mapped onto it: it then closes at once.
 */
public class BaseStubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish comes after super.onCreate, which Activity requires to run.
        finish();
    }
}
