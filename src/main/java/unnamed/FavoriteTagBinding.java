/*
 * Binds one favorite-tag row. The text view shows the TagItem's highlightedText(), and a click on
 * the row layout passes the TagItem and the TagSearchState to the presenter's selectTag. Setters
 * and field-change callbacks only set bits in mDirtyFlags. executeBindings later takes and clears
 * those bits and updates only the views whose masks they hit. The bits are 0x1 for the tag item
 * model, 0x2 for the tag text model, 0x4 for the presenter, 0x8 for field 6 of the tag text model
 * and 0x10 for a full refresh. The tag item model and the presenter drive no view; they are only
 * read when a click arrives.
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

public class FavoriteTagBinding extends DataBinding implements ClickHandler.Listener {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final YdLinearLayout tagLayout;
    private final YdTextView tagText;
    // variables
    private TagSearchState tagItemModel;
    private TagItem tagTextModel;
    private TagsSearchWidget presenter;
    // one bit per binding expression that has to be re-evaluated
    private long mDirtyFlags = -1L;
    // listeners
    private final View.OnClickListener onClickListener;

    public FavoriteTagBinding(BindingComponent component, View root) {
        // The 3 matches the three registration slots, 0 to 2, that the setters pass to
        // updateRegistration. mapBindings collects the layout's 2 views, with the root at index 0
        // and the text at index 1.
        super(component, root, 3);
        final Object[] bindings = mapBindings(component, root, 2, sIncludes, sViewsWithIds);
        this.tagLayout = (YdLinearLayout) bindings[0];
        this.tagLayout.setTag(null);
        this.tagText = (YdTextView) bindings[1];
        this.tagText.setTag(null);
        setRootTag(root);
        // listeners
        this.onClickListener = new ClickHandler(this, 1);
        // Replaces the initial -1 with only the full-refresh bit 0x10, which the first
        // executeBindings needs in order to install the click listener and set the text.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // 0x10 lies inside both masks tested in executeBindings (0x10 and 0x1a), so every
                // view is rewritten on the next pass.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including 0x1 or 0x4 alone, even though no view
            // depends on those.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setTagItemModel(TagSearchState TagItemModel) {
        updateRegistration(0, TagItemModel);
        this.tagItemModel = TagItemModel;
        synchronized(this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(35);
        super.requestRebind();
    }
    public void setTagTextModel(TagItem TagTextModel) {
        updateRegistration(1, TagTextModel);
        this.tagTextModel = TagTextModel;
        synchronized(this) {
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }
    public void setPresenter(TagsSearchWidget Presenter) {
        updateRegistration(2, Presenter);
        this.presenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration. A fieldId of 0 means the whole
        // object changed, and other ids name a single property.
        switch (localFieldId) {
            case 0 :
                return onChangeTagItemModel((TagSearchState) object, fieldId);
            case 1 :
                return onChangeTagTextModel((TagItem) object, fieldId);
            case 2 :
                return onChangePresenter((TagsSearchWidget) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTagItemModel(TagSearchState TagItemModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTagTextModel(TagItem TagTextModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 2L;
            }
            return true;
        }
        else if (fieldId == 6) {
            synchronized(this) {
                mDirtyFlags |= 8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePresenter(TagsSearchWidget Presenter, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 4L;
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
            // Flags are copied and cleared under the lock, so a change that arrives during the
            // pass sets fresh bits for the next pass instead of being lost.
            mDirtyFlags = 0;
        }
        TagSearchState tagItemModel = this.tagItemModel;
        TagItem tagTextModel = this.tagTextModel;
        TagsSearchWidget presenter = this.presenter;
        SpannableStringBuilder tagTextModelText = null;

        // 0x1a covers a full refresh (0x10), field 6 (0x8) and replacement of the tag text model
        // (0x2). With a null model the text stays null, and null is what gets passed to setText.
        if ((dirtyFlags & 0x1aL) != 0 && tagTextModel != null) {
            // read tagTextModel.highlightedText()
            tagTextModelText = tagTextModel.highlightedText();
        }

        if ((dirtyFlags & 0x10L) != 0) {
            // The click listener only needs installing on a full refresh; it reads the current
            // fields when it fires.
            this.tagLayout.setOnClickListener(this.onClickListener);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            BindingAdapters.setText(this.tagText, tagTextModelText);
        }
    }
    // callback impls
    @Override
    public final void onClick(int sourceId, View callbackArg0) {
        final TagSearchState tagItemModel = this.tagItemModel;
        final TagItem tagTextModel = this.tagTextModel;
        final TagsSearchWidget presenter = this.presenter;

        // With no presenter a click does nothing. The two models are passed as they are and may be
        // null.
        if (presenter != null) {
            presenter.selectTag(tagTextModel, tagItemModel);
        }
    }
    public static FavoriteTagBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FavoriteTagBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, BindingComponent component) {
        return (FavoriteTagBinding)DataBindingUtil.inflate(inflater, R.layout.item_favorite_tag, root, attachToRoot, component);
    }
    public static FavoriteTagBinding bind(View view, BindingComponent component) {
        // Only a root whose tag equals this layout's marker string is accepted; any other view
        // throws.
        if (!"layout/item_favorite_tag_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FavoriteTagBinding(component, view);
    }
}
