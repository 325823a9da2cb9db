/*
 * Converts a channel's data items into a flat list of CardItem entries and supplies one Android
 * card view per entry to a ListView or RecyclerView host. Callers bind a DataSource through
 * bindData and then call notifyDataSetChanged, which rebuilds the card list with CardListBuilder,
 * puts a group header first when the host is ready, and turns refresh-marker cards into flags on
 * their neighbours. getView dispatches on each entry's CardType to a create method. That method
 * either builds a new card view or reuses the recycled one, then binds the entry's data together
 * with the host, the list type and, for some cards, the position. The list type, the source ids
 * and the shared CardViewPool are adapter-wide state that several of the binders read.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.ad.ui.feed.AdBaseCardView;
import com.wellatro.ad.ui.feed.AdCardTemplate41;
import com.wellatro.ad.ui.feed.AdCardTemplate7;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.lists.ContentListActivity;
import com.wellatro.news.ui.newslist.NewsListView;
import com.wellatro.news.ui.newslist.cardWidgets.AmazingCommentCardView;
import com.wellatro.news.ui.newslist.cardWidgets.AppCardLikeNewsView;
import com.wellatro.news.ui.newslist.cardWidgets.AppCardWithNewsView;
import com.wellatro.news.ui.newslist.cardWidgets.AppRecommendCheckCardView;
import com.wellatro.news.ui.newslist.cardWidgets.AppRecommendCheckWithRedIconCardView;
import com.wellatro.news.ui.newslist.cardWidgets.AppRecommendFourImageCardView;
import com.wellatro.news.ui.newslist.cardWidgets.AppRecommendOneImageCardView;
import com.wellatro.news.ui.newslist.cardWidgets.AudioCardView;
import com.wellatro.news.ui.newslist.cardWidgets.AudioListCardView;
import com.wellatro.news.ui.newslist.cardWidgets.BaikeCardView;
import com.wellatro.news.ui.newslist.cardWidgets.BeautyCardView;
import com.wellatro.news.ui.newslist.cardWidgets.CarQuotedPriceCardView;
import com.wellatro.news.ui.newslist.cardWidgets.CardGroupAppChnsHeaderView;
import com.wellatro.news.ui.newslist.cardWidgets.CardGroupChnsHeaderView;
import com.wellatro.news.ui.newslist.cardWidgets.CardSearchChannelView;
import com.wellatro.news.ui.newslist.cardWidgets.ChannelRecommendCardView;
import com.wellatro.news.ui.newslist.cardWidgets.ChannelSubscribeLargeCardView;
import com.wellatro.news.ui.newslist.cardWidgets.ChannelSubscribeSmallCardView;
import com.wellatro.news.ui.newslist.cardWidgets.ChargeAudioListCardView;
import com.wellatro.news.ui.newslist.cardWidgets.CityActivityCardView;
import com.wellatro.news.ui.newslist.cardWidgets.ColumnCardView;
import com.wellatro.news.ui.newslist.cardWidgets.CommonFooterCardView;
import com.wellatro.news.ui.newslist.cardWidgets.CommonHeaderCardView;
import com.wellatro.news.ui.newslist.cardWidgets.EditorHotTopicCardView;
import com.wellatro.news.ui.newslist.cardWidgets.FMPayAudioCardView;
import com.wellatro.news.ui.newslist.cardWidgets.FendaCardView;
import com.wellatro.news.ui.newslist.cardWidgets.ForumItemCardView;
import com.wellatro.news.ui.newslist.cardWidgets.FunctionBigCardView;
import com.wellatro.news.ui.newslist.cardWidgets.FunctionSmallCardView;
import com.wellatro.news.ui.newslist.cardWidgets.GalleryCardView;
import com.wellatro.news.ui.newslist.cardWidgets.HitMovieCardView;
import com.wellatro.news.ui.newslist.cardWidgets.HotBookListCardView;
import com.wellatro.news.ui.newslist.cardWidgets.HotSearchCardView;
import com.wellatro.news.ui.newslist.cardWidgets.InputStockCardView;
import com.wellatro.news.ui.newslist.cardWidgets.InterestGraphCardView;
import com.wellatro.news.ui.newslist.cardWidgets.ItineraryCardView;
import com.wellatro.news.ui.newslist.cardWidgets.JokeCardView;
import com.wellatro.news.ui.newslist.cardWidgets.JokeGifCardView;
import com.wellatro.news.ui.newslist.cardWidgets.JokePictureCardView;
import com.wellatro.news.ui.newslist.cardWidgets.JokeTitleCardView;
import com.wellatro.news.ui.newslist.cardWidgets.ListNaviTabCardView;
import com.wellatro.news.ui.newslist.cardWidgets.LiveSportsTwoCardView;
import com.wellatro.news.ui.newslist.cardWidgets.LiveSportsView;
import com.wellatro.news.ui.newslist.cardWidgets.Local58CardView;
import com.wellatro.news.ui.newslist.cardWidgets.MainPageItineraryCardView;
import com.wellatro.news.ui.newslist.cardWidgets.MovieDescriptionCardView;
import com.wellatro.news.ui.newslist.cardWidgets.MovieReviewCardView;
import com.wellatro.news.ui.newslist.cardWidgets.MultiImageNewsCardView;
import com.wellatro.news.ui.newslist.cardWidgets.MusicItemCardView;
import com.wellatro.news.ui.newslist.cardWidgets.News2EqualSizeImageCardView;
import com.wellatro.news.ui.newslist.cardWidgets.News3EqualSizeImageCardView;
import com.wellatro.news.ui.newslist.cardWidgets.NewsBaseCardView;
import com.wellatro.news.ui.newslist.cardWidgets.NewsBigImageCardView;
import com.wellatro.news.ui.newslist.cardWidgets.NewsNoImageCardView;
import com.wellatro.news.ui.newslist.cardWidgets.NewsSmallFrontCardView;
import com.wellatro.news.ui.newslist.cardWidgets.NewsSmallImageCardView;
import com.wellatro.news.ui.newslist.cardWidgets.NewsVideoTopicCardView;
import com.wellatro.news.ui.newslist.cardWidgets.OneLeftPictureCardView;
import com.wellatro.news.ui.newslist.cardWidgets.OnlyTitleHeaderView;
import com.wellatro.news.ui.newslist.cardWidgets.PKCardView;
import com.wellatro.news.ui.newslist.cardWidgets.PhoneOfferCardView;
import com.wellatro.news.ui.newslist.cardWidgets.PictureGallery1Above2BottomPicturesCardView;
import com.wellatro.news.ui.newslist.cardWidgets.PictureGallery1PictureCardView;
import com.wellatro.news.ui.newslist.cardWidgets.PictureGallery2Above1BottomPicturesCardView;
import com.wellatro.news.ui.newslist.cardWidgets.PictureGallery2PicturesCardView;
import com.wellatro.news.ui.newslist.cardWidgets.PictureGallery3EqualSizePicturesCardView;
import com.wellatro.news.ui.newslist.cardWidgets.PictureGallery4PicturesCardView;
import com.wellatro.news.ui.newslist.cardWidgets.PictureGalleryOutsideChannelBigPictureCardView;
import com.wellatro.news.ui.newslist.cardWidgets.PictureGalleryOutsideChannelSmallPictureCardView;
import com.wellatro.news.ui.newslist.cardWidgets.QAListCardView;
import com.wellatro.news.ui.newslist.cardWidgets.QihuSearchCardView;
import com.wellatro.news.ui.newslist.cardWidgets.RecChnListCardView;
import com.wellatro.news.ui.newslist.cardWidgets.RecommendWeMediaCardView;
import com.wellatro.news.ui.newslist.cardWidgets.RecommendedAppsInHorizontalCardView;
import com.wellatro.news.ui.newslist.cardWidgets.RecommendedChannelWithImageCardView;
import com.wellatro.news.ui.newslist.cardWidgets.RecommendedImageChannelCardView;
import com.wellatro.news.ui.newslist.cardWidgets.ReminderCardView;
import com.wellatro.news.ui.newslist.cardWidgets.SmallWeatherCardView;
import com.wellatro.news.ui.newslist.cardWidgets.StockIndexCardView;
import com.wellatro.news.ui.newslist.cardWidgets.StockIndexNewCardView;
import com.wellatro.news.ui.newslist.cardWidgets.StockMarketCardView;
import com.wellatro.news.ui.newslist.cardWidgets.TestingCardView;
import com.wellatro.news.ui.newslist.cardWidgets.ThreeCardofOneLeftPictureCardView;
import com.wellatro.news.ui.newslist.cardWidgets.TomorrowWeatherCardView;
import com.wellatro.news.ui.newslist.cardWidgets.VideoLiveForFlowCardView;
import com.wellatro.news.ui.newslist.cardWidgets.VideoLiveWithLargeImageCardView;
import com.wellatro.news.ui.newslist.cardWidgets.WeatherCardView;
import com.wellatro.news.ui.newslist.cardWidgets.WeiboCardView;
import com.wellatro.news.ui.newslist.cardWidgets.WeiboCelebrityPicCardView;
import com.wellatro.news.ui.newslist.cardWidgets.WellaTroHaoPromotionCardView;

import unnamed.CardItem.CardType;
import unnamed.NavigationItem.TemplateType;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that turns the channel's items into a flat list of CardItem and picks one card view
 * per entry. Each entry's CardType ordinal is its view type, so a recycled view handed back by the
 * list always matches the type being bound.
 */
