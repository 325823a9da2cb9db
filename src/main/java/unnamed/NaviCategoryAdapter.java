/*
 * Holds a growing list of NavigationItem rows loaded through NavigationRequest and renders them
 * for a list with sticky headers and fast scroll. Each successful load appends; markDividers then
 * sets the per-item flags (cachedPosition, visible) that getItemViewType and getView read, and
 * refreshSections rebuilds the section arrays from nameIndex. Headers and sections follow the
 * order in which the server sends the rows. detailMode, fixed at construction, picks the detail
 * layouts and turns off the loaded-item highlight.
 */
package unnamed;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.omni.NaviCategoryActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for navigation items with sticky headers and fast-scroll sections, both keyed by
 * the first character of nameIndex.
 */
public class NaviCategoryAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {
    /**
     * Only grows: loadItems appends to it and nothing here clears it; every position-based method
     * indexes it directly.
     */
    private ArrayList<NavigationItem> items;

    /**
     * Index of the first row of each section, in ascending order; rebuilt by refreshSections.
     */
    private int[] sectionStarts;

    /**
     * Same length as sectionStarts; entry i labels the section that starts at sectionStarts[i].
     */
    private String[] sectionLabels;

    private final Context context;

    private LayoutInflater inflater;

    /**
     * Chosen at construction; selects the detail layouts and the summary view and turns off
     * background highlighting.
     */
    private boolean detailMode = false;

    /**
     * Read by refreshSections and by getSections.
     */
    private boolean sectionsEnabled = true;

    private boolean hideDividers = false;

    /**
     * Longest item name seen so far, in chars; only markDividers writes it.
     */
    private int maxTitleLength = 0;

    /**
     * Returned by getSections while sections are disabled, so the index bar shows nothing.
     */
    private String[] emptySections = new String[]{};

    /**
     * The same object as context, kept with its concrete type for getResources in getView.
     */
    private NaviCategoryActivity activity;

