/*
 * Turns a NavigationColumns list into one ViewPager page per navigation item. For each item it
 * picks a fragment type and arguments by its template. URL items get a web-view fragment. Vertical
 * and channel items get a LayoutRecyclerFragment with list arguments. When an app bar is given,
 * the recycler's pull-to-refresh is turned off once the fragment reports ready.
 */
package unnamed;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.wellatro.news.ui.YdWebViewFragment;

import java.util.ArrayList;

public class ChannelPagerAdapter extends SafeFragmentStatePagerAdapter {

    private ArrayList<NavigationItem> tabs;
    private AppBarLayout appBarLayout;

    public ChannelPagerAdapter(FragmentManager fm,AppBarLayout appBarLayout,NavigationColumns columns) {
        super(fm);
        this.tabs = columns.getItems();
        this.appBarLayout = appBarLayout;
        // A null item list becomes an empty one, so getCount returns 0 instead of throwing.
        if (tabs == null) {
            tabs = new ArrayList<>(0);
        }
    }

    @Override
    public Fragment createFragment(int position) {
        NavigationItem tab = tabs.get(position);
        Bundle args = null;
        // For URL items, interestId holds the page address. For vertical items, interestId holds
        // the vertical id.
        switch (tab.template) {
            case VERTICAL:
                args = new Bundle();
                args.putInt("listview_layout_type", 2);
                args.putString("verticalId", tab.interestId);
                args.putString("verticalName", tab.landingTitle);
                args.putInt("source_type", 24);
                args.putBoolean("nested_scrolling_enabled", true);
                break;
            case CHANNEL:
                ChannelInfo2 channel = tab.toChannel();
                // If toChannel returns null, args stay null and the channel tab gets a
                // LayoutRecyclerFragment with no arguments.
                if (channel != null) {
                    args = new Bundle();
                    args.putInt("listview_layout_type", 2);
                    args.putString("channelid", channel.channelId);
                    args.putString("from_id", channel.fromId);
                    args.putString("channelname", channel.name);
                    args.putInt("source_type", 1);
                    args.putBoolean("nested_scrolling_enabled", true);
                }
                break;
            case URL:
                YdWebViewFragment fragment = new YdWebViewFragment();
                args = new Bundle();
                args.putString("url", tab.interestId);
                args.putBoolean("nested_scrolling_enabled", true);
                fragment.setArguments(args);
                return fragment;
        }
        // Vertical and channel tabs both reach this point, and so does any template without a case
        // here, which gets an argument-less fragment.
        LayoutRecyclerFragment fragment = new LayoutRecyclerFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        fragment.setInitListener(new BaseToolbarFragment.InitListener<LayoutRecyclerFragment>(){
            @Override
            public void onReady(LayoutRecyclerFragment controller) {
                // With an app bar present, pull-to-refresh is turned off for the list once it is
                // ready.
                if(appBarLayout!=null){
                    controller.getPullRefreshView().setPullToRefreshEnabled(false);
                }
            }
        });
        return fragment;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).name;
    }


    public NavigationItem getTab(int index){
        return tabs.get(index);
    }


}