public class NewsListAdapter extends BaseAdapter {
	private static final String TAG = NewsListAdapter.class.getSimpleName();
	/**
	 * Built from the host's context in the constructor; used for the layouts this class inflates
	 * directly: the section divider, the loading footer, the last-read marker, the group headers
	 * and the top-channels line.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Null until bindData runs; while it is null, getCount reports zero and notifyDataSetChanged
	 * empties the card list.
	 */
	DataSource channelData = null;
	/**
	 * Each rebuild in notifyDataSetChanged replaces this with a fresh list from CardListBuilder
	 * rather than editing it in place, and getCards hands out this same reference.
	 */
	private ArrayList<CardItem> cards = new ArrayList<CardItem>();
	/**
	 * Handed to CardListBuilder on every rebuild; set by bindData, true until then.
	 */
	boolean autoRefresh = true;
	/**
	 * The hosting list: it supplies the context, the refreshable view, the group, the source type
	 * and the loading state, and most card binders receive it.
	 */
	NewsListHost container = null;
	/**
	 * List type.
	 */
	int listType = 0;
	/**
	 * The channel ID.
	 */
	String channelId = null;
	/**
	 * The news source ID.
	 */
	String sourceId = null;
	/**
	 * Written into audio items as their source id, but only when sourceIdOverride is empty.
	 */
	String fallbackSourceId = null;

	/**
	 * Filled from bindData's favoriteSourceId; when non-empty, it wins over fallbackSourceId for
	 * audio cards.
	 */
	String sourceIdOverride = null;
	
	private boolean suppressHeader = false;

	private int defaultPos = -1;
	private int lastPos = -1;

    /**
     * Created only when the host's refreshable view is a ListView, so it stays null for a
     * RecyclerView host; the bind helpers check for null before tracking through it.
     */
    private CardViewPool cardViewPool;
	protected Handler mainHandler = new Handler();

    /**
     * Sets up recycling callbacks for whichever list type the host uses before any data is bound.
     */
    public NewsListAdapter(NewsListHost container) {
		this.inflater = LayoutInflater.from(container.getContext());
		this.container = container;
        if (this.container.getRefreshableView() instanceof ListView) {
            // The host itself is cast to PlaybackController, so a ListView host that does not
            // implement it makes construction throw ClassCastException.
            cardViewPool = new CardViewPool((PlaybackController) this.container, inflater);
            ((ListView)this.container.getRefreshableView()).setRecyclerListener(new AbsListView.RecyclerListener() {

                @Override
                public void onMovedToScrapHeap(View view) {
                    // Each view moved to the scrap heap is reported to the pool first; gallery
                    // cards then also have their auto-scroll cancelled once they leave the screen.
                    cardViewPool.onViewRecycled(view);
                    if(view instanceof GalleryCardView) {
                        ((GalleryCardView)view).cancelAutoScroll();
                    }
                }
            });
        } else if (this.container.getRefreshableView() instanceof RecyclerView) {
            ((RecyclerView)this.container.getRefreshableView()).setRecyclerListener(new RecyclerView.RecyclerListener() {
                // RecyclerView hosts get a listener with an empty body, so nothing is reported to
                // a pool on that path.
                @Override
                public void onViewRecycled(RecyclerView.ViewHolder holder) {
                }
            });
        }
		// Leaves the adapter empty (count zero) until bindData supplies a source.
		channelData = null;
	}

	/**
	 * Stores the source and the per-list settings without rebuilding anything; the cards only
	 * change on the next notifyDataSetChanged. The favoriteSourceId argument becomes
	 * sourceIdOverride.
	 */
	public void bindData(DataSource channelData, int listType,
			String channelId, String sourceId, boolean needPreload,
			boolean autoRefresh, String fallbackSourceId,
			String favoriteSourceId) {
		this.channelData = channelData;
		this.listType = listType;
		this.channelId = channelId;
		this.sourceId = sourceId;
		this.autoRefresh = autoRefresh;
		this.fallbackSourceId = fallbackSourceId;
		this.sourceIdOverride = favoriteSourceId;
	}
	

	@Override
	public void notifyDataSetChanged() {
		// Every call rebuilds the whole card list from the source before the base class tells the
		// list to redraw; with no source bound, the existing cards are simply cleared.
		if (channelData != null) {
			checkLastDeletedDoc();
			// The network name is compared case-insensitively with "wifi"; on a match the source's
			// refresh flag is cleared before the new list is built from its items.
			if ("wifi".equalsIgnoreCase(NetworkUtils.getNetworkName())) {
				channelData.clearRefreshFlag();
			}
			cards = CardListBuilder.buildCardList(channelData.getItems(),
					autoRefresh);
			// The group header goes in before cleanupRefreshMarkers runs, so the cleanup walks a
			// list that already has the header at index 0.
			addGroupHeader();
			cleanupRefreshMarkers();
		} else {
			cards.clear();
		}
        // Pool tracking is reset on every rebuild; a RecyclerView host has no pool, so nothing is
        // reset there.
        if(cardViewPool != null) cardViewPool.clearTracking();
		// Called last so that, when the list re-queries getCount and getView, it sees the finished
		// list with its header and cleaned-up markers.
		super.notifyDataSetChanged();
	}

	/**
	 * Scans the cards once, keeping the previous card's type. Two rules apply: a SECTION_DIVIDER
	 * directly before a LAST_REFRESH_POS is removed, and the card right after a marker gets
	 * refreshMarked. Example: [A, DIVIDER, MARKER, B] becomes [A, MARKER, B] with B flagged. A
	 * trailing marker is dropped, so [A, MARKER] becomes [A].
	 */
	private void cleanupRefreshMarkers() {
		if (cards != null) {
			CardItem card;
			int len = cards.size();
			CardType type = CardType.CARD_UNKNOWN;
			CardType preType;
			for (int i = 0; i < len; ++i) {
				// preType starts as CARD_UNKNOWN for index 0, so the first card can never cause a
				// removal.
				preType = type;
				card = cards.get(i);
				type = card.type;
				if (type == CardType.LAST_REFRESH_POS
						&& preType == CardType.SECTION_DIVIDER) {
					// After the divider is removed, the marker sits at i - 1. Refreshing len and
					// stepping i back makes the next iteration land on the card that now follows
					// the marker, with the marker as its preType.
					cards.remove(i - 1);
					len = cards.size();
					--i;
				}
				// Only the card directly after a marker is flagged; the marker itself stays in the
				// list, and createLastReadPosView later builds its view.
				if (preType == CardType.LAST_REFRESH_POS) {
					cards.get(i).refreshMarked = true;
				}
			}
			// A marker in last place has no following card to flag, so it is removed; the removal
			// sits in a try block that ignores IndexOutOfBoundsException.
			if (type == CardType.LAST_REFRESH_POS) {
				try {
					cards.remove(len - 1);
				} catch (IndexOutOfBoundsException e) {

				}
			}
		}
	}

	public void setSuppressHeader(boolean suppressHeader) {
		this.suppressHeader = suppressHeader;
	}

	/**
	 * Puts one header card for the host's group at index 0, which shifts every built card down by
	 * one. Nothing is added until the host reports ready.
	 */
	private void addGroupHeader() {

		if (!container.isReady())
			return;
		CardItem holderData;
		// App groups get a GROUP_APP_HEADER wrapping a TopicHolderItem; other groups get a
		// GROUP_HEADER wrapping a TopicCardItem. getView sends each to its own header view.
		if (container.getGroup().isAppGroup()) {
			holderData = new CardItem(CardType.GROUP_APP_HEADER,
					new TopicHolderItem(container.getGroup()));
		} else {
			holderData = new CardItem(CardType.GROUP_HEADER,
					new TopicCardItem(container.getGroup()));
		}
		cards.add(0, holderData);
	}

	private void checkLastDeletedDoc() {
		if (channelData == null || container == null)
			return;
		List newsList = channelData.getItems();
		if (newsList == null || newsList.isEmpty())
			return;
		String lastDeletedDocId = HipuApplication.getInstance().mLastDeletedDocId;
	}

	@Override
	public int getCount() {
		// Zero whenever no source is bound, even if cards still holds entries from an earlier
		// build.
		return (channelData == null ? 0 : cards.size());
	}

	/**
	 * Deletes the item from the source rather than from cards, and relies on the full rebuild in
	 * notifyDataSetChanged to drop the card. A null id, or no bound source, does nothing.
	 */
	public void removeCardById(String id) {
		if (channelData == null || cards == null || id == null)
			return;
		channelData.removeById(id);
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position yields null instead of throwing; getView turns a null entry
		// into a placeholder.
		Object card = null;
		try {
			card = cards.get(position);
		} catch (IndexOutOfBoundsException e) {
		}

		return card;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes whenever cards before it are added
		// or removed.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Using the enum ordinal as the view type means the list only hands getView a recycled
		// view that was created for the same CardType. This is what lets every creator cast
		// convertView without a check.
		return cards.get(position).type.ordinal();
	}

	@Override
	public int getViewTypeCount() {
		// Counting every CardType constant keeps each ordinal below the count, as the list
		// requires of view types.
		return CardType.values().length;
	}

