/*
 * Binds one favorite news row: values from a FavoriteItem go into twelve mapped views, and taps on
 * the row go to a FavoriteItemOpener. Setters and property callbacks only OR bits into mDirtyFlags
 * and request a rebind. executeBindings later takes and clears those bits under the object lock
 * and rewrites only the views whose masks match. Bit 0x1 means the item was replaced, 0x2 the
 * presenter was replaced, 0x2000 a full bind, and each remaining bit one item property. The
 * presenter's value sets no view; it is only used when the row is clicked.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.nightmode.widget.YdFrameLayout;
import com.wellatro.nightmode.widget.YdLinearLayout;
import com.wellatro.nightmode.widget.YdTextView;
import com.wellatro.nightmode.widget.YdView;

/**
 * The ClickHandler built in the constructor gets this binding as its listener; onClick receives an
 * id and a view but uses neither.
 */
public class FavoritesByGroupNormalNewsBinding extends DataBinding implements ClickHandler.Listener {

    /**
     * Passed to mapBindings as null together with sViewsWithIds, so every view this class uses is
     * read from the indexed bindings array.
     */
    private static final IncludedLayouts sIncludedViews =
            null;
    private static final SparseIntArray sViewsWithIds =
            null;

    // variables
    private FavoriteItem mItem;
    /**
     * Held only to answer clicks, which is why the outer item mask 0x3ffd in executeBindings
     * leaves out its bit 0x2.
     */
    private FavoriteItemOpener mPresenter;

    /**
     * Starts with every bit set so a rebind requested before the constructor finishes still sees
     * all views as dirty; invalidateAll then narrows it to the full-bind bit.
     */
    private long mDirtyFlags = -1L;

    // views
    private final YdLinearLayout rootContainer;
    private final YdTextView titleView;
    private final YdLinearLayout tagLayout;
    /**
     * Bound to getTagsText(); countView below is bound to getSubtitle(), and dateView to
     * getFormattedTime().
     */
    private final YdTextView sourceView;
    private final YdTextView countView;
    private final YdFrameLayout imageContainer;
    private final YdNetworkImageView thumbnailView;
    private final ImageView favoriteIcon;
    private final ImageView groupIcon;
    private final YdTextView dateView;
    private final ImageView expandIcon;
    private final YdView divider;

    /**
     * Created once and attached to rootContainer only on a full bind, so replacing the item or
     * presenter keeps the same listener object.
     */
    private final View.OnClickListener clickListener;

