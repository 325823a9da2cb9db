/*
 * Binds the favorites-by-group fragment layout to an ActionStatusHolder, switching between an
 * empty-state layout and a list container according to the holder's isIdle value. setGroup and the
 * holder's change callbacks set bits in mDirtyFlags. executeBindings takes and clears those bits
 * under the lock and, when any of 0x1, 0x8 or 0x10 is set, applies the two visibilities. The
 * RecyclerView is exposed as the public field favoritesList, and no binding expression writes to
 * it.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatro.news.R;
import com.wellatro.nightmode.widget.YdFrameLayout;
import com.wellatro.nightmode.widget.YdLinearLayout;
import com.wellatro.nightmode.widget.YdRecyclerView;

public class FragmentFavoritesByGroupBinding extends DataBinding {
    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    /**
     * Filled from slot 3 through the sViewsWithIds entry in the static block, and left with its
     * tag unchanged.
     */
    public final YdRecyclerView favoritesList;
    private final YdFrameLayout contentFrame;
    private final YdLinearLayout emptyStateLayout;
    private final YdLinearLayout listContainer;
    private long mDirtyFlags;
    private ActionStatusHolder mGroup;
    private FavoriteItemOpener mPresenter;

    public FragmentFavoritesByGroupBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 2);
        mDirtyFlags = -1;
        // Four slots: 0 to 2 are the layouts whose tags are cleared, and 3 is the list found by
        // its id.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.favoritesList = (YdRecyclerView) bindings[3];
        this.contentFrame = (YdFrameLayout) bindings[0];
        this.contentFrame.setTag(null);
        this.emptyStateLayout = (YdLinearLayout) bindings[1];
        this.emptyStateLayout.setTag(null);
        this.listContainer = (YdLinearLayout) bindings[2];
        this.listContainer.setTag(null);
        setRootTag(root);

        invalidateAll();
    }

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.favorites_list, 3);
    }

    public void invalidateAll() {
        synchronized(this) {
            // 0x10 is the full-rebind bit; 0x19, the only mask in executeBindings, contains it.
            mDirtyFlags = 16;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setGroup(ActionStatusHolder Group) {
        // Slot 0 sends the holder's change callbacks to onChangeGroup, and bit 0x1 marks the
        // holder as replaced.
        updateRegistration(0, Group);
        this.mGroup = Group;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    public void setPresenter(FavoriteItemOpener Presenter) {
        this.mPresenter = Presenter;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeGroup((ActionStatusHolder) object, fieldId);
            case 1 :
                return onChangePresenter((FavoriteItemOpener) object, fieldId);
        }
        return false;
    }
    /**
     * Property ids 0 and 11 set bits 0x1 and 0x8, both inside mask 0x19; any other id changes
     * nothing and returns false. Example: id 11 sets 0x8, and 0x8 & 0x19 is nonzero, so isIdle is
     * reread and both visibilities are applied again.
     */
    private boolean onChangeGroup(ActionStatusHolder Group, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePresenter(FavoriteItemOpener Presenter, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean groupIdle = false;
        int groupIdleViewVISIBLEViewGONE = 0;
        ActionStatusHolder group = mGroup;
        int groupIdleViewGONEViewVISIBLE = 0;

        // A null group leaves groupIdle false, so the empty state is shown and the list container
        // is hidden.
        if ((dirtyFlags & 0x19L) != 0) {
            if (group != null) {
                groupIdle = group.isIdle();
            }
            if ((dirtyFlags & 0x19L) != 0) {
                if(groupIdle) {
                    dirtyFlags |= 0x40L | 0x100L;
                } else {
                    dirtyFlags |= 0x20L | 0x80L;
                }
            }
            // The two values are computed as opposites: idle shows listContainer and hides
            // emptyStateLayout, and not idle does the reverse.
            groupIdleViewVISIBLEViewGONE = groupIdle ? android.view.View.VISIBLE : android.view.View.GONE;
            groupIdleViewGONEViewVISIBLE = groupIdle ? android.view.View.GONE : android.view.View.VISIBLE;
        }
        if ((dirtyFlags & 0x19L) != 0) {
            this.emptyStateLayout.setVisibility(groupIdleViewGONEViewVISIBLE);
            this.listContainer.setVisibility(groupIdleViewVISIBLEViewGONE);
        }
    }
    /**
     * Uses the default binding component from DataBindingUtil.
     */
    public static FragmentFavoritesByGroupBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentFavoritesByGroupBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentFavoritesByGroupBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_favorites_by_group, root, attachToRoot, bindingComponent);
    }
    public static FragmentFavoritesByGroupBinding bind(View view, DataBindingComponent bindingComponent) {
        // Any other tag, or a null one, makes binding fail with RuntimeException before the
        // constructor runs.
        if (!"layout/fragment_favorites_by_group_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentFavoritesByGroupBinding(bindingComponent, view);
    }


}
