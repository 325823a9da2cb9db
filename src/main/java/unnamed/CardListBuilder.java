/*
 * Turns a feed of NewsItem objects into the flat list of CardItem entries that a list renders,
 * choosing a CardType for each item from its numeric type and subtype and inserting headers,
 * section dividers and a loading footer. buildCardList walks the items in order and sends every
 * card through addCard, which marks a card separated when it is first in the list or follows a
 * header, divider or channel-list top card. The static fields lastItemType and lastCardType carry
 * that walk's state between addCard, the divider checks and the header helpers, and buildCardList
 * resets them before each non-null build. flattenCards and indexOfCardWithId work afterwards on a
 * built list, expanding list-holding cards in place and finding a card by document id.
 */
package unnamed;

import android.text.TextUtils;

import com.wellatro.news.HipuApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.CardItem.CardType;

/**
 * All members are static, so every build shares lastItemType and lastCardType, and results come
 * back only through return values and the lists passed in.
 */
public class CardListBuilder {
    //the type of NewsItem which has been check before
	static int lastItemType = -1;
	/**
	 * Card type of the most recently added card; addCard reads it to decide separation, and the
	 * divider checks read it so a divider is not stacked after a divider or a channel-list top
	 * card. CARD_UNKNOWN, the starting and reset value, matches none of those checks.
	 */
	static CardType lastCardType = CardType.CARD_UNKNOWN;

	/**
	 * A null list or null card is ignored without touching lastCardType, which is how branches
	 * that leave cardItem null, such as an unmatched subtype, drop an item without changing the
	 * separation state. Otherwise the card is flagged separated when it is the first card or
	 * follows a header, divider or channel-list top card, then appended and recorded as
	 * lastCardType.
	 */
	private static void addCard(ArrayList<CardItem> cardItemList, CardItem card) {
		if (cardItemList == null || card == null)
			return;

		if (lastCardType == CardType.COMMON_HEADER
				|| lastCardType == CardType.OLYMPIC_NEWSLIST_HEADER
				|| lastCardType == CardType.SECTION_DIVIDER
				|| lastCardType == CardType.RECOMMEND_CHANNEL_LIST_TOP
				|| lastCardType == CardType.RECOMMEND_CHANNEL_LIST_TOP_WITH_IMAGE
				|| lastCardType == CardType.RECOMMEND_IMAGE_CHANNEL_LIST_TOP
				|| lastCardType == CardType.ONLY_TITLE_HEADER
				|| cardItemList.size() == 0) {
			card.setSeparated(true);
		}

		cardItemList.add(card);
		// Recorded after the append so the next call compares against this card.
		lastCardType = card.type;
	}

