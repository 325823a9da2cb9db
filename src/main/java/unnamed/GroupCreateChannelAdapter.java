/*
 * Supplies the rows of a channel picker used while creating a group. The constructor reads the
 * local channels for the group name from ChannelManager, drops special ids and non-list types,
 * copies the rest into items with selected false and puts a header row first, then calls
 * loadGroup. loadGroup sends a ChannelListRequest whose callback, onGroupLoaded, appends
 * unfollowed recommended channels under a second header and notifies the list. getView draws
 * channel rows with a check icon and header rows as plain TextViews. toggleSelection and
 * selectChannel keep selectedChannels, which getSelectedChannels returns, in step with the rows'
 * selected flags.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.news.R;

import java.util.ArrayList;
import java.util.List;

public class GroupCreateChannelAdapter extends BaseAdapter {
  private LayoutInflater inflater;
  /**
   * The rows the list shows, in position order: header rows tagged "fake" and channel rows, with
   * the local block first and any recommendation block appended after it.
   */
  private List<ChannelInfo2> items;
  /**
   * Picks in the order they were made; getSelectedChannels hands out this same list, so a caller
   * sees later toggles.
   */
  private List<ChannelInfo2> selectedChannels;
  /**
   * Channels picked through selectChannel, which need not be rows in items; toggleSelection
   * removes them again.
   */
  private List<ChannelInfo2> addedChannels = new ArrayList<ChannelInfo2>();
  private String groupName = null;
  /**
   * Set only when a response holds at least one unfollowed channel, and then includes that block's
   * header at index 0.
   */
  private List<ChannelInfo2> recommendedChannels;
  

  /**
   * channelId is used as the group name; if it is empty, no local channels are listed.
   */
  public GroupCreateChannelAdapter(Context context, String channelId,
                               String filterType) {
    inflater = LayoutInflater.from(context);
    List<ChannelInfo2> channels = new ArrayList<ChannelInfo2>();

    groupName = channelId;

    // TextUtils.isEmpty is true for null too, so a null or empty channelId leaves channels empty,
    // adds no header, and the list stays empty until recommendations arrive.
    if( !TextUtils.isEmpty(groupName))
      channels = ChannelManager.getInstance().getAllChannels(groupName);


    // Nothing is added to selectedChannels before this point, so the addAll below never runs
    // during construction.
    items = new ArrayList<ChannelInfo2>(channels.size());
    selectedChannels = new ArrayList<ChannelInfo2>();
    
    for (ChannelInfo2 channel: channels) {
       // Special ids and non-list channel types are left out of the picker.
       if ("-999".equalsIgnoreCase(channel.channelId)  ||
     		  "-998".equalsIgnoreCase(channel.channelId) ||
     		  "picture".equals(channel.type) ||
     		  "url_channel".equals(channel.type) ||
     		  "plugin".equals(channel.type)){
     	   continue;
        }  

      // A fresh copy is made so that toggling selected does not change the manager's own instance.
      ChannelInfo2 newItem = new ChannelInfo2();
      newItem.channelId = channel.channelId;
      newItem.name = channel.name;
      newItem.type = channel.type;
      newItem.sortOrder = channel.sortOrder;
      newItem.selected = false;

      // contains compares with ChannelInfo2's equals, so a channel already copied in is kept once.
      if(!items.contains(newItem))
        items.add(newItem);
    }  

    if (!selectedChannels.isEmpty()) {
      items.addAll(selectedChannels);
    }
    
    // The header row marked "fake" is only added when there is at least one real channel; it is a
    // label and cannot be selected.
    if (!items.isEmpty()) {
        ChannelInfo2 fakeChannel = new ChannelInfo2();
        fakeChannel.tag = "fake";
        fakeChannel.name = context.getString(R.string.select_from_booked_channel);
        // Inserting at 0 shifts the channels down by one; with three local channels the header is
        // position 0 and the channels are 1 to 3.
        items.add(0, fakeChannel);
    }

    // Called last, once items holds the local block, so whatever onGroupLoaded appends lands after
    // it.
    loadGroup(channelId, filterType);
  }

  @Override
  public Object getItem(int position) {
    return getChannel(position);
  }

  public int getCount() {
    return items.size();
  }

  public ChannelInfo2 getChannel(int position) {
    return items.get(position);
  }

  /**
   * Header rows are ignored. The method never calls notifyDataSetChanged, so the row's icon only
   * changes when the list next redraws it.
   */
  public void toggleSelection(ChannelInfo2 channel) {
    if (!"fake".equals(channel.tag)) {
        //toggle it
       if (items.contains(channel)) {
           // selected and selectedChannels are kept in step for listed items; items that are only
           // in added are dropped from both lists.
           if (channel.selected) {
              selectedChannels.remove(channel);
           } else {
              selectedChannels.add(channel);
           }
           // The flag is flipped after the list update, because the branch above reads the old
           // value to decide between remove and add.
           channel.selected = !channel.selected;
       } //maybe in recent added
       else if (selectedChannels.contains(channel)) {
           selectedChannels.remove(channel);
           addedChannels.remove(channel);
       }
    }
  }

  /**
   * Duplicates are ignored; a new pick is also tracked in addedChannels so toggleSelection can
   * undo it.
   */
  public void selectChannel(ChannelInfo2 channel) {
      // contains uses ChannelInfo2's equals, so picking the same channel twice adds it only once
      // to both lists.
      if (!selectedChannels.contains(channel)) {
          selectedChannels.add(channel);
          addedChannels.add(channel);
      }
  }

  public List<ChannelInfo2> getSelectedChannels() {
    return selectedChannels;
  }

  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getViewTypeCount() {
  	// Type 0 is a channel row and type 1 a header row; getItemViewType returns only these two
  	// values, so recycled views always match the row kind.
  	return 2;
  }

  @Override
  public int getItemViewType(int position) {
  	ChannelInfo2 channel = getChannel(position);
  	return "fake".equals(channel.tag) ? 1:0;
  }

  public View getView(int position, View view, ViewGroup parent) {
    int nType = getItemViewType(position);
    ChannelInfo2 channel = getChannel(position);
    if (nType == 0) {
    		if (view == null) {
    			// Night mode is read only when a row is inflated, so a recycled view keeps the
    			// layout it was created with.
    			boolean nightMode = ThemeManager.getInstance().isNightMode();
    			if (nightMode) {
    				view = inflater.inflate(R.layout.channel_group_item_nt, parent, false);
    			} else {
    				view = inflater.inflate(R.layout.channel_group_item, parent, false);
    			}
    		}
    		TextView txtTitle =  ((TextView)view.findViewById(R.id.txtTitle));
    		ImageView btnChoose =  ((ImageView)view.findViewById(R.id.btnChoose));
    		
    		// The size is set on every bind, so recycled rows also follow the current font scale.
    		final float fontScale = FontScaleUtil.adjustForFontScale(15.0f);
    		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontScale);
    		
    	    txtTitle.setText(channel.name);
    	    if(channel.selected) {
    	    	btnChoose.setImageResource(R.drawable.group_icon_select);
    	    } else {
    	    	btnChoose.setImageResource(R.drawable.group_blank);
    	    }
  } else if (nType ==  1){
    // Only views of the same type are passed back for reuse, and type 1 views are always TextViews
    // made below, so the cast holds.
    TextView fakeItem = (TextView)view;
    if (fakeItem == null) {
        fakeItem = new TextView(inflater.getContext());
        // A height of 0 is a placeholder; it is replaced with the density-based height a few lines
        // below.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
        
        final float density = ScreenUtil.getDensity();
        
        // The header is sized in code: 33dp tall with 20dp left padding, converted using density.
        // For example, at density 3 this is 99px tall.
        final int topDp = 33;
        int rTopPx = (int)(topDp * density);
        params.height = rTopPx;
        fakeItem.setLayoutParams(params);
        int rLeft = (int)(20 * density);
        fakeItem.setPadding(rLeft, 0, 0, 0);
        if (ThemeManager.getInstance().isNightMode()) {
            fakeItem.setBackgroundResource(com.wellatro.ad.R.color.navi_bar_bg_nt);
            fakeItem.setTextColor(inflater.getContext().getResources().getColor(com.wellatro.ad.R.color.content_other_text_nt));
		  } else {
		      fakeItem.setBackgroundResource(com.wellatro.ad.R.color.navi_bar_bg);
		      fakeItem.setTextColor(inflater.getContext().getResources().getColor(com.wellatro.ad.R.color.content_other_text));
		  }
        
        fakeItem.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        final float fontScale = FontScaleUtil.adjustForFontScale(14.0f);
        fakeItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontScale);
    } else {
        fakeItem = (TextView)view;
    }
    
    fakeItem.setText(channel.name);
    
    view = fakeItem;
  }
    return view;
  } 
  



  /**
   * The request carries the "create-group" tag with the channel id and filter type; onCancel does
   * nothing, so a cancelled request adds no recommendation block.
   */
  private void loadGroup(String channelId, String type) {
    final ChannelListRequest request = new ChannelListRequest(
        new RequestCallback() {

          @Override
          public void onCancel() {}

          @Override
          public void onResponse(RequestResult result) {
            onGroupLoaded((ChannelListRequest) result);
          }

        }, 0, "create-group", channelId, type, null, null);
    // At most 100 recommended channels are requested.
    request.setNum(100);
    request.dispatch();  
  }


  private void onGroupLoaded(ChannelListRequest result) {
    // Either kind of failure returns quietly and leaves items as the constructor built it.
    if (!result.getRequestStatus().isSuccessful() || !result.getApiResult().isSuccessful()) {
      return;
    }

    List<ChannelInfo2> channels = result.getChannels();

    if (channels == null || channels.isEmpty()) {
      return;
    }

    List<ChannelInfo2> groupChannels = new ArrayList<ChannelInfo2>();

    for (ChannelInfo2 channel : channels) {
      // Channels the user already follows are left out of the recommendations.
      if (!ChannelManager.getInstance().isChannelFollowed(channel)) {
        channel.selected = false; // selected Default to false if not added
        groupChannels.add(channel);
      }
    }

    if (!groupChannels.isEmpty()) {
      ChannelInfo2 fakeChannel = new ChannelInfo2();
      fakeChannel.tag = "fake";
      fakeChannel.name = inflater.getContext().getString(R.string.select_from_recommend_channel);
      // The recommendation block gets its own header and is appended after the local channels.
      groupChannels.add(0, fakeChannel);
      // With one local header and three channels (4 rows) and five recommendations, the new header
      // lands at position 4, the channels at 5 to 9, and the count becomes 10.
      items.addAll(groupChannels);
      // This tells the list that getCount has grown, so the appended rows are drawn.
      notifyDataSetChanged();

      recommendedChannels = groupChannels;
    }
  }
}