    public NaviCategoryAdapter(NaviCategoryActivity context, boolean detail) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.activity = context;
        items = new ArrayList<NavigationItem>();
        this.detailMode = detail;
        // The list is still empty here, so this gives empty arrays and the section methods work
        // before any load.
        refreshSections();
    }

    public NaviCategoryAdapter(NaviCategoryActivity context) {
        this(context, false);
    }

    /**
     * With sections disabled both arrays are empty, so getPositionForSection returns 0 and
     * getSectionForPosition returns -1. setSectionsEnabled does not call this, so a change takes
     * effect only at the next successful load.
     */
    private void refreshSections() {
        if(sectionsEnabled) {
            sectionStarts = computeSectionStarts();
            sectionLabels = computeSectionLabels();
        } else {
            sectionStarts = new int[] {};
            sectionLabels = new String[] {};
        }
    }

    @Override
    public long getHeaderId(int position) {
        // Rows whose nameIndex starts with the same character share one header. For example, "B…"
        // gives id 66. An empty nameIndex gives 0.
        String nameIndex = items.get(position).nameIndex;
        return TextUtils.isEmpty(nameIndex) ? 0 : nameIndex.charAt(0);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Views of one sticky header row, kept in the row's tag so a recycled header skips
     * findViewById.
     */
    class HeaderHolder {
        TextView titleView;
        View root;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;

        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = inflater.inflate(R.layout.omni_navi_interest_header_item, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.root = convertView;
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        // Shows the whole nameIndex, while the header id uses only its first char, so rows sharing
        // a header should also share the same nameIndex text.
        holder.titleView.setText(items.get(position).nameIndex);
        return convertView;
    }

    /**
     * Type 0 is a divider. Type 1 is an item without assistInfo (cachedPosition 1, set by
     * markDividers). Type 2 is any other item. This must stay in step with getViewTypeCount and
     * the layout choice in getView, so a recycled row always has the right layout.
     */
    @Override
    public int getItemViewType(int position) {
        NavigationItem item = items.get(position);
        return item.template == NavigationItem.TemplateType.DIVIDER ? 0 : (item.cachedPosition == 1 ? 1 : 2);
    }

    @Override
    public int getViewTypeCount() {
        // Matches the values 0 to 2 that getItemViewType returns; the list keeps a separate
        // recycle pool per type.
        return 3;
    }

    /**
     * View references for one item row; a view the layout lacks stays null, and getView tests for
     * that before use.
     */
    public class ItemHolder {
        View root;

        YdNetworkImageView image;
        ImageView checkIcon;

        TextView title;

        TextView summary;

        View imageFrame;

        View divider;

        public int position;

        public NavigationItem item;

        ItemHolder() {}
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        ItemHolder holder;

        NavigationItem item = items.get(position);

        // A fresh row picks its layout from the same fields that getItemViewType reads, so a
        // recycled row always comes back for the same kind of item.
        if (convertView == null) {
            holder = new ItemHolder();
            // Outside detail mode, types 1 and 2 use one layout; only detail mode has the centered
            // variant.
            if (item.template == NavigationItem.TemplateType.DIVIDER) {
                if(detailMode) {
                    rowView = inflater.inflate(R.layout.omni_navi_detail_interest_divider, parent, false);
                } else {
                    rowView = inflater.inflate(R.layout.omni_navi_interest_divider, parent, false);
                }
                holder.root = rowView;
                holder.title = (TextView) rowView.findViewById(R.id.title);
            } else {
                if(detailMode) {
                    if(item.cachedPosition == 1) {
                        rowView = inflater.inflate(R.layout.omni_navi_detail_interest_item_center, parent, false);
                    } else {
                        rowView = inflater.inflate(R.layout.omni_navi_detail_interest_item, parent, false);
                    }
                } else {
                    rowView = inflater.inflate(R.layout.omni_navi_interest_item, parent, false);
                    // Only the non-detail layout has the badge icon; in detail mode checkIcon
                    // stays null.
                    holder.checkIcon = (ImageView) rowView.findViewById(R.id.image_v_icon);
                }
                holder.divider = rowView.findViewById(R.id.divider);
                holder.root = rowView;
                holder.title = (TextView) rowView.findViewById(R.id.title);
                // The image and imageFrame ids come from the ad module's R; image is used right
                // away, so every item layout needs it.
                holder.image = (YdNetworkImageView) rowView.findViewById(com.wellatro.ad.R.id.image);
                // Set once at inflation; a recycled row keeps the PNG format.
                holder.image.setImageFormat(ImageFormat.PNG);
                holder.imageFrame = rowView.findViewById(com.wellatro.ad.R.id.imageFrame);
                if(detailMode) {
                    // Only detail layouts have a summary; outside detail mode it stays null and
                    // the assistInfo step below is skipped.
                    holder.summary = (TextView) rowView.findViewById(R.id.summary);
                }

            }
            // The tag is read back on recycle. Divider holders fill only root and title, so the
            // non-divider block below must never run for them.
            rowView.setTag(holder);

        } else {
            // Type-matched by the list, so the holder has the fields this item needs.
            holder = (ItemHolder) convertView.getTag();
            rowView = convertView;
        }

        if(item.template != NavigationItem.TemplateType.DIVIDER) {
            // If there is a frame, the frame is hidden or shown. Otherwise the image and badge are
            // set one by one. Every state is set explicitly because rows are recycled.
            if (TextUtils.isEmpty(item.image)) {
                if (holder.imageFrame != null)
                    holder.imageFrame.setVisibility(View.GONE);
                else {
                    holder.image.setVisibility(View.GONE);
                    if (holder.checkIcon != null)
                        holder.checkIcon.setVisibility(View.GONE);
                }
            } else {

                if (holder.imageFrame != null)
                    holder.imageFrame.setVisibility(View.VISIBLE);
                else {
                    holder.image.setVisibility(View.VISIBLE);
                    if (holder.checkIcon != null)
                        holder.checkIcon.setVisibility(View.VISIBLE);
                }
                holder.image.setImageUrl(item.image, 4, false);
                if (holder.checkIcon != null)
                    holder.checkIcon.setImageResource(BadgeDrawables.getBigRoundBadgeRes(item.plusV));
            }

            if (!detailMode) {
                // Loaded items get the highlight color for the current theme. Others are made
                // transparent so a recycled row loses an old highlight.
                if (item.loaded) {
                    if (ThemeManager.getInstance().isNightMode()) {
                        holder.root.setBackgroundColor(activity.getResources().getColor(R.color.omni_highline_bg_nt));
                    } else {
                        holder.root.setBackgroundColor(activity.getResources().getColor(R.color.omni_highline_bg));
                    }
                } else
                    holder.root.setBackgroundColor(0x00000000);
            }

            // Only type-2 rows have assistInfo, and view types keep type-1 and type-2 rows apart,
            // so a recycled row never keeps another item's summary.
            if (holder.summary != null && !TextUtils.isEmpty(item.assistInfo))
                holder.summary.setText(item.assistInfo);

            // The divider is made INVISIBLE rather than GONE so the row keeps its height. Every
            // item layout needs a view with id divider.
            if (!hideDividers && item.visible)
                holder.divider.setVisibility(View.VISIBLE);
            else
                holder.divider.setVisibility(View.INVISIBLE);
        }
        // Runs for dividers too, so every layout needs a title view.
        holder.title.setText(item.name);
        // Refreshed on each bind, so a recycled holder always points at the row it now shows.
        holder.position = position;
        holder.item = item;

        return rowView;

    }


    /**
     * Appends fetched items without clearing, so repeated calls add up. The listener is told on
     * both success and failure, with shouldUseTitle either way. A cancel does nothing.
     */
    public void loadItems(String itemId, NavigationItem.TemplateType type) {
        // The request is dispatched here and the callback updates the adapter later; itemId and
        // type go to NavigationRequest as given.
        new NavigationRequest(new RequestCallback() {
            @Override
            public void onResponse(RequestResult response) {
                NavigationRequest request = (NavigationRequest) response;
                // Read before the status check, so a failed load still reports the request's flag.
                boolean useTitle = request.isUseNameIndex();

                if(request.getRequestStatus().isSuccessful() && request.getApiResult().isSuccessful()) {
                    ArrayList<NavigationItem> items = request.getItems();
                    // Appends the whole new page; loading the same itemId twice shows its items
                    // twice.
                    NaviCategoryAdapter.this.items.addAll(items);
                    // Walks the full list, not just the new page, so earlier items' flags are
                    // recomputed, and the last old item loses its divider line when the new page
                    // starts with a DIVIDER.
                    markDividers(NaviCategoryAdapter.this.items);
                    // Sections are rebuilt before the listener runs, so it sees the final section
                    // arrays.
                    refreshSections();
                    if(listener!=null)
                        listener.onFetchCompleted(useTitle);
                } else {
                    if(listener != null)
                        listener.onFetchCompleted(useTitle);
                }
            }

            @Override
            public void onCancel() {

            }
        }, type, itemId).dispatch();
    }

    /**
     * Sets cachedPosition to 1 when assistInfo is empty and 0 otherwise. A DIVIDER hides the
     * divider line of the item just before it. It also tracks the longest name. It walks the whole
     * list on each load, so maxTitleLength only grows.
     */
    private void markDividers(List<NavigationItem> items) {
        if(items != null) {
            NavigationItem last = null;
            for (NavigationItem item : items) {
                // This value drives getItemViewType; in detail mode 1 picks the centered layout.
                if(TextUtils.isEmpty(item.assistInfo))
                    item.cachedPosition = 1;
                else
                    item.cachedPosition = 0;
                if(item.template == NavigationItem.TemplateType.DIVIDER) {

                    // Once hidden, visible is never set back to true here; a DIVIDER first in the
                    // list has no predecessor and hides nothing.
                    if(last != null)
                        last.visible = false;
                }
                // Counted in chars; a 6-letter name raises it to 6 when nothing longer was seen.
                if(!TextUtils.isEmpty(item.name)) {
                    int len = item.name.length();
                    if(len > maxTitleLength) {
                        maxTitleLength = len;
                    }
                }
                // last may itself be a DIVIDER; two DIVIDERs in a row clear the first one's flag,
                // which getView does not read for dividers.
                last = item;
            }
        }
    }

    /**
     * Returns the index where each run of equal first characters starts; an empty nameIndex counts
     * as ' '. For example, nameIndex A, A, B, A gives [0, 2, 3], so unsorted items can repeat a
     * letter across sections. nameIndex must not be null.
     */
    private int[] computeSectionStarts() {
        // An empty list gives no sections.
        if (items.size() < 1) {
            return new int[] {};
        } else {
            List<Integer> starts = new ArrayList<Integer>();

            char last;
            NavigationItem item = items.get(0);
            String index = item.nameIndex;
            if (index.length() > 0) {
                last = index.charAt(0);
            } else {
                last = ' ';
            }

            // The first row always starts section 0.
            starts.add(0);

            for (int i = 1; i < items.size(); i++) {
                String model = items.get(i).nameIndex;
                char firstChar;
                if (model.length() > 0)
                    firstChar = model.charAt(0);
                else
                    firstChar = ' ';
                // Chars are compared exactly, so 'a' and 'A' start different sections.
                if (firstChar != last) {
                    last = firstChar;
                    starts.add(i);
                }
            }

            // Unboxed into an int[] for the section lookups.
            int[] primStarts = new int[starts.size()];
            for (int i = 0; i < starts.size(); i++) {
                primStarts[i] = starts.get(i);
            }
            return primStarts;
        }
    }

    /**
     * One listener at a time; setting another replaces it, and with null a load updates the list
     * silently.
     */
    private OnFetchCompletedListener listener;
    public void setListener(OnFetchCompletedListener listener) {
        this.listener = listener;
    }

    /**
     * Must run after sectionStarts is set. A section whose nameIndex is empty keeps a null label.
     */
    private String[] computeSectionLabels() {
        // Walks sectionStarts, so the two arrays come out the same length: starts [0, 2, 3] over
        // nameIndex A, A, B, A give labels A, B, A.
        String[] labels = new String[sectionStarts.length];
        for (int i = 0; i < sectionStarts.length; i++) {
            NavigationItem item = items.get(sectionStarts[i]);

            String nameIndex = item.nameIndex;

            if (nameIndex.length() > 0)
                labels[i] = String.valueOf(nameIndex.charAt(0));
        }

        return labels;
    }

    @Override
    public Object[] getSections() {
        // While disabled, hides the labels even if sectionLabels still holds old ones, since
        // setSectionsEnabled does not rebuild them.
        return sectionsEnabled ? sectionLabels : emptySections;
    }

    /**
     * A section index out of range is clamped to the first or last section.
     */
    @Override
    public int getPositionForSection(int section) {
        // With no sections, from an empty list or disabled sections, every section maps to the top
        // row.
        if(sectionStarts.length == 0) {
            return 0;
        }
        // With starts [0, 2, 3], section 5 is clamped to 2 and gives row 3.
        if (section >= sectionStarts.length) {
            section = sectionStarts.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionStarts[section];
    }

    /**
     * Gives the section holding a position. With starts [0, 2, 3], position 2 gives 1 and position
     * 5 gives 2.
     */
    @Override
    public int getSectionForPosition(int position) {
        // Linear scan for the first start past the position; since sectionStarts[0] is always 0, a
        // non-negative position gives -1 only when there are no sections.
        for (int i = 0; i < sectionStarts.length; i++) {
            if (position < sectionStarts[i]) {
                return i - 1;
            }
        }
        return sectionStarts.length - 1;
    }

    /**
     * Called after every completed load, successful or not; useTitle is the request's
     * isUseNameIndex().
     */
    public static interface OnFetchCompletedListener {
        public void onFetchCompleted(boolean useTitle);
    }

    /**
     * Applied as each row is next bound in getView.
     */
    public void setHideDividers(boolean hide) {
        this.hideDividers = hide;
    }

    public void setSectionsEnabled(boolean enabled) {
        this.sectionsEnabled = enabled;
    }
}