    /**
     * The 2 passed to super matches the two observable slots used by updateRegistration: 0 for the
     * item and 1 for the presenter. Views come from array indices 0 to 11, which do not follow
     * declaration order: tagLayout is 10 and sourceView is 11.
     */
    public FavoritesByGroupNormalNewsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 12,
                sIncludedViews, sViewsWithIds);
        this.rootContainer = (YdLinearLayout) bindings[0];
        // Each view's tag is cleared once it has been taken from the bindings array; the same step
        // repeats for all twelve views.
        this.rootContainer.setTag(null);
        this.titleView = (YdTextView) bindings[1];
        this.titleView.setTag(null);
        this.tagLayout = (YdLinearLayout) bindings[10];
        this.tagLayout.setTag(null);
        this.sourceView = (YdTextView) bindings[11];
        this.sourceView.setTag(null);
        this.countView = (YdTextView) bindings[2];
        this.countView.setTag(null);
        this.imageContainer = (YdFrameLayout) bindings[3];
        this.imageContainer.setTag(null);
        this.thumbnailView = (YdNetworkImageView) bindings[4];
        this.thumbnailView.setTag(null);
        this.favoriteIcon = (ImageView) bindings[5];
        this.favoriteIcon.setTag(null);
        this.groupIcon = (ImageView) bindings[6];
        this.groupIcon.setTag(null);
        this.dateView = (YdTextView) bindings[7];
        this.dateView.setTag(null);
        this.expandIcon = (ImageView) bindings[8];
        this.expandIcon.setTag(null);
        this.divider = (YdView) bindings[9];
        this.divider.setTag(null);
        setRootTag(root);
        // Built before invalidateAll so it already exists when the first full bind attaches it to
        // rootContainer.
        clickListener = new ClickHandler(this, 1);
        // Called last so every view field is assigned before any bind can read it.
        invalidateAll();
    }

    /**
     * Assigns instead of OR-ing, so pending property bits are dropped. 0x2000 alone is enough
     * because it appears in every view mask and in the outer mask, so every view is rewritten.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 8192L;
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
     * Registers the item under slot 0, the slot onFieldChange routes to onItemChanged, before
     * storing it. Bit 0x1 is in every view mask except the listener's, so all item-derived views
     * refresh. A null item is accepted: executeBindings then uses null text and the false branch
     * of every flag.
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
     * Bit 0x2 is in no view mask, so the requested rebind changes nothing on screen; the new
     * presenter takes effect at the next click, when onClick reads mPresenter.
     */
    public void setPresenter(FavoriteItemOpener presenter) {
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
        // Dispatches by registration slot: 0 is the item and 1 the presenter. Any other slot
        // returns false and dirties nothing.
        switch (localFieldId) {
            case 0 :
                return onItemChanged((FavoriteItem) object, fieldId);
            case 1 :
                return onPresenterChanged((FavoriteItemOpener) object, fieldId);
        }
        return false;
    }

    // maps the property id that changed on the item to its dirty flag
    private boolean onItemChanged(FavoriteItem item, int fieldId) {
        // Unlisted ids return false. Example: id 36 sets 0x800. In executeBindings, 0x800 matches
        // the outer mask 0x3ffd and the tag mask 0x2801, so hasTags() is read again and tagLayout
        // and divider are updated. Masks such as 0x2401 miss, so those views are left alone. Id 0
        // sets 0x1, the same bit setItem sets.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 2: {
                synchronized (this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
            }
            case 4: {
                synchronized (this) {
                    mDirtyFlags |= 0x400L;
                }
                return true;
            }
            case 9: {
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case 15: {
                synchronized (this) {
                    mDirtyFlags |= 0x100L;
                }
                return true;
            }
            case 16: {
                synchronized (this) {
                    mDirtyFlags |= 0x200L;
                }
                return true;
            }
            case 17: {
                synchronized (this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
            case 18: {
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
            case 26: {
                synchronized (this) {
                    mDirtyFlags |= 0x1000L;
                }
                return true;
            }
            case 29: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 34: {
                synchronized (this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
            case 36: {
                synchronized (this) {
                    mDirtyFlags |= 0x800L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onPresenterChanged(FavoriteItemOpener presenter, int fieldId) {
        // Only id 0 counts, and its bit 0x2 reaches no view; every other presenter id returns
        // false.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Copying and zeroing inside the lock means a change flagged while views are being written
        // sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        String tagText = null;
        String timeText = null;
        FavoriteItem item = mItem;
        // Defaults of 0 equal View.VISIBLE, but each visibility is only applied under the same
        // mask that computes it, so a default never reaches a view.
        int tagVisibility = 0;
        int imageContainerVisibility = 0;
        int favoriteIconVisibility = 0;
        FavoriteItemOpener presenter = mPresenter;
        int dateVisibility = 0;
        String title = null;
        String subtitle = null;
        int groupIconVisibility = 0;
        String imageUrl;
        int expandIconVisibility;

        // 0x3ffd covers 0x1 and every bit from 0x4 to 0x2000, which is everything the item feeds.
        // A presenter-only change (0x2) skips all item reads.
        if ((dirtyFlags & 0x3ffdL) != 0) {
            // Each view mask is the full bind 0x2000 plus item-replaced 0x1 plus that view's
            // property bit. Here the property bit is 0x400, so dirtyFlags of 0x400 gives a
            // non-zero result and isActionVisible() is read again.
            if ((dirtyFlags & 0x2401L) != 0) {
                // A null item reads as false, so the expand icon is GONE.
                boolean expandIconVisible = item != null ? item.isActionVisible() : false;
                if ((dirtyFlags & 0x2401L) != 0) {
                    if (expandIconVisible) {
                        dirtyFlags |= 0x8000L;
                    } else {
                        dirtyFlags |= 0x4000L;
                    }
                }
                expandIconVisibility = expandIconVisible ? View.VISIBLE : View.GONE;
            } else {
                expandIconVisibility = 0;
            }
            // Text values stay null for a null item, and BindingAdapters.setText then receives
            // null.
            if ((dirtyFlags & 0x3001L) != 0 && item != null) {
                tagText = item.getTagsText();
            }
            if ((dirtyFlags & 0x2201L) != 0 && item != null) {
                timeText = item.getFormattedTime();
            }
            if ((dirtyFlags & 0x2801L) != 0) {
                boolean tagVisible = item != null ? item.hasTags() : false;
                if ((dirtyFlags & 0x2801L) != 0) {
                    if (tagVisible) {
                        dirtyFlags |= 0x20000L;
                    } else {
                        dirtyFlags |= 0x10000L;
                    }
                }
                tagVisibility = tagVisible ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x2011L) != 0) {
                // This flag is inverted compared with the others: a text-only item hides the image
                // container, while a null item leaves it VISIBLE.
                boolean imageHidden = item != null ? item.isTextOnly() : false;
                if ((dirtyFlags & 0x2011L) != 0) {
                    if (imageHidden) {
                        dirtyFlags |= 0x80000L;
                    } else {
                        dirtyFlags |= 0x40000L;
                    }
                }
                imageContainerVisibility = imageHidden ? View.GONE : View.VISIBLE;
            }
            if ((dirtyFlags & 0x2081L) != 0) {
                boolean groupIconVisible = item != null ? item.hasBadge() : false;
                if ((dirtyFlags & 0x2081L) != 0) {
                    if (groupIconVisible) {
                        dirtyFlags |= 0x2000000L;
                    } else {
                        dirtyFlags |= 0x1000000L;
                    }
                }
                groupIconVisibility = groupIconVisible ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x2101L) != 0) {
                boolean timeVisible = item != null ? item.isTimeVisible() : false;
                if ((dirtyFlags & 0x2101L) != 0) {
                    if (timeVisible) {
                        dirtyFlags |= 0x800000L;
                    } else {
                        dirtyFlags |= 0x400000L;
                    }
                }
                dateVisibility = timeVisible ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x2005L) != 0 && item != null) {
                title = item.getTitle();
            }
            if ((dirtyFlags & 0x2041L) != 0) {
                boolean favoriteIconVisible = item != null ? item.isSelected() : false;
                if ((dirtyFlags & 0x2041L) != 0) {
                    if (favoriteIconVisible) {
                        dirtyFlags |= 0x200000L;
                    } else {
                        dirtyFlags |= 0x100000L;
                    }
                }
                favoriteIconVisibility = favoriteIconVisible ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x2009L) != 0 && item != null) {
                subtitle = item.getSubtitle();
            }
            // For a null item the URL stays null, and FavoriteItem.loadImage is still called with
            // null under mask 0x2021.
            if ((dirtyFlags & 0x2021L) != 0 && item != null) {
                imageUrl = item.getImageUrl();
            } else {
                imageUrl = null;
            }
        } else {
            expandIconVisibility = 0;
            imageUrl = null;
        }

        // Bit 0x2000 is only present after construction or invalidateAll, so the listener is
        // attached on those full binds only.
        if ((dirtyFlags & 0x2000L) != 0) {
            this.rootContainer.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x2005L) != 0) {
            BindingAdapters.setText(this.titleView, title);
        }
        // The tag row and the divider share one visibility, so both hide together when hasTags()
        // is false.
        if ((dirtyFlags & 0x2801L) != 0) {
            this.tagLayout.setVisibility(tagVisibility);
            this.divider.setVisibility(tagVisibility);
        }
        if ((dirtyFlags & 0x3001L) != 0) {
            BindingAdapters.setText(this.sourceView, tagText);
        }
        if ((dirtyFlags & 0x2009L) != 0) {
            BindingAdapters.setText(this.countView, subtitle);
        }
        if ((dirtyFlags & 0x2011L) != 0) {
            this.imageContainer.setVisibility(imageContainerVisibility);
        }
        if ((dirtyFlags & 0x2021L) != 0) {
            FavoriteItem.loadImage(this.thumbnailView, imageUrl);
        }
        if ((dirtyFlags & 0x2041L) != 0) {
            this.favoriteIcon.setVisibility(favoriteIconVisibility);
        }
        if ((dirtyFlags & 0x2081L) != 0) {
            this.groupIcon.setVisibility(groupIconVisibility);
        }
        // dateView takes its visibility from isTimeVisible() (bit 0x100) and its text from
        // getFormattedTime() (bit 0x200), so a change to either updates only that half.
        if ((dirtyFlags & 0x2101L) != 0) {
            this.dateView.setVisibility(dateVisibility);
        }
        if ((dirtyFlags & 0x2201L) != 0) {
            BindingAdapters.setText(this.dateView, timeText);
        }
        if ((dirtyFlags & 0x2401L) != 0) {
            this.expandIcon.setVisibility(expandIconVisibility);
        }
    }

    /**
     * Both fields are read at click time, so the latest setItem and setPresenter apply without a
     * rebind. With no presenter the click is dropped; the item is passed even if it is null.
     */
    @Override
    public final void onClick(int _on_internal_flag, View _view) {
        // local field
        FavoriteItem item = mItem;
        // local field
        FavoriteItemOpener presenter = mPresenter;

        if (presenter != null) {
            presenter.openItem(item);
        }
    }

    /**
     * Delegates to the four-argument form with the default binding component.
     */
    public static FavoritesByGroupNormalNewsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates the row layout through DataBindingUtil and casts the result to this class.
     */
    public static FavoritesByGroupNormalNewsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return ((FavoritesByGroupNormalNewsBinding)DataBindingUtil
                .inflate(inflater, R.layout.layout_favorites_by_group_normal_news, root, attachToRoot, bindingComponent));
    }

    /**
     * A view whose tag is not exactly the layout marker string is rejected. A null tag also fails
     * the equals check and throws, with "null" in the message.
     */
    public static FavoritesByGroupNormalNewsBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/layout_favorites_by_group_normal_news_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FavoritesByGroupNormalNewsBinding(bindingComponent, view);
    }
}
