/*
 * Presses the plug-in screen's uninstall button twice. With an empty name field it expects the
 * warning toast; after typing a package name it expects no toast at all.
 */
package com.wellatro.news.test;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.EditText;

import com.wellatro.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppContext;

@RunWith(RobolectricTestRunner.class)
public class PluginTestActivityTest {

    @Test
    public void uninstallingWithoutAPackageNameOnlyWarns() {
        // AppContext is given the application before the activity is built.
        AppContext.setContext(RuntimeEnvironment.getApplication());
        PluginTestActivity activity = Robolectric.buildActivity(PluginTestActivity.class).setup().get();
        ((Button) activity.findViewById(R.id.uninstallPlugin)).performClick();
        assertEquals("包名为空", ShadowToast.getTextOfLatestToast());

        // With a name the plug-in package manager is asked; without one running nothing is shown.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.plugin_name)).setText("com.example.plugin");
        ((Button) activity.findViewById(R.id.uninstallPlugin)).performClick();
        // reset() cleared the first toast, so null means the second click showed none.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
