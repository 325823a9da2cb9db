/*
 * Shows one channel from a channel search result or disambiguation card, with its icon, name, book
 * count, category and a follow button. setItemData must run first: it casts the item, picks
 * channelType from the card type, keeps the keyword and host, then finds the child views and fills
 * them. Tapping the row sends reports and opens either the user's own copy of the channel in the
 * home tabs or a content list for it. The follow button asks ChannelManager to add the channel and
 * switches to the booked look when the result comes back with action 0.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.lists.ContentListActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.widgets.textview.CenterIconTextView;
import com.wellatro.nightmode.widget.YdLinearLayout;

import unnamed.CommonBusinessModule;
import unnamed.ActionReporter;
import unnamed.ChannelInfo2;
import unnamed.GlobalDataCache;
import unnamed.BookCategory;
import unnamed.NewsItem;
import unnamed.UserActionReporter;
import unnamed.ReportTracker;
import unnamed.ChannelManager;
import unnamed.NewsListHost;
import unnamed.ThemeManager;

@NBSInstrumented
public class CardSearchChannelView extends YdLinearLayout implements
        OnClickListener {

    /**
     * Set by setItemData and read by every click handler; onClick checks it for null before doing
     * anything.
     */
    private BookCategory channelItem = null;
    private ChannelManager.ChannelResultListener bookListener; // ChannelManager holds it weakly: kept till the answer comes

    private YdNetworkImageView iconImage;
    private TextView channelNameText;
    private TextView bookInfoText;
    private TextView categoryText;
    private CenterIconTextView bookButton; // 关注频道button

    private View channelView;
    protected boolean enabled = false;
    /**
     * "disambiguationCard" whenever the item has a non-null category, even an empty one, otherwise
     * "CardSearchChannel"; sent with the clickChannel event.
     */
    private String actionSrc = null;
    /**
     * Keyword copied at bind time and used by the follow report; the click report asks
     * keywordProvider again at click time, so the two can differ if the host's keyword changes.
     */
    private String keyword = null;

    NewsListHost keywordProvider = null;

    /**
     * Passed unchanged to both search reports; a card type that matches neither branch in
     * setItemData keeps whatever value the field already held, which is 27 on a new view.
     */
    public int channelType = 27;

    public CardSearchChannelView(Context context) {
        this(context, null);
    }

    /**
     * Inflating with this view as the root attaches the layout's children, so the ids looked up in
     * bindViews exist.
     */
    public CardSearchChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CardSearchChannelView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // inflate attaches the layout's children to this view, which is where bindViews later
        // finds them by id.
        LayoutInflater.from(context).inflate(R.layout.card_search_channel, this);
    }

    /**
     * The item must be a BookCategory (one channel of a search channel card), or the cast throws. The host supplies the keyword and
     * must not be null.
     */
    public void setItemData(final NewsItem item, NewsListHost host) {
        channelItem = (BookCategory) item;
        if ("searchchannellist".equals(item.cardType)) {
            channelType = 27;
        } else if ("anti_ambiguity".equals(item.cardType)) {
            channelType = 37;
        }
        actionSrc = channelItem.category == null ? "CardSearchChannel"
                : "disambiguationCard";
        keyword = host.getKeyword();
        keywordProvider = host;
        // bindViews has to come first because bindData writes into the fields it fills.
        bindViews();
        bindData();
    }

    /**
     * Views are looked up again on every bind, and the placeholder is chosen from the theme at
     * that moment, so a theme switch shows the new placeholder only after the next bind.
     */
    private void bindViews() {
        iconImage = (YdNetworkImageView) findViewById(R.id.icon_1);
        bookButton = (CenterIconTextView) findViewById(R.id.book_channel_1);
        channelNameText = (TextView) findViewById(R.id.channel_name_1);
        bookInfoText = (TextView) findViewById(R.id.book_info_1);
        channelView = findViewById(R.id.channel_1);
        categoryText = (TextView) findViewById(R.id.channel_category);

        if (ThemeManager.getInstance().isNightMode()) {
            iconImage.setDefaultImageResId(R.drawable.explore_ch_placeholder_nt);
        } else {
            iconImage.setDefaultImageResId(R.drawable.explore_ch_placeholder);
        }

    }

    private void bindData() {
        // Both click handlers capture this object, so a tap always uses the channel from the bind
        // that installed them.
        final ChannelInfo2 channel = new ChannelInfo2();
        channel.name = channelItem.name;
        channel.channelId = channelItem.id;
        channel.kind = channelItem.type;

        channel.icon = channelItem.imageUrl;
        // 只按名称查询是否已关注
        ChannelInfo2 nameOnlyChannel = new ChannelInfo2();
        nameOnlyChannel.name = channelItem.name;
        // channel.followed takes the result of this name-only probe, while the button state below
        // comes from a separate call that passes the full channel.
        channel.followed = ChannelManager.getInstance().isChannelFollowed(nameOnlyChannel);
        channel.meta = channelItem.logMeta;
        channel.fromId = channelItem.fromId;
        channel.impressionId = channelItem.impressionId;
        channelNameText.setText(channelItem.name);
        iconImage.setImageUrl(channelItem.imageUrl, 3, false);
        bookInfoText.setText(channelItem.bookCount);
        categoryText.setText(channelItem.category);

        // Registered on every bind, so it replaces the previous listener on this view, including
        // this class's own onClick.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                ActionReporter actionReporter = new ActionReporter(null);
                actionReporter.setIds(channelItem.id, channelItem.cardType, channelItem.impressionId, channelItem.sourceId);
                actionReporter.report();
                // Both reports go out before navigation, and they are sent even when no Activity
                // is found to navigate from.
                reportChannelClick(channel);

                // Looks for the user's stored channel by name under the current channel id: when
                // found, the home screen switches to that stored id; otherwise a content list
                // opens with the channel built at bind time.
                ChannelInfo2 c = GlobalDataCache
                        .getInstance()
                        .getUserData()
                        .findChannel(channelItem.name,
                                ChannelManager.getInstance()
                                        .getCurrentChannelId());
                if (c == null) {
                    Context context = getContext();
                    // With a context that is not an Activity nothing is launched.
                    if (context instanceof Activity) {
                        ContentListActivity.launch((Activity) context,
                                channel, 1);
                    }
                } else {
                    Context context = getContext();
                    if (context instanceof Activity) {
                        NavibarHomeActivity.launchToChannel((Activity) context,
                                c.channelId, false);
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        boolean channelFollowed = ChannelManager.getInstance().isChannelFollowed(
                channel);
        // The booked state is decided here once per bind; after that it changes only through the
        // follow result.
        bindBookButton(bookButton, channelFollowed, channel);
    }

    /**
     * In the booked state the listener is removed so a second tap cannot add the channel again; in
     * the add state a new listener is installed.
     */
    private void bindBookButton(final CenterIconTextView button,
                                boolean isBooked, final ChannelInfo2 channel) {
        if (isBooked) {
            button.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.rss_added, 0, 0, 0);
            button.setText(R.string.booked);
            button.setTextColor(getResources().getColor(R.color.list_item_other_text));
            button.setBackgroundResource(R.drawable.rss_button_added);

            button.setOnClickListener(null);
        } else {
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rss_add,
                    0, 0, 0);
            button.setText(R.string.book);
            button.setTextColor(getResources().getColor(R.color.blue_in_news_list_card));
            button.setBackgroundResource(R.drawable.selector_rss_button_add);

            button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Adds the channel with the device token and the source tag
                    // "channelsearchlist"; the fourth argument is 2 when pushToken equals "g90"
                    // and 3 otherwise.
                    ChannelManager.getInstance().addChannelToGroup(
                            CommonBusinessModule.getInstance().deviceToken,
                            channel,
                            "channelsearchlist",
                            "g90".equals(CommonBusinessModule.getInstance().pushToken) ? 2 : 3,
                            bookListener = new ChannelManager.ChannelResultListener() {
                                @Override
                                public void onChannelResult(int action,
                                                            ChannelInfo2 info) {
                                    // Only action 0 flips the button; any other action leaves the
                                    // add state and its listener in place, so the user can tap
                                    // again.
                                    if (action == 0) {
                                        bindBookButton(button, true, channel);
                                    }
                                }
                            });
                    // Sent as soon as the request is made, before any result arrives.
                    reportChannelCreate(channel);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    /**
     * The detailed search-entry report needs a bound icon and a HipuBaseAppCompatActivity context
     * for the page id, while the clickChannel event is sent in every case.
     */
    private void reportChannelClick(ChannelInfo2 channel) {
        if (null != iconImage) {
            Context context = iconImage.getContext();
            if (null != context && context instanceof HipuBaseAppCompatActivity) {
                int enumId = ((HipuBaseAppCompatActivity) context)
                        .getPageEnumid();
                UserActionReporter.reportSearchEntry(enumId, channelType,
                        channel, channelItem, keywordProvider.getKeyword(), null);
            }
        }
        ReportTracker.reportEventPair(getContext(), "clickChannel", "actionSrc", actionSrc);
    }

    /**
     * Same guards as reportChannelClick, but it uses the keyword stored at bind time and sends
     * createChannel.
     */
    private void reportChannelCreate(ChannelInfo2 channel) {
        if (null != iconImage) {
            Context context = iconImage.getContext();
            if (null != context && context instanceof HipuBaseAppCompatActivity) {
                int enumId = ((HipuBaseAppCompatActivity) context)
                        .getPageEnumid();
                UserActionReporter.reportDocWord(enumId, channelType, channel,
                        channelItem, keyword, null, null);
            }
        }
        ReportTracker.onEvent(getContext(), "createChannel");
    }

    @Override
    public void onClick(View v) {
        // The early return still calls onClickEventExit so that every enter is paired with an
        // exit.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (null == channelItem) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }

        ChannelInfo2 c = GlobalDataCache
                .getInstance()
                .getUserData()
                .findChannel(channelItem.name,
                        ChannelManager.getInstance().getCurrentChannelId());

        if (c == null) {
            // This channel carries only id, fromId, name and impression id; unlike the one built
            // in bindData it has no icon, kind or meta.
            ChannelInfo2 channel = new ChannelInfo2();
            channel.channelId = channelItem.id;
            channel.fromId = channelItem.fromId;
            channel.name = channelItem.name;
            channel.impressionId = channelItem.impressionId;
            Context context = getContext();
            if (context instanceof Activity) {
                ContentListActivity
                        .launch((Activity) context, channel, 1);
            }
        } else {
            Context context = getContext();
            if (context instanceof Activity) {
                NavibarHomeActivity.launchToChannel((Activity) context, c.channelId, false);
            }
        }

        ContentValues values = new ContentValues();
        values.put("logmeta", channelItem.logMeta);
        values.put("impid", channelItem.impressionId);
        values.put("impid", channelItem.impressionId);
        values.put("logmeta", channelItem.logMeta);
        values.put("itemid", channelItem.id);
        values.put("actionSrc", "newslistview");
        // Sends the clickNewsRecChn event with the view's context after navigation has been
        // started.
        ReportTracker.onEvent(getContext(), "clickNewsRecChn");
        NBSEventTraceEngine.onClickEventExit();
    }

}
