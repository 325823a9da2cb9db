/*
 * Binds one favorite item row. The title shows underlinedHighlightedTitle() and the subtitle shows
 * getSubtitle(). A footer and a divider appear only when hasTags() is true, and the footer text
 * comes from getTagsText(). A click on the root layout passes the item to the presenter's
 * onItemClick. Setters and the item's field notifications only OR bits into mDirtyFlags, and
 * executeBindings takes and clears them, re-reading only the item values whose masks are hit; 0x40
 * means refresh everything.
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

public class SFListHuaciBinding extends DataBinding implements ClickHandler.Listener {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final YdLinearLayout rootLayout;
    private final YdTextView titleText;
    private final YdTextView subtitleText;
    private final YdView divider;
    private final YdLinearLayout footerLayout;
    private final YdTextView footerText;
    // variables
    private FavoriteItem itemModel;
    private TagSearchHandler presenter;
    // one bit per binding expression that has to be re-evaluated
    private long mDirtyFlags = -1L;
    // listeners
    private final View.OnClickListener onClickListener;

    public SFListHuaciBinding(BindingComponent component, View root) {
        // There are 2 registration slots, 0 for the item and 1 for the presenter. The 6 views are
        // collected in layout order, with the root at index 0.
        super(component, root, 2);
        final Object[] bindings = mapBindings(component, root, 6, sIncludes, sViewsWithIds);
        this.rootLayout = (YdLinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText = (YdTextView) bindings[1];
        this.titleText.setTag(null);
        this.subtitleText = (YdTextView) bindings[2];
        this.subtitleText.setTag(null);
        this.divider = (YdView) bindings[3];
        this.divider.setTag(null);
        this.footerLayout = (YdLinearLayout) bindings[4];
        this.footerLayout.setTag(null);
        this.footerText = (YdTextView) bindings[5];
        this.footerText.setTag(null);
        setRootTag(root);
        // listeners
        this.onClickListener = new ClickHandler(this, 1);
        // Replaces the initial -1 with 0x40 alone, which every mask in executeBindings includes,
        // so the first pass sets every view and the click listener.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x40L;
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

    public void setItemModel(FavoriteItem ItemModel) {
        updateRegistration(0, ItemModel);
        this.itemModel = ItemModel;
        synchronized(this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    public void setPresenter(TagSearchHandler Presenter) {
        // The presenter's bit 0x2 is in no view mask; the presenter is only read in onClick.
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
        switch (localFieldId) {
            case 0 :
                return onChangeItemModel((FavoriteItem) object, fieldId);
            case 1 :
                return onChangePresenter((TagSearchHandler) object, fieldId);
        }
        return false;
    }
    /**
     * Field 0 (whole item) sets 0x1, which every item mask includes. Field 9 sets 0x8 (subtitle),
     * field 26 sets 0x20 (footer text), field 31 sets 0x4 (title) and field 36 sets 0x10 (footer
     * visibility).
     */
    private boolean onChangeItemModel(FavoriteItem ItemModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 1L;
            }
            return true;
        }
        else if (fieldId == 9) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 26) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 31) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 36) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePresenter(TagSearchHandler Presenter, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 2L;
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
            // Copy and clear under the lock, so notifications that arrive mid-pass are kept for
            // the next pass.
            mDirtyFlags = 0;
        }
        String itemModelSub = null;
        SpannableStringBuilder itemModelType = null;
        FavoriteItem itemModel = this.itemModel;
        TagSearchHandler presenter = this.presenter;
        int itemModelFooterVisibility = 0;
        String itemModelSubtitle = null;

        // 0x7d is every bit except the presenter's 0x2, so a presenter-only change skips all item
        // reads and view writes.
        if ((dirtyFlags & 0x7dL) != 0) {
            // 0x61 is a full refresh, a replaced item or field 26. A null item leaves the footer
            // text null.
            if ((dirtyFlags & 0x61L) != 0) {
                if (itemModel != null) {
                    // read itemModel.getTagsText()
                    itemModelSub = itemModel.getTagsText();
                }
            }
            // 0x45 = all | field 31 (0x4) | item replaced. underlinedHighlightedTitle() supplies the title text.
            if ((dirtyFlags & 0x45L) != 0) {
                if (itemModel != null) {
                    // read itemModel.underlinedHighlightedTitle()
                    itemModelType = itemModel.underlinedHighlightedTitle();
                }
            }
            // 0x51 is a full refresh, a replaced item or field 36. A null item counts as having no
            // tags, so the divider and footer become GONE.
            if ((dirtyFlags & 0x51L) != 0) {
                boolean itemModelFooterVisible = false;
                if (itemModel != null) {
                    // read itemModel.hasTags()
                    itemModelFooterVisible = itemModel.hasTags();
                }
                if((dirtyFlags & 0x51L) != 0) {
                    if(itemModelFooterVisible) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
                itemModelFooterVisibility = itemModelFooterVisible ? View.VISIBLE : View.GONE;
            }
            // 0x49 is a full refresh, a replaced item or field 9. A null item gives a null
            // subtitle.
            if ((dirtyFlags & 0x49L) != 0) {
                if (itemModel != null) {
                    // read itemModel.getSubtitle()
                    itemModelSubtitle = itemModel.getSubtitle();
                }
            }
        }
        // The root click listener is set only on a full refresh, since it reads the current fields
        // when it fires.
        if ((dirtyFlags & 0x40L) != 0) {
            this.rootLayout.setOnClickListener(this.onClickListener);
        }
        // Each write below uses the same mask as its read above, so a view only gets its null
        // default when the item itself is null.
        if ((dirtyFlags & 0x45L) != 0) {
            BindingAdapters.setText(this.titleText, itemModelType);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            BindingAdapters.setText(this.subtitleText, itemModelSubtitle);
        }
        if ((dirtyFlags & 0x51L) != 0) {
            // The divider and the footer layout share one visibility, so they appear and disappear
            // together.
            this.divider.setVisibility(itemModelFooterVisibility);
            this.footerLayout.setVisibility(itemModelFooterVisibility);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            BindingAdapters.setText(this.footerText, itemModelSub);
        }
    }
    // callback impls
    @Override
    public final void onClick(int sourceId, View callbackArg0) {
        final FavoriteItem itemModel = this.itemModel;
        final TagSearchHandler presenter = this.presenter;

        // A null presenter makes the click a no-op. The item is passed as it is and may be null.
        if (presenter != null) {
            presenter.onItemClick(itemModel);
        }
    }
    public static SFListHuaciBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static SFListHuaciBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, BindingComponent component) {
        return (SFListHuaciBinding)DataBindingUtil.inflate(inflater, R.layout.layout_s_f_list_huaci, root, attachToRoot, component);
    }
    public static SFListHuaciBinding bind(View view, BindingComponent component) {
        // Only a root tagged with this layout's marker string is accepted; any other view throws.
        if (!"layout/layout_s_f_list_huaci_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SFListHuaciBinding(component, view);
    }
}
