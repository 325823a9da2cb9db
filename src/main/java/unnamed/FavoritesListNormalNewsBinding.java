/*
 * Binds one favorites list row to a FavoriteItem and a FavoriteActions presenter, and tracks
 * pending work in the mDirtyFlags bitmask. Setters and change callbacks only set bits and request
 * a rebind. executeBindings later takes and clears the bits under the object lock, recomputes only
 * the values whose masks match, and then pushes those values into the views. Bit 0x1 means the
 * item was replaced, 0x2 the presenter, 0x8000 a full invalidation, and the other low bits each
 * stand for one item or presenter property. A click on the row goes through the ClickHandler built
 * in the constructor to onClick, which hands it to the presenter.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.nightmode.widget.YdFrameLayout;
import com.wellatro.nightmode.widget.YdImageView;
import com.wellatro.nightmode.widget.YdLinearLayout;
import com.wellatro.nightmode.widget.YdTextView;
import com.wellatro.nightmode.widget.YdView;

public class FavoritesListNormalNewsBinding extends DataBinding implements ClickHandler.Listener {
    /**
     * Both static tables are null here, so mapBindings fills only the 13 indexed slots and finds
     * no extra views by id.
     */
    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final YdTextView commentText;
    private final ImageView moreIcon;
    private final ImageView shareIcon;
    private final YdTextView sourceText;
    private final YdFrameLayout thumbnailFrame;
    private final YdNetworkImageView thumbnailImage;
    private final YdTextView timeText;
    private final YdImageView favoriteIcon;
    private final YdLinearLayout rootLayout;
    private final YdView divider;
    private final YdLinearLayout actionLayout;
    private final YdTextView titleText;
    private final ImageView badgeIcon;
    /**
     * Apart from the constructor, every read and write of this field happens inside
     * synchronized(this), so new bits and the take-and-clear in executeBindings cannot interleave.
     */
    private long mDirtyFlags;
    private FavoriteItem mItem;
    private FavoriteActions mPresenter;
    /**
     * One listener instance is reused for the row; executeBindings attaches it to rootLayout only
     * when bit 0x8000 is set.
     */
    private final android.view.View.OnClickListener mCallback;

    public FavoritesListNormalNewsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 2);
        // All bits stay set until invalidateAll at the end of the constructor replaces the value
        // with 0x8000.
        mDirtyFlags = -1;
        // Each cast below needs its index to hold a view of that type; otherwise construction
        // fails with ClassCastException.
        Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.commentText = (YdTextView) bindings[3];
        this.commentText.setTag(null);
        this.moreIcon = (ImageView) bindings[7];
        this.moreIcon.setTag(null);
        this.shareIcon = (ImageView) bindings[6];
        this.shareIcon.setTag(null);
        this.sourceText = (YdTextView) bindings[2];
        this.sourceText.setTag(null);
        this.thumbnailFrame = (YdFrameLayout) bindings[4];
        this.thumbnailFrame.setTag(null);
        this.thumbnailImage = (YdNetworkImageView) bindings[5];
        this.thumbnailImage.setTag(null);
        this.timeText = (YdTextView) bindings[8];
        this.timeText.setTag(null);
        this.favoriteIcon = (YdImageView) bindings[1];
        this.favoriteIcon.setTag(null);
        this.rootLayout = (YdLinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.divider = (YdView) bindings[10];
        this.divider.setTag(null);
        this.actionLayout = (YdLinearLayout) bindings[11];
        this.actionLayout.setTag(null);
        this.titleText = (YdTextView) bindings[12];
        this.titleText.setTag(null);
        this.badgeIcon = (ImageView) bindings[9];
        this.badgeIcon.setTag(null);
        setRootTag(root);
        // The id 1 is the sourceId passed back to onClick; this class has one
        // click callback, so the id is not checked there.
        mCallback = new ClickHandler(this, 1);
        // Runs last, after every view field is assigned, so the first executeBindings finds all
        // views and rebinds everything through bit 0x8000.
        invalidateAll();
    }

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public void invalidateAll() {
        synchronized(this) {
            // 0x8000 is part of every mask tested in executeBindings (0xbfff, 0xc003, 0x8801,
            // 0xc002 and the rest), so replacing any pending bits with this one still refreshes
            // every view and re-attaches the click listener.
            mDirtyFlags = 32768;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, even a single property bit.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setItem(FavoriteItem Item) {
        // Registration slot 0 sends change callbacks from this item through onFieldChange to
        // onChangeItem.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized(this) {
            // Bit 0x1 is in every item-derived mask, so a new item recomputes all item values and
            // also rebinds the long click through mask 0x8003.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    public void setPresenter(FavoriteActions Presenter) {
        // Slot 1 sends presenter change callbacks to onChangePresenter.
        updateRegistration(1, Presenter);
        this.mPresenter = Presenter;
        synchronized(this) {
            // Bit 0x2 reaches only the edit-mode visibility of favoriteIcon (mask 0xc002) and the
            // long-click binding (0x8003). No item-derived mask contains it.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 for the item, 1 for the
        // presenter. Any other slot changes nothing and returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeItem((FavoriteItem) object, fieldId);
            case 1 :
                return onChangePresenter((FavoriteActions) object, fieldId);
        }
        return false;
    }
    // fieldId is the property id of the changed property
    private boolean onChangeItem(FavoriteItem Item, int fieldId) {
        // Property id 0 is treated like a replaced item and marks everything that is read from the
        // item.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 2) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == 9) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 15) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 16) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 17) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 23) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 26) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        else if (fieldId == 29) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 36) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 0 marks the presenter as replaced. Id 10 sets 0x4000, the one bit the item gate 0xbfff
     * leaves out, so only favoriteIcon's visibility is recomputed, through 0xc002.
     */
    private boolean onChangePresenter(FavoriteActions Presenter, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 10) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Taking a copy and clearing it under the lock means bits set while the rest of this
        // method runs stay pending in mDirtyFlags and are not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults apply when item or presenter is null. Every boolean is false, so toggled
        // views become GONE while thumbnailFrame becomes VISIBLE, the strings are null, and
        // favoriteIcon gets the unselected drawable.
        boolean itemHasBadge = false;
        int itemHasBadgeViewVISIBLEViewGONE = 0;
        boolean itemMoreMenuVisible = false;
        int itemMoreMenuVisibleViewVISIBLEViewGONE = 0;
        boolean itemShareVisible = false;
        int itemShareVisibleViewVISIBLEViewGONE = 0;
        boolean presenterIdle = false;
        int presenterIdleViewVISIBLEViewGONE = 0;
        boolean itemTextOnly = false;
        int itemTextOnlyViewGONEViewVISIBLE = 0;
        boolean itemActionVisible = false;
        int itemActionVisibleViewVISIBLEViewGONE = 0;
        boolean itemTimeVisible = false;
        int itemTimeVisibleViewVISIBLEViewGONE = 0;
        boolean itemFavorite = false;
        Drawable itemFavoriteDrawable = null;
        String itemThumbnailUrl = null;
        String itemComment = null;
        String itemTime = null;
        String itemTitle = null;
        String itemSourceText = null;
        FavoriteItem item = mItem;
        FavoriteActions presenter = mPresenter;

        // Gate for everything read from the item. It covers bits 0x0001 to 0x8000 except 0x4000,
        // the presenter-only property.
        if ((dirtyFlags & 0xbfffL) != 0) {
            // Each block below rereads one value when its mask meets the snapshot. Every mask
            // holds 0x1 (item replaced), 0x8000 (full rebind) and the bit of the one property it
            // reads, here 0x800 for hasBadge.
            if ((dirtyFlags & 0x8801L) != 0) {
                if (item != null) {
                    itemHasBadge = item.hasBadge();
                }
                if ((dirtyFlags & 0x8801L) != 0) {
                    if(itemHasBadge) {
                        dirtyFlags |= 0x20000L;
                    } else {
                        dirtyFlags |= 0x10000L;
                    }
                }
                itemHasBadgeViewVISIBLEViewGONE = itemHasBadge ? android.view.View.VISIBLE : android.view.View.GONE;
            }
            if ((dirtyFlags & 0xa001L) != 0) {
                if (item != null) {
                    itemTitle = item.getTitle();
                }
            }
            if ((dirtyFlags & 0x8401L) != 0) {
                if (item != null) {
                    itemTime = item.getFormattedTime();
                }
            }
            // Trace: fieldId 36 sets 0x1000, and 0x1000 & 0x9001 is nonzero, so isActionVisible is
            // reread and both divider and actionLayout follow it.
            if ((dirtyFlags & 0x9001L) != 0) {
                if (item != null) {
                    itemActionVisible = item.isActionVisible();
                }
                if ((dirtyFlags & 0x9001L) != 0) {
                    if(itemActionVisible) {
                        dirtyFlags |= 0x200000L;
                    } else {
                        dirtyFlags |= 0x100000L;
                    }
                }
                itemActionVisibleViewVISIBLEViewGONE = itemActionVisible ? android.view.View.VISIBLE : android.view.View.GONE;
            }
            if ((dirtyFlags & 0x8021L) != 0) {
                if (item != null) {
                    itemTextOnly = item.isTextOnly();
                }
                if ((dirtyFlags & 0x8021L) != 0) {
                    if(itemTextOnly) {
                        dirtyFlags |= 0x800000L;
                    } else {
                        dirtyFlags |= 0x400000L;
                    }
                }
                // The mapping is inverted: a text-only item hides thumbnailFrame, and any other
                // item shows it.
                itemTextOnlyViewGONEViewVISIBLE = itemTextOnly ? android.view.View.GONE : android.view.View.VISIBLE;
            }
            // This block reads the same isActionVisible getter as the action row, but under its
            // own bit 0x100 (property id 15), so moreIcon can be refreshed by itself.
            if ((dirtyFlags & 0x8101L) != 0) {
                if (item != null) {
                    itemMoreMenuVisible = item.isActionVisible();
                }
                if ((dirtyFlags & 0x8101L) != 0) {
                    if(itemMoreMenuVisible) {
                        dirtyFlags |= 0x80000000L;
                    } else {
                        dirtyFlags |= 0x40000000L;
                    }
                }
                itemMoreMenuVisibleViewVISIBLEViewGONE = itemMoreMenuVisible ? android.view.View.VISIBLE : android.view.View.GONE;
            }
            if ((dirtyFlags & 0x8201L) != 0) {
                if (item != null) {
                    itemTimeVisible = item.isTimeVisible();
                }
                if ((dirtyFlags & 0x8201L) != 0) {
                    if(itemTimeVisible) {
                        dirtyFlags |= 0x20000000L;
                    } else {
                        dirtyFlags |= 0x10000000L;
                    }
                }
                itemTimeVisibleViewVISIBLEViewGONE = itemTimeVisible ? android.view.View.VISIBLE : android.view.View.GONE;
            }
            if ((dirtyFlags & 0x8005L) != 0) {
                if (item != null) {
                    itemFavorite = item.isSelected();
                }
                if ((dirtyFlags & 0x8005L) != 0) {
                    if(itemFavorite) {
                        dirtyFlags |= 0x2000000L;
                    } else {
                        dirtyFlags |= 0x1000000L;
                    }
                }
                // The drawable is taken from favoriteIcon's resources: favorite_select_h when the
                // item is selected, and favorite_select when it is not or when item is null.
                itemFavoriteDrawable = itemFavorite ? getDrawableFromResource(this.favoriteIcon, R.drawable.favorite_select_h) : getDrawableFromResource(this.favoriteIcon, R.drawable.favorite_select);
            }
            if ((dirtyFlags & 0x8009L) != 0) {
                if (item != null) {
                    itemSourceText = item.getTagsText();
                }
            }
            // Share visibility also comes from isActionVisible, under bit 0x80 (property id 34).
            if ((dirtyFlags & 0x8081L) != 0) {
                if (item != null) {
                    itemShareVisible = item.isActionVisible();
                }
                if ((dirtyFlags & 0x8081L) != 0) {
                    if(itemShareVisible) {
                        dirtyFlags |= 0x8000000L;
                    } else {
                        dirtyFlags |= 0x4000000L;
                    }
                }
                itemShareVisibleViewVISIBLEViewGONE = itemShareVisible ? android.view.View.VISIBLE : android.view.View.GONE;
            }
            if ((dirtyFlags & 0x8011L) != 0) {
                if (item != null) {
                    itemComment = item.getSubtitle();
                }
            }
            if ((dirtyFlags & 0x8041L) != 0) {
                if (item != null) {
                    itemThumbnailUrl = item.getImageUrl();
                }
            }
        }
        // Presenter gate. 0x1 in 0xc003 lets a new item enter, but the inner mask 0xc002
        // recomputes only for a new presenter, its property id 10, or a full rebind.
        if ((dirtyFlags & 0xc003L) != 0) {
            if ((dirtyFlags & 0xc002L) != 0) {
                if (presenter != null) {
                    // favoriteIcon is visible only while the presenter reports edit mode; a null
                    // presenter hides it.
                    presenterIdle = presenter.isEditMode();
                }
                if ((dirtyFlags & 0xc002L) != 0) {
                    if(presenterIdle) {
                        dirtyFlags |= 0x80000L;
                    } else {
                        dirtyFlags |= 0x40000L;
                    }
                }
                presenterIdleViewVISIBLEViewGONE = presenterIdle ? android.view.View.VISIBLE : android.view.View.GONE;
            }
        }

        if ((dirtyFlags & 0x8000L) != 0) {
            // The listener is attached only on a full rebind. It stays correct after the item or
            // presenter changes because onClick reads mItem and mPresenter when the click happens.
            this.rootLayout.setOnClickListener(mCallback);
        }
        if ((dirtyFlags & 0x8003L) != 0) {
            // Rebound whenever the item or presenter is replaced, because the long-click binding
            // takes both.
            FavoriteActions.bindLongClick(this.rootLayout, item, presenter);
        }
        if ((dirtyFlags & 0xc002L) != 0) {
            this.favoriteIcon.setVisibility(presenterIdleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x8005L) != 0) {
            BindingAdapters.setDrawable(this.favoriteIcon, itemFavoriteDrawable);
        }
        // One computed value drives both the divider and the action row, so they always show or
        // hide together.
        if ((dirtyFlags & 0x9001L) != 0) {
            this.divider.setVisibility(itemActionVisibleViewVISIBLEViewGONE);
            this.actionLayout.setVisibility(itemActionVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xa001L) != 0) {
            BindingAdapters.setText(this.titleText, itemTitle);
        }
        if ((dirtyFlags & 0x8009L) != 0) {
            BindingAdapters.setText(this.sourceText, itemSourceText);
        }
        if ((dirtyFlags & 0x8011L) != 0) {
            BindingAdapters.setText(this.commentText, itemComment);
        }
        if ((dirtyFlags & 0x8021L) != 0) {
            this.thumbnailFrame.setVisibility(itemTextOnlyViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x8041L) != 0) {
            // When item is null, itemThumbnailUrl stays null and is passed to loadImage unchanged.
            FavoriteItem.loadImage(this.thumbnailImage, itemThumbnailUrl);
        }
        if ((dirtyFlags & 0x8081L) != 0) {
            this.shareIcon.setVisibility(itemShareVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x8101L) != 0) {
            this.moreIcon.setVisibility(itemMoreMenuVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x8201L) != 0) {
            this.timeText.setVisibility(itemTimeVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x8401L) != 0) {
            // timeText's text (bit 0x400) and its visibility (bit 0x200, above) are refreshed
            // separately.
            BindingAdapters.setText(this.timeText, itemTime);
        }
        if ((dirtyFlags & 0x8801L) != 0) {
            this.badgeIcon.setVisibility(itemHasBadgeViewVISIBLEViewGONE);
        }
    }
    /**
     * Reads the current fields when the click happens. The click is dropped when no presenter is
     * set, but a null item is still passed to onItemClick.
     */
    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        // item
        FavoriteItem item = mItem;
        // presenter != null
        boolean presenterJavaLangObjectNull = false;
        // presenter
        FavoriteActions presenter = mPresenter;

        presenterJavaLangObjectNull = (presenter) != (null);
        if (presenterJavaLangObjectNull) {

            presenter.onItemClick(item);
        }
    }
    /**
     * Uses the default binding component from DataBindingUtil.
     */
    public static FavoritesListNormalNewsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FavoritesListNormalNewsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FavoritesListNormalNewsBinding) DataBindingUtil.inflate(inflater, com.wellatro.news.R.layout.layout_favorites_list_normal_news, root, attachToRoot, bindingComponent);
    }
    public static FavoritesListNormalNewsBinding bind(View view, DataBindingComponent bindingComponent) {
        // Binding is refused for a view whose tag is not this layout's marker string; a null tag
        // also fails the check and throws RuntimeException.
        if (!"layout/layout_favorites_list_normal_news_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FavoritesListNormalNewsBinding(bindingComponent, view);
    }
}
