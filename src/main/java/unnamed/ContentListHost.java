/*
 * A single callback: the host receives the view that was tapped for back.
 */
package unnamed;

import android.view.View;

/**
 * A screen that hosts a content list with a back button in its title bar.
 */
public interface ContentListHost {
    void onBack(View v);
}
