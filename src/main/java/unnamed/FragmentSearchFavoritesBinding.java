/*
 * Keeps the favourites search layout in step with three bound objects: a SearchState, a
 * SearchFavoritesFragment and a TagSearchHandler. Each change is recorded as a bit in dirtyFlags,
 * and executeBindings updates only the views whose inputs changed. Setters and onFieldChange only
 * set bits and request a rebind. executeBindings takes and clears the bits under the object lock,
 * reads each source once, then applies visibilities and calls the static
 * TagSearchHandler.bindSearchInput and bindTags adapters. The five tag layouts send taps through
 * ClickHandler ids to onClick, which calls whatever presenter is current at that moment.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatro.news.R;
import com.wellatro.news.favorite.utils.TagsFlowLayout;
import com.wellatro.news.ui.widgets.edittext.CusEditText;
import com.wellatro.nightmode.widget.YdLinearLayout;
import com.wellatro.nightmode.widget.YdTextView;

/**
 * Binds the favourites search screen to a SearchState, a SearchFavoritesFragment and a TagSearchHandler. The
 * state and presenter are observed; the tags model is not.
 */
public class FragmentSearchFavoritesBinding extends DataBinding implements ClickHandler.Listener {
    private static final IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = null;
    /**
     * Public, unlike every other view field, so the owner can reach the list directly; the
     * remaining views are changed only from executeBindings.
     */
    public final RecyclerView resultList;
    private SearchState searchState;
    private final YdLinearLayout searchContainer;
    private final CusEditText searchInput;
    private SearchFavoritesFragment tagsModel;
    private final YdLinearLayout historyLayout;
    private TagSearchHandler presenter;
    private final YdTextView clearButton;
    private final YdLinearLayout hotLayout;
    // One bit per bound property; 64 requests a full rebind.
    private long dirtyFlags;
    private final YdTextView emptyText;
    private final YdLinearLayout tagLayoutFive;
    private final YdLinearLayout tagLayoutFour;
    private final YdLinearLayout tagLayoutOne;
    private final YdLinearLayout tagLayoutThree;
    private final YdLinearLayout tagLayoutTwo;
    private final View.OnClickListener firstClickHandler;
    private final View.OnClickListener fifthClickHandler;
    private final View.OnClickListener fourthClickHandler;
    private final View.OnClickListener thirdClickHandler;
    private final TagsFlowLayout tagsFlow;
    private final View.OnClickListener secondClickHandler;

