/*
 * Pages fragments into a ViewPager by position, keeping one list of live fragments and one of
 * saved fragment states, each padded with nulls up to the highest position used. instantiateItem
 * and destroyItem queue adds and removes on a shared transaction, which they begin on first need.
 * finishUpdate commits that transaction at once and clears it. Destroyed pages keep their saved
 * state, so a recreated fragment resumes from it, and saveState and restoreState carry both lists
 * across a restart of the host.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class SafeFragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * Begun lazily by instantiateItem or destroyItem and reset to null after finishUpdate commits
     * it.
     */
    private FragmentTransaction curTransaction = null;

    /**
     * Indexed by position; a null entry means no state is saved for that page.
     */
    protected ArrayList<Fragment.SavedState> savedStates = new ArrayList();
    protected ArrayList<Fragment> fragments = new ArrayList();
    /**
     * The page that last received menu visibility and the user-visible hint.
     */
    private Fragment currentPrimaryItem = null;

    public SafeFragmentStatePagerAdapter(FragmentManager mgr) {
        this.fragmentManager = mgr;
    }

    /**
     * Called only when no live fragment is cached for the position; it must return a new fragment,
     * which the adapter then adds itself.
     */
    public abstract Fragment createFragment(int position);

    /**
     * Nothing to prepare here; the transaction begins only when a page is actually added or
     * removed.
     */
    public void startUpdate(ViewGroup container) {
    }

    public Object instantiateItem(ViewGroup container, int position) {
        // A cached fragment is returned without a transaction; a null slot falls through and a new
        // fragment is created.
        if (this.fragments.size() > position) {
            Fragment fragment1 = this.fragments.get(position);
            if (fragment1 != null) {
                return fragment1;
            }
        }

        if (this.curTransaction == null) {
            this.curTransaction = this.fragmentManager.beginTransaction();
        }

        Fragment fragment = createFragment(position);
        // State saved when the page was destroyed is applied before the fragment is added.
        if (this.savedStates.size() > position) {
            Fragment.SavedState savedState = this.savedStates.get(position);
            if (savedState != null) {
                fragment.setInitialSavedState(savedState);
            }
        }
        // Pads with nulls so that set works. For example, creating position 3 in an empty list
        // first adds four nulls.
        while (this.fragments.size() <= position) {
            this.fragments.add(null);
        }
        // New pages start hidden; setPrimaryItem later marks the shown one visible.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        this.fragments.set(position, fragment);
        this.curTransaction.add(container.getId(), fragment);

        return fragment;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // A fragment that is not added is left alone; it keeps its slot and no remove is queued.
        if (fragment.isAdded()) {

            if (this.curTransaction == null) {
                this.curTransaction = this.fragmentManager.beginTransaction();
            }
            while (this.savedStates.size() <= position) {
                this.savedStates.add(null);
            }
            while (this.fragments.size() <= position) {
                this.fragments.add(null);
            }


            // State is saved before the removal is queued, so it is taken while the fragment is
            // still added.
            this.savedStates.set(position, this.fragmentManager.saveFragmentInstanceState(fragment));
            this.fragments.set(position, null);
            this.curTransaction.remove(fragment);
        }
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Repeated calls for the same page do nothing. On a change, the old page loses menu
        // visibility and the user-visible hint and the new page gains them.
        if (fragment != this.currentPrimaryItem) {
            if (this.currentPrimaryItem != null) {
                this.currentPrimaryItem.setMenuVisibility(false);
                this.currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            this.currentPrimaryItem = fragment;
        }
    }

    public void finishUpdate(ViewGroup container) {
        if (this.curTransaction != null) {
            // Commits synchronously and allows state loss, so the commit does not throw after the
            // host's state has been saved.
            this.curTransaction.commitNowAllowingStateLoss();
            this.curTransaction = null;
        }
    }

    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    public Parcelable saveState() {
        Bundle state = null;
        // state stays null unless savedStates has entries or some fragment slot is non-null.
        if (this.savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[this.savedStates.size()];
            this.savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }

        for (int i = 0; i < this.fragments.size(); i++) {
            Fragment f = this.fragments.get(i);
            if (f != null) {
                if (state == null) {
                    state = new Bundle();
                }

                // Each live fragment is stored under "f" plus its position, for example position 2
                // as "f2", which restoreState parses back.
                String key = "f" + i;
                this.fragmentManager.putFragment(state, key, f);
            }
        }
        return state;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            // Both lists are rebuilt from the bundle, dropping whatever the adapter held before.
            this.savedStates.clear();
            this.fragments.clear();
            if (fss != null) {
                for (int i = 0; i < fss.length; i++) {
                    this.savedStates.add((Fragment.SavedState) fss[i]);
                }
            }

            Iterator iterator = bundle.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // The "states" key does not start with "f", so only fragment entries reach the
                // parse; "f2" yields index 2.
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = this.fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        // Pads the list up to the index, for example three nulls for index 2 in an
                        // empty list, then stores the fragment with its menu hidden.
                        while (this.fragments.size() <= index) {
                            this.fragments.add(null);
                        }
                        f.setMenuVisibility(false);
                        this.fragments.set(index, f);
                    } else {
                        // A key whose fragment the manager cannot find leaves its slot null, so
                        // instantiateItem later creates a fresh fragment.
                        Log.w("YdFStatePagerAdapter", "Bad fragment at key " + key);
                    }
                }
            }
        }
    }
}
