/*
 * Shows the channels of a ChannelGroup in a sticky-header list, grouped under headers keyed by the
 * first character of each channel's category. Each row has a button that adds the channel to, or
 * removes it from, the activity's mSelectedChannels list. On each bind the row reads its state
 * from that list and keeps it on the button's tag as a Boolean, which the click handler flips
 * together with the list and the button's look. Fast-scroll sections can be built from category
 * first characters, but the constructor switches sectioning off, so the section arrays start
 * empty.
 */
package unnamed;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.explore.EditAppGroupActivity;
import com.wellatro.news.ui.widgets.textview.CenterIconTextView;

import java.util.ArrayList;
import java.util.List;

public class ChannelGroupAdapter extends BaseAdapter implements SectionIndexer,
		StickyListHeadersAdapter {
	/**
	 * When false, getSections returns emptySections and updateSections sets both arrays to length
	 * 0.
	 */
	private boolean sectioned = true;
	/**
	 * sectionPositions[i] is the first row of section i and sectionTitles[i] its first character;
	 * both arrays have the same length.
	 */
	private String sectionTitles[] ;
	private int sectionPositions[];
	private String emptySections[] = new String[0];
	private LayoutInflater inflater;
	private ChannelGroup channelData;
	private EditAppGroupActivity activity;
	
	static class ChannelViewHolder {
		public TextView title;
		public TextView summary;
		public YdNetworkImageView image;
		public CenterIconTextView status;
		public View divider;
		public int position;
	}

	static class CategoryHeaderHolder{
		public View itemView;
		public TextView title;
	}
	
	public ChannelGroupAdapter(EditAppGroupActivity activity, ChannelGroup data) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		channelData = data;
		// Set before updateSections, which therefore leaves both section arrays empty.
		sectioned = false;
		updateSections();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		CategoryHeaderHolder holder = null;
		if(convertView==null){
			holder = new CategoryHeaderHolder();
			convertView = inflater.inflate(
				R.layout.app_group_category_header, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.itemView = convertView;
			convertView.setTag(holder);
		}else{
			holder = (CategoryHeaderHolder) convertView.getTag();
		}
		// The header shows the full category of the row's channel, while getHeaderId groups rows
		// only by its first character.
		holder.title.setText(channelData.channels.get(position).category);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		String name = channelData.channels.get(position).category;
		return TextUtils.isEmpty(name) ? 0 : name.charAt(0);
	}

	public int getCount() {
		return channelData.channels.size();
	}

	public Object getItem(int position) {
		return channelData.channels.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ChannelInfo2 channel = channelData.channels.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.app_group_channel_item, parent, false);
			ChannelViewHolder holder = new ChannelViewHolder();
			holder.divider = convertView.findViewById(R.id.divider);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.title.setTextSize(FontScaleUtil.unscaleFont(16));
			holder.summary = (TextView) convertView.findViewById(R.id.summary);
			holder.image = (YdNetworkImageView) convertView.findViewById(com.wellatro.ad.R.id.image);
			holder.status = (CenterIconTextView) convertView
					.findViewById(R.id.status);
			holder.status.setTextSize(FontScaleUtil.unscaleFont(12));
			convertView.setTag(holder);
		}

		final ChannelViewHolder holder = (ChannelViewHolder) convertView.getTag();
		// The Boolean tag mirrors whether channelId is in mSelectedChannels; the click listener
		// reads and flips it instead of scanning the list again.
		holder.status.setTag(isChannelSelected(channel.channelId));
		// Set before any URL so that a channel with an empty image keeps the default drawable,
		// even on a recycled row.
		holder.image.setDefaultImageResId(R.drawable.star_image_big_error);
		if (!TextUtils.isEmpty(channel.image)) {
			holder.image.setImageUrl(channel.image, 4, false);
		}
		boolean favorite = ((Boolean)holder.status.getTag()).booleanValue();
		if (!favorite) {
			updateBookButton(holder.status, false);
		} else {
			updateBookButton(holder.status, true);
		}
		// Runs on every bind and overrides the size 16 that was set when the row was inflated.
		holder.title.setTextSize(FontScaleUtil.unscaleFont(15));
		String title = channel.name;
		// Names longer than five characters are cut: "ABCDEFGH" shows as "ABCDE ...". A null name
		// would throw here.
		if (title.length() > 5)
			title = channel.name.substring(0, 5) + " ...";
		holder.title.setText(title);
		holder.summary.setText(channel.summary);
		holder.position = position;
		// A new listener is attached on each bind and captures this row's channel and holder, so a
		// recycled view always acts on its current channel.
		holder.status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The enter and exit calls wrap the click for the tracing agent and must stay
				// paired.
				NBSEventTraceEngine.onClickEventEnter(v, this);
				boolean favorite = ((Boolean)holder.status.getTag()).booleanValue();
				if (!favorite) {
					addSelectedChannel(channel);
					holder.status.setTag(true);
					updateBookButton(holder.status, true);
				} else if (favorite) {
					removeSelectedChannel(channel);
					holder.status.setTag(false);
					updateBookButton(holder.status, false);
				}
				NBSEventTraceEngine.onClickEventExit();
			}

		});
		return convertView;
	}

	/**
	 * Switches icon, label, text colour and background together between the booked and unbooked
	 * looks.
	 */
	private void updateBookButton(CenterIconTextView btn, boolean hasBooked){
		if (hasBooked) {
			btn.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.rss_added, 0, 0, 0);
			btn.setText(R.string.booked);
			btn.setTextColor(activity.getResources().getColor(com.wellatro.ad.R.color.list_item_other_text));
			btn.setBackgroundResource(R.drawable.rss_button_added);
		} else {
			btn.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.rss_add, 0, 0, 0);
			btn.setText(R.string.book);
			btn.setTextColor(activity.getResources().getColor(R.color.navi_tab_color_h));
			btn.setBackgroundResource(R.drawable.selector_rss_button_add);
		}
	}
	
	/**
	 * Removes the first entry whose channelId equals this one and reports whether it found one;
	 * the loop breaks at once, so removing never shifts indices under it.
	 */
	private boolean removeSelectedChannel(ChannelInfo2 channel) {
		String channelID = channel.channelId;
		boolean flag = false;
		for (int i=0; i<activity.mSelectedChannels.size(); i++) {
			ChannelInfo2 ci = activity.mSelectedChannels.get(i);
			if (ci.channelId.equals(channelID)) {
				activity.mSelectedChannels.remove(ci);
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Adds the channel only when no entry has its channelId, so the list holds no duplicate IDs;
	 * returns true only when it added.
	 */
	private boolean addSelectedChannel(ChannelInfo2 channel) {
		String channelID = channel.channelId;
		boolean flag = false;
		for (int i=0; i<activity.mSelectedChannels.size(); i++) {
			ChannelInfo2 ci = activity.mSelectedChannels.get(i);
			if (ci.channelId.equals(channelID))
				return flag;
		}
		flag = true;
		activity.mSelectedChannels.add(channel);
		return flag;
	}

	/**
	 * A linear scan of mSelectedChannels, run once per bound row.
	 */
	private boolean isChannelSelected(String channelID) {
		boolean flag = false;
		for (int i=0; i<activity.mSelectedChannels.size(); i++) {
			ChannelInfo2 ci = activity.mSelectedChannels.get(i);
			if (ci.channelId.equals(channelID)) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	@Override
	public int getPositionForSection(int section) {
		if (sectionPositions.length == 0) {
		    return 0;
		}
		
		if (section >= sectionPositions.length) {
            section = sectionPositions.length - 1;
        } else if (section < 0) {
            section = 0;
        }
		
		return sectionPositions[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		for (int i = 0; i < sectionPositions.length; i++) {
            if (position < sectionPositions[i]) {
                return i - 1;
            }
        }
		
		return sectionPositions.length - 1;
	}

	@Override
	public Object[] getSections() {
		return !sectioned ? emptySections : sectionTitles;
	}
	
	/**
	 * Starts a new section wherever a category's first character differs from the previous row's,
	 * with empty categories counted as ' '. Only neighbours are compared, so ["Art", "Asia",
	 * "Books", "Art"] gives [0, 2, 3].
	 */
	private int[] computeSectionPositions() {
        int count = channelData.channels.size();
        if (count < 1)
            return new int[0];
        List<Integer> positions = new ArrayList< Integer>();

        String ci = channelData.channels.get(0).category;
        char cur = ci.length() > 0 ? ci.charAt(0) : ' ';        
        positions.add(0);
        
        for (int i = 1; i < count; i++) {
        	ChannelInfo2 _ci = channelData.channels.get(i);
        	
        	char c = _ci.category.length() > 0 ? _ci.category.charAt(0) : ' ';
            if (c != cur) {
            	positions.add(i);            	
                cur = c;
            }
        }
        
        int[] positionsArray = new int[positions.size()];
        for (int i = 0; i < positions.size(); i++)
            positionsArray[i] = positions.get(i);
        return positionsArray;
    }
	
	/**
	 * Each title is the first character of its section's first category; an empty category leaves
	 * that entry null.
	 */
	private String[] computeSectionTitles() {
        String[] titles = new String[sectionPositions.length];
        
        for (int i = 0; i < sectionPositions.length; i++) {
        	String a = channelData.channels.get(sectionPositions[i]).category;
            if (a.length() > 0) {
                titles[i] = String.valueOf(a.charAt(0));
            }
        }
        
        return titles;
    }
	
    /**
     * Positions must be computed before titles, because computeSectionTitles indexes channels
     * through sectionPositions.
     */
    private void updateSections() {
        if (sectioned) {
            sectionPositions = computeSectionPositions();
            sectionTitles = computeSectionTitles();
        } else {
            sectionPositions = new int[0];
            sectionTitles = new String[0];
        }
    }
}
