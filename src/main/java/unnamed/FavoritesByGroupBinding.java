/*
 * Binds a favorite item and an opener to a list row. The row shows summary text from the item's
 * underlined title, a subtitle, tag text, and a divider plus footer that are visible only when the
 * item has tags. Clicking the row calls the opener's openItem with the current item. Setters and
 * field callbacks set bits in dirtyFlags, and executeBindings recomputes and pushes only the
 * values whose bits are set. Each item field has its own bit, so one field change updates only the
 * view built from it.
 */
package unnamed;

import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatro.news.R;
import com.wellatro.nightmode.widget.YdLinearLayout;
import com.wellatro.nightmode.widget.YdTextView;
import com.wellatro.nightmode.widget.YdView;

public class FavoritesByGroupBinding extends DataBinding implements ClickHandler.Listener {
    private static final DataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray viewsWithIds;
    private final YdLinearLayout rootLayout;
    private final YdTextView summaryView;
    private final YdTextView subtitleView;
    private final YdView dividerView;
    private final YdLinearLayout footerLayout;
    private final YdTextView tagView;
    private FavoriteItem item;
    private FavoriteItemOpener handler;
    private final android.view.View.OnClickListener rootClickListener;
    /**
     * Bit meanings: 0x1 means the item was replaced or field 0 changed, 0x2 the opener was
     * replaced, 0x4 field 30 (summary), 0x8 field 9 (subtitle), 0x10 field 36 (tag visibility),
     * 0x20 field 26 (tag text), and 0x40 a full invalidation.
     */
    private long dirtyFlags = -1;

    static {
        includedLayouts = null;
        viewsWithIds = null;
    }

    public FavoritesByGroupBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 2);
        // Six tagged views map into bindings[0..5], in the order the fields are assigned below.
        Object[] bindings = mapBindings(bindingComponent, root, 6, includedLayouts, viewsWithIds);
        rootLayout = ((YdLinearLayout) bindings[0]);
        rootLayout.setTag(null);
        summaryView = ((YdTextView) bindings[1]);
        summaryView.setTag(null);
        subtitleView = ((YdTextView) bindings[2]);
        subtitleView.setTag(null);
        dividerView = ((YdView) bindings[3]);
        dividerView.setTag(null);
        footerLayout = ((YdLinearLayout) bindings[4]);
        footerLayout.setTag(null);
        tagView = ((YdTextView) bindings[5]);
        tagView.setTag(null);
        setRootTag(root);
        // Id 1 is the only click source, and onClick never checks it.
        rootClickListener = new ClickHandler(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 alone selects every view update in executeBindings, because each mask there
                // includes it.
                dirtyFlags = 64;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setItem(FavoriteItem Item) {
        updateRegistration(0, Item);
        this.item = Item;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    public void setHandler(FavoriteItemOpener Handler) {
        updateRegistration(1, Handler);
        this.handler = Handler;
        synchronized(this) {
            dirtyFlags |= 0x2L;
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
                return onHandlerChanged((FavoriteItemOpener) object, fieldId);
        }
        return false;
    }
    /**
     * Each field id maps to the bit of the one view built from that field. Unknown ids return
     * false and mark nothing dirty.
     */
    private boolean onItemChanged(FavoriteItem Item, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
            case 9: {
                synchronized(this) {
                    dirtyFlags |= 0x8L;
                }
                return true;
            }
            case 26: {
                synchronized(this) {
                    dirtyFlags |= 0x20L;
                }
                return true;
            }
            case 30: {
                synchronized(this) {
                    dirtyFlags |= 0x4L;
                }
                return true;
            }
            case 36: {
                synchronized(this) {
                    dirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onHandlerChanged(FavoriteItemOpener Handler, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String itemTagText = null;
        FavoriteItem item = this.item;
        int ItemFooterTagVisibilityViewGONEViewVISIBLE = 0;
        SpannableStringBuilder itemSummary = null;
        FavoriteItemOpener handler = this.handler;
        java.lang.String itemSubtitle = null;
        boolean itemFooterTagVisibility = false;

        // 0x7d covers every item-related bit, which is all bits except the opener's 0x2, so an
        // opener swap alone skips all item reads.
        if ((dirtyFlags & 0x7dL) != 0) {
            // 0x61 is 0x40, 0x20 and 0x1 together, so the tag text is read again on full
            // invalidation, item replacement or a change to field 26.
            if ((dirtyFlags & 0x61L) != 0) {
                    if (item != null) {
                        itemTagText = item.getTagsText();
                    }
            }
            // Example: a change to field 36 sets 0x10. 0x10 & 0x51 is nonzero, so hasTags is read
            // again and the divider and footer visibility is reapplied. 0x10 & 0x45 and 0x10 &
            // 0x49 are zero, so the summary and subtitle are not touched. With a null item,
            // hasTags is not called and both views become GONE.
            if ((dirtyFlags & 0x51L) != 0) {
                    if (item != null) {
                        itemFooterTagVisibility = item.hasTags();
                    }
                if((dirtyFlags & 0x51L) != 0) {
                    if(itemFooterTagVisibility) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }

                    // divider and footer are shown only when the item has a footer
                    ItemFooterTagVisibilityViewGONEViewVISIBLE = ((itemFooterTagVisibility) ? (View.VISIBLE) : (View.GONE));
            }
            // 0x45 covers field 30 plus item replacement and full invalidation. 0x49 below does
            // the same for field 9.
            if ((dirtyFlags & 0x45L) != 0) {
                    if (item != null) {
                        itemSummary = item.underlinedTitle();
                    }
            }
            if ((dirtyFlags & 0x49L) != 0) {
                    if (item != null) {
                        itemSubtitle = item.getSubtitle();
                    }
            }
        }
        // The row listener is fixed, so it is attached only on full invalidation.
        if ((dirtyFlags & 0x40L) != 0) {
            this.rootLayout.setOnClickListener(rootClickListener);
        }
        // With a null item, the text values stay null and are passed to setText as null.
        if ((dirtyFlags & 0x45L) != 0) {
            BindingAdapters.setText(this.summaryView, itemSummary);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            BindingAdapters.setText(this.subtitleView, itemSubtitle);
        }
        if ((dirtyFlags & 0x51L) != 0) {
            this.dividerView.setVisibility(ItemFooterTagVisibilityViewGONEViewVISIBLE);
            this.footerLayout.setVisibility(ItemFooterTagVisibilityViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            BindingAdapters.setText(this.tagView, itemTagText);
        }
    }

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        FavoriteItem item = this.item;
        boolean handlerJavaLangObjectNull = false;
        FavoriteItemOpener handler = this.handler;

        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
            handler.openItem(item);
        }
    }
    public static FavoritesByGroupBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FavoritesByGroupBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FavoritesByGroupBinding)DataBindingUtil.inflate(inflater, R.layout.layout_favorites_by_group_huaci, root, attachToRoot, bindingComponent);
    }
    public static FavoritesByGroupBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects any view not tagged as this layout's root. The constructor clears the tag after
        // mapping.
        if (!"layout/layout_favorites_by_group_huaci_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FavoritesByGroupBinding(bindingComponent, view);
    }
    
}
