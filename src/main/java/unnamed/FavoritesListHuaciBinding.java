/*
 * Binds one favorite row that has a selection icon. A FavoriteItem supplies the title, subtitle,
 * tags and selected state; a FavoriteActions presenter supplies edit mode plus click and
 * long-click handling. Setters and observable callbacks OR bits into mDirtyFlags and request a
 * rebind, and executeBindings drains the bits under lock and rewrites only the views whose masks
 * match. Bit 0x1 means item replaced, 0x2 presenter replaced, 0x80 edit mode changed, 0x100 full
 * bind, and 0x4 to 0x40 single item properties. Here the presenter does change what is shown.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatro.news.R;
import com.wellatro.nightmode.widget.YdImageView;
import com.wellatro.nightmode.widget.YdLinearLayout;
import com.wellatro.nightmode.widget.YdTextView;
import com.wellatro.nightmode.widget.YdView;

public class FavoritesListHuaciBinding extends DataBinding implements ClickHandler.Listener {

    private static final IncludedLayouts sIncludedViews =
            null;
    private static final SparseIntArray sViewsWithIds =
            null;

    // variables
    private FavoriteItem mItem;
    /**
     * Read both while binding (edit mode and long-click) and at click time. Replacing it is
     * tracked by bit 0x2 in masks 0x103 and 0x182.
     */
    private FavoriteActions mPresenter;

    /**
     * Starts with all bits set, so everything counts as dirty until invalidateAll narrows it to
     * the full-bind bit 0x100.
     */
    private long mDirtyFlags = -1L;

    // views
    private final YdLinearLayout rootContainer;
    /**
     * The selection icon: its drawable follows isSelected(), and its visibility follows the
     * presenter's edit mode.
     */
    private final YdImageView imageView;
    private final YdTextView titleView;
    private final YdTextView sourceView;
    private final YdView divider;
    private final YdLinearLayout tagLayout;
    private final YdTextView countView;

    private final View.OnClickListener clickListener;

    /**
     * The seven views come from indices 0 to 6 in declaration order. The 2 passed to super matches
     * observable slots 0 (item) and 1 (presenter).
     */
    public FavoritesListHuaciBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 7,
                sIncludedViews, sViewsWithIds);
        this.rootContainer = (YdLinearLayout) bindings[0];
        this.rootContainer.setTag(null);
        this.imageView = (YdImageView) bindings[1];
        this.imageView.setTag(null);
        this.titleView = (YdTextView) bindings[2];
        this.titleView.setTag(null);
        this.sourceView = (YdTextView) bindings[3];
        this.sourceView.setTag(null);
        this.divider = (YdView) bindings[4];
        this.divider.setTag(null);
        this.tagLayout = (YdLinearLayout) bindings[5];
        this.tagLayout.setTag(null);
        this.countView = (YdTextView) bindings[6];
        this.countView.setTag(null);
        setRootTag(root);
        clickListener = new ClickHandler(this, 1);
        invalidateAll();
    }

    /**
     * 0x100 is in every view mask and in both outer masks, so a single full bind rewrites every
     * view and attaches the click listener.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 256L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    /**
     * Slot 0 routes the item's property changes to onItemChanged. Bit 0x1 dirties every item view
     * and also the long-click mask 0x103.
     */
    public void setItem(FavoriteItem item) {
        updateRegistration(0, item);
        this.mItem = item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    /**
     * Bit 0x2 matches 0x103 and 0x182, so a new presenter reruns bindLongClick and recomputes
     * edit-mode visibility but leaves the texts and the drawable alone.
     */
    public void setPresenter(FavoriteActions presenter) {
        updateRegistration(1, presenter);
        this.mPresenter = presenter;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onItemChanged((FavoriteItem) object, fieldId);
            case 1 :
                return onPresenterChanged((FavoriteActions) object, fieldId);
        }
        return false;
    }

    // maps the property id that changed on the item to its dirty flag
    private boolean onItemChanged(FavoriteItem item, int fieldId) {
        // Unlisted ids return false. Example: id 23 sets 0x4. 0x4 & 0x105 is non-zero, so
        // isSelected() is read again and the drawable is swapped. The visibility mask 0x182
        // misses, so edit mode is not recomputed.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 9: {
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
            case 23: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 26: {
                synchronized (this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
            case 30: {
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case 36: {
                synchronized (this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onPresenterChanged(FavoriteActions presenter, int fieldId) {
        // Id 10 sets 0x80, which lies outside the item mask 0x17f. With flags of just 0x80, only
        // isEditMode() is read again and only imageView's visibility is set.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case 10: {
                synchronized (this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Reading and zeroing under the lock lets a change that arrives mid-bind set fresh bits
        // for the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        FavoriteItem item = mItem;
        SpannableStringBuilder titleSpan = null;
        Drawable selectDrawable = null;
        FavoriteActions presenter = mPresenter;
        int tagVisibility;
        String tagText;
        String subtitle;

        // 0x17f leaves out 0x80, so an edit-mode change on its own skips every item read.
        if ((dirtyFlags & 0x17fL) != 0) {
            if ((dirtyFlags & 0x141L) != 0 && item != null) {
                tagText = item.getTagsText();
            } else {
                tagText = null;
            }
            if ((dirtyFlags & 0x121L) != 0) {
                // A null item counts as having no tags, so the divider and the tag row go GONE.
                boolean tagVisible = item != null ? item.hasTags() : false;
                if ((dirtyFlags & 0x121L) != 0) {
                    if (tagVisible) {
                        dirtyFlags |= 0x1000L;
                    } else {
                        dirtyFlags |= 0x800L;
                    }
                }
                tagVisibility = tagVisible ? View.VISIBLE : View.GONE;
            } else {
                tagVisibility = 0;
            }
            if ((dirtyFlags & 0x105L) != 0) {
                // A null item shows the unselected drawable; both drawables are resolved through
                // imageView by getDrawableFromResource.
                boolean selected = item != null ? item.isSelected() : false;
                if ((dirtyFlags & 0x105L) != 0) {
                    if (selected) {
                        dirtyFlags |= 0x4000L;
                    } else {
                        dirtyFlags |= 0x2000L;
                    }
                }
                selectDrawable = selected
                        ? getDrawableFromResource(imageView, R.drawable.favorite_select_h)
                        : getDrawableFromResource(imageView, R.drawable.favorite_select);
            }
            if ((dirtyFlags & 0x109L) != 0 && item != null) {
                titleSpan = item.underlinedTitle();
            }
            if ((dirtyFlags & 0x111L) != 0 && item != null) {
                subtitle = item.getSubtitle();
            } else {
                subtitle = null;
            }
        } else {
            // No item bit is dirty on this path; these values are never applied, because each view
            // write below checks its own item mask again.
            titleSpan = null;
            subtitle = null;
            tagVisibility = 0;
            tagText = null;
            selectDrawable = null;
        }

        int selectIconVisibility;
        // The outer check also passes for 0x1, but the inner mask 0x182 holds only
        // presenter-replaced, edit-mode and full-bind bits, so an item change alone leaves the
        // unused default.
        if ((dirtyFlags & 0x183L) != 0) {
            if ((dirtyFlags & 0x182L) != 0) {
                // A null presenter means not in edit mode, so the selection icon is GONE.
                boolean editMode = presenter != null ? presenter.isEditMode() : false;
                if ((dirtyFlags & 0x182L) != 0) {
                    if (editMode) {
                        dirtyFlags |= 0x400L;
                    } else {
                        dirtyFlags |= 0x200L;
                    }
                }
                selectIconVisibility = editMode ? View.VISIBLE : View.GONE;
            } else {
                selectIconVisibility = 0;
            }
        } else {
            selectIconVisibility = 0;
        }

        // Attached only on a full bind; the same listener object serves every later item and
        // presenter.
        if ((dirtyFlags & 0x100L) != 0) {
            this.rootContainer.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x103L) != 0) {
            // Reruns whenever the item or the presenter is replaced, so it always receives the
            // current pair; a property change on the item alone does not rerun it.
            FavoriteActions.bindLongClick(rootContainer, item, presenter);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            // imageView's visibility and drawable use different masks, so toggling edit mode keeps
            // the drawable and a selection change keeps the visibility.
            this.imageView.setVisibility(selectIconVisibility);
        }
        if ((dirtyFlags & 0x105L) != 0) {
            BindingAdapters.setDrawable(imageView, selectDrawable);
        }
        if ((dirtyFlags & 0x109L) != 0) {
            BindingAdapters.setText(this.titleView, titleSpan);
        }
        // sourceView shows the subtitle, while countView below shows the tags text.
        if ((dirtyFlags & 0x111L) != 0) {
            BindingAdapters.setText(this.sourceView, subtitle);
        }
        if ((dirtyFlags & 0x121L) != 0) {
            this.divider.setVisibility(tagVisibility);
            this.tagLayout.setVisibility(tagVisibility);
        }
        if ((dirtyFlags & 0x141L) != 0) {
            BindingAdapters.setText(this.countView, tagText);
        }
    }

    /**
     * Both fields are read at click time. A missing presenter drops the click, and a null item is
     * still passed to onItemClick.
     */
    @Override
    public final void onClick(int _on_internal_flag, View _view) {
        // local field
        FavoriteItem item = mItem;
        // local field
        FavoriteActions presenter = mPresenter;

        if (presenter != null) {
            presenter.onItemClick(item);
        }
    }

    /**
     * Delegates to the four-argument form with the default binding component.
     */
    public static FavoritesListHuaciBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FavoritesListHuaciBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return ((FavoritesListHuaciBinding)DataBindingUtil
                .inflate(inflater, R.layout.layout_favorites_list_huaci, root, attachToRoot, bindingComponent));
    }

    /**
     * Throws unless the view's tag is exactly this layout's marker string; a null tag fails too
     * and appears as "null" in the message.
     */
    public static FavoritesListHuaciBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/layout_favorites_list_huaci_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FavoritesListHuaciBinding(bindingComponent, view);
    }
}
