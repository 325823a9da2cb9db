/*
 * Adapts one channel group's list to a draggable grid, showing fixed tiles at the leading
 * positions and removable tiles with a close button and a new-channel red dot after them. The
 * adapter registers itself with ChannelManager in its constructor, reloads the group's filtered
 * channels on every update, and must be released with unregisterListener. Tapping a close button
 * plays a zoom-out animation and, after the fade duration, removes the channel. It then records
 * the channel that should take over if the removed one was selected, notifies the removal listener
 * and redraws. Title colours depend on selectedChannelId and on the night mode read at
 * construction.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

public class ChannelGridAdapter extends BaseItemAdapter<ChannelInfo2> implements ChannelManager.UpdateListener {

	/**
	 * Called after the channel has been taken out of the list, with the grid position it held
	 * before removal.
	 */
	public interface ChannelRemoveListener {
      public void onChannelRemove(ChannelInfo2 channel, int removedIndex);
	}

	private LayoutInflater inflater = null;
	private ChannelRemoveListener channelRemoveListener = null;
	private DynamicGridView gridView = null;
	/**
	 * Read once in the constructor, so a theme switch later does not change layouts or colours
	 * chosen by this adapter instance.
	 */
	private boolean nightMode = false;
	private Context context;
	/**
	 * Must be set through setSelectedChannelId before the grid is drawn, because bindChannel calls
	 * equals on it for every tile.
	 */
	private String selectedChannelId = null;
	/**
	 * Set to true when the selected channel is removed, and back to false in addItem when that
	 * channel is inserted again.
	 */
	private boolean selectionPending = false;
	private String nextSelectedId = null;
	public static int VIEW_TYPE_FIXED = 0;
	public static int VIEW_TYPE_ITEM = 1;
	private String groupId;

	public static class ViewHolder {
		public TextView title;
		public View closeButton;
		public View redDot;
		public View container;
	}

	/**
	 * Registers with ChannelManager here; pair every instance with a call to unregisterListener.
	 */
	public ChannelGridAdapter(DynamicGridView gridView, int layoutId, String groupId) {
		super(gridView.getContext(), layoutId);
		this.inflater = LayoutInflater.from(gridView.getContext());
		this.gridView = gridView;
		this.nightMode = ThemeManager.getInstance().isNightMode();
		this.context = this.gridView.getContext();
		this.groupId = groupId;
		// Both colours are resolved once so bindChannel only chooses between two stored ints.
		selectedTextColor = gridView.getResources().getColor(com.wellatro.ad.R.color.mi_orange);
		if (nightMode) {
			textColor=gridView.getResources().getColor(com.wellatro.ad.R.color.content_text_nt);
		} else {
			textColor=gridView.getResources().getColor(com.wellatro.ad.R.color.content_text);
		}
		ChannelManager.getInstance().addUpdateListener(this);
	}

	public void setSelectedChannelId(String selectedChannelId) {
		this.selectedChannelId = selectedChannelId;
	}

	/**
	 * Only tiles whose id is channel_item_fixed are restyled; a null view returns at once, and any
	 * other tile is left untouched. The view's tag must be the ViewHolder set in getView.
	 */
	public void updateItemStyle(View view, boolean viewSelected) {
		if (null == view)
			return;

		Resources resources = gridView.getResources();
		ViewHolder holder = (ViewHolder) view.getTag();

		if (view.getId() == R.id.channel_item_fixed) {
			if (nightMode) {
				if (viewSelected) {
					holder.container.setBackgroundResource(R.drawable.search_tag_bg_nt);
				} else {
					holder.container.setBackgroundResource(R.drawable.selector_chn_btn_nt);
				}
			} else {
				if (viewSelected) {
					holder.container.setBackgroundResource(R.drawable.search_tag_bg);
				} else {
					holder.container.setBackgroundResource(R.drawable.selector_chn_btn);
				}
			}
			// A title already showing the selected colour is left alone, so the selected channel
			// keeps its highlight whatever the background state.
			if (holder.title.getTextColors().getDefaultColor() != selectedTextColor) {
				if (nightMode) {
					if (viewSelected) {
						holder.title.setTextColor(resources.getColor(com.wellatro.ad.R.color.content_other_text_nt));
					} else {
						holder.title.setTextColor(resources.getColor(com.wellatro.ad.R.color.content_text_nt));
					}
				} else {
					if (viewSelected) {
						holder.title.setTextColor(resources.getColor(com.wellatro.ad.R.color.content_other_text));
					} else {
						holder.title.setTextColor(resources.getColor(com.wellatro.ad.R.color.content_text));
					}
				}
			}
		}
	}

	@Override
	public int getViewTypeCount(){
		return 2;
	}

	@Override
	public int getItemViewType(int position){
		// Position 0 is always fixed; position 1 is fixed only when the group's name equals one of
		// the two literals. For example, position 1 in any other group gives VIEW_TYPE_ITEM.
		if(position < 1){
			return VIEW_TYPE_FIXED;
		} else if(position == 1) {
			// The group is looked up on every call, so getGroup must return a non-null group for
			// groupId.
			if (GlobalDataCache.getInstance().getUserData().getGroup(groupId).name.equals("示例快讯") || GlobalDataCache.getInstance().getUserData().getGroup(groupId).name.equals("新闻资讯")) {
				return VIEW_TYPE_FIXED;
			}
		}
		return VIEW_TYPE_ITEM;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View itemView;
		// The layout choice repeats the rule in getItemViewType, which lets a recycled convertView
		// be reused without checking its layout.
		if (null == convertView) {
			holder = new ViewHolder();
			if(position < 1){
				if (nightMode) {
					itemView = inflater.inflate(R.layout.channel_item_fixed_nt, parent, false);
				} else {
					itemView = inflater.inflate(R.layout.channel_item_fixed, parent, false);
				}
			} else if (position == 1) {
				if (GlobalDataCache.getInstance().getUserData().getGroup(groupId).name.equals("示例快讯") || GlobalDataCache.getInstance().getUserData().getGroup(groupId).name.equals("新闻资讯")) {
					if (nightMode) {
						itemView = inflater.inflate(R.layout.channel_item_fixed_nt, parent, false);
					} else {
						itemView = inflater.inflate(R.layout.channel_item_fixed, parent, false);
					}
				} else {
					if (nightMode) {
						itemView = inflater.inflate(R.layout.channel_item_nt, parent, false);
					} else {
						itemView = inflater.inflate(R.layout.channel_item, parent, false);
					}
					// Only removable tiles get a close button and red dot; fixed tiles leave both
					// null, and later null checks depend on that.
					holder.closeButton = itemView.findViewById(R.id.closeBtn);
					holder.closeButton.setOnClickListener(removeClickListener);
					holder.redDot = itemView.findViewById(R.id.redDot);
				}
			}else{
				itemView = inflater.inflate(R.layout.channel_item, parent, false);
				holder.closeButton = itemView.findViewById(R.id.closeBtn);
				holder.closeButton.setOnClickListener(removeClickListener);
				holder.redDot = itemView.findViewById(R.id.redDot);
			}
			holder.title = (TextView) itemView.findViewById(R.id.channelName);
			itemView.setTag(holder);
		} else {
			itemView = convertView;
			holder = (ViewHolder) itemView.getTag();
		}

		final ChannelInfo2 item = getItem(position);
		if (item != null) {
			// The 14sp size is passed through FontScaleUtil.unscaleFont before it is applied in SP
			// units.
			float fontSize = FontScaleUtil.unscaleFont(14.0f);
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			holder.title.setText(item.name);
		}

		// Clears any compound drawables a recycled view may still carry.
		holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		int newReddotVisible = HipuApplication.getInstance().isChannelNew(item.channelId) ? View.VISIBLE : View.GONE;

		// the red dot is only updated while the close buttons are hidden
		if (holder.redDot != null && closeButtonVisibility == View.INVISIBLE) {
			holder.redDot.setVisibility(newReddotVisible);
		}

		if (null != holder.closeButton) {
			holder.closeButton.setVisibility(closeButtonVisibility);
			// The close button carries its channel and tile view under keyed tags, which
			// removeClickListener reads back. The plain tag FALSE marks that no removal is in
			// progress.
			holder.closeButton.setTag(R.id.channelName, item);
			holder.closeButton.setTag(R.id.channel_item, itemView);
			holder.closeButton.setTag(Boolean.FALSE);
		}

		// Reassigned on each bind so updateItemStyle styles the view currently showing this
		// position.
		holder.container = itemView;

		bindChannel(item, holder, itemView);
		return itemView;
	}

	/**
	 * Colours the title by selection first, then lets fixed tiles override the background and
	 * title colour through updateItemStyle.
	 */
	private void bindChannel(ChannelInfo2 channel, ViewHolder holder, View view) {
		if (selectedChannelId.equals(channel.channelId)) {
			holder.title.setTextColor(selectedTextColor);
		} else {
			holder.title.setTextColor(textColor);
		}
		if (view.getId() == R.id.channel_item_fixed) {
			// The boolean from gridView.isEditMode() is passed through as the selected state for fixed
			// rows.
			updateItemStyle(view, gridView.isEditMode());
		}
	}

	/**
	 * Stays -1 only until the constructor assigns the real colours.
	 */
	private int selectedTextColor = -1;
	private int textColor = -1;
	/**
	 * While INVISIBLE, close buttons are hidden and red dots are refreshed in getView.
	 */
	private int closeButtonVisibility = View.INVISIBLE;

	/**
	 * One listener shared by every close button; it finds its channel and tile through the tags
	 * set in getView.
	 */
	private final View.OnClickListener removeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			if( gridView == null) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			final ChannelInfo2 channel = (ChannelInfo2)v.getTag(R.id.channelName);
			// the media account channel can't be removed while it still has subscriptions
			if (ChannelInfo2.isYidianhaoChannel(channel)){
				List<ChannelInfo2> subChannels = ChannelManager.getInstance().getSubscribedChannels("g90");
				if (subChannels != null && subChannels.size() != 0){
					ToastUtils.showToast("请先取消关注示例号下所有内容", false);
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
			}
			try {
				final View grifItem = (View)v.getTag(R.id.channel_item);
				// The plain tag blocks repeated taps: it is TRUE from the first tap until the
				// delayed removal resets it.
				final Boolean selected = (Boolean) v.getTag();
				final int position = gridView.getPositionForView(grifItem);
				// With the fixed tile at 0, position 1 in a two-item grid is the last removable
				// channel, so removal is refused. For example, in a grid holding only the fixed
				// tile and A, tapping A's close button shows the toast.
				if(position == 1 && getCount() == 2){
					ToastUtils.showToastRes(R.string.group_choose_at_least_one_channel, false);
				} else{
					if(selected == null || !selected.booleanValue()){
						v.setTag(Boolean.TRUE);
						removeChannel(channel, grifItem, v);
					}
				}
			} catch (Exception e) {
			}
			// Reached after the try block whether removal started, was refused, or threw an
			// exception that was caught.
			NBSEventTraceEngine.onClickEventExit();
		}

		private void removeChannel(final ChannelInfo2 channel, View grifItem, final View v) {
	         // Taken before removal, so the listener receives the index the channel held in the
	         // grid.
	         final int position = gridView.getPositionForView(grifItem);
	         int animRes = com.wellatro.ad.R.anim.zoom_out;
	         grifItem.startAnimation(AnimationUtils.loadAnimation(v.getContext(), animRes));
	         // Delayed by the fade duration so the item leaves the list after its zoom-out
	         // animation has played; the Handler posts to the current thread's looper.
	         new Handler().postDelayed(new Runnable() {
	            @Override
	            public void run() {
	               removeItem(channel);

					int nextPosition;
					if(!TextUtils.isEmpty(channel.channelId) && channel.channelId.equals(selectedChannelId)){
						// If the removed slot is now past the end, the last item becomes next; for
						// example, removing the selected item at 4 from 5 leaves 4 items and picks
						// position 3. Otherwise the channel that shifted into the slot is chosen.
						if (position >= getCount()) {
							nextPosition = getCount() - 1;
						} else {
							nextPosition = position;
						}

						selectionPending = true;
						nextSelectedId = getItem(nextPosition).channelId;
					}

	               if( channelRemoveListener != null) {
						channelRemoveListener.onChannelRemove(channel, position);
	               }

	               // Resets the guard so the button can start a removal again if its view is
	               // reused.
	               v.setTag(Boolean.FALSE);
	               notifyDataSetChanged();
	            }
	         }, gridView.getResources().getInteger(com.wellatro.ad.R.integer.fade_duration));
	     }
	};

	/**
	 * Takes a View visibility constant; it only shows on tiles bound by a later getView, so
	 * callers refresh the grid afterwards.
	 */
	public void setDisplayMode(int closeButtonVisibility){
		this.closeButtonVisibility = closeButtonVisibility;
	}

	public void setChannelRemoveListener(ChannelRemoveListener l) {
		this.channelRemoveListener = l;
	}

	@Override
	public void onUpdated() {
		// A group with an empty id is not reloaded.
		if(!TextUtils.isEmpty(groupId)){
			loadChannels();
		}
	}

	public void loadChannels(){
		// Cleared first; if the manager returns null, the list stays empty and
		// notifyDataSetChanged is not called here.
		this.clear();
		List<ChannelInfo2> channels = ChannelManager.getInstance().getFilteredChannels(groupId);
		if (channels != null) {
			addItems(channels);
			notifyDataSetChanged();
		}
	}

	@Override
	public void addItem(int index, ChannelInfo2 item) {
		// Re-inserting the selected channel cancels a pending selection handover.
		if(!TextUtils.isEmpty(item.channelId) && item.channelId.equals(selectedChannelId)){
			selectionPending = false;
		}

		super.addItem(index, item);
	}

	public void unregisterListener() {
		ChannelManager.getInstance().removeUpdateListener(this);
	}

	public List<ChannelInfo2> getChannels(){
		// Returns the adapter's own list field, so callers share the live backing list.
		return this.items;
	}
}
