/*
 * Supplies a list view with the user's channels followed by one search row. setChannels copies the
 * given list and always appends the same search item, so the last row is the search entry. Rows
 * are told apart by title: a title equal to the menu_search string gets view type 1 and is drawn
 * as a text-only search button built in code. Every other row inflates a day or night channel
 * layout.
 */
package unnamed;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellatro.news.R;

import java.util.ArrayList;
import java.util.List;

public class ChannelListAdapter extends BaseAdapter {
	private List<ChannelInfo2> channels;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * One placeholder item whose name and title are both the menu_search string. getItemViewType
	 * recognizes it by that title.
	 */
	private ChannelInfo2 searchItem;

	public ChannelListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		channels = new ArrayList<ChannelInfo2>();
		searchItem = new ChannelInfo2();
		searchItem.name = context.getString(R.string.menu_search);
		searchItem.title = searchItem.name;
	}

	/**
	 * The caller's list is copied, not kept, so later changes to it are not shown. This method
	 * does not call notifyDataSetChanged itself.
	 */
	public void setChannels(List<ChannelInfo2> channels) {
		this.channels.clear();
		this.channels.addAll(channels);
		this.channels.add(searchItem);
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	public ChannelInfo2 getChannel(int index) {
		return channels.get(index);
	}

	@Override
	public Object getItem(int position) {
		return getChannel(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Any channel whose title equals the menu_search string also gets type 1, not only the
	 * appended placeholder.
	 */
	@Override
	public int getItemViewType(int position) {
		ChannelInfo2 channel = getChannel(position);
		if (context.getString(R.string.menu_search).equals(channel.title))
			return 1;
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChannelInfo2 channel = getChannel(position);
		int itemType = getItemViewType(position);
		if (itemType == 0) {
			// The day or night layout is chosen only when a new view is inflated. A recycled view
			// keeps the layout it was first inflated with.
			if (convertView == null) {
				if (ThemeManager.getInstance().isNightMode()) {
					convertView = inflater.inflate(R.layout.channel_item_nt, parent, false);
				} else {
					convertView = inflater.inflate(R.layout.channel_item, parent, false);
				}
			}
			convertView.findViewById(R.id.closeBtn).setVisibility(View.GONE);
			TextView channelName = (TextView) convertView.findViewById(R.id.channelName);
			channelName.setText(channel.name);
			// Names longer than six characters get a smaller font. "Technology" (10 chars) gets
			// 12sp and "Sports" (6) gets 14sp, each passed through the font-scale adjustment.
			if (channel.name.length() > 6) {
				channelName.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontScaleUtil.adjustForFontScale(12));
			} else {
				channelName.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontScaleUtil.adjustForFontScale(14));
			}
		} else if (itemType == 1) {
			TextView searchBtn = null;
			float density = ScreenUtil.getDensity();
			if (convertView == null) {
				searchBtn = new TextView(inflater.getContext());
				// Height 30 is scaled by screen density. For example, density 2.0 gives a 60-pixel
				// row.
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
				layoutParams.height = (int) (30 * density);
				searchBtn.setLayoutParams(layoutParams);
				float textSize = FontScaleUtil.adjustForFontScale(14F);
				searchBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				if (ThemeManager.getInstance().isNightMode()) {
					searchBtn.setTextColor(inflater.getContext().getResources().getColor(com.wellatro.ad.R.color.content_text_nt));
				} else {
					searchBtn.setTextColor(inflater.getContext().getResources().getColor(com.wellatro.ad.R.color.content_text));
				}
				// The two leading spaces leave room for the icon: the ImageSpan covers character
				// 0, and the second space separates it from the label.
				Spannable span = new SpannableString("  " + inflater.getContext().getString(R.string.search_channel));
				span.setSpan(new ImageSpan(parent.getContext(), R.drawable.group_search, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				searchBtn.setText(span);
			} else {
				searchBtn = (TextView) convertView;
			}
			// Position 0 holds the search row only when the channel list was empty. In that case
			// the button is left-aligned with 15dp of start padding instead of centered.
			if (position == 0) {
				searchBtn.setGravity(Gravity.CENTER_VERTICAL);
				searchBtn.setPadding((int) (15 * density), 0, 0, (int) (2 * density));
			} else {
				searchBtn.setGravity(Gravity.CENTER);
				searchBtn.setPadding(0, 0, 0, (int) (2 * density));
			}
			convertView = searchBtn;
		}
		return convertView;
	}

}
