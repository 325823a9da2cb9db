/*
 * Keeps a flag set by onResume and cleared by onPause, so a subclass can tell whether the fragment
 * is both resumed and the page a pager marks as visible.
 */
package unnamed;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: knows whether it is the page the user sees.
 */
public class BaseFragment extends Fragment {

    /** True between onResume and onPause. */
    protected boolean isFragmentVisible;

    @Override
    public void onResume() {
        super.onResume();
        isFragmentVisible = true;
    }

    @Override
    public void onPause() {
        isFragmentVisible = false;
        super.onPause();
    }

    public boolean isFragmentVisible() {
        // A resumed fragment on an off-screen pager page still reports false, because
        // getUserVisibleHint is false there.
        return isFragmentVisible && getUserVisibleHint();
    }
}
