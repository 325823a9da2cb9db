/*
 * Fills one favourite news row from a FavoriteItem and passes taps on the card to a
 * TagSearchHandler presenter. Each FavoriteItem field id maps to its own dirty bit.
 * executeBindings checks the snapshot against per-view masks, so a single property change updates
 * only the views that read that property. Replacing the item (bit 1) or a full rebind (bit 8192)
 * refreshes every item-driven view. The card has a single ClickHandler, and onClick reads both
 * bound objects at tap time. inflate and bind tie the class to the layout_s_f_list_normal_news
 * layout.
 */
package unnamed;

import android.text.SpannableStringBuilder;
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

public class NormalNewsItemBinding extends DataBinding implements ClickHandler.Listener {
    private static final IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = null;
    private final YdLinearLayout cardContainer;
    private final ImageView badgeIcon;
    private final ImageView commentIcon;
    private FavoriteItem newsItem;
    private final ImageView overflowIcon;
    private final YdFrameLayout thumbnailFrame;
    private TagSearchHandler presenter;
    private final YdView divider;
    private final YdNetworkImageView imageView;
    private final YdTextView sourceView;
    private final YdTextView summaryView;
    private final YdTextView titleView;
    private final YdTextView authorView;
    // One bit per bound property; 8192 requests a full rebind.
    private long dirtyFlags;
    private final YdLinearLayout footerLayout;
    private final View.OnClickListener clickListener;

