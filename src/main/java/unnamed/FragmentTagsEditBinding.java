/*
 * Keeps the tag editing layout in step with a TagSearchState, a TagsSearchWidget presenter and a
 * TagsEditFragment, using dirty bits so each pass updates only the views whose inputs changed.
 * Setters and onFieldChange mark bits and request a rebind. executeBindings snapshots and clears
 * them, works out visibilities from the state and takes the title text from the presenter's count
 * label. It then passes the input field and the selected-tags flow to TagsSearchWidget's static
 * adapters. bind and inflate create it for the fragment_tags_edit layout.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.wellatro.news.R;
import com.wellatro.news.favorite.utils.TagsFlowLayout;
import com.wellatro.nightmode.widget.YdEditText;
import com.wellatro.nightmode.widget.YdLinearLayout;
import com.wellatro.nightmode.widget.YdTextView;

/**
 * Binds the tag editing screen. TagSearchState and the presenter are observed; TagsEditFragment is
 * only picked up through its setter. There are no click handlers.
 */
public class FragmentTagsEditBinding extends DataBinding {
    private static final IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = null;
    // One bit per bound property; 128 requests a full rebind.
    private long dirtyFlags;
    private TagsSearchWidget presenter;
    private final TagsFlowLayout selectedTags;
    private TagSearchState tagsState;
    public final ListView tagList;
    private TagsEditFragment tagsEditModel;
    private final YdLinearLayout tagMainLayout;
    private final YdTextView tagSubscritText;
    private final YdEditText tagsInputEdittext;
    private final YdTextView titleView;
    private final YdTextView tagRefText;

