/*
 * Drives a favorites list screen. From the FavoriteEditActions view model it shows or hides the
 * edit, delete, add and tag containers, the empty hint and two action rows. From the
 * FavoriteActions presenter it switches the add and delete icons between enabled highlighted
 * drawables and disabled plain ones. Setters and field-change callbacks only OR bits into
 * mDirtyFlags, and executeBindings takes and clears them, running only the reads and view updates
 * whose masks they hit; bit 0x200 means refresh everything. onClick routes five click sources to
 * presenter methods, passing along the unobserved state object and the view model, and the public
 * RecyclerView is not touched by any binding here.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.wellatro.news.R;
import com.wellatro.news.ui.widgets.textview.CenterIconTextView;
import com.wellatro.nightmode.widget.YdFrameLayout;
import com.wellatro.nightmode.widget.YdLinearLayout;
import com.wellatro.nightmode.widget.YdTextView;

public class FavoritesListBinding extends DataBinding implements ClickHandler.Listener {

    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps the list's view id to index 11 of the bindings array, after the 11 views held at
     * indexes 0 to 10.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.favorites_list, 11);
    }
    // views
    public final RecyclerView favoritesList;
    private final YdFrameLayout rootFrame;
    private final YdLinearLayout editContainer;
    private final YdLinearLayout deleteContainer;
    private final YdLinearLayout tagContainer;
    private final YdTextView titleText;
    private final YdLinearLayout addContainer;
    private final CenterIconTextView addIcon;
    private final CenterIconTextView deleteIcon;
    private final RelativeLayout addRow;
    private final YdLinearLayout emptyHint;
    private final RelativeLayout deleteRow;
    // variables
    private FavoriteEditActions viewModel;
    /**
     * Not registered for change notifications. Only setState's bit 0x4 marks it, and no mask in
     * executeBindings includes that bit.
     */
    private FavoritesListFragment state;
    private FavoriteActions presenter;
    // one bit per binding expression that has to be re-evaluated
    private long mDirtyFlags = -1L;
    // listeners
    private final View.OnClickListener onRowClickListener;
    private final View.OnClickListener onDeleteClickListener;
    private final View.OnClickListener onAddRowClickListener;
    private final View.OnClickListener onAddClickListener;
    private final View.OnClickListener onRemoveClickListener;

    public FavoritesListBinding(BindingComponent component, View root) {
        // There are 2 registration slots, 0 for the view model and 1 for the presenter; the state
        // takes no slot. 12 is the number of views collected.
        super(component, root, 2);
        final Object[] bindings = mapBindings(component, root, 12, sIncludes, sViewsWithIds);
        this.favoritesList = (RecyclerView) bindings[11];
        this.rootFrame = (YdFrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        this.editContainer = (YdLinearLayout) bindings[1];
        this.editContainer.setTag(null);
        this.deleteContainer = (YdLinearLayout) bindings[10];
        this.deleteContainer.setTag(null);
        this.tagContainer = (YdLinearLayout) bindings[2];
        this.tagContainer.setTag(null);
        this.titleText = (YdTextView) bindings[3];
        this.titleText.setTag(null);
        this.addContainer = (YdLinearLayout) bindings[4];
        this.addContainer.setTag(null);
        this.addIcon = (CenterIconTextView) bindings[5];
        this.addIcon.setTag(null);
        this.deleteIcon = (CenterIconTextView) bindings[6];
        this.deleteIcon.setTag(null);
        this.addRow = (RelativeLayout) bindings[7];
        this.addRow.setTag(null);
        this.emptyHint = (YdLinearLayout) bindings[8];
        this.emptyHint.setTag(null);
        this.deleteRow = (RelativeLayout) bindings[9];
        this.deleteRow.setTag(null);
        setRootTag(root);
        // listeners
        this.onRowClickListener = new ClickHandler(this, 5);
        this.onDeleteClickListener = new ClickHandler(this, 3);
        this.onAddRowClickListener = new ClickHandler(this, 4);
        this.onAddClickListener = new ClickHandler(this, 1);
        this.onRemoveClickListener = new ClickHandler(this, 2);
        // Sets only 0x200. Every mask in executeBindings contains that bit, so the first pass
        // computes and applies every value and installs the listeners.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x200L;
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

    public void setViewModel(FavoriteEditActions ViewModel) {
        updateRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    public void setState(FavoritesListFragment State) {
        // There is no updateRegistration here, so later changes inside the state object never
        // trigger a rebind.
        this.state = State;
        synchronized(this) {
            mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    public void setPresenter(FavoriteActions Presenter) {
        updateRegistration(1, Presenter);
        this.presenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 (view model) reports fields 3, 11, 19 and 20, and slot 1 (presenter) reports
        // fields 5 and 10. Any other slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((FavoriteEditActions) object, fieldId);
            case 1 :
                return onChangePresenter((FavoriteActions) object, fieldId);
        }
        return false;
    }
    /**
     * View-model bit map: field 0 (whole object) sets 0x1, field 3 sets 0x20 (add container),
     * field 11 sets 0x10 (tag container and empty hint), field 19 sets 0x8 (edit and delete
     * containers) and field 20 sets 0x40 (the two rows).
     */
    private boolean onChangeViewModel(FavoriteEditActions ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 1L;
            }
            return true;
        }
        else if (fieldId == 3) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 11) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 19) {
            synchronized(this) {
                mDirtyFlags |= 8L;
            }
            return true;
        }
        else if (fieldId == 20) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Presenter bit map: field 0 (whole object) sets 0x2, field 5 sets 0x100 (icon state) and
     * field 10 sets 0x80 (title clickability).
     */
    private boolean onChangePresenter(FavoriteActions Presenter, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 2L;
            }
            return true;
        }
        else if (fieldId == 5) {
            synchronized(this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 10) {
            synchronized(this) {
                mDirtyFlags |= 0x80L;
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
            // Copy and clear under the lock, so updates that arrive during the pass are kept for
            // the next pass.
            mDirtyFlags = 0;
        }
        boolean titleClickable = false;
        int deleteContainerVisibility = 0;
        FavoriteEditActions viewModel = this.viewModel;
        FavoritesListFragment state = this.state;
        FavoriteActions presenter = this.presenter;
        boolean presenterSelectAllEnabled = false;
        int addContainerVisibility = 0;
        int editContainerVisibility = 0;
        int tagContainerVisibility;
        int emptyHintVisibility;
        int rowVisibility;

        // 0x279 is the union of every view-model mask: 0x200, 0x1 and the field bits 0x8, 0x10,
        // 0x20 and 0x40. For example, a field-19 change gives 0x8, which enters here and then only
        // the 0x209 branch.
        if ((dirtyFlags & 0x279L) != 0) {
            if ((dirtyFlags & 0x241L) != 0) {
                // read viewModel.clearModeEnable
                boolean viewModelClearModeEnable = viewModel != null ? viewModel.canOpenLogin() : false;
                if ((dirtyFlags & 0x241L) != 0) {
                    if (viewModelClearModeEnable) {
                        dirtyFlags |= 0x800000L;
                    }
                    else {
                        dirtyFlags |= 0x400000L;
                    }
                }
                rowVisibility = viewModelClearModeEnable ? View.VISIBLE : View.GONE;
            }
            else {
                rowVisibility = 0;
            }
            // 0x209 is a full refresh, a replacement or field 19. The edit and delete containers
            // are always opposite: isEditMode() true shows delete and hides edit, and false,
            // including a null view model, does the reverse.
            if ((dirtyFlags & 0x209L) != 0) {
                boolean viewModelDeleteMode = viewModel != null ? viewModel.isEditMode() : false;
                if ((dirtyFlags & 0x209L) != 0) {
                    if (viewModelDeleteMode) {
                        dirtyFlags = dirtyFlags | 0x200000L | 0x8000000L;
                    }
                    else {
                        dirtyFlags = dirtyFlags | 0x100000L | 0x4000000L;
                    }
                }
                deleteContainerVisibility = viewModelDeleteMode ? View.VISIBLE : View.GONE;
                editContainerVisibility = viewModelDeleteMode ? View.GONE : View.VISIBLE;
            }
            if ((dirtyFlags & 0x221L) != 0) {
                // read viewModel.clearAllEnable
                boolean viewModelClearAllEnable = viewModel != null ? viewModel.canOpenLogin() : false;
                if ((dirtyFlags & 0x221L) != 0) {
                    if (viewModelClearAllEnable) {
                        dirtyFlags |= 0x2000000L;
                    }
                    else {
                        dirtyFlags |= 0x1000000L;
                    }
                }
                addContainerVisibility = viewModelClearAllEnable ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x211L) != 0) {
                // read viewModel.addButtonVisible
                boolean viewModelAddButtonVisible = viewModel != null ? viewModel.isIdle() : false;
                if ((dirtyFlags & 0x211L) != 0) {
                    if (viewModelAddButtonVisible) {
                        dirtyFlags = 0x8000L | (0x2000L | dirtyFlags);
                    }
                    else {
                        dirtyFlags = 0x4000L | (0x1000L | dirtyFlags);
                    }
                }
                tagContainerVisibility = viewModelAddButtonVisible ? View.GONE : View.VISIBLE;
                emptyHintVisibility = viewModelAddButtonVisible ? View.VISIBLE : View.GONE;
            }
            else {
                // These placeholders are never applied, because the tag container and hint are
                // only written under 0x211.
                tagContainerVisibility = 0;
                emptyHintVisibility = 0;
            }
        }
        else {
            // No view-model bit is set here. Every visibility write below is guarded by a mask
            // within 0x279, so these zeros never reach a view.
            editContainerVisibility = 0;
            tagContainerVisibility = 0;
            emptyHintVisibility = 0;
            rowVisibility = 0;
            deleteContainerVisibility = 0;
            addContainerVisibility = 0;
        }
        Drawable addIconDrawable;
        Drawable deleteIconDrawable;
        // 0x382 is the union of the presenter masks: full refresh 0x200, presenter replaced 0x2,
        // field 10 (0x80) and field 5 (0x100).
        if ((dirtyFlags & 0x382L) != 0) {
            if ((dirtyFlags & 0x282L) != 0) {
                // read presenter.selectedEnable
                boolean presenterSelectedEnable = presenter != null ? presenter.isEditMode() : false;
                if ((dirtyFlags & 0x282L) != 0) {
                    if (presenterSelectedEnable) {
                        dirtyFlags |= 0x80000L;
                    }
                    else {
                        dirtyFlags |= 0x40000L;
                    }
                }
                titleClickable = !presenterSelectedEnable;
            }
            if ((dirtyFlags & 0x302L) != 0) {
                // read presenter.selectAllEnabled
                if (presenter != null) {
                    // Without a presenter, hasSelection is not called and the flag stays false, so
                    // both icons end up disabled with the plain drawables.
                    presenterSelectAllEnabled = presenter.hasSelection();
                }
                if ((dirtyFlags & 0x302L) != 0) {
                    if (presenterSelectAllEnabled) {
                        dirtyFlags = 0x800L | dirtyFlags | 0x20000L;
                    }
                    else {
                        dirtyFlags = 0x400L | dirtyFlags | 0x10000L;
                    }
                }
                // Both icons follow the same flag: with a selection they get the drawables ending
                // in _h, otherwise the plain ones.
                addIconDrawable = presenterSelectAllEnabled ? getDrawableFromResource(this.addIcon, R.drawable.c_add_tag_h) : getDrawableFromResource(this.addIcon, R.drawable.c_add_tag);
                deleteIconDrawable = presenterSelectAllEnabled ? getDrawableFromResource(this.deleteIcon, R.drawable.c_delete_h) : getDrawableFromResource(this.deleteIcon, R.drawable.c_delete);
            }
            else {
                presenterSelectAllEnabled = false;
                deleteIconDrawable = null;
                addIconDrawable = null;
            }
        }
        else {
            presenterSelectAllEnabled = false;
            deleteIconDrawable = null;
            addIconDrawable = null;
        }

        if ((dirtyFlags & 0x209L) != 0) {
            this.editContainer.setVisibility(editContainerVisibility);
            this.deleteContainer.setVisibility(deleteContainerVisibility);
        }
        if ((dirtyFlags & 0x211L) != 0) {
            this.tagContainer.setVisibility(tagContainerVisibility);
            this.emptyHint.setVisibility(emptyHintVisibility);
        }
        if ((dirtyFlags & 0x282L) != 0) {
            // The title always gets the sourceId 1 listener. titleClickable, which is the inverse
            // of presenter.isEditMode(), is passed alongside it to the adapter.
            BindingAdapters.setOnClick(this.titleText, this.onAddClickListener, titleClickable);
        }
        if ((dirtyFlags & 0x221L) != 0) {
            this.addContainer.setVisibility(addContainerVisibility);
        }
        if ((dirtyFlags & 0x302L) != 0) {
            // Both icons share presenterSelectAllEnabled, so they are enabled or disabled together
            // and their drawables change at the same time.
            this.addIcon.setEnabled(presenterSelectAllEnabled);
            BindingAdapters.setDrawable(this.addIcon, addIconDrawable);
            this.deleteIcon.setEnabled(presenterSelectAllEnabled);
            BindingAdapters.setDrawable(this.deleteIcon, deleteIconDrawable);
        }
        if ((dirtyFlags & 0x200L) != 0) {
            // Installed only on a full refresh, and these four listeners do not depend on any
            // model value.
            this.addIcon.setOnClickListener(this.onRemoveClickListener);
            this.deleteIcon.setOnClickListener(this.onDeleteClickListener);
            this.addRow.setOnClickListener(this.onAddRowClickListener);
            this.deleteRow.setOnClickListener(this.onRowClickListener);
        }
        if ((dirtyFlags & 0x241L) != 0) {
            // The add row and the delete row share one visibility from canOpenLogin().
            this.addRow.setVisibility(rowVisibility);
            this.deleteRow.setVisibility(rowVisibility);
        }
    }
    // callback impls
    @Override
    public final void onClick(int sourceId, View callbackArg0) {
        final FavoritesListFragment state = this.state;
        final FavoriteActions presenter = this.presenter;
        final FavoriteEditActions viewModel = this.viewModel;

        // A null presenter turns every click into a no-op. viewModel and state are passed as they
        // are and may be null.
        switch(sourceId) {
            // sourceId 1 comes from the title text and opens search.
            case 1: {
                if (presenter != null) {
                    presenter.openSearch();
                }
                break;
            }
            // sourceId 2 comes from the add icon and calls openSelected with the view model.
            case 2: {
                if (presenter != null) {
                    presenter.openSelected(viewModel);
                }
                break;
            }
            // sourceId 3, the delete icon, is the only case that also passes the state.
            case 3: {
                if (presenter != null) {
                    presenter.deleteSelected(state, viewModel);
                }
                break;
            }
            // sourceId 4 (add row) and sourceId 5 (delete row) both end in clearAll with the view
            // model.
            case 4: {
                if (presenter != null) {
                    presenter.clearAll(viewModel);
                }
                break;
            }
            case 5: {
                if (presenter != null) {
                    presenter.clearAll(viewModel);
                }
                break;
            }
            default:
                break;
        }
    }
    public static FavoritesListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FavoritesListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, BindingComponent component) {
        return (FavoritesListBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_favorites_list, root, attachToRoot, component);
    }
    public static FavoritesListBinding bind(View view, BindingComponent component) {
        // Only a root tagged with this layout's marker string is accepted; any other view throws.
        if (!"layout/fragment_favorites_list_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FavoritesListBinding(component, view);
    }
}
