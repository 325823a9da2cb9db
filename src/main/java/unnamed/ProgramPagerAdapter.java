/*
 * A ViewPager adapter that builds each page from scratch when asked: position 1 becomes a
 * RecyclerView of tracks, and every other position a scrolling text. Data comes in through
 * setProgramInfo and setProgramCount, each of which notifies the pager. Because getItemPosition
 * returns POSITION_NONE, every page is then destroyed and built again from the new data. The page
 * count is fixed at construction.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellatro.news.R;

/**
 * The three tabs of a paid FM album (PayFmAlbumDetailActivity): the introduction, the track list
 * and the purchase notes, all from the album's ProgramInfo. Until setProgramInfo the pages are empty.
 */
public class ProgramPagerAdapter extends PagerAdapter {
    private final Context context;
    /**
     * A fixed number of pages; any position past 1 gets the notes title and page.
     */
    private final int count;
    private ProgramInfo programInfo;
    /**
     * Shown in the track tab's title; 0 until set.
     */
    private int programCount;

    public ProgramPagerAdapter(Context context, int count) {
        this.context = context;
        this.count = count;
    }

    public void setProgramInfo(ProgramInfo programInfo) {
        this.programInfo = programInfo;
        notifyDataSetChanged();
    }

    /** The number shown on the track tab. */
    public void setProgramCount(int programCount) {
        this.programCount = programCount;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return context.getString(R.string.payfm_tab_intro);
        } else if (position == 1) {
            // The count fills the string's format argument, so the tab shows the number set last.
            return context.getString(R.string.payfm_tab_programs, programCount);
        }
        return context.getString(R.string.payfm_tab_notes);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page;
        if (position == 1) {
            RecyclerView list = new RecyclerView(context);
            list.setLayoutManager(new LinearLayoutManager(context));
            // With no album yet, the track adapter gets a null resource id and null tracks.
            PaidFmTrackAdapter adapter = new PaidFmTrackAdapter(context, R.layout.payfm_track_item,
                    "ifeng_fm", programInfo == null ? null : programInfo.resourceId);
            adapter.setTracks(programInfo == null ? null : programInfo.subInfo);
            list.setAdapter(adapter);
            page = list;
        } else {
            ScrollView scroll = new ScrollView(context);
            TextView text = new TextView(context);
            // The same pixel padding from a dimension resource on all four sides.
            int padding = context.getResources().getDimensionPixelSize(R.dimen.payfm_page_padding);
            text.setPadding(padding, padding, padding, padding);
            // Position 0 shows the joined introduction; other positions show the purchase notes,
            // or nothing before the album arrives.
            text.setText(position == 0 ? introText() : (programInfo == null ? "" : programInfo.purchaseNotes));
            scroll.addView(text);
            page = scroll;
        }
        // The page must be added to the container here and the same view returned, since
        // isViewFromObject matches page and key by identity.
        container.addView(page);
        return page;
    }

    /** Presenter, details, recommended reason and audience, one paragraph each; empty ones left out. */
    private String introText() {
        if (programInfo == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // The order is fixed. For example, presenter "A", empty details, reason "B" and null
        // audience give "A\n\nB", with the separator only between kept parts.
        for (String part : new String[]{programInfo.presenter, programInfo.programDetails,
                programInfo.recommendedReason, programInfo.suitable}) {
            if (!TextUtils.isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append("\n\n");
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view added in instantiateItem; the pager passes back the same object.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are rebuilt when the album data arrives. */
    @Override
    public int getItemPosition(Object object) {
        // Without POSITION_NONE, the pager would keep the pages built before the data arrived, and
        // they would stay empty.
        return POSITION_NONE;
    }
}