    public FragmentTagsEditBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 2);
        // Every bit starts set until invalidateAll at the end of the constructor replaces it with
        // 128.
        this.dirtyFlags = -1;
        // Maps the seven layout views into an array; each cast assumes its index holds that widget
        // type and throws ClassCastException otherwise.
        Object[] bindings = mapChildViews(bindingComponent, root, 7, includes, viewsWithIds);
        this.tagList = (ListView) bindings[6];
        this.tagList.setTag(null);
        this.tagMainLayout = (YdLinearLayout) bindings[0];
        this.tagMainLayout.setTag(null);
        this.tagsInputEdittext = (YdEditText) bindings[1];
        this.tagsInputEdittext.setTag(null);
        this.titleView = (YdTextView) bindings[2];
        this.titleView.setTag(null);
        this.tagSubscritText = (YdTextView) bindings[3];
        this.tagSubscritText.setTag(null);
        this.tagRefText = (YdTextView) bindings[4];
        this.tagRefText.setTag(null);
        this.selectedTags = (TagsFlowLayout) bindings[5];
        this.selectedTags.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns 128 outright: every update mask in executeBindings contains it, so this
            // alone refreshes every view.
            this.dirtyFlags = 128;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public void setTagsState(TagSearchState tagsState) {
        // Registers slot 0 for state callbacks. Bit 1 is in masks 145, 161, 137 and 135, so a new
        // state re-reads every state getter and re-runs bindTags.
        updateRegistration(0, tagsState);
        this.tagsState = tagsState;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    /**
     * Not registered for callbacks, so changes inside the same model are seen only when this
     * setter is called again. Bit 4 feeds masks 134 and 135 (input field and selected tags); it
     * also passes 199 but not 194, so the title is left untouched.
     */
    public void setTagsEditModel(TagsEditFragment tagsEditModel) {
        this.tagsEditModel = tagsEditModel;
        synchronized (this) {
            this.dirtyFlags |= 4;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    public void setPresenter(TagsSearchWidget presenter) {
        // Bit 2 reaches masks 134, 135 and 194, so a new presenter re-runs both adapters and
        // refreshes the title from getCountLabel.
        updateRegistration(1, presenter);
        this.presenter = presenter;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the tags state and slot 1 the presenter; any other slot returns false.
        switch (localFieldId) {
            case 0:
                return onChangeTagsState((TagSearchState) object, fieldId);
            case 1:
                return onChangePresenter((TagsSearchWidget) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeTagsState(TagSearchState object, int fieldId) {
        // Id 33 sets bit 32 (mask 161: tag list and selected tags). Id 28 sets 16 (mask 145:
        // reference text). Id 21 sets 8 (mask 137: subscript). Id 0 sets bit 1, which all four
        // state masks contain. Other ids return false.
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 1;
                }
                return true;
            case 33:
                synchronized (this) {
                    this.dirtyFlags |= 32;
                }
                return true;
            case 28:
                synchronized (this) {
                    this.dirtyFlags |= 16;
                }
                return true;
            case 21:
                synchronized (this) {
                    this.dirtyFlags |= 8;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangePresenter(TagsSearchWidget object, int fieldId) {
        // Id 8 sets bit 64, which appears only in masks 199 and 194. Example: dirtyFlags 64 fails
        // 191 & 64, so no state getter runs; it passes 194, so getCountLabel is read again and
        // only titleView is updated.
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 2;
                }
                return true;
            case 8:
                synchronized (this) {
                    this.dirtyFlags |= 64;
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Snapshots and clears under the lock so changes arriving during this pass set fresh bits
        // for the next one.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        TagSearchState tagsState = this.tagsState;
        TagsEditFragment tagsEditModel = this.tagsEditModel;
        TagsSearchWidget tagsPresenter = this.presenter;
        int tagListVISIBILITY = 0;
        int selectedTagsVISIBILITY = 0;
        int tagSubscritTextVISIBILITY;
        int tagRefTextVISIBILITY;
        // 191 is every bit except 64, so a count-label change on its own skips all the visibility
        // work below.
        if ((191 & dirtyFlags) != 0) {
            if ((145 & dirtyFlags) != 0) {
                // A null state makes each test false: reference text VISIBLE, tag list VISIBLE
                // with selected tags GONE, and subscript VISIBLE.
                boolean refTextHidden = tagsState != null ? tagsState.hasTags() : false;
                if ((145 & dirtyFlags) != 0) {
                    if (refTextHidden) {
                        // These bits go only into the local copy, after the field was zeroed, so
                        // they do not reach the next pass.
                        dirtyFlags |= 2048;
                    } else {
                        dirtyFlags |= 1024;
                    }
                }
                tagRefTextVISIBILITY = refTextHidden ? View.GONE : View.VISIBLE;
            } else {
                tagRefTextVISIBILITY = 0;
            }
            if ((161 & dirtyFlags) != 0) {
                // An empty query hides tagList and shows selectedTags; a non-empty query shows the
                // list and hides the selected tags.
                boolean tagListHidden = tagsState != null ? tagsState.isQueryEmpty() : false;
                if ((161 & dirtyFlags) != 0) {
                    if (tagListHidden) {
                        dirtyFlags = dirtyFlags | 512 | 8192;
                    } else {
                        dirtyFlags = dirtyFlags | 256 | 4096;
                    }
                }
                if (tagListHidden) {
                    tagListVISIBILITY = View.GONE;
                } else {
                    tagListVISIBILITY = View.VISIBLE;
                }
                selectedTagsVISIBILITY = tagListHidden ? View.VISIBLE : View.GONE;
            }
            if ((137 & dirtyFlags) != 0) {
                boolean subscriptInvisible = tagsState != null ? tagsState.isFilterActive() : false;
                if ((137 & dirtyFlags) != 0) {
                    if (subscriptInvisible) {
                        dirtyFlags |= 32768;
                    } else {
                        dirtyFlags |= 16384;
                    }
                }
                // INVISIBLE rather than GONE, so the subscript keeps its space while hidden.
                tagSubscritTextVISIBILITY = subscriptInvisible ? View.INVISIBLE : View.VISIBLE;
            } else {
                tagSubscritTextVISIBILITY = 0;
            }
        } else {
            tagListVISIBILITY = 0;
            tagSubscritTextVISIBILITY = 0;
            selectedTagsVISIBILITY = 0;
            tagRefTextVISIBILITY = 0;
        }
        // The text is fetched only when 194 is set. Bits 1 or 4 alone pass 199 but fail 194, so
        // the resulting null is never applied. With 194 set and no presenter, null is passed on to
        // setText.
        String titleViewText = (199 & dirtyFlags) != 0 ? (194 & dirtyFlags) != 0 && tagsPresenter != null ? tagsPresenter.getCountLabel() : null : null;
        if ((161 & dirtyFlags) != 0) {
            this.tagList.setVisibility(tagListVISIBILITY);
            this.selectedTags.setVisibility(selectedTagsVISIBILITY);
        }
        if ((134 & dirtyFlags) != 0) {
            // Mask 134 runs on a replaced presenter or edit model but not on state changes, since
            // the state is not passed in.
            TagsSearchWidget.bindSearchInput(this.tagsInputEdittext, tagsPresenter, tagsEditModel);
        }
        if ((194 & dirtyFlags) != 0) {
            BindingAdapters.setText(this.titleView, titleViewText);
        }
        if ((137 & dirtyFlags) != 0) {
            this.tagSubscritText.setVisibility(tagSubscritTextVISIBILITY);
        }
        if ((145 & dirtyFlags) != 0) {
            this.tagRefText.setVisibility(tagRefTextVISIBILITY);
        }
        if ((135 & dirtyFlags) != 0) {
            // Mask 135 re-runs bindTags when any of the three sources is replaced, but not for
            // field-level state callbacks (bits 8, 16, 32).
            TagsSearchWidget.bindTags(this.selectedTags, tagsState, tagsPresenter, tagsEditModel);
        }
    }

    public static FragmentTagsEditBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentTagsEditBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentTagsEditBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_tags_edit, root, attachToRoot, bindingComponent);
    }

    public static FragmentTagsEditBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root tagged with this layout's marker is accepted. Any other or missing tag
        // throws a RuntimeException quoting the tag found.
        if ("layout/fragment_tags_edit_0".equals(view.getTag())) {
            return new FragmentTagsEditBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