    public NormalNewsItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 2);
        // Every bit starts set until invalidateAll at the end of the constructor replaces it with
        // 8192.
        this.dirtyFlags = -1;
        // Maps the twelve layout views into an array; each cast assumes its index holds that
        // widget type and throws ClassCastException otherwise.
        Object[] bindings = mapChildViews(bindingComponent, root, 12, includes, viewsWithIds);
        this.cardContainer = (YdLinearLayout) bindings[0];
        this.cardContainer.setTag(null);
        this.titleView = (YdTextView) bindings[1];
        this.titleView.setTag(null);
        this.footerLayout = (YdLinearLayout) bindings[10];
        this.footerLayout.setTag(null);
        this.sourceView = (YdTextView) bindings[11];
        this.sourceView.setTag(null);
        this.authorView = (YdTextView) bindings[2];
        this.authorView.setTag(null);
        this.thumbnailFrame = (YdFrameLayout) bindings[3];
        this.thumbnailFrame.setTag(null);
        this.imageView = (YdNetworkImageView) bindings[4];
        this.imageView.setTag(null);
        this.badgeIcon = (ImageView) bindings[5];
        this.badgeIcon.setTag(null);
        this.commentIcon = (ImageView) bindings[6];
        this.commentIcon.setTag(null);
        this.summaryView = (YdTextView) bindings[7];
        this.summaryView.setTag(null);
        this.overflowIcon = (ImageView) bindings[8];
        this.overflowIcon.setTag(null);
        this.divider = (YdView) bindings[9];
        this.divider.setTag(null);
        setRootTag(root);
        // A single listener with id 1 covers the whole card; onClick does not look at the id.
        this.clickListener = new ClickHandler(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 8192 is in every update mask in executeBindings, so this alone refreshes every view
            // and re-attaches the card listener.
            this.dirtyFlags = 8192;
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

    public void setNewsItem(FavoriteItem newsItem) {
        // Registers slot 0 for item callbacks. Bit 1 is in every FavoriteItem mask, so a new item
        // re-reads all eleven getter paths, whereas a field callback re-reads only one.
        updateRegistration(0, newsItem);
        this.newsItem = newsItem;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    public void setPresenter(TagSearchHandler presenter) {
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
        // Slot 0 is the news item and slot 1 the presenter; any other slot returns false.
        switch (localFieldId) {
            case 0:
                return onChangeNewsItem((FavoriteItem) object, fieldId);
            case 1:
                return onChangePresenter((TagSearchHandler) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeNewsItem(FavoriteItem object, int fieldId) {
        // Each id sets one bit that is tested by one group of views. Id 7 sets 4 (title), 9 sets 8
        // (time text), 18 sets 16 (thumbnail frame), 17 sets 32 (image) and 34 sets 64 (badge). Id
        // 2 sets 128 (comment icon), 15 sets 256 (summary visibility), 16 sets 512 (summary text),
        // 4 sets 1024 (overflow icon), 36 sets 2048 (footer and divider) and 26 sets 4096 (source
        // text). Id 0 sets 1. Other ids return false.
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 1;
                }
                return true;
            case 7:
                synchronized (this) {
                    this.dirtyFlags |= 4;
                }
                return true;
            case 9:
                synchronized (this) {
                    this.dirtyFlags |= 8;
                }
                return true;
            case 18:
                synchronized (this) {
                    this.dirtyFlags |= 16;
                }
                return true;
            case 17:
                synchronized (this) {
                    this.dirtyFlags |= 32;
                }
                return true;
            case 34:
                synchronized (this) {
                    this.dirtyFlags |= 64;
                }
                return true;
            case 2:
                synchronized (this) {
                    this.dirtyFlags |= 128;
                }
                return true;
            case 15:
                synchronized (this) {
                    this.dirtyFlags |= 256;
                }
                return true;
            case 16:
                synchronized (this) {
                    this.dirtyFlags |= 512;
                }
                return true;
            case 4:
                synchronized (this) {
                    this.dirtyFlags |= 1024;
                }
                return true;
            case 36:
                synchronized (this) {
                    this.dirtyFlags |= 2048;
                }
                return true;
            case 26:
                synchronized (this) {
                    this.dirtyFlags |= 4096;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Presenter changes set bit 2, which no view update tests for. The presenter is only read
     * inside onClick at click time.
     */
    private boolean onChangePresenter(TagSearchHandler object, int fieldId) {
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
        // Snapshots and clears under the lock so changes arriving during this pass set fresh bits
        // for the next one.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String sourceViewString = null;
        String summaryViewString = null;
        FavoriteItem newsItem = this.newsItem;
        int footerLayoutVISIBILITY = 0;
        int thumbnailFrameVISIBILITY = 0;
        int badgeIconVISIBILITY = 0;
        TagSearchHandler presenter = this.presenter;
        int summaryViewVISIBILITY = 0;
        String authorViewString = null;
        int commentIconVISIBILITY = 0;
        String imageUrl = null;
        SpannableStringBuilder titleViewText;
        int overflowIconVISIBILITY;
        // 16381 is every bit from 1 to 8192 except 2, so presenter changes never enter this block.
        if ((16381 & dirtyFlags) != 0) {
            if ((9217 & dirtyFlags) != 0) {
                // A null item makes every test false and leaves every string null. Overflow,
                // footer, divider, comment icon, summary and badge become GONE, and the thumbnail
                // frame stays VISIBLE.
                boolean overflowVisible = newsItem != null ? newsItem.isActionVisible() : false;
                if ((9217 & dirtyFlags) != 0) {
                    if (overflowVisible) {
                        // These bits go only into the local copy, after the field was zeroed, so
                        // they do not reach the next pass.
                        dirtyFlags |= 32768;
                    } else {
                        dirtyFlags |= 16384;
                    }
                }
                overflowIconVISIBILITY = overflowVisible ? View.VISIBLE : View.GONE;
            } else {
                overflowIconVISIBILITY = 0;
            }
            // Example: an item callback with id 26 leaves dirtyFlags at 4096. Only 12289 contains
            // 4096, so getTagsText is the only getter called and sourceView is the only view set.
            if ((12289 & dirtyFlags) != 0) {
                if (newsItem != null) {
                    sourceViewString = newsItem.getTagsText();
                }
            }
            if ((8705 & dirtyFlags) != 0) {
                if (newsItem != null) {
                    summaryViewString = newsItem.getSubtitle();
                }
            }
            if ((10241 & dirtyFlags) != 0) {
                boolean footerVisible = newsItem != null ? newsItem.hasTags() : false;
                if ((10241 & dirtyFlags) != 0) {
                    if (footerVisible) {
                        dirtyFlags |= 131072;
                    } else {
                        dirtyFlags |= 65536;
                    }
                }
                footerLayoutVISIBILITY = footerVisible ? View.VISIBLE : View.GONE;
            }
            if ((8209 & dirtyFlags) != 0) {
                // isTextOnly hides the thumbnail frame; an item that is not text-only keeps it
                // VISIBLE.
                boolean thumbnailHidden = newsItem != null ? newsItem.isTextOnly() : false;
                if ((8209 & dirtyFlags) != 0) {
                    if (thumbnailHidden) {
                        dirtyFlags |= 524288;
                    } else {
                        dirtyFlags |= 262144;
                    }
                }
                thumbnailFrameVISIBILITY = thumbnailHidden ? View.GONE : View.VISIBLE;
            }
            if ((8321 & dirtyFlags) != 0) {
                // This reads the same isActionVisible as the overflow icon, but under mask 8321. A
                // change reported with id 2 (bit 128) refreshes only the comment icon, and one
                // with id 4 (bit 1024) only the overflow icon.
                boolean commentIconVisible = newsItem != null ? newsItem.isActionVisible() : false;
                if ((8321 & dirtyFlags) != 0) {
                    if (commentIconVisible) {
                        dirtyFlags |= 33554432;
                    } else {
                        dirtyFlags |= 16777216;
                    }
                }
                commentIconVISIBILITY = commentIconVisible ? View.VISIBLE : View.GONE;
            }
            if ((8449 & dirtyFlags) != 0) {
                boolean summaryVisible = newsItem != null ? newsItem.hasSubtitle() : false;
                if ((8449 & dirtyFlags) != 0) {
                    if (summaryVisible) {
                        dirtyFlags |= 8388608;
                    } else {
                        dirtyFlags |= 4194304;
                    }
                }
                summaryViewVISIBILITY = summaryVisible ? View.VISIBLE : View.GONE;
            }
            if ((8257 & dirtyFlags) != 0) {
                boolean badgeVisible = newsItem != null ? newsItem.hasBadge() : false;
                if ((8257 & dirtyFlags) != 0) {
                    if (badgeVisible) {
                        dirtyFlags |= 2097152;
                    } else {
                        dirtyFlags |= 1048576;
                    }
                }
                badgeIconVISIBILITY = badgeVisible ? View.VISIBLE : View.GONE;
            }
            if ((8201 & dirtyFlags) != 0) {
                if (newsItem != null) {
                    authorViewString = newsItem.getFormattedTime();
                }
            }
            if ((8225 & dirtyFlags) != 0) {
                if (newsItem != null) {
                    imageUrl = newsItem.getImageUrl();
                }
            }
            // The title is built only under 8197 and is applied under the same mask, so the null
            // from the else branch never reaches titleView unless the item itself is null.
            if ((8197 & dirtyFlags) != 0 && newsItem != null) {
                titleViewText = newsItem.highlightedTitle();
            } else {
                titleViewText = null;
            }
        } else {
            imageUrl = null;
            commentIconVISIBILITY = 0;
            authorViewString = null;
            summaryViewVISIBILITY = 0;
            badgeIconVISIBILITY = 0;
            thumbnailFrameVISIBILITY = 0;
            footerLayoutVISIBILITY = 0;
            summaryViewString = null;
            sourceViewString = null;
            overflowIconVISIBILITY = 0;
            titleViewText = null;
        }
        if ((8192 & dirtyFlags) != 0) {
            // Attached only on a full rebind; narrower passes leave the listener in place.
            this.cardContainer.setOnClickListener(this.clickListener);
        }
        if ((8197 & dirtyFlags) != 0) {
            BindingAdapters.setText(this.titleView, titleViewText);
        }
        if ((10241 & dirtyFlags) != 0) {
            this.footerLayout.setVisibility(footerLayoutVISIBILITY);
            // The divider takes footerLayout's visibility, both derived from hasTags.
            this.divider.setVisibility(footerLayoutVISIBILITY);
        }
        if ((12289 & dirtyFlags) != 0) {
            BindingAdapters.setText(this.sourceView, sourceViewString);
        }
        if ((8201 & dirtyFlags) != 0) {
            BindingAdapters.setText(this.authorView, authorViewString);
        }
        if ((8209 & dirtyFlags) != 0) {
            this.thumbnailFrame.setVisibility(thumbnailFrameVISIBILITY);
        }
        if ((8225 & dirtyFlags) != 0) {
            // loadImage receives null when the item is null.
            FavoriteItem.loadImage(this.imageView, imageUrl);
        }
        if ((8257 & dirtyFlags) != 0) {
            this.badgeIcon.setVisibility(badgeIconVISIBILITY);
        }
        if ((8321 & dirtyFlags) != 0) {
            this.commentIcon.setVisibility(commentIconVISIBILITY);
        }
        if ((8449 & dirtyFlags) != 0) {
            this.summaryView.setVisibility(summaryViewVISIBILITY);
        }
        if ((8705 & dirtyFlags) != 0) {
            BindingAdapters.setText(this.summaryView, summaryViewString);
        }
        if ((9217 & dirtyFlags) != 0) {
            this.overflowIcon.setVisibility(overflowIconVISIBILITY);
        }
    }

    @Override
    public final void onClick(int sourceViewId, View callbackArg_0) {
        // Both fields are read at tap time, so a presenter set after binding still receives the
        // tap. With no presenter the tap is dropped. When a presenter exists, a null newsItem is
        // still passed to onItemClick.
        FavoriteItem newsItem = this.newsItem;
        TagSearchHandler presenter = this.presenter;
        boolean presenterNotNull = presenter != null;
        if (presenterNotNull) {
            presenter.onItemClick(newsItem);
        }
    }

    public static NormalNewsItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static NormalNewsItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (NormalNewsItemBinding) DataBindingUtil.inflate(inflater, R.layout.layout_s_f_list_normal_news, root, attachToRoot, bindingComponent);
    }

    public static NormalNewsItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root tagged with this layout's marker is accepted. Any other or missing tag
        // throws a RuntimeException quoting the tag found.
        if ("layout/layout_s_f_list_normal_news_0".equals(view.getTag())) {
            return new NormalNewsItemBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