	/**
	 * Returns true for a fixed set of item type codes; when the type changes between neighbouring
	 * items, the divider is skipped only if both codes are in this set. Example: a type 0 item
	 * followed by a type 5 item gets no divider, while type 0 followed by type 1 does, because 1
	 * is not listed here.
	 */
	private static boolean isSectionBreakType(int type) {
		if (type == 0
				|| type == 5
				|| type == 20
				|| type == 6
				|| type == 22
				|| type == 30
				|| type == 39
				|| type == 40
				|| type == 27
				|| type == 38
				|| type == 42
				|| type == 44
				|| type == 48
				|| type == 46
				|| type == 52
				|| type == 35
				|| type == 26
				|| type == 50
				|| type == 60
				|| type == 63
				|| type == 65
				|| type == 66
				|| type == 69
				|| type == 70
				|| type == 71
				|| type == 59
				|| type == 74
				|| type == 68
		) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds the card list for itemList and appends a loading footer when isBottom is set and the
	 * list is long enough. A null itemList yields an empty list and leaves the static state as it
	 * was; otherwise the state is reset first, so each build starts with no previous type or card.
	 * The input may be modified: collapsible channel cards get expanded set, and inner items of
	 * document lists can have subType and listTag rewritten.
	 */
	public static ArrayList<CardItem> buildCardList(ArrayList<? extends NewsItem> itemList, boolean isBottom) {
		HipuApplication.getInstanceApplication()
				.getApplicationContext();
		int capacity = 10;
		if (itemList == null) {
			capacity = 10;
		} else {
			// Capacity is twice the item count with a floor of 10, since one item can yield a
			// header, a divider and its card: 3 items give 6, raised to 10; 20 items give 40. It
			// is only the starting size and the list grows past it.
			capacity = 2 * itemList.size();
		}
		if (capacity < 10) {
			capacity = 10;
		}

		ArrayList<CardItem> cardItemList = new ArrayList<CardItem>(capacity);

		if (itemList != null) {
			lastItemType = -1;
			lastCardType = CardType.CARD_UNKNOWN;

			// gather external search
			boolean addedExternalSearch = false;
			// gather stock index
			boolean addedStockIndex = false;
			// gather local 58 card
			boolean addedLocal58Card = false;
			// Once-only flags: each marks that its kind of card has been emitted, and later items
			// of that type are dropped by continue in their branches; navigation items tagged
			// movie_navigation are let through every time.
			boolean addedNavigation = false;
			// gather last refresh pos card
			boolean addedLastRefresh = false;

			// An exception from a cast or a null field ends the loop early; cards added before it
			// stay in the list and the footer step below still runs.
			try {
				NewsItem item = null;
				int index = -1;
				for (Iterator<? extends NewsItem> iterator = itemList.iterator(); iterator
						.hasNext();) {
					item = iterator.next();
					index += 1;

					// skip hidden doc
					if (item.hidden)
						continue;

					// skip not visible doc
					if (!GlobalDataCache.getInstance().isDocVisible(item)) {
						// Every continue, here and in the branches, bypasses the lastItemType
						// update at the end of the loop, so the next item's divider checks compare
						// against the last item that reached the end, not the one just skipped.
						continue;
					}

					// On a type change, unless the last card already opens a block (a divider, a
					// channel-list top card or the GO_CHINA card), a divider goes in when either
					// type is outside isSectionBreakType. A lastItemType of -1 means no item has
					// finished the loop yet, so the first item never gets a leading divider.
					if (lastItemType != -1 && item.type != lastItemType) {
						if (lastCardType != CardType.SECTION_DIVIDER
								&& lastCardType != CardType.RECOMMEND_CHANNEL_LIST_TOP
								&& lastCardType != CardType.RECOMMEND_CHANNEL_LIST_TOP_WITH_IMAGE
								&& lastCardType != CardType.RECOMMEND_IMAGE_CHANNEL_LIST_TOP
								&& lastCardType != CardType.GO_CHINA_CARD) {
							// check if the 2 types can be seperated in terms of semantic meaning
							boolean lastItemSeparated = isSectionBreakType(lastItemType);
							boolean newItemSeparated = isSectionBreakType(item.type);

							// Special case: a small-image feature item is treated as a separated type.
							if (item.type == 10 && ((ActionItem) item).dtype == 15) {
								// dtype 15 is the same test that selects FUNCTION_SMALL_IMAGE in
								// the type 10 branch, so a small-image action item next to any
								// break type gets no divider.
								newItemSeparated = true;
							}

							// Special case: after a small-image feature card, the previous type counts as separated.
							if (lastItemType == 10 && lastCardType == CardType.FUNCTION_SMALL_IMAGE) {
								lastItemSeparated = true;
							}

							if (lastItemSeparated && newItemSeparated) {
								// this is OK, 2 types can be separated
							} else {
								// Divider cards carry no data item.
								CardItem card = new CardItem(CardType.SECTION_DIVIDER, null);
								lastCardType = CardType.SECTION_DIVIDER;
								addCard(cardItemList, card);
							}
						}
					}

				    /* consecutive items of these types are visually seperated
                     * by a section divider
                     */
					if (item.type == lastItemType) {
						// Same type again: for these codes two neighbouring items of one type are
						// still split by a divider, so two type 1 channel lists in a row give
						// list, divider, list. Type 10 items with dtype 15 are left out, so runs
						// of small-image action items sit together.
						if (item.type == 25
								|| item.type == 1
								|| item.type == 2
								|| (item.type == 10 && ((ActionItem) item).dtype != 15)
								|| item.type == 64
								|| item.type == 73
								|| item.type == 75
						) {
							CardItem card = new CardItem(CardType.SECTION_DIVIDER, null);
							lastCardType = CardType.SECTION_DIVIDER;
							addCard(cardItemList, card);
						}
					}

					CardItem cardItem = null;

					if (item.type == 0) {
						NewsItem2 tmp = (NewsItem2) item;
						// A negative subType drops the item; a non-negative value that matches no
						// case leaves cardItem null, which addCard ignores.
						if(tmp.subType < 0 ) continue;
						switch (tmp.subType) {
							case 0: {
								if(tmp.smallFont)
									cardItem = new CardItem(CardType.NEWS_SMALL_FONT, item);
								else
									cardItem = new CardItem(CardType.NEWS_NO_IMAGE, item);
								break;
							}
							case 1:
							case 5:
							case 20: {
								cardItem = new CardItem(CardType.NEWS_ONE_IMAGE, item);
								break;
							}
							case 3: {
								cardItem = new CardItem(CardType.NEWS_MULTI_IMAGE, item);
								break;
							}
							case 2:
							case 4: {
								cardItem = new CardItem(CardType.NEWS_BIG_IMAGE, item);
								break;
							}
							case 7: {
								cardItem = new CardItem(CardType.VIDEO_TOPIC, item);
								break;
							}
							case 6: {
								// Subtype 6 wraps the item in a new BeautyItem bound from it, so
								// the card holds the wrapper rather than the feed item.
								BeautyItem beautyItem = new BeautyItem();
								beautyItem.bind(item, true);
								cardItem = new CardItem(CardType.PICTURE, beautyItem);
								break;
							}
							case 41: {
								cardItem = new CardItem(CardType.NEWS_1_LEFT_BIG_IMAGE, item);
								break;
							}
							case 43: {
								cardItem = new CardItem(CardType.NEWS_3_EQUAL_SIZE_IMAGE, item);
								break;
							}
							case 48: {
								cardItem = new CardItem(CardType.NEWS_2_EQUAL_SIZE_IMAGE, item);
								break;
							}
							case 47: {
								cardItem = new CardItem(CardType.NEWS_1_LEFT_BIG_IMAGE_AND_2_EQUAL_SIZE_IMAGE, item);
								break;
							}
						}

						addCard(cardItemList, cardItem);
					} else if (item.type == 6) {
						ArticleItem2 jokeItem = (ArticleItem2) item;
						if (jokeItem.subType == 11) {
							cardItem = new CardItem(CardType.JOKE_WITH_PIC, item);
						} else if (jokeItem.subType == 13) {
							cardItem = new CardItem(CardType.JOKE_GIF, item);
						} else {
							cardItem = new CardItem(CardType.JOKE, item);
						}
						addCard(cardItemList, cardItem);
					} else if (item.type == 99) {
						cardItem = new CardItem(CardType.JOKE_TITLE_CARD, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 11) {
						cardItem = new CardItem(CardType.PICTURE, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 30) {
						// Only subtypes 20 to 23 produce a card; any other subtype leaves cardItem
						// null and adds nothing.
						ArticleItem2 videoItem = (ArticleItem2) item;
						cardItem = null;
						if (videoItem.subType == 20 || videoItem.subType == 22 ||
								videoItem.subType == 21 || videoItem.subType == 23) {
							cardItem = new CardItem(CardType.NEWS_ONE_IMAGE, item);
						}
						addCard(cardItemList, cardItem);
					} else if (item.type == 2) {
						// Document list: emits an optional header and then one card per inner
						// item, with no card for the list itself. Null or empty lists are skipped,
						// and lists tagged governAffair_newslist need at least two items, so a
						// one-item list with that tag emits nothing.
						DocumentList card = (DocumentList) item;
						ArrayList<NewsItem> items = card.getItems();
						if (items == null) continue;
						if (items.size() < 1) continue;
						//skip gov affair news lists with fewer than 2 items
						if("governAffair_newslist".equals(card.listTag) && items.size() < 2){
							continue;
						}
						addCommonHeader(cardItemList, card);
						cardItem = null;
						for (NewsItem news : items) {
							ArticleItem2 article = (ArticleItem2) news;
							// Inner type 39 maps subtypes 21, 22, 23 and 25 to the four live-video
							// card types, matching the top-level type 39 branch.
							if (article.type == 39) {
								switch (article.subType) {
									case 22:
										cardItem = new CardItem(CardType.VIDEO_LIVE_SMALL, news);
										break;
									case 25:
										cardItem = new CardItem(CardType.VIDEO_KUAISHOU, news);
										break;
									case 23:
										cardItem = new CardItem(CardType.VIDEO_LIVE_FLOW, news);
										break;
									case 21:
										cardItem = new CardItem(CardType.VIDEO_LIVE_LARGE, news);
										break;
								}
							} else {
								if("governAffair_newslist".equals(card.listTag)){
									// Each inner item takes the list's tag, group id and group
									// name, so the list's identity travels with the single cards
									// built from it.
									news.listTag = "governAffair_newslist";
									news.groupId = card.groupId;
									news.groupName = card.groupName;
									// subType above 1 is clamped to 1 on the shared item object,
									// and the card choice rests only on imageUrl: empty gives
									// NEWS_NO_IMAGE, anything else NEWS_ONE_IMAGE.
									if (article.subType > 1) {
										article.subType = 1;
									}

									if (TextUtils.isEmpty(article.imageUrl)) {
										cardItem = new CardItem(CardType.NEWS_NO_IMAGE, news);
									} else {
										cardItem = new CardItem(CardType.NEWS_ONE_IMAGE, news);
									}
								}else {
									// Same clamp and image test as the tagged branch, without
									// copying the list's fields.
									if (article.subType > 1) {
										article.subType = 1;
									}

									if (TextUtils.isEmpty(article.imageUrl)) {
										cardItem = new CardItem(CardType.NEWS_NO_IMAGE, news);
									} else {
										cardItem = new CardItem(CardType.NEWS_ONE_IMAGE, news);
									}
								}
							}
							addCard(cardItemList, cardItem);
						}
					}else if (item.type == 1) {
						ChannelListCard card = (ChannelListCard) item;
						// With displayStyle icon the whole ChannelListCard becomes one REC_CHANNEL
						// card, preceded by a title-only header for the id
						// channellist_actor_navigation and a common header otherwise; any other
						// style emits one REC_CHANNEL card per channel instead. A null
						// displayStyle throws here and lands in the outer catch.
						if(card.displayStyle.equalsIgnoreCase("icon")){
							ChannelListCard dataCard = (ChannelListCard)item;
							CardItem channelItem = new CardItem(CardType.REC_CHANNEL, dataCard);

							if(dataCard.id.equals("channellist_actor_navigation")){
								addTitleOnlyHeader(cardItemList, dataCard);
							}else{
								addCommonHeader(cardItemList, card);
							}

							addCard(cardItemList, channelItem);
						}else {
							ArrayList<BookCategory> channels = card.items;
							if (channels != null) {
								int followedCount = 0;
								for (BookCategory c : channels) {
									ChannelInfo2 channelInfo = new ChannelInfo2();
									channelInfo.channelId = c.id;
									// Only channels that ChannelManager reports as not followed
									// get a card; a ChannelInfo2 holding just the id is built for
									// that query.
									if (!ChannelManager.getInstance().isChannelFollowed(channelInfo)) {
										cardItem = new CardItem(CardType.REC_CHANNEL, c);
										addCard(cardItemList, cardItem);
										followedCount += 1;
									}
								}
							}
						}
					} else if (item.type == 5) {
						// Ads appear only when shouldDownloadImage returns true and the item is an
						// AdView; template 70, expired ads and templates rejected by
						// CardType.isValidTemplate are dropped, and the card type comes from
						// CardType.fromTemplate.
						if(HipuApplication.getInstance().shouldDownloadImage() && item instanceof AdView){
							AdView ad = (AdView)item;
							if(ad.getTemplate() == 70){
								continue;
							}

							if(ad.isNotExpired()){
								if(CardType.isValidTemplate(ad.getTemplate()) == false){
									continue;
								}

								cardItem = new CardItem(CardType.fromTemplate(ad.getTemplate()), item);
								addCard(cardItemList, cardItem);
							}
						}
					} else if (item.type == 7) {
						PKItem pkItem = (PKItem)item;
						addCommonHeader(cardItemList, pkItem);
						cardItem = new CardItem(CardType.PK, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 8) {
						GalleryDoc testDoc = (GalleryDoc)item;
						addCommonHeader(cardItemList, testDoc);
						cardItem = new CardItem(CardType.TESTING, testDoc);
						addCard(cardItemList, cardItem);
					} else if (item.type == 9) {
						SearchChannelGroup card = (SearchChannelGroup)item;
						cardItem = new CardItem(CardType.HOT_SEARCH, card);
						addCard(cardItemList, cardItem);
					} else if (item.type == 10) {
						// dtype 15 selects the small-image card; both divider checks above use the
						// same dtype test, so they have to change together with this one.
						if (((ActionItem) item).dtype == 15) {
							cardItem = new CardItem(CardType.FUNCTION_SMALL_IMAGE, item);
						} else {
							cardItem = new CardItem(CardType.FUNCTION_BIG_IMAGE, item);
						}
						addCard(cardItemList, cardItem);
					} else if (item.type == 66) {
						cardItem = new CardItem(CardType.EDITOR_HOT_TOPIC, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 12) {
						BaikeItem baike = (BaikeItem)item;
						// The header is attempted only when headerInfo has a non-empty title, a
						// narrower test than addCommonHeader's title, subtitle or tag check.
						if(baike.headerInfo != null){
							if(!TextUtils.isEmpty(baike.headerInfo.title)){
								addCommonHeader(cardItemList, baike);
							}
						}
						cardItem = new CardItem(CardType.BAIKE, baike);
						addCard(cardItemList, cardItem);
					} else if (item.type == 13) {
						// only add one external type
						if (addedExternalSearch)
							continue;
						cardItem = new CardItem(CardType.EXTERNAL_SEARCH, item);
						addCard(cardItemList, cardItem);
						addedExternalSearch = true;
					} else if (item.type == 14) {
						SearchChannelCard card = (SearchChannelCard) item;
						ArrayList<BookCategory> channels = card.items;
						if (channels == null) continue;
						if (channels.size() < 1) continue;
						int showCount = channels.size();
						// A collapsible card not yet expanded shows at most three channels;
						// otherwise all are shown. Example: five channels, collapsible, not
						// expanded gives showCount 3.
						if (card.collapsible)
							showCount = card.expanded ? channels.size() : Math.min(3, channels.size());
						addCommonHeader(cardItemList, card);
						for (int i = 0; i < showCount; i++) {
							BookCategory c = channels.get(i);
							cardItem = new CardItem(CardType.SEARCH_CHANNEL_LIST, c);
							addCard(cardItemList, cardItem);
						}
						// With more than three channels still collapsed, a footer card is added
						// and expanded is set on the input item, so building the same item again
						// shows all five channels and no footer. Three or fewer channels never get
						// a footer.
						if (card.collapsible && channels.size() > 3 && !card.expanded) {
							cardItem = new CardItem(CardType.COMMON_FOOTER, card);
							addCard(cardItemList, cardItem);
							card.expanded = true;
						}
					} else if (item.type == 15) {
						// only add one
						if (addedStockIndex)
							continue;
						ArticleItem2 dataCard = (ArticleItem2)item;
						// Subtype 33 selects the newer stock-index layout; every other subtype
						// gets STOCK_INDEX.
						cardItem = dataCard.subType == 33 ? new CardItem(CardType.STOCK_INDEX_NEW, item) : new CardItem(CardType.STOCK_INDEX, item);
						addCard(cardItemList, cardItem);
						addedStockIndex = true;
					} else if (item.type == 20) {
						cardItem = new CardItem(CardType.AUDIO, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 74) {
						ArticleItem2 dataCard = (ArticleItem2)item;
						if(dataCard != null){
							// Subtype 29 gets the like-free variant; every other subtype falls to
							// the default paid card.
							switch (dataCard.subType) {
								default:
									cardItem = new CardItem(CardType.AUDIO_FM_PAY, item);
									break;
								case 29:
									cardItem = new CardItem(CardType.AUDIO_FM_PAY_LIKE_FREE, item);
									break;
							}

							addCard(cardItemList, cardItem);
						}
					} else if (item.type == 18) {
						cardItem = new CardItem(CardType.STOCK_MARKET, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 19) {
						// only add one
						if (addedLocal58Card)
							continue;
						cardItem = new CardItem(CardType.LOCAL_58_CARD, item);
						addCard(cardItemList, cardItem);
						addedLocal58Card = true;
					} else if (item.type == 109) {
						cardItem = new CardItem(CardType.CITY_ACITVITY, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 23) {
						QaListCard card = (QaListCard) item;
						if (card == null) continue;
						if (card.size() < 1) continue;
						addCommonHeader(cardItemList, card);
						// Each non-null QA in the list gets the tag qalist and its own card; null
						// entries are skipped with no placeholder.
						for (int i = 0; i < card.size(); i++) {
							QAItem qa = card.getItems().get(i);
							if (qa != null) {
								qa.listTag = "qalist";
								cardItem = new CardItem(CardType.SINGLE_QA_CARD, qa);
								addCard(cardItemList, cardItem);
							}
						}
					} else if (item.type == 24 || item.type == 34) {
						cardItem = new CardItem(CardType.SINGLE_QA_CARD, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 25) {
						ChannelListData data = (ChannelListData)item;
						if(data.pinnedTop){
							cardItem = new CardItem(CardType.RECOMMEND_CHANNEL_LIST_TOP, item);
						}else{
							cardItem = new CardItem(CardType.RECOMMEND_CHANNEL_LIST, item);
						}
						addCard(cardItemList, cardItem);
					} else if (item.type == 26) {
						// only add one
						if (addedNavigation && !"movie_navigation".equalsIgnoreCase(item.listTag))
							continue;
						// The flag is set before the style check, so a first navigation item whose
						// style is tab, or that is not a NavigationColumns, leaves cardItem null
						// and adds nothing yet still blocks later navigation items other than
						// movie_navigation ones.
						addedNavigation = true;
						if (item instanceof NavigationColumns) {
							NavigationColumns data = (NavigationColumns) item;
							if (data.displayStyle.equalsIgnoreCase("button")) {
								cardItem = new CardItem("olympic_navigation".equalsIgnoreCase(item.listTag) ? CardType.RECOMMEND_CHANNEL_LIST_TOP_WITH_IMAGE : CardType.RECOMMEND_CHANNEL_LIST_TOP, item);
							} else if (data.displayStyle.equalsIgnoreCase("icon")) {
								cardItem = new CardItem("movie_navigation".equalsIgnoreCase(item.listTag) ? CardType.HIT_MOVIE_CARD : CardType.RECOMMEND_IMAGE_CHANNEL_LIST_TOP, item);
							} else if (data.displayStyle.equalsIgnoreCase("tab")) {
							}
						}
						addCard(cardItemList, cardItem);
					} else if (item.type == 27) {
						cardItem = new CardItem(CardType.FORUM_CARD, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 22) {
						// only add one
						if (addedLastRefresh)
							continue;
						addedLastRefresh = true;
						cardItem = new CardItem(CardType.LAST_REFRESH_POS, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 28) {
						cardItem = new CardItem(CardType.WEIBO_CARD, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 73) {
						VideoLiveItem videoLiveItem = (VideoLiveItem) item;
						if (videoLiveItem.subType == 65) {
							cardItem = new CardItem(CardType.WEIBO_PIC_CARD, item);
							addCard(cardItemList, cardItem);
						}
					} else if (item.type == 32) {
						cardItem = new CardItem(CardType.INTEREST_GRAPH_CARD, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 31) {
						/* 只显示距离当前时间30天内的行程 */
						PlaceNote itinerary = (PlaceNote) item;
						// Both bounds are inclusive: 0 and 30 days pass, -1 or 31 do not, and an
						// out-of-range itinerary emits neither header nor card.
						if (TimeFormatter.daysFromNow(itinerary.date) >= 0 && TimeFormatter.daysFromNow(itinerary.date) <= 30) {
							addCommonHeader(cardItemList, item);
							cardItem = new CardItem(CardType.ITINERARY_CARD, item);
							addCard(cardItemList, cardItem);
						}
					} else if (item.type == 70) {
						ItineraryCardData itinerary = (ItineraryCardData) item;
						cardItem = new CardItem(CardType.MAIN_PAGE_ITINERARY_CARD, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 33) {
						ArrayList<SportsMatch> items = ((SportsScheduleList) item).getItems();
						if (items == null) continue;
						if (items.size() == 0) continue;
						// Each match becomes its own card and only the first in the schedule gets
						// firstOfGroup set to true.
						boolean firstItem = false;
						for (SportsMatch liveSportsItem : items) {
							cardItem = new CardItem(CardType.LIVE_SPORTS_CARD, liveSportsItem);
							if (!firstItem) {
								cardItem.firstOfGroup = true;
								firstItem = true;
							} else {
								cardItem.firstOfGroup = false;
							}
							addCard(cardItemList, cardItem);
						}
					} else if (item.type == 76) {
						cardItem = new CardItem(CardType.LIVE_SPORTS_TWO_CARD, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 35) {
						cardItem = new CardItem(CardType.WEATHER_CARD, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 69) {
						cardItem = new CardItem(CardType.TOMORROW_WEATHER_CARD, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 38) {
						MusicCard card = (MusicCard) item;
						if (card == null) continue;
						ArrayList<NewsItem> items = card.getItems();
						if (items == null) continue;
						// Only the last music card is built with separated set; addCard may also
						// set it on the first one, since that card follows the common header.
						if (items.size() <= 1) continue;
						addCommonHeader(cardItemList, card);
						for (int i = 0; i < card.musicItems.size(); i++) {
							MusicCardData musicItem = card.musicItems.get(i);
							cardItem = new CardItem(CardType.MUSIC_ITEM_CARD, musicItem);
							cardItem.setSeparated(i == (card.musicItems.size() - 1));
							addCard(cardItemList, cardItem);
						}
					} else if (item.type == 39) {
						ArticleItem2 pushItem = (ArticleItem2) item;
						switch (pushItem.subType) {
							case 21:
								cardItem = new CardItem(CardType.VIDEO_LIVE_LARGE, item);
								break;
							case 22:
								cardItem = new CardItem(CardType.VIDEO_LIVE_SMALL, item);
								break;
							case 23:
								cardItem = new CardItem(CardType.VIDEO_LIVE_FLOW, item);
								break;
							case 25:
								cardItem = new CardItem(CardType.VIDEO_KUAISHOU, item);
								break;
							default:
								cardItem = null;
								break;
						}
						addCard(cardItemList, cardItem);
					} else if (item.type == 40) {
						cardItem = new CardItem(CardType.COLUMN_CARD, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 75) {
						cardItem = new CardItem(CardType.CHARGEABLE_CLOUMN_CARD, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 41) {
						cardItem = new CardItem(CardType.GALLERY_CARD, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 37) {
						AppCard appCard = (AppCard) item;
						// Only these two appCardType values with dataType 58 produce a card; any
						// other combination is dropped by continue, which also skips the
						// lastItemType update.
						if (appCard.appCardType == 1 && appCard.dataType == 58) {
							cardItem = new CardItem(CardType.APP_RECOMMEND_FOUR_IMAGE_CARD, item);
						} else if (appCard.appCardType == 2 && appCard.dataType == 58) {
							cardItem = new CardItem(CardType.APP_RECOMMEND_ONE_IMAGE_CARD, item);
						} else {
							continue;
						}
						addCard(cardItemList, cardItem);
					} else if (item.type == 42) {
						ArticleItem2 pictureGallery = (ArticleItem2) item;
						// A negative subType drops the item; a subtype matching no case leaves
						// cardItem null, which addCard ignores.
						if (pictureGallery.subType < 0) continue;
						switch (pictureGallery.subType) {
							case 49:
								cardItem = new CardItem(CardType.PICTURE_GALLERY_OUTSIDE_CHANNEL_BIG_PICTURE, item);
								break;
							case 50:
								cardItem = new CardItem(CardType.PICTURE_GALLERY_OUTSIDE_CHANNEL_SMALL_PICTURE, item);
								break;
							case 51:
								cardItem = new CardItem(CardType.PICTURE_GALLERY_1_PICTURE, item);
								break;
							case 52:
								cardItem = new CardItem(CardType.PICTURE_GALLERY_4_PICTURES, item);
								break;
							case 53:
								cardItem = new CardItem(CardType.PICTURE_GALLERY_1_ABOVE_2_BOTTOM, item);
								break;
							case 54:
								cardItem = new CardItem(CardType.PICTURE_GALLERY_2_ABOVE_1_BOTTOM, item);
								break;
							case 55:
								cardItem = new CardItem(CardType.PICTURE_GALLERY_2_PICTURES, item);
								break;
							case 56:
								cardItem = new CardItem(CardType.PICTURE_GALLERY_HOMEBOY_PICTURES, item);
								break;
							case 57:
								cardItem = new CardItem(CardType.PICTURE_GALLERY_3_EQUAL_SIZE_PICTURES, item);
								break;
						}
						addCard(cardItemList, cardItem);
					} else if (item.type == 43) {
						cardItem = new CardItem(CardType.RECOMMENDED_APPS_IN_HORIZONTAL, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 44) {
						ChannelCard channelCard = (ChannelCard) item;
						// dataType 59 and 60 pick the two check-card variants; anything else is
						// dropped by continue.
						if (channelCard.dataType == 59)
							cardItem = new CardItem(CardType.APP_RECOMMEND_CHECK, item);
						else if (channelCard.dataType == 60)
							cardItem = new CardItem(CardType.APP_RECOMMEND_CHECK_WITH_RED_ICON, item);
						else
							continue;
						addCard(cardItemList, cardItem);
					} else if (item.type == 47) {
						cardItem = new CardItem(CardType.GO_CHINA_CARD, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 48) {
						cardItem = new CardItem(CardType.APPCARD_WITH_NEWS, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 50) {
						//APPCARD_LIKE_NEWS
						cardItem = new CardItem(CardType.APPCARD_LIKE_NEWS, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 52) {
						//MOVIE_REVIEW_CARD
						cardItem = new CardItem(CardType.MOVIE_REVIEW_CARD, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 54) {
						//MOVIE DESC CARD
						cardItem = new CardItem(CardType.MOVIE_DESC_CARD, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 51) {
						//MOVIE_TIMER_CARD
						cardItem = new CardItem(CardType.REMINDER_CARD, item);
						addCard(cardItemList, cardItem);
					} else if(item.type == 59) {
						cardItem = new CardItem(CardType.NOVEL_PROMOTION, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 55) {
						VideoListCard card = (VideoListCard) item;
						ArrayList<VideoItem> items = card.getItems();
						if (items == null) continue;
						if (items.size() < 1) continue;
						// Only inner items of type 39 become cards, all as VIDEO_LIVE_FLOW
						// whatever their subtype; the title-only header is added once items exist
						// even if none of them is type 39.
						addTitleOnlyHeader(cardItemList, card);
						for (VideoItem video : items) {
							ArticleItem2 videoLiveItem = (ArticleItem2) video;
							if (videoLiveItem.type == 39) {
								cardItem = new CardItem(CardType.VIDEO_LIVE_FLOW, videoLiveItem);
								addCard(cardItemList, cardItem);
							}
						}
					} else if (item.type == 57) {
						PictureGalleryList card = (PictureGalleryList) item;
						ArrayList<GalleryItem> items = card.getItems();
						if (items == null) continue;
						if (items.size() < 1) continue;
						// Only inner items of type 42 are considered, with subtypes 49 to 56
						// mapped to gallery card types.
						addTitleOnlyHeader(cardItemList, card);
						cardItem = null;
						for (GalleryItem galleryItem : items) {
							if (galleryItem.type == 42) {
								switch (galleryItem.subType) {
									case 49:
										cardItem = new CardItem(CardType.PICTURE_GALLERY_OUTSIDE_CHANNEL_BIG_PICTURE, galleryItem);
										break;
									case 50:
										cardItem = new CardItem(CardType.PICTURE_GALLERY_OUTSIDE_CHANNEL_SMALL_PICTURE, galleryItem);
										break;
									case 51:
										cardItem = new CardItem(CardType.PICTURE_GALLERY_1_PICTURE, galleryItem);
										break;
									case 52:
										cardItem = new CardItem(CardType.PICTURE_GALLERY_4_PICTURES, galleryItem);
										break;
									case 53:
										cardItem = new CardItem(CardType.PICTURE_GALLERY_1_ABOVE_2_BOTTOM, galleryItem);
										break;
									case 54:
										cardItem = new CardItem(CardType.PICTURE_GALLERY_2_ABOVE_1_BOTTOM, galleryItem);
										break;
									case 55:
										cardItem = new CardItem(CardType.PICTURE_GALLERY_2_PICTURES, galleryItem);
										break;
									case 56:
										cardItem = new CardItem(CardType.PICTURE_GALLERY_HOMEBOY_PICTURES, galleryItem);
										break;
								}
								addCard(cardItemList, cardItem);
							}
						}
					} else if (item.type == 58) {
						cardItem = new CardItem(CardType.PHONE_OFFER, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 60) {
						cardItem = new CardItem(CardType.CHANNEL_RECOMMEND, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 61) {
						cardItem = new CardItem(CardType.FENDA_CARD, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 62) {
						AudioListItem audioListCard = (AudioListItem) item;
						addCommonHeader(cardItemList, audioListCard);
						cardItem = new CardItem(CardType.AUDIO_LIST, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 63) {
						cardItem = new CardItem(CardType.OPTIONAL_STOCK, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 64) {
						CarQuotedPriceItem carQuotedPriceItem = (CarQuotedPriceItem) item;
						addCommonHeader(cardItemList, carQuotedPriceItem);
						cardItem = new CardItem(CardType.CAR_QUOTED_PRICE_CARD, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 65) {
						cardItem = new CardItem(CardType.SMALL_WEATHER, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 67) {
						cardItem = new CardItem(CardType.YIDIANHAO_PROMOTION_CARD, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 68) {
						ArticleItem2 dataCard = (ArticleItem2)item;
						cardItem = null;
						// Subtype 62 gives the large subscribe card and 61 the small one; any
						// other subtype leaves cardItem null and adds nothing.
						switch (dataCard.subType) {
							case 62:
								cardItem = new CardItem(CardType.CHANNEL_SUBSCRIBE_LARGE, item);
								break;
							case 61:
								cardItem = new CardItem(CardType.CHANNEL_SUBSCRIBE_SMALL, item);
								break;
						}
						addCard(cardItemList, cardItem);
					} else if (item.type == 56) {
						WeMediaItem weMedia = (WeMediaItem)item;
						cardItem = new CardItem(CardType.WE_MEDIA_CARD, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 71) {
						cardItem = new CardItem(CardType.INPUT_STOCK_CARD, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 72) {
						cardItem = new CardItem(CardType.YIDIANHAO_RECOMMNED, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 111) {
						addCommonHeader(cardItemList, item);
						cardItem = new CardItem(CardType.HOT_BOOKS, item);
						addCard(cardItemList, cardItem);
					} else if (item.type == 112) {
						cardItem = new CardItem(CardType.AMAZING_COMMENT_CARD, item);
						addCard(cardItemList, cardItem);
					}

					// Recorded only for items that reach this point, after their cards are added,
					// so the next item's divider checks see this type.
					lastItemType = item.type;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The footer needs isBottom, more than five cards in total with headers and dividers
			// counted, and a last card that is not EDITOR_HOT_TOPIC. Example: three item cards
			// plus two dividers make five cards, so no footer.
			if (isBottom && cardItemList.size() > 5 && cardItemList.get(cardItemList.size() - 1).type != CardType.EDITOR_HOT_TOPIC) {
				// add loading_footer
				CardItem loadingItem = new CardItem(
						CardType.LOADING_FOOTER, null);
				addCard(cardItemList, loadingItem);
			}

		}

		return cardItemList;
	}

	/**
	 * Adds a COMMON_HEADER card holding the item itself when headerInfo exists and any one of
	 * title, subtitle or tag is non-empty; otherwise adds nothing. Because COMMON_HEADER is one of
	 * the types addCard checks, the next card added is marked separated.
	 */
	private static void addCommonHeader(ArrayList<CardItem> cardItemList, NewsItem card) {
		if(card.headerInfo != null){
			if((!TextUtils.isEmpty(card.headerInfo.title))
					|| (!TextUtils.isEmpty(card.headerInfo.subtitle))
					|| (!TextUtils.isEmpty(card.headerInfo.tag))){
				CardItem cardItem = new CardItem(CardType.COMMON_HEADER, card);
				addCard(cardItemList, cardItem);
			}
		}
	}

	/**
	 * Adds an ONLY_TITLE_HEADER card when headerInfo has a non-empty subtitle; the title field is
	 * not consulted.
	 */
	private static void addTitleOnlyHeader(ArrayList<CardItem> cardItemList, NewsItem card){
		if(card.headerInfo != null){
			if((!TextUtils.isEmpty(card.headerInfo.subtitle))){
				CardItem cardItem = new CardItem(CardType.ONLY_TITLE_HEADER, card);
				addCard(cardItemList, cardItem);
			}
		}
	}

	/**
	 * Rewrites a built list in place in two passes: first drops every card whose isValid returns
	 * false, then replaces each card holding a DocumentList or ChargeAudioData with one
	 * CARD_UNKNOWN card per inner item, in inner order and at the same position. A null list is
	 * left alone.
	 */
	public static void flattenCards(ArrayList<CardItem> card){
		if(card != null){
			int i = 0;

			int size = card.size();
			//remove cards that are not valid
			for(i = 0; i < size; i++){
				CardItem item = card.get(i);
				if(item.isValid() == false){
					card.remove(i);
					// After a removal the next card has shifted into slot i, so i is stepped back
					// and size refreshed to recheck that slot.
					i--;
					size = card.size();
				}
			}

			//flatten cards that contain document list objects.
			size = card.size();
			for(i = 0; i < size; i++){
				CardItem item = card.get(i);
				if(item.data instanceof DocumentList){
					CardItem tmp = card.remove(i);

					for(int j = 0; j < ((DocumentList)tmp.data).size(); j++){
						NewsItem inner = ((DocumentList)item.data).getItem(j);

						// Inserting at i and then advancing keeps inner items in order. Example:
						// [A, D(x, y), B] with D at 1: removing D gives [A, B], the inserts give
						// [A, x, B] then [A, x, y, B] with i at 3, and the i-- below plus the
						// loop's i++ land on B at index 3.
						card.add(i, new CardItem(CardType.CARD_UNKNOWN, inner));
						i++;
					}

					// Stepping back lets the loop increment resume at the first card after the
					// inserted ones; with an empty inner list this rechecks the card that shifted
					// into the removed slot.
					i--;
					size = card.size();
				}
				else if(item.data instanceof ChargeAudioData){
					// Same replace-in-place as the document-list case, expanding each charge-audio
					// item into its own card.
					ChargeAudioData tmp = (ChargeAudioData) card.remove(i).data;
					List<ChargeAudioItem> list = tmp.getItems();
					for(ChargeAudioItem chargeAudioItem : list){
						card.add(i, new CardItem(CardType.CARD_UNKNOWN, chargeAudioItem));
						i++;
					}
					i--;
					size = card.size();
				}
			}
		}
	}

	/**
	 * Returns the position of the first card whose data id equals docId, or of the first
	 * AUDIO_LIST card any of whose audio items has that id; -1 when docId or cards is null or
	 * nothing matches.
	 */
	public static int indexOfCardWithId(ArrayList<CardItem> cards, String docId) {
		int i = 0;
		if (docId == null || cards == null) return -1;

		for(CardItem card : cards){
			if (card.data != null && TextUtils.equals(card.data.id, docId)) return i;
			if (CardType.AUDIO_LIST.equals(card.type)) {
				AudioListItem audioListCard = (AudioListItem) card.data;
				if (audioListCard != null) {
					for (AudioItem2 audioItem : audioListCard.items) {
						if (TextUtils.equals(audioItem.id, docId)) return i;
					}
				}
			}

			// i counts every card visited, so the value returned is the list index of the matching
			// card.
			i++;
		}
		return -1;
	}
}