    public FragmentSearchFavoritesBinding(DataBindingComponent bindingComponent, View root) {
        // There are two observed slots: 0 for the search state and 1 for the presenter. SearchFavoritesFragment
        // takes no slot.
        super(bindingComponent, root, 2);
        // Every bit starts set; invalidateAll at the end of the constructor replaces this with 64,
        // the full-rebind bit.
        this.dirtyFlags = -1;
        // Collects the 13 mapped views into an array; each cast below assumes its index holds that
        // widget type, and a mismatch throws ClassCastException while the binding is being built.
        Object[] bindings = mapChildViews(bindingComponent, root, 13, includes, viewsWithIds);
        this.resultList = (RecyclerView) bindings[11];
        // Each captured view has its tag cleared once it is held in a field.
        this.resultList.setTag(null);
        this.searchContainer = (YdLinearLayout) bindings[0];
        this.searchContainer.setTag(null);
        this.searchInput = (CusEditText) bindings[1];
        this.searchInput.setTag(null);
        this.historyLayout = (YdLinearLayout) bindings[10];
        this.historyLayout.setTag(null);
        this.clearButton = (YdTextView) bindings[12];
        this.clearButton.setTag(null);
        this.hotLayout = (YdLinearLayout) bindings[2];
        this.hotLayout.setTag(null);
        this.tagLayoutOne = (YdLinearLayout) bindings[3];
        this.tagLayoutOne.setTag(null);
        this.tagLayoutTwo = (YdLinearLayout) bindings[4];
        this.tagLayoutTwo.setTag(null);
        this.tagLayoutThree = (YdLinearLayout) bindings[5];
        this.tagLayoutThree.setTag(null);
        this.tagLayoutFour = (YdLinearLayout) bindings[6];
        this.tagLayoutFour.setTag(null);
        this.tagLayoutFive = (YdLinearLayout) bindings[7];
        this.tagLayoutFive.setTag(null);
        this.emptyText = (YdTextView) bindings[8];
        this.emptyText.setTag(null);
        this.tagsFlow = (TagsFlowLayout) bindings[9];
        this.tagsFlow.setTag(null);
        setRootTag(root);
        // Handler ids 1 to 5 are attached to tagLayoutOne to tagLayoutFive in executeBindings and
        // select the matching case in onClick, so an id and its layout must move together.
        this.firstClickHandler = new ClickHandler(this, 1);
        this.fifthClickHandler = new ClickHandler(this, 5);
        this.fourthClickHandler = new ClickHandler(this, 4);
        this.thirdClickHandler = new ClickHandler(this, 3);
        this.secondClickHandler = new ClickHandler(this, 2);
        // Queues the first pass with bit 64 alone; every update mask in executeBindings (81, 73,
        // 97, 70, 71, 64) contains it, so all views and the five click listeners are set once.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: 64 alone is enough because every update test in
            // executeBindings includes it, so any narrower bits already pending add nothing.
            this.dirtyFlags = 64;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any bit waits for executeBindings, which zeroes the field as its first step.
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public void setSearchState(SearchState searchState) {
        // Registers the new state in slot 0 so its property callbacks reach onFieldChange with
        // localFieldId 0. Bit 1 is in every mask that reads the state (81, 73, 97, 71), so
        // replacing the object refreshes everything derived from it.
        updateRegistration(0, searchState);
        this.searchState = searchState;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    public void setTagsModel(SearchFavoritesFragment tagsModel) {
        // The model is not registered for change callbacks, so edits inside the same SearchFavoritesFragment are
        // not picked up. Only calling this setter rebinds the search input and tag flow (bit 4, in
        // masks 70 and 71).
        this.tagsModel = tagsModel;
        synchronized (this) {
            this.dirtyFlags |= 4;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    public void setPresenter(TagSearchHandler presenter) {
        // Bit 2 reaches only masks 70 and 71, so a new presenter re-runs bindSearchInput and
        // bindTags but changes no visibility. The click cases read this.presenter at tap time and
        // need no rebind.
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
        // Routes a change callback by registration slot: 0 is the search state and 1 the
        // presenter. Any other slot returns false; the handlers return true only once they have
        // set a bit.
        switch (localFieldId) {
            case 0:
                return onChangeSearchState((SearchState) object, fieldId);
            case 1:
                return onChangePresenter((TagSearchHandler) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeSearchState(SearchState object, int fieldId) {
        // Maps a SearchState field id to one dirty bit, so executeBindings re-reads only what
        // depends on it. Id 33 sets 8 (mask 73: history, hot layout and tag flow visibility). Id
        // 22 sets 32 (mask 97: result list and clear button). Id 28 sets 16 (mask 81: empty text).
        // Id 0 sets bit 1 and so refreshes everything bound to the state. Any other id returns
        // false.
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 1;
                }
                return true;
            case 33:
                synchronized (this) {
                    this.dirtyFlags |= 8;
                }
                return true;
            case 22:
                synchronized (this) {
                    this.dirtyFlags |= 32;
                }
                return true;
            case 28:
                synchronized (this) {
                    this.dirtyFlags |= 16;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangePresenter(TagSearchHandler object, int fieldId) {
        // Only id 0 marks the presenter dirty (bit 2); every other field id returns false and
        // leaves the views as they are.
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 2;
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Takes and clears the pending bits in one locked step. A setter or callback that runs
        // during this pass therefore sets fresh bits and requests another pass, instead of having
        // its bits wiped at the end.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        SearchState searchState = this.searchState;
        SearchFavoritesFragment tagsModel = this.tagsModel;
        TagSearchHandler presenter = this.presenter;
        // These defaults of 0 (View.VISIBLE) are never applied on their own: each view is set only
        // under a mask that also lies inside 127 and so computes the real value first.
        int historyLayoutVISIBILITY = 0;
        int hotLayoutVISIBILITY = 0;
        int clearButtonVISIBILITY;
        int emptyTextVISIBILITY;
        int resultListVISIBILITY;
        // 127 covers every bit the setters and callbacks can set, so this block runs on any
        // pending change; the inner masks decide which SearchState getters are called.
        if ((127 & dirtyFlags) != 0) {
            if ((81 & dirtyFlags) != 0) {
                // A null state makes every test below false: empty text VISIBLE, history VISIBLE,
                // hot layout and tag flow GONE, clear button GONE and result list VISIBLE.
                boolean emptyTextHidden = searchState != null ? searchState.hasTags() : false;
                if ((81 & dirtyFlags) != 0) {
                    if (emptyTextHidden) {
                        // Bits set here go into the local copy only, after the field was cleared,
                        // so they do not carry into the next pass.
                        dirtyFlags |= 16384;
                    } else {
                        dirtyFlags |= 8192;
                    }
                }
                emptyTextVISIBILITY = emptyTextHidden ? View.GONE : View.VISIBLE;
            } else {
                emptyTextVISIBILITY = 0;
            }
            if ((73 & dirtyFlags) != 0) {
                // An empty keyword shows hotLayout and tagsFlow and hides historyLayout; a
                // non-empty keyword does the reverse.
                boolean hotTagsShown = searchState != null ? searchState.isKeywordEmpty() : false;
                if ((73 & dirtyFlags) != 0) {
                    if (hotTagsShown) {
                        dirtyFlags = dirtyFlags | 4096 | 65536;
                    } else {
                        dirtyFlags = dirtyFlags | 2048 | 32768;
                    }
                }
                if (hotTagsShown) {
                    historyLayoutVISIBILITY = View.GONE;
                } else {
                    historyLayoutVISIBILITY = View.VISIBLE;
                }
                hotLayoutVISIBILITY = hotTagsShown ? View.VISIBLE : View.GONE;
            }
            if ((97 & dirtyFlags) != 0) {
                // canSearch swaps two views: true shows clearButton and hides resultList, false
                // does the opposite.
                boolean clearButtonShown = searchState != null ? searchState.canSearch() : false;
                if ((97 & dirtyFlags) != 0) {
                    if (clearButtonShown) {
                        dirtyFlags = 1024 | (256 | dirtyFlags);
                    } else {
                        dirtyFlags = 512 | (128 | dirtyFlags);
                    }
                }
                clearButtonVISIBILITY = clearButtonShown ? View.VISIBLE : View.GONE;
                resultListVISIBILITY = clearButtonShown ? View.GONE : View.VISIBLE;
            } else {
                resultListVISIBILITY = 0;
                clearButtonVISIBILITY = 0;
            }
        } else {
            historyLayoutVISIBILITY = 0;
            resultListVISIBILITY = 0;
            clearButtonVISIBILITY = 0;
            hotLayoutVISIBILITY = 0;
            emptyTextVISIBILITY = 0;
        }
        // Example: a SearchState callback with id 22 leaves dirtyFlags at 32. Of the update masks,
        // only 97 & 32 is non-zero, so canSearch is the only getter read and only these two views
        // change.
        if ((97 & dirtyFlags) != 0) {
            this.resultList.setVisibility(resultListVISIBILITY);
            this.clearButton.setVisibility(clearButtonVISIBILITY);
        }
        // Mask 70 re-runs the input adapter when the presenter or tags model is replaced, but not
        // on SearchState changes, because the state is not passed to it.
        if ((70 & dirtyFlags) != 0) {
            TagSearchHandler.bindSearchInput(this.searchInput, presenter, tagsModel);
        }
        if ((73 & dirtyFlags) != 0) {
            this.historyLayout.setVisibility(historyLayoutVISIBILITY);
            this.hotLayout.setVisibility(hotLayoutVISIBILITY);
            // tagsFlow takes the same visibility value as hotLayout.
            this.tagsFlow.setVisibility(hotLayoutVISIBILITY);
        }
        // Listeners are attached only on a full rebind (bit 64), that is, after construction or
        // invalidateAll. They are fixed objects, so narrower passes leave them in place.
        if ((64 & dirtyFlags) != 0) {
            this.tagLayoutOne.setOnClickListener(this.firstClickHandler);
            this.tagLayoutTwo.setOnClickListener(this.secondClickHandler);
            this.tagLayoutThree.setOnClickListener(this.thirdClickHandler);
            this.tagLayoutFour.setOnClickListener(this.fourthClickHandler);
            this.tagLayoutFive.setOnClickListener(this.fifthClickHandler);
        }
        if ((81 & dirtyFlags) != 0) {
            this.emptyText.setVisibility(emptyTextVISIBILITY);
        }
        if ((71 & dirtyFlags) != 0) {
            // Mask 71 re-runs bindTags when any of the three sources is replaced. Field-level
            // state callbacks (bits 8, 16, 32) do not re-run it.
            TagSearchHandler.bindTags(this.tagsFlow, searchState, presenter, tagsModel);
        }
    }

    @Override
    public final void onClick(int sourceViewId, View callbackArg_0) {
        switch (sourceViewId) {
            case 1: {
                TagSearchHandler presenter = this.presenter;
                if (presenter != null) {
                    presenter.showNews();
                }
                break;
            }
            case 2: {
                TagSearchHandler presenter = this.presenter;
                if (presenter != null) {
                    presenter.showVideo();
                }
                break;
            }
            case 3: {
                TagSearchHandler presenter = this.presenter;
                if (presenter != null) {
                    presenter.showGallery();
                }
                break;
            }
            case 4: {
                TagSearchHandler presenter = this.presenter;
                if (presenter != null) {
                    presenter.showAudio();
                }
                break;
            }
            case 5: {
                TagSearchHandler presenter = this.presenter;
                if (presenter != null) {
                    presenter.showJoke();
                }
                break;
            }
            default:
                break;
        }
    }

    public static FragmentSearchFavoritesBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument overload with DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentSearchFavoritesBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentSearchFavoritesBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_search_favorites, root, attachToRoot, bindingComponent);
    }

    public static FragmentSearchFavoritesBinding bind(View view, DataBindingComponent bindingComponent) {
        // Accepts only a root whose tag equals this layout's marker string. A view with another
        // tag, or none, fails with a RuntimeException that includes the tag actually found, which
        // is "null" when the tag is absent.
        if ("layout/fragment_search_favorites_0".equals(view.getTag())) {
            return new FragmentSearchFavoritesBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