	/**
	 * Returns the view for one entry. A type that no branch handles returns the recycled view
	 * untouched. When the result is still null (no recycled view, a creator that returned null, or
	 * a caught exception), a placeholder is shown and the CardType ordinal is reported.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View convertView2 = null;
		CardItem cardData = (CardItem) getItem(position);
		// A missing entry gets a placeholder, which is also assigned to convertView, so the final
		// return yields the placeholder either way.
		if (cardData == null) {
			LogUtils.w(TAG, "news list view, news item item == null found *");
			convertView2 = (convertView = createPlaceholderView(parent));
		} else {
			// Recycled news and ad cards have their height reset to WRAP_CONTENT, so a height set
			// on an earlier bind does not carry over to the entry being bound now.
			if (convertView != null && convertView.getLayoutParams() != null){
				if (convertView instanceof NewsBaseCardView
						|| convertView instanceof AdBaseCardView) {
					convertView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
			}
			try {
				if (cardData.type == CardType.NEWS_SMALL_FONT) {
					convertView2 = createNewsSmallFrontView(position,
							convertView, parent, cardData);
				} else if (cardData.type == CardType.NEWS_NO_IMAGE) {
					convertView2 = createNewsNoImageView(position, convertView,
							parent, cardData);
				} else if (cardData.type == CardType.NEWS_ONE_IMAGE) {
					convertView2 = createNewsSmallImageView(position,
							convertView, parent, cardData);
				} else if (cardData.type == CardType.NEWS_MULTI_IMAGE) {
					convertView2 = createMultiImageNewsView(position,
							convertView, parent, cardData);
				} else if (cardData.type.isAdCard()) {

					// Template-9 ad cards are not shown in content lists or for source type 2.
					if (((AdView) cardData.data).getTemplate() == 9 &&
							(container.getContext() instanceof ContentListActivity
								|| container.getSourceType() == 2 ))
					{
						convertView2 = createPlaceholderView(parent);
					} else {
						convertView2 = cardViewPool.getView(cardData, position, convertView, parent, false);
						if( convertView2 instanceof AdCardTemplate7){
							((AdCardTemplate7)convertView2).autoPlayWifi();
						}
						else if( convertView2 instanceof AdCardTemplate41){
							((AdCardTemplate41)convertView2).autoPlayVideo();
						}
					}
				} else if (cardData.type == CardType.SECTION_DIVIDER) {
					// The divider shows no entry data, so it is inflated once and handed back
					// unchanged when recycled.
					if (convertView == null) {
						convertView2 = inflater
								.inflate(R.layout.card_news_item_section_divider,
										parent, false);
					} else {
						convertView2 = convertView;
					}
				} else if (cardData.type == CardType.NEWS_BIG_IMAGE) {
					convertView2 = createNewsBigImageView(position, convertView,
							parent, cardData);
				} else if (cardData.type == CardType.NEWS_2_EQUAL_SIZE_IMAGE) {
					convertView2 = createNews2EqualView(position, convertView,
							parent, cardData);
				} else if (cardData.type == CardType.NEWS_3_EQUAL_SIZE_IMAGE) {
					convertView2 = createNews3EqualView(position, convertView,
							parent, cardData);
				} else if (cardData.type == CardType.HOT_SEARCH) {
					convertView2 = createHotSearchView(position, convertView,
							parent, cardData);
				} else if (cardData.type == CardType.FUNCTION_BIG_IMAGE) {
					convertView2 = createFunctionBigView(position, convertView,
							parent, cardData);
				} else if (cardData.type == CardType.FUNCTION_SMALL_IMAGE) {
					convertView2 = createFunctionSmallView(position,
							convertView, parent, cardData);
				} else if (cardData.type == CardType.JOKE) {
					convertView2 = createJokeView(position, convertView, parent,
							cardData);
				} else if (cardData.type == CardType.JOKE_WITH_PIC) {
					convertView2 = createJokePictureView(position, convertView,
							parent, cardData);
				} else if (cardData.type == CardType.JOKE_GIF) {
					convertView2 = createJokeGifView(position, convertView,
							parent, cardData);
				} else if (cardData.type == CardType.PICTURE) {
					convertView2 = createBeautyView(position, convertView,
							parent, cardData);
				} else if (cardData.type == CardType.PK) {
					convertView2 = createPKView(position, convertView, parent,
							cardData);
				} else if (cardData.type == CardType.REC_CHANNEL) {
					convertView2 = createRecChnListView(position, convertView,
							parent, cardData);
				} else if (cardData.type == CardType.COMMON_HEADER) {
					convertView2 = createCommonHeaderView(position,
							convertView, parent, cardData);
				} else if (cardData.type == CardType.COMMON_FOOTER) {
					convertView2 = createCommonFooterView(position, convertView,
							parent, cardData);
				} else if (cardData.type == CardType.EDITOR_HOT_TOPIC) {
					convertView2 = createEditorHotTopicView(convertView, parent,
							cardData, channelData);
				} else if (cardData.type == CardType.LOADING_FOOTER) {
					// The footer's TextView goes to the host only when the layout is first
					// inflated; a recycled footer is returned as is, and the host keeps the
					// reference it was given earlier.
					if (convertView == null) {
						convertView2 = inflater.inflate(
								R.layout.card_news_loading_footer_layout,
								parent, false);
						TextView footer = (TextView) convertView2
								.findViewById(R.id.footer);
						container.setFooterView(footer);
					} else {
						convertView2 = convertView;
					}
				} else if (cardData.type == CardType.TESTING) {
					convertView2 = createTestingView(position, convertView,
							parent, cardData);
				} else if (cardData.type == CardType.BAIKE) {
					convertView2 = createBaikeView(position, convertView,
							parent, cardData);
				} else if (cardData.type == CardType.EXTERNAL_SEARCH) {
					convertView2 = createQihuSearchView(position, convertView,
							parent, cardData);
				} else if (cardData.type == CardType.SEARCH_CHANNEL_LIST) {
					convertView2 = createSearchChannelView(position,
							convertView, parent, cardData);
				} else if (cardData.type == CardType.STOCK_INDEX) {
					convertView2 = createStockIndexView(position, convertView,
							parent, cardData);
				} else if (cardData.type == CardType.STOCK_INDEX_NEW) {
					convertView2 = createStockIndexNewView(position,
							convertView, parent, cardData);
				} else if (cardData.type == CardType.GROUP_HEADER) {
					convertView2 = createGroupChnsHeaderView(position,
							convertView, parent, cardData);
				} else if (cardData.type == CardType.GROUP_APP_HEADER) {
					convertView2 = createGroupAppChnsHeaderView(position,
							convertView, parent, cardData);
				} else if (cardData.type == CardType.STOCK_MARKET) {
					convertView2 = createStockMarketView(position, convertView,
							parent, cardData);
				} else if (cardData.type == CardType.LOCAL_58_CARD) {
					convertView2 = createLocal58View(position, convertView,
							parent, cardData);
				} else if (cardData.type == CardType.AUDIO) {
					convertView2 = createAudioView(position, convertView,
							parent, cardData);
				} else if (cardData.type == CardType.AUDIO_FM_PAY) {
					convertView2 = createFmPayAudioView(position, convertView,
							parent, cardData);
				} else if (cardData.type == CardType.AUDIO_FM_PAY_LIKE_FREE) {
					convertView2 = createFmPayAudioFreeView(position,
							convertView, parent, cardData);
				} else if (cardData.type == CardType.LAST_REFRESH_POS) {
					// Markers that survive cleanupRefreshMarkers land here and are shown through
					// the last-read layout.
					convertView2 = createLastReadPosView(convertView, parent);
				} else if (cardData.type == CardType.SINGLE_QA_CARD) {
					convertView2 = createQAListView(position, convertView,
							parent, cardData);
				} else if (cardData.type == CardType.RECOMMEND_CHANNEL_LIST_TOP) {
					convertView2 = createTopChannelsView(position,
							convertView, parent, cardData);
				} else if (cardData.type == CardType.RECOMMEND_CHANNEL_LIST_TOP_WITH_IMAGE) {
					convertView2 = createRecommendChannelWithImageView(
							position, convertView, parent, cardData);
				} else if (cardData.type == CardType.RECOMMEND_CHANNEL_LIST) {
					// REC_CHANNEL and RECOMMEND_CHANNEL_LIST share one creator, but each keeps its
					// own view type, so recycled views are never mixed between them.
					convertView2 = createRecChnListView(position, convertView,
							parent, cardData);
				} else if (cardData.type == CardType.RECOMMEND_IMAGE_CHANNEL_LIST_TOP) {
					convertView2 = createRecommendImageChannelView(position,
							convertView, parent, cardData);
				} else if (cardData.type == CardType.FORUM_CARD) {
					convertView2 = createForumItemView(position, convertView,
							parent, cardData);
				} else if (cardData.type == CardType.WEIBO_CARD) {
					convertView2 = createWeiboView(position, convertView,
							parent, cardData);
				} else if (cardData.type == CardType.INTEREST_GRAPH_CARD) {
					convertView2 = createInterestGraphView(position,
							convertView, parent, cardData);
				} else if (cardData.type == CardType.ITINERARY_CARD) {
					convertView2 = createItineraryView(position, convertView,
							parent, cardData);
				} else if (cardData.type == CardType.LIVE_SPORTS_CARD ) {
					convertView2 = createLiveSportsView(position, convertView, parent, cardData);
				} else if (cardData.type == CardType.LIVE_SPORTS_TWO_CARD ) {
					convertView2 = createLiveSportsTwoView(position, convertView, parent, cardData);
				} else if (cardData.type == CardType.WEATHER_CARD) {
					convertView2 = createWeatherView(position, convertView,
							parent, cardData);
				} else if( cardData.type == CardType.APP_RECOMMEND_FOUR_IMAGE_CARD){
					convertView2 = createAppRecommendFourImageView(position, convertView, parent, cardData);
				} else if( cardData.type == CardType.APP_RECOMMEND_ONE_IMAGE_CARD){
					convertView2 = createAppRecommendOneImageView(position, convertView, parent, cardData);
				} else if (cardData.type == CardType.MUSIC_ITEM_CARD) {
					convertView2 = createMusicItemView(position, convertView, parent, cardData);
				} else if( cardData.type == CardType.VIDEO_LIVE_LARGE){
                    convertView2 = createVideoLiveLargeView(position, convertView, parent, cardData);
				} else if (cardData.type == CardType.VIDEO_LIVE_SMALL) {
					// VIDEO_LIVE_SMALL and NOVEL_PROMOTION also reuse the small-image news card,
					// each in its own view-type bucket.
					convertView2 = createNewsSmallImageView(position, convertView, parent, cardData);
				} else if (cardData.type == CardType.VIDEO_LIVE_FLOW) {
					convertView2 = createVideoLiveFlowView(position, convertView, parent, cardData);
				} else if (cardData.type == CardType.COLUMN_CARD) {
					convertView2 = createColumnView(position, convertView, parent, cardData);
				} else if (cardData.type == CardType.CHARGEABLE_CLOUMN_CARD) {
					convertView2 = createChargeAudioListView(position, convertView, parent, cardData);
				} else if (cardData.type == CardType.GALLERY_CARD) {
					convertView2 = createGalleryView(position, convertView, parent, cardData);
				} else if (cardData.type == CardType.NEWS_1_LEFT_BIG_IMAGE) {
					convertView2 = createOneLeftPictureView(position, convertView, parent, cardData);
				} else if (cardData.type == CardType.NEWS_1_LEFT_BIG_IMAGE_AND_2_EQUAL_SIZE_IMAGE) {
					convertView2 = createThreeCardLeftPictureView(position, convertView, parent, cardData);
				}else if (cardData.type == CardType.PICTURE_GALLERY_OUTSIDE_CHANNEL_BIG_PICTURE) {
					convertView2 = createOutsideBigPictureView(position, convertView, parent, cardData);
				}else if (cardData.type == CardType.PICTURE_GALLERY_OUTSIDE_CHANNEL_SMALL_PICTURE) {
					convertView2 = createOutsideSmallPictureView(position, convertView, parent, cardData);
				}else if (cardData.type == CardType.PICTURE_GALLERY_3_EQUAL_SIZE_PICTURES) {
					convertView2 = createPictureGallery3View(position, convertView, parent, cardData);
				}else if (cardData.type == CardType.PICTURE_GALLERY_1_PICTURE) {
					convertView2 = createPictureGallery1View(position, convertView, parent, cardData);
				}else if (cardData.type == CardType.PICTURE_GALLERY_4_PICTURES) {
					convertView2 = createPictureGallery4View(position, convertView, parent, cardData);
				}else if (cardData.type == CardType.PICTURE_GALLERY_1_ABOVE_2_BOTTOM) {
					convertView2 = createPictureGallery1Above2View(position, convertView, parent, cardData);
				}else if (cardData.type == CardType.PICTURE_GALLERY_2_ABOVE_1_BOTTOM) {
					convertView2 = createPictureGallery2Above1View(position, convertView, parent, cardData);
				}else if (cardData.type == CardType.PICTURE_GALLERY_2_PICTURES) {
					convertView2 = createPictureGallery2View(position, convertView, parent, cardData);
				}else if (cardData.type == CardType.RECOMMENDED_APPS_IN_HORIZONTAL) {
					convertView2 = createRecommendedAppsView(position, convertView, parent, cardData);
				}else if (cardData.type == CardType.APP_RECOMMEND_CHECK) {
					convertView2 = createAppRecommendCheckView(position, convertView, parent, cardData);
				}else if (cardData.type == CardType.APP_RECOMMEND_CHECK_WITH_RED_ICON) {
					convertView2 = createAppRecommendCheckRedIconView(position, convertView, parent, cardData);
				}else if (cardData.type == CardType.APPCARD_WITH_NEWS) {
					convertView2 = createAppCardWithNewsView(position, convertView, parent, cardData);
				}else if (cardData.type == CardType.APPCARD_LIKE_NEWS) {
					convertView2 = createAppCardLikeNewsView(position, convertView, parent, cardData);
				}else if (cardData.type == CardType.MOVIE_REVIEW_CARD) {
					convertView2 = createMovieReviewView(position, convertView, parent, cardData);
				}else if (cardData.type == CardType.MOVIE_DESC_CARD) {
					convertView2 = createMovieDescView(position, convertView, parent, cardData);
				}else if (cardData.type == CardType.HIT_MOVIE_CARD) {
					convertView2 = createHitMovieView(position, convertView, parent, cardData);
				}else if( cardData.type == CardType.REMINDER_CARD) {
					convertView2 = createReminderView(position, convertView, parent, cardData);
                }else if( cardData.type == CardType.ONLY_TITLE_HEADER) {
					convertView2 = createOnlyTitleHeaderView(position, convertView, parent, cardData);
				}else if (cardData.type == CardType.CITY_ACITVITY) {
					convertView2 = createCityActivityView(position, convertView, parent, cardData);
				}else if (cardData.type == CardType.PHONE_OFFER) {
					convertView2 = createPhoneOfferView(position, convertView, parent, cardData);
				}else if (cardData.type == CardType.NOVEL_PROMOTION) {
					convertView2 = createNewsSmallImageView(position, convertView, parent, cardData);
				}else if (cardData.type == CardType.CHANNEL_RECOMMEND) {
					convertView2 = createChannelRecommendView(position, convertView, parent, cardData);
				}else if (cardData.type == CardType.FENDA_CARD) {
					convertView2 = createFendaView(position, convertView, parent, cardData);
				}else if (cardData.type == CardType.AUDIO_LIST) {
					convertView2 = createAudioListView(position, convertView, parent, cardData);
				} else if (cardData.type == CardType.CAR_QUOTED_PRICE_CARD) {
					convertView2 = createCarQuotedPriceView(position, convertView, parent, cardData);
				}else if (cardData.type == CardType.SMALL_WEATHER) {
					convertView2 = createSmallWeatherView(position, convertView, parent, cardData);
				}else if ( cardData.type == CardType.VIDEO_TOPIC ) {
					convertView2 = createNewsVideoTopicView(position, convertView, parent, cardData);
				}
				else if ( cardData.type == CardType.YIDIANHAO_PROMOTION_CARD ) {
					convertView2 = createWellaTroHaoPromotionView(position, convertView, parent, cardData);
				}
				else if ( cardData.type == CardType.CHANNEL_SUBSCRIBE_SMALL ) {
					convertView2 = createChannelSubscribeSmallView(position, convertView, parent, cardData);
				}
				else if ( cardData.type == CardType.CHANNEL_SUBSCRIBE_LARGE ) {
					convertView2 = createChannelSubscribeLargeView(position, convertView, parent, cardData);
				}
				else if ( cardData.type == CardType.JOKE_TITLE_CARD ) {
					convertView2 = createJokeTitleView(position, convertView, parent, cardData);
				}
				else if ( cardData.type == CardType.TOMORROW_WEATHER_CARD ) {
					convertView2 = createTomorrowWeatherView(position, convertView, parent, cardData);
				}
				else if ( cardData.type == CardType.MAIN_PAGE_ITINERARY_CARD ) {
					convertView2 = createMainPageItineraryView(position, convertView, parent, cardData);
				}
				else if ( cardData.type == CardType.INPUT_STOCK_CARD) {
					convertView2 = createInputStockView(position, convertView, parent, cardData);
				}else if ( cardData.type == CardType.YIDIANHAO_RECOMMNED) {
					convertView2 = createRecommendWeMediaView(position, convertView, parent, cardData);
				}else if ( cardData.type == CardType.WEIBO_PIC_CARD) {
					convertView2 = createWeiboCelebrityPicView(position, convertView, parent, cardData);
				}else if( cardData.type == CardType.HOT_BOOKS){
					convertView2 = createHotBookListView(position, convertView, parent, cardData);
				}
				else if ( cardData.type == CardType.AMAZING_COMMENT_CARD) {
					convertView2 = createAmazingCommentView(position, convertView, parent, cardData);
				}
				else {
					// Unknown types fall through to the recycled view, or to null; a null leads to
					// the placeholder and the error report below.
					convertView2 = convertView;
				}
			} catch (Exception e) {
				if ("http://a1.newsapi.example/Website/".startsWith("http://a3")) {
					throw e;
				}
			}

			// Covers the channel-subscribe cards outside a content list, creators that threw, and
			// unhandled types with no recycled view. The one-pixel placeholder keeps the list from
			// receiving null, and the failure is reported with the CardType ordinal.
			if (convertView2 == null) {
				convertView2 = createPlaceholderView(parent);
				ReportTracker.reportListItemError(
						convertView2.getContext(), cardData.type.ordinal());
			}
		}

		return (convertView2 != null ? convertView2 : convertView);
	}

	/**
	 * Only attaches the entry as the view's tag; no data is bound here.
	 */
	private View createJokeTitleView(int position, View convertView, ViewGroup parent, CardItem cardData) {
		JokeTitleCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new JokeTitleCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (JokeTitleCardView) convertView;
		}
		view.setTag(cardData);
		return convertView2;
	}

	/**
	 * Like most creators here: build a new card from the parent's context when nothing is
	 * recycled, otherwise cast the recycled view, then bind the entry. The returned view is the
	 * new or recycled instance.
	 */
	private View createJokePictureView(int position, View convertView, ViewGroup parent, CardItem cardData) {
		JokePictureCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new JokePictureCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (JokePictureCardView) convertView;
		}

		// The first-item flag is true only at adapter position 0, and that position counts the
		// group header whenever one was added.
		view.setItemData(container, cardData, position, (0 == position) ? true : false, listType);
		view.setTag(cardData);
		return convertView2;
	}

	/**
	 * The picture-gallery creators bind the host and the whole CardItem, and set no tag.
	 */
	private View createPictureGallery1Above2View(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		PictureGallery1Above2BottomPicturesCardView view = null;
		View convertView2 = convertView;
		if (convertView == null){
			view = new PictureGallery1Above2BottomPicturesCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (PictureGallery1Above2BottomPicturesCardView) convertView;
		}
		view.setItemData(container, cardData);
		return convertView2;
	}
	
	private View createPictureGallery2View(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		PictureGallery2PicturesCardView view = null;
		View convertView2 = convertView;
		if (convertView == null){
			view = new PictureGallery2PicturesCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (PictureGallery2PicturesCardView) convertView;
		}
		view.setItemData(container, cardData);
		return convertView2;
	}
	
	private View createPictureGallery2Above1View(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		PictureGallery2Above1BottomPicturesCardView view = null;
		View convertView2 = convertView;
		if (convertView == null){
			view = new PictureGallery2Above1BottomPicturesCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (PictureGallery2Above1BottomPicturesCardView) convertView;
		}
		view.setItemData(container, cardData);
		return convertView2;
	}
	private View createPictureGallery4View(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		PictureGallery4PicturesCardView view = null;
		View convertView2 = convertView;
		if (convertView == null){
			view = new PictureGallery4PicturesCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (PictureGallery4PicturesCardView) convertView;
		}
		view.setItemData(container, cardData);
		return convertView2;
	}
	
	/**
	 * Binds with the host and the CardItem, like the other gallery layouts; the variant for
	 * smaller pictures also sets the deferred-load flag first.
	 */
	private View createOutsideBigPictureView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		PictureGalleryOutsideChannelBigPictureCardView view = null;
		View convertView2 = convertView;
		if (convertView == null){
			view = new PictureGalleryOutsideChannelBigPictureCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (PictureGalleryOutsideChannelBigPictureCardView) convertView;
		}
		view.setItemData(container, cardData);
		return convertView2;
	}
	
	private View createOutsideSmallPictureView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		PictureGalleryOutsideChannelSmallPictureCardView view = null;
		View convertView2 = convertView;
		if (convertView == null){
			view = new PictureGalleryOutsideChannelSmallPictureCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (PictureGalleryOutsideChannelSmallPictureCardView) convertView;
		}
		// setNeedDerralLoad is called before setItemData, so the flag is already in place when
		// binding runs; the small-image, audio and app-card creators follow the same order.
		view.setNeedDerralLoad();
		view.setItemData(container, cardData);
		return convertView2;
	}
	
	private View createPictureGallery1View(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		PictureGallery1PictureCardView view = null;
		View convertView2 = convertView;
		if (convertView == null){
			view = new PictureGallery1PictureCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (PictureGallery1PictureCardView) convertView;
		}
		view.setItemData(container, cardData);
		return convertView2;
	}
	
	/**
	 * Same flow as the other gallery creators; the recycled view cast relies on the view-type
	 * mapping in getItemViewType.
	 */
	private View createPictureGallery3View(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		PictureGallery3EqualSizePicturesCardView view = null;
		View convertView2 = convertView;
		if (convertView == null){
			view = new PictureGallery3EqualSizePicturesCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (PictureGallery3EqualSizePicturesCardView) convertView;
		}
		view.setItemData(container, cardData);
		return convertView2;
	}

	/**
	 * Like the other news layouts, both left-picture cards go through bindBaseCard, so they share
	 * the campaign rule and advertorial tracking.
	 */
	private View createThreeCardLeftPictureView(int position,
			View convertView, ViewGroup parent, CardItem cardData) {
		ThreeCardofOneLeftPictureCardView view = null;
		View convertView2 = convertView;
		if (convertView == null){
			view = new ThreeCardofOneLeftPictureCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (ThreeCardofOneLeftPictureCardView) convertView;
		}
		bindBaseCard(view, position, cardData);
		return convertView2;
	}

	private View createOneLeftPictureView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		OneLeftPictureCardView view = null;
		View convertView2 = convertView;
		if (convertView == null){
			view = new OneLeftPictureCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (OneLeftPictureCardView) convertView;
		}
		bindBaseCard(view, position, cardData);
		return convertView2;
	}

	/**
	 * Builds a transparent view one pixel tall and as wide as the list, used wherever a card
	 * cannot or should not be shown. Without a parent it uses the host's context and gets no
	 * background or layout params.
	 */
	private View createPlaceholderView(ViewGroup parent) {
		View view = null;
		if (parent == null) {
			view = new View(container.getContext());
		} else {
			view = new View(parent.getContext());
			view.setBackgroundColor(parent.getResources().getColor(
					R.color.transparent));
			view.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		return view;
	}
	
	/**
	 * The same as bindBaseCard except that no campaign flag is passed to the view.
	 */
	private void bindSmallFrontCard(NewsSmallFrontCardView view, int position,
			CardItem cardData) {
		view.setItemData(container, cardData, listType);
		view.setTag(cardData);
		// Only NewsItem2 data is reported as an advertorial show, and only when a pool exists,
		// which means only for ListView hosts.
		if (cardData.data instanceof NewsItem2) {
			NewsItem2 news = (NewsItem2) cardData.data;
			if (cardViewPool!= null) {
				cardViewPool.trackAdvertorialShow(news);
			}
		}
	}
	
	/**
	 * Binds a news card and tags it with the entry. The campaign flag is false for list types 10,
	 * 14 and 16 and true otherwise. For example, listType 14 gives showCampaign = false, and
	 * listType 0 gives true.
	 */
	private void bindBaseCard(NewsBaseCardView view, int position,
			CardItem cardData) {
		boolean showCampaign = listType != 10
				&& listType != 14 && listType != 16;
		view.setItemData(container, cardData, showCampaign, listType);
		view.setTag(cardData);
		// Each bind reports the item again, whether the view is new or recycled.
		if (cardData.data instanceof NewsItem2) {
			NewsItem2 news = (NewsItem2) cardData.data;
			if (cardViewPool!= null) {
				cardViewPool.trackAdvertorialShow(news);
			}
		}
	}

	/**
	 * The small-front layout goes through bindSmallFrontCard instead of bindBaseCard.
	 */
	private View createNewsSmallFrontView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		NewsSmallFrontCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new NewsSmallFrontCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (NewsSmallFrontCardView) convertView;
		}
		
		bindSmallFrontCard(view, position, cardData);
		return convertView2;
	}
	
	private View createNewsNoImageView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		NewsNoImageCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new NewsNoImageCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (NewsNoImageCardView) convertView;
		}
		
		bindBaseCard(view, position, cardData);
		return convertView2;
	}

	/**
	 * Sets the deferred-load flag before the shared bind, on both new and recycled views.
	 */
	private View createNewsSmallImageView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		NewsSmallImageCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new NewsSmallImageCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (NewsSmallImageCardView) convertView;
		}
        view.setNeedDerralLoad();
		bindBaseCard(view, position, cardData);
		return convertView2;
	}

	/**
	 * The recycled view is cast to NewsBaseCardView rather than to the concrete big-image class,
	 * which is enough for bindBaseCard.
	 */
	private View createNewsBigImageView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		NewsBaseCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			// The seen-document mark is made with the push token, and only when a new card is
			// constructed; binding a recycled card does not repeat it.
			GlobalDataCache.getInstance().getUserData().markSeenDoc(
					CommonBusinessModule.getInstance().pushToken);
			view = new NewsBigImageCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (NewsBaseCardView) convertView;
		}
		bindBaseCard(view, position, cardData);
		return convertView2;
	}
	/**
	 * Like the big-image creator, this casts a recycled view only to the base card class before
	 * the shared bind.
	 */
	private View createNewsVideoTopicView(int position, View convertView,
			ViewGroup parent, CardItem cardData){
		NewsBaseCardView view=null;
		View convertView2 = convertView;
		if(convertView == null){
			view = new NewsVideoTopicCardView(parent.getContext());
			convertView2=(View)view;
		}else{
			view = (NewsBaseCardView)convertView;
		}
		bindBaseCard(view,position,cardData);
		return convertView2;
	}

	private View createNews2EqualView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		News2EqualSizeImageCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new News2EqualSizeImageCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (News2EqualSizeImageCardView) convertView;
		}
		bindBaseCard(view, position, cardData);
		return convertView2;
	}

	private View createNews3EqualView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		News3EqualSizeImageCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new News3EqualSizeImageCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (News3EqualSizeImageCardView) convertView;
		}
		bindBaseCard(view, position, cardData);
		return convertView2;
	}

	private View createMultiImageNewsView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		MultiImageNewsCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new MultiImageNewsCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (MultiImageNewsCardView) convertView;
		}
		bindBaseCard(view, position, cardData);
		return convertView2;
	}

	/**
	 * Unlike most creators, the PK card receives the position before the data.
	 */
	private View createPKView(int position, View convertView, ViewGroup parent,
			CardItem cardData) {
		PKCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new PKCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (PKCardView) convertView;
		}
		// The PK card takes the raw item data and position, not the CardItem wrapper.
		view.setItemData(container, position, cardData.data);
		view.setTag(cardData);
		return convertView2;
	}

	/**
	 * Joke cards get the host, the entry, its position, a first-item flag and the list type; the
	 * flag is true only at position 0.
	 */
	private View createJokeView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		JokeCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new JokeCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (JokeCardView) convertView;
		}

		view.setItemData(container, cardData, position, (0 == position) ? true
				: false, listType);
		view.setTag(cardData);
		return convertView2;
	}

	private View createJokeGifView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		JokeGifCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new JokeGifCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (JokeGifCardView) convertView;
		}

		view.setItemData(container, cardData, position, (0 == position) ? true
				: false, listType);
		view.setTag(cardData);
		return convertView2;
	}

	/**
	 * The picture card's first-item flag is always passed as false, regardless of position.
	 */
	private View createBeautyView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		BeautyCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new BeautyCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (BeautyCardView) convertView;
		}

		view.setItemData(container, cardData, position, false, listType);
		view.setTag(cardData);

		// Records the entry's docId with PictureLogger on every bind, new or recycled.
		PictureLogger.getInstance().addSeenUrl(cardData.data.docId);
		return convertView2;
	}
	
	/**
	 * The column, paid-audio-list and gallery cards receive the raw data object, not the CardItem
	 * wrapper, and set no tag.
	 */
	private View createColumnView(int position, View convertView,
			ViewGroup parent,CardItem cardData){
		ColumnCardView view = null;
		View convertView2 = convertView;
		if(convertView == null){
			view = new ColumnCardView(parent.getContext());
			convertView2=(View)view;
		}else{
			view = (ColumnCardView)convertView;
		}
		view.setItemData(container, cardData.data);
		return convertView2;
	}
	private View createChargeAudioListView(int position, View convertView, ViewGroup parent,CardItem cardData){
		ChargeAudioListCardView view = null;
		View convertView2 = convertView;
		if(convertView == null){
			view = new ChargeAudioListCardView(parent.getContext());
			convertView2 = (View)view;
		}else{
			view = (ChargeAudioListCardView)convertView;
		}
		view.setItemData(container, cardData.data);
		return convertView2;
	}
	private View createGalleryView(int position, View convertView,
			ViewGroup parent,CardItem cardData){
		// Gallery cards are also the views whose auto-scroll is cancelled when the ListView moves
		// them to scrap.
		GalleryCardView view = null;
		View convertView2 = convertView;
		if(convertView == null){
			view = new GalleryCardView(parent.getContext());
			convertView2=(View)view;
		}else{
			view = (GalleryCardView)convertView;
		}
		view.setItemData(container, cardData.data);
		return convertView2;
	}
	private View createRecommendedAppsView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		RecommendedAppsInHorizontalCardView view;
		View convertView2 = convertView;
		if(convertView == null){
			view = new RecommendedAppsInHorizontalCardView(parent.getContext());
			convertView2 = (View)view;
		}else{
			view = (RecommendedAppsInHorizontalCardView)convertView;
		}
		view.setItemData(container, cardData.data);
		return convertView2;
	}

	/**
	 * The header and footer cards take the data first and the host second, the reverse of most
	 * binders.
	 */
	private View createCommonHeaderView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		CommonHeaderCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new CommonHeaderCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (CommonHeaderCardView) convertView;
		}
		view.setItemData(cardData.data, container);
		return convertView2;
	}
	
	/**
	 * Gets no position; it receives the current DataSource along with the host.
	 */
	private View createEditorHotTopicView(View convertView,
										  ViewGroup parent, CardItem cardData, DataSource channelData) {
		EditorHotTopicCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new EditorHotTopicCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (EditorHotTopicCardView) convertView;
		}
		view.setItemData(cardData.data, container, channelData);
		return convertView2;
	}
	private View createCommonFooterView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		CommonFooterCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new CommonFooterCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (CommonFooterCardView) convertView;
		}
		view.setItemData(cardData.data, container);
		return convertView2;
	}

	private View createTestingView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		TestingCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new TestingCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (TestingCardView) convertView;
		}
		view.setItemData(cardData.data, container);
		return convertView2;
	}

	/**
	 * Binds the raw data first and the host second, without a tag.
	 */
	private View createHotSearchView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		HotSearchCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new HotSearchCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (HotSearchCardView) convertView;
		}
		view.setItemData(cardData.data, container);
		return convertView2;
	}

	/**
	 * The function cards bind the whole CardItem and never see the host.
	 */
	private View createFunctionBigView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		FunctionBigCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new FunctionBigCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (FunctionBigCardView) convertView;
		}
		view.setItemData(cardData);
		return convertView2;
	}

	private View createFunctionSmallView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		FunctionSmallCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new FunctionSmallCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (FunctionSmallCardView) convertView;
		}
		view.setItemData(cardData);
		return convertView2;
	}

	/**
	 * Receives only the raw data; neither the host nor the list type is passed.
	 */
	private View createBaikeView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		BaikeCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new BaikeCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (BaikeCardView) convertView;
		}
		view.setItemData(cardData.data);
		return convertView2;
	}

	private View createQihuSearchView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		QihuSearchCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new QihuSearchCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (QihuSearchCardView) convertView;
		}
		view.setItemData(cardData.data);
		return convertView2;
	}

	/**
	 * Builds or reuses an audio card and writes a source id into the item before binding it.
	 */
	private View createAudioView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		AudioCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new AudioCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (AudioCardView) convertView;
		}
		// Precedence: a non-empty sourceIdOverride is used first, then a non-empty
		// fallbackSourceId; if both are empty, the item keeps its own id. The item is changed in
		// place, so the written id stays on it after this bind.
		if (!TextUtils.isEmpty(sourceIdOverride)) {
			((AudioItem2) cardData.data).audioSourceId = sourceIdOverride;
		} else if (!TextUtils.isEmpty(fallbackSourceId)) {
			((AudioItem2) cardData.data).audioSourceId = fallbackSourceId;
		}
        view.setNeedDerralLoad();
		view.setItemData(container, cardData, (AudioItem2) cardData.data,
				position);
		return convertView2;
	}

	private View createSearchChannelView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		CardSearchChannelView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new CardSearchChannelView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (CardSearchChannelView) convertView;
		}
		view.setItemData(cardData.data, container);
		return convertView2;
	}

	/**
	 * Tagging the view with the entry is only done for some creators, including both stock-index
	 * cards.
	 */
	private View createStockIndexView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		StockIndexCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new StockIndexCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (StockIndexCardView) convertView;
		}
		view.setItemData(cardData.data);
		view.setTag(cardData);
		return convertView2;
	}

	private View createStockIndexNewView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		StockIndexNewCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new StockIndexNewCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (StockIndexNewCardView) convertView;
		}
		// The newer stock-index card also receives the host and the list type.
		view.setItemData(container, cardData.data, listType);
		view.setTag(cardData);
		return convertView2;
	}

	/**
	 * Inflates the header from a layout whose root is the header class itself. The group comes
	 * from the host, not from the CardItem, so every group header shows the host's current group.
	 */
	private View createGroupChnsHeaderView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		CardGroupChnsHeaderView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			convertView2 = inflater.inflate(
					R.layout.card_group_channels_header, parent, false);
			view = (CardGroupChnsHeaderView) convertView2;
		} else {
			// convertView2 already equals the recycled view here, so the cast reuses it.
			view = (CardGroupChnsHeaderView) convertView2;
		}
		view.setData(container.getGroup());
		return convertView2;
	}

	private View createGroupAppChnsHeaderView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		CardGroupAppChnsHeaderView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			convertView2 = inflater.inflate(
					R.layout.card_group_app_channels_header, parent, false);
			view = (CardGroupAppChnsHeaderView) convertView2;
		} else {
			view = (CardGroupAppChnsHeaderView) convertView2;
		}
		view.setData(container.getGroup());
		return convertView2;
	}

	private View createStockMarketView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		StockMarketCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new StockMarketCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (StockMarketCardView) convertView;
		}
		// The boolean is true only for the card at adapter position 0.
		view.setItemData(cardData.data,
				position == 0);
		return convertView2;
	}

	private View createLocal58View(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		Local58CardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new Local58CardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (Local58CardView) convertView;
		}
		view.setItemData(cardData.data);
		return convertView2;
	}

	/**
	 * Returns the first card whose data docId matches id, or null. startPosition is taken in list
	 * rows, so the ListView header count is subtracted first. Example: with 2 headers, a start of
	 * 5 begins at card 3, and a start of 1 is clamped to card 0.
	 */
	public CardItem findCardById(String id, int startPosition, int endPosition) {
		if (cards == null || id == null) {
			return null;
		}
		// Passing -1 sets the end to the last card index.
		if (endPosition == -1) {
			endPosition = cards.size() - 1;
		}
		CardItem card = null;
		CardItem cardFound = null;
		int headerCount = 0;
		// Header rows are only counted for a ListView; RecyclerView hosts subtract nothing.
		if (container.getRefreshableView() instanceof ListView) {
			headerCount = ((ListView) container.getRefreshableView())
					.getHeaderViewsCount();
		}
		startPosition -= headerCount;
		if (startPosition < 0) {
			startPosition = 0;
		}
		// The loop stops before endPosition. Any exception while reading a card, for instance from
		// null data, is swallowed, and the scan moves on to the next index.
		for (int i = startPosition; i < endPosition; ++i) {
			try {
				card = cards.get(i);
				if (card == null)
					continue;
				if (TextUtils.equals(id, card.data.docId)) {
					cardFound = card;
					break;
				}
			} catch (Exception e) {
			}
		}
		return cardFound;
	}

	/**
	 * Inflates the last-read marker layout when nothing is recycled and attaches a new click
	 * listener to its text on every bind. A click sets the editor topic when the host is a
	 * NewsListView, clears the host's loading state, reports the channel source and logs a refresh
	 * event.
	 */
	public View createLastReadPosView(View convertView, ViewGroup parent) {
		View view = convertView;
		if (convertView == null) {
			view = inflater.inflate(R.layout.card_news_last_read_pos_item,
					parent, false);
		}
		((TextView) view.findViewById(com.wellatro.ad.R.id.text)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The click-trace enter and exit calls bracket the whole handler body.
						NBSEventTraceEngine.onClickEventEnter(view, this);
						// With no host, the click does nothing beyond the trace calls.
						if (container != null) {
							if (container instanceof NewsListView){
								((NewsListView)container).setEditorTopicIfNeed();
							}
							container.setLoading(false);
							Context context = view.getContext();
							if (context != null){
								// The channel is looked up by the adapter's channelId and the
								// device token; the source is only reported from an
								// HipuBaseAppCompatActivity, together with its page id, the tokens
								// and the list type.
								ChannelInfo2 channelInfo = GlobalDataCache.getInstance()
										.getChannel(channelId, CommonBusinessModule.getInstance().deviceToken);
								if (context instanceof HipuBaseAppCompatActivity){
									UserActionReporter.reportChannelSource(
										((HipuBaseAppCompatActivity)context).getPageEnumid(), 
										channelInfo, CommonBusinessModule.getInstance().deviceToken, 
										CommonBusinessModule.getInstance().pushToken, listType);
								}
							}
							ReportTracker.onEvent(view.getContext(), "refreshByLastPos");
						}
						NBSEventTraceEngine.onClickEventExit();
					}
				});

		return view;
	}

	public View createQAListView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		QAListCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new QAListCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (QAListCardView) convertView;
		}
		view.setItemData(cardData.data);
		return convertView2;
	}

	/**
	 * Handles two data shapes. A ChannelListData is turned into NavigationItem entries and shown
	 * with cardType 34; a NavigationColumns with at least one item is shown as is with cardType
	 * 35. In every other case setData is not called, so a recycled view keeps the items it was
	 * last given.
	 */
	public View createTopChannelsView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		View convertView2 = convertView;
		if (convertView == null) {
			convertView2 = inflater.inflate(R.layout.card_news_top_rec_chns_line,
					parent, false);
		}
		// The cast holds because the inflated layout's root is a ListNaviTabCardView.
		ListNaviTabCardView view  = (ListNaviTabCardView) convertView2;
		if( cardData.data instanceof ChannelListData){
			ChannelListData recommendChannels = (ChannelListData) cardData.data;
			if (recommendChannels.channels != null) {
				int n = recommendChannels.channels.size();
				ArrayList<NavigationItem> items = new ArrayList<NavigationItem>();
				// Each channel becomes one CHANNEL-template item that copies its name, image,
				// docId (as interestId), meta, pageId and impId; order and count match the channel
				// list.
				for (int i = 0; i < n; ++i) {
					ChannelInfo2 channel = recommendChannels.channels.get(i);
					NavigationItem item = new NavigationItem();
					item.template = TemplateType.CHANNEL;
					item.name = channel.name;
					item.image = channel.image;
					item.interestId = channel.docId;
					item.meta = channel.meta;
					item.pageId = channel.pageId;
					item.impId = channel.impId;
					items.add(item);
				}
				// cardType is set before setData here, so the view already holds the value while
				// it binds the items.
				view.cardType = 34;
				view.setData(items,channelData);
			}
		} else if (cardData.data instanceof NavigationColumns) {
			NavigationColumns navigationColumns = (NavigationColumns) cardData.data;
			if (navigationColumns.count() > 0) {
				view.cardType = 35;
				view.setData(navigationColumns.getItems(),channelData);
			}
		}
		
		return convertView2;
	}
	
	/**
	 * The data must be NavigationColumns. Any other type throws ClassCastException before the view
	 * is returned, so getView shows a placeholder.
	 */
	public View createRecommendChannelWithImageView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		RecommendedChannelWithImageCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new RecommendedChannelWithImageCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (RecommendedChannelWithImageCardView) convertView;
		}
		view.setData((NavigationColumns) cardData.data);
		view.cardType = 35;
		return convertView2;
	}
	
	/**
	 * Same contract as the creator above: NavigationColumns data, with cardType 35 assigned after
	 * binding.
	 */
	public View createRecommendImageChannelView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		RecommendedImageChannelCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new RecommendedImageChannelCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (RecommendedImageChannelCardView) convertView;
		}
		view.setData((NavigationColumns) cardData.data);
		view.cardType = 35;
		return convertView2;
	}

	/**
	 * Binds only the raw data.
	 */
	public View createRecChnListView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		RecChnListCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new RecChnListCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (RecChnListCardView) convertView;
		}
		view.setItemData(cardData.data);
		return convertView2;
	}

	public View createForumItemView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		ForumItemCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new ForumItemCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (ForumItemCardView) convertView;
		}
		view.setItemData(cardData.data);
		return convertView2;
	}

	/**
	 * Receives only the raw data, with no host and no tag.
	 */
	public View createWeiboView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		WeiboCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new WeiboCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (WeiboCardView) convertView;
		}
		view.setItemData(cardData.data);
		return convertView2;
	}

	/**
	 * Receives the host and the raw data, as do the itinerary, interest, weather and music cards.
	 */
	public View createCityActivityView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		CityActivityCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new CityActivityCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (CityActivityCardView) convertView;
		}

		view.setItemData(container, cardData.data);
		return convertView2;
	}

	public View createItineraryView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		ItineraryCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new ItineraryCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (ItineraryCardView) convertView;
		}
		view.setItemData(container, cardData.data);
		return convertView2;
	}
	
	/**
	 * Also receives the refreshMarked flag, which cleanupRefreshMarkers sets on the card directly
	 * after a refresh marker.
	 */
	public View createLiveSportsView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		LiveSportsView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new LiveSportsView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (LiveSportsView) convertView;
		}
		view.setItemData(cardData.data, cardData.refreshMarked);
		return convertView2;
	}

	public View createInterestGraphView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		InterestGraphCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new InterestGraphCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (InterestGraphCardView) convertView;
		}
		view.setItemData(container, cardData.data);
		return convertView2;
	}

	/**
	 * The host is passed so the card can reach the list it sits in.
	 */
	public View createWeatherView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		WeatherCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new WeatherCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (WeatherCardView) convertView;
		}
		view.setItemData(container, cardData.data);
		return convertView2;
	}

	/**
	 * Binds with the source's fromHot value, so a source must be bound. Position 0 binds the
	 * card's header part; every other position binds its child views.
	 */
	public View createVideoLiveLargeView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		VideoLiveWithLargeImageCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new VideoLiveWithLargeImageCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (VideoLiveWithLargeImageCardView) convertView;
		}
		view.setItemData(container, cardData, position, false, listType, channelData.fromHot);
		view.setTag(cardData);
		
		// The position is only logged when the log level is VERBOSE or lower.
		if( LogUtils.getLogLevel() <= Log.VERBOSE){
			Log.d(TAG, "showVideoLiveWithLargeImageCard: position:" + position);
		}
		if( 0 == position ){
			view.bindHeader();
		}
		else{
			view.bindChildViews();
		}
		return convertView2;
	}
	
	/**
	 * Binds like the large live-video card but has no header or child split.
	 */
	public View createVideoLiveFlowView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		VideoLiveForFlowCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new VideoLiveForFlowCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (VideoLiveForFlowCardView) convertView;
		}
		view.setItemData(container, cardData, position, false, listType, channelData.fromHot);
		view.setTag(cardData);

		return convertView2;
	}

	/**
	 * Both app-recommend image cards bind the whole CardItem with the host.
	 */
	public View createAppRecommendFourImageView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		AppRecommendFourImageCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new AppRecommendFourImageCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (AppRecommendFourImageCardView) convertView;
		}
		view.setItemData(container, cardData);
		return convertView2;
	}

	public View createAppRecommendOneImageView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		AppRecommendOneImageCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new AppRecommendOneImageCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (AppRecommendOneImageCardView) convertView;
		}
		view.setItemData(container, cardData);
		return convertView2;
	}

	public View createMusicItemView(int position, View convertView, ViewGroup parent, CardItem cardData) {
		MusicItemCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new MusicItemCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (MusicItemCardView) convertView;
		}
		view.setItemData(container, cardData.data);
		return convertView2;
	}
	
	/**
	 * The two check-style app cards take only the CardItem.
	 */
	public View createAppRecommendCheckView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		AppRecommendCheckCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new AppRecommendCheckCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (AppRecommendCheckCardView) convertView;
		}
		view.setItemData(cardData);
		return convertView2;
	}
	
	public View createAppRecommendCheckRedIconView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		AppRecommendCheckWithRedIconCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new AppRecommendCheckWithRedIconCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (AppRecommendCheckWithRedIconCardView) convertView;
		}
		view.setItemData(cardData);
		return convertView2;
	}
	
	/**
	 * App cards always get a campaign flag of true, unlike bindBaseCard, which turns it off for
	 * some list types.
	 */
	public View createAppCardWithNewsView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		AppCardWithNewsView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new AppCardWithNewsView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (AppCardWithNewsView) convertView;
		}
        view.setNeedDerralLoad();
		view.setItemData(container, cardData, true, listType);
		return convertView2;
	}
	
	/**
	 * Same binding as the app card with news: the deferred-load flag first, then a campaign flag
	 * of true.
	 */
	public View createAppCardLikeNewsView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		AppCardLikeNewsView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new AppCardLikeNewsView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (AppCardLikeNewsView) convertView;
		}
        view.setNeedDerralLoad();
		view.setItemData(container, cardData, true, listType);
		return convertView2;
	}


	/**
	 * Returns the adapter's own list rather than a copy; a caller's edits show up in the adapter
	 * until the next rebuild replaces the list.
	 */
	public ArrayList<CardItem> getCards() {
		return cards;
	}

	/**
	 * The data must be NavigationColumns, as with the recommended-channel image cards.
	 */
	private View createHitMovieView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		HitMovieCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new HitMovieCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (HitMovieCardView) convertView;
		}
		view.setData((NavigationColumns) cardData.data);
		return convertView2;
	}

	/**
	 * The movie review and description cards bind like the app cards, with a campaign flag of
	 * true.
	 */
	private View createMovieReviewView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		MovieReviewCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new MovieReviewCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (MovieReviewCardView) convertView;
		}
		view.setItemData(container, cardData, true, listType);
		return convertView2;
	}
	
	/**
	 * Receives only the raw data, with no host.
	 */
	private View createReminderView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		ReminderCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new ReminderCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (ReminderCardView) convertView;
		}
		view.setItemData(cardData.data);
		return convertView2;
	}

	private View createMovieDescView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		MovieDescriptionCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new MovieDescriptionCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (MovieDescriptionCardView) convertView;
		}
		view.setItemData(container, cardData, true, listType);
		return convertView2;
	}
	
	/**
	 * Binds only the raw data.
	 */
	private View createOnlyTitleHeaderView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		OnlyTitleHeaderView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new OnlyTitleHeaderView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (OnlyTitleHeaderView) convertView;
		}
		view.setItemData(cardData.data);
		return convertView2;
	}

	private View createPhoneOfferView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		PhoneOfferCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new PhoneOfferCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (PhoneOfferCardView) convertView;
		}
		view.setItemData(cardData.data);
		return convertView2;
	}
	/**
	 * The channel-recommend, Q&A-style and audio-list cards all bind the CardItem, the host, true
	 * and the list type.
	 */
	private View createChannelRecommendView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		ChannelRecommendCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new ChannelRecommendCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (ChannelRecommendCardView) convertView;
		}
		view.setItemData(container, cardData, true, listType);
		return convertView2;
	}
	private View createFendaView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		FendaCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new FendaCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (FendaCardView) convertView;
		}
		view.setItemData(container, cardData, true, listType);
		return convertView2;
	}
	
	private View createAudioListView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		AudioListCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new AudioListCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (AudioListCardView) convertView;
		}
		view.setItemData(container, cardData, true, listType);
		return convertView2;
	}
	
	/**
	 * Receives only the raw data.
	 */
	private View createCarQuotedPriceView(int position,
			View convertView, ViewGroup parent, CardItem cardData) {
		CarQuotedPriceCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new CarQuotedPriceCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (CarQuotedPriceCardView) convertView;
		}
		view.setItemData(cardData.data);
		return convertView2;
	}
	/**
	 * Receives the host and the raw data.
	 */
	private View createSmallWeatherView(int position,
			View convertView, ViewGroup parent, CardItem cardData) {
		SmallWeatherCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new SmallWeatherCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (SmallWeatherCardView) convertView;
		}
		view.setItemData(container, cardData.data);
		return convertView2;
	}
	private View createWellaTroHaoPromotionView(int position,
			View convertView, ViewGroup parent, CardItem cardData) {
		WellaTroHaoPromotionCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new WellaTroHaoPromotionCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (WellaTroHaoPromotionCardView) convertView;
		}
		view.setItemData(cardData.data);
		return convertView2;
	}
	/**
	 * A new presenter is attached on every bind, built from the device token and the data's
	 * weMediaId and sourceId, so a recycled view never keeps the previous entry's presenter.
	 */
	private View createRecommendWeMediaView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		RecommendWeMediaCardView recommendWeMediaCardView = null;
		View convertView2 = convertView;
		if (convertView == null) {
			recommendWeMediaCardView = new RecommendWeMediaCardView(parent.getContext());
			convertView2 = (View) recommendWeMediaCardView;
		} else {
			recommendWeMediaCardView = (RecommendWeMediaCardView) convertView;
		}
		recommendWeMediaCardView.setPresenter(new RecommendWeMediaPresenter(recommendWeMediaCardView, CommonBusinessModule.getInstance().deviceToken,cardData.data.weMediaId,cardData.data.sourceId));
		recommendWeMediaCardView.setItemData(cardData.data);
		return convertView2;
	}
	/**
	 * Shows the card only when the parent's context is a ContentListActivity. Elsewhere it returns
	 * null, which getView replaces with a placeholder and reports as a list-item error.
	 */
	private View createChannelSubscribeSmallView(int position,
			View convertView, ViewGroup parent, CardItem cardData) {
		ChannelSubscribeSmallCardView view = null;
		View convertView2 = convertView;
		if (parent != null && !(parent.getContext() instanceof ContentListActivity)) {
			view = null;
			convertView2 = null;
		} else {
			if (convertView == null) {
				view = new ChannelSubscribeSmallCardView(parent.getContext());
				convertView2 = (View) view;
			} else {
				view = (ChannelSubscribeSmallCardView) convertView;
			}
			view.setItemData(cardData.data);
		}
		return convertView2;
	}
	/**
	 * Has the same ContentListActivity rule as the small subscribe card, and additionally reports
	 * an ad impression when the data carries JSON.
	 */
	private View createChannelSubscribeLargeView(int position,
			View convertView, ViewGroup parent, CardItem cardData) {
		ChannelSubscribeLargeCardView view = null;
		View convertView2 = convertView;
		if(parent != null && !(parent.getContext() instanceof ContentListActivity)){
			view = null;
			convertView2 = null;
		} else {
			if (convertView == null) {
				view = new ChannelSubscribeLargeCardView(parent.getContext());
				convertView2 = (View) view;
			} else {
				view = (ChannelSubscribeLargeCardView) convertView;
			}
			view.setItemData(cardData.data);
			// The data is cast to SubscribeCardData; the JSON is turned into an AdView whose
			// payload is the "logo_image" field, or an empty string when that field is missing.
			SubscribeCardData subscribeCardData  = (SubscribeCardData) cardData.data;
			if (subscribeCardData.json != null){
				AdView adData = AdView.fromJson(subscribeCardData.json);
				adData.payload = subscribeCardData.json.optString("logo_image");
				cardViewPool.trackAdShow(adData);
			}
		}
		return convertView2;
	}
	/**
	 * Receives the host and the raw data.
	 */
	private View createTomorrowWeatherView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		TomorrowWeatherCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new TomorrowWeatherCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (TomorrowWeatherCardView) convertView;
		}
		view.setItemData(container, cardData.data);
		return convertView2;
	}
	private View createMainPageItineraryView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		MainPageItineraryCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new MainPageItineraryCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (MainPageItineraryCardView) convertView;
		}
		view.setItemData(container, cardData.data);
		return convertView2;
	}
	/**
	 * Receives the host and the raw data.
	 */
	private View createInputStockView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		InputStockCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new InputStockCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (InputStockCardView) convertView;
		}
		view.setItemData(container,cardData.data);
		return convertView2;
	}
	private View createWeiboCelebrityPicView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		WeiboCelebrityPicCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new WeiboCelebrityPicCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (WeiboCelebrityPicCardView) convertView;
		}
		view.setItemData(container,cardData.data);
		return convertView2;
	}
	/**
	 * The paid-audio card binds the raw data with the host.
	 */
	private View createFmPayAudioView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		FMPayAudioCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new FMPayAudioCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (FMPayAudioCardView) convertView;
		}
		view.setItemData(container,cardData.data);
		return convertView2;
	}
	/**
	 * Reuses AudioCardView for the AUDIO_FM_PAY_LIKE_FREE type with AudioArticle data. Unlike
	 * createAudioView, it writes no source id into the item.
	 */
	private View createFmPayAudioFreeView(int position,
			View convertView, ViewGroup parent, CardItem cardData) {
		AudioCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new AudioCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (AudioCardView) convertView;
		}
        view.setNeedDerralLoad();
		view.setItemData(container, cardData, (AudioArticle) cardData.data,
				position);
		return convertView2;
	}

	/**
	 * Receives the host and the raw data.
	 */
	private View createHotBookListView(int position,
									   View convertView, ViewGroup parent, CardItem cardData){
		HotBookListCardView view = null;
		View convertView2 = convertView;
		if(convertView == null){
			view = new HotBookListCardView(parent.getContext());
			convertView2 = (View)view;
		}else{
			view = (HotBookListCardView) convertView;
		}
		view.setItemData(container,cardData.data);
		return convertView2;
	}

	/**
	 * Overwrites the data's sourceId with the adapter's sourceId before binding. The change stays
	 * on the item, and null data is bound without it.
	 */
	private View createLiveSportsTwoView(int position, View convertView,
			ViewGroup parent, CardItem cardData) {
		LiveSportsTwoCardView view = null;
		View convertView2 = convertView;
		if (convertView == null) {
			view = new LiveSportsTwoCardView(parent.getContext());
			convertView2 = (View) view;
		} else {
			view = (LiveSportsTwoCardView) convertView;
		}
		if( cardData.data != null ){
			cardData.data.sourceId = sourceId;
		}
		view.setItemData(container,cardData.data);
		return convertView2;
	}

	/**
	 * Binds like the other CardItem-based cards: the host, the entry, true and the list type.
	 */
	private View createAmazingCommentView(int position, View convertView,
			ViewGroup parent,CardItem cardData){
		AmazingCommentCardView amazingCommentCardView = null;
		View convertView2 = convertView;
		if (convertView == null){
			amazingCommentCardView = new AmazingCommentCardView(parent.getContext());
			convertView2 = (View) amazingCommentCardView;
		} else{
			amazingCommentCardView = (AmazingCommentCardView) convertView;
		}
		amazingCommentCardView.setItemData(container, cardData, true, listType);
		return convertView2;
	}
}
