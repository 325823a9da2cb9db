/*
 * Callback contract for being told which support Fragment is now selected.
 */
package unnamed;

import android.support.v4.app.Fragment;

public interface FragmentSelectionListener {
    void setSelectedFragment(Fragment fragment);
}
