/*
 * Binds a favorite item and its delegate to a context-menu layout of four views. The title text
 * shows the item's title, and both the action text and the icon pass clicks to the delegate's
 * handleItem. Setters and change callbacks only set bits in dirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits under the lock and updates only the views
 * whose bits are set.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatro.news.R;
import com.wellatro.nightmode.widget.YdImageView;
import com.wellatro.nightmode.widget.YdLinearLayout;
import com.wellatro.nightmode.widget.YdTextView;

public class ContextMenuFavoriteBinding extends DataBinding implements ClickHandler.Listener {
    private static final DataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray viewsWithIds;
    private final YdLinearLayout rootLayout;
    private final YdTextView titleView;
    private final YdTextView actionView;
    private final YdImageView iconView;
    private FavoriteItem item;
    private FavoriteItemDelegate handler;
    private final android.view.View.OnClickListener iconClickListener;
    private final android.view.View.OnClickListener actionClickListener;
    /**
     * Bit meanings: 0x1 means the item was replaced or its field 0 changed, 0x2 the delegate was
     * replaced, 0x4 item field 29 changed, and 0x8 a full invalidation. The -1 start value is
     * overwritten with 0x8 by invalidateAll in the constructor.
     */
    private long dirtyFlags = -1;

    static {
        includedLayouts = null;
        viewsWithIds = null;
    }

    public ContextMenuFavoriteBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 2);
        // Maps the four tagged views of the inflated layout into bindings[0..3], and the casts
        // below depend on that order.
        Object[] bindings = mapBindings(bindingComponent, root, 4, includedLayouts, viewsWithIds);
        rootLayout = ((YdLinearLayout) bindings[0]);
        rootLayout.setTag(null);
        titleView = ((YdTextView) bindings[1]);
        titleView.setTag(null);
        actionView = ((YdTextView) bindings[2]);
        actionView.setTag(null);
        iconView = ((YdImageView) bindings[3]);
        iconView.setTag(null);
        setRootTag(root);
        // The ids 2 and 1 come back as sourceId in onClick, which is how the one callback tells
        // the icon from the action view.
        iconClickListener = new ClickHandler(this, 2);
        actionClickListener = new ClickHandler(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only the full-invalidation bit, and every mask in executeBindings includes
                // that bit.
                dirtyFlags = 8;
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
        // Slot 0 matches case 0 in onFieldChange, so later change notices from this item go to
        // onItemChanged.
        updateRegistration(0, Item);
        this.item = Item;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    public void setHandler(FavoriteItemDelegate Handler) {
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
                return onHandlerChanged((FavoriteItemDelegate) object, fieldId);
        }
        return false;
    }
    /**
     * Field 29 gets its own bit, 0x4, and both this bit and 0x1 fall under the 0xd mask, so either
     * one refreshes the title.
     */
    private boolean onItemChanged(FavoriteItem Item, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
            case 29: {
                synchronized(this) {
                    dirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onHandlerChanged(FavoriteItemDelegate Handler, int fieldId) {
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
            // Copying and clearing under the lock means a change made while binding sets fresh
            // bits for the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        FavoriteItem item = this.item;
        java.lang.String itemTitle = null;
        FavoriteItemDelegate handler = this.handler;

        // 0xd is 0x1, 0x4 and 0x8 together. For example, a change to item field 29 sets 0x4, and
        // 0x4 & 0xd is nonzero, so the title is read again. A delegate swap sets only 0x2 and
        // leaves the views alone, because onClick reads the delegate at click time. A null item
        // leaves the title text null.
        if ((dirtyFlags & 0xdL) != 0) {
                if (item != null) {
                    itemTitle = item.getTitle();
                }
        }
        if ((dirtyFlags & 0xdL) != 0) {
            BindingAdapters.setText(this.titleView, itemTitle);
        }
        // Listeners are attached only on full invalidation, because they never change after
        // construction.
        if ((dirtyFlags & 0x8L) != 0) {
            this.actionView.setOnClickListener(actionClickListener);
            this.iconView.setOnClickListener(iconClickListener);
        }
    }

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        FavoriteItem item = this.item;
        boolean handlerJavaLangObjectNull = false;
        FavoriteItemDelegate handler = this.handler;

        switch(sourceId) {
            case 1: {
                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {
                    handler.handleItem(item);
                }
                break;
            }
            case 2: {
                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {
                    handler.handleItem(item);
                }
                break;
            }
        }
    }
    public static ContextMenuFavoriteBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ContextMenuFavoriteBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ContextMenuFavoriteBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_context_menu_favorite, root, attachToRoot, bindingComponent);
    }
    public static ContextMenuFavoriteBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a view carrying this layout's root tag is accepted, and any other tag throws. The
        // constructor clears that tag after mapping.
        if (!"layout/fragment_context_menu_favorite_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ContextMenuFavoriteBinding(bindingComponent, view);
    }
    
}
