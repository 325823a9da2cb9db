/*
 * A pull-to-refresh news list that turns a data source's news entries into typed list rows, binds
 * them into recycled item views and reacts to load results. setParams must run first: it
 * initializes the adapter and listeners once, then swaps in a data source built for the given
 * source type and registers this view as its listener. Data flows from the source's news list
 * through buildListItems into the items list, which the adapter reads; onDataLoaded then updates
 * footer text, status messages and the adapter. Helper listener classes reach private state
 * through the static accessor methods. With sticky date headers on, a floating date divider is
 * measured, laid out and drawn over the list, and updateDateHeader moves it as date rows scroll.
 */
package com.wellatro.design.ui.widgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellatro.design.HipuApplication;
import com.wellatro.design.R;
import com.wellatro.design.ui.content.HipuWebViewActivity;
import com.wellatro.design.ui.content.JokeActivity;
import com.wellatro.design.ui.content.NewsActivity;
import com.wellatro.design.ui.share.ShareAppActivity;
import com.wellatro.design.ui.sidebar.SidebarHomeActivity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

import unnamed.ItemClickListener;
import unnamed.SlideAnimationListener;
import unnamed.ScrollToIndexRunnable;
import unnamed.FeedbackToggleListener;
import unnamed.ActionClickListener;
import unnamed.ListRequestCallback;
import unnamed.DismissCallback;
import unnamed.ItemButtonListener;
import unnamed.ViewClickListener;
import unnamed.RefreshListener;
import unnamed.ScrollStateListener;
import unnamed.DateDividerListener;
import unnamed.FeedbackHolder;
import unnamed.NewsListAdapter;
import unnamed.StatusListener;
import unnamed.ItemViewHolder;
import unnamed.DateDividerHolder;
import unnamed.Logger;
import unnamed.NetworkUtil;
import unnamed.DateUtil;
import unnamed.DrawableIds;
import unnamed.AttrIds;
import unnamed.LikeRequest;
import unnamed.ShareRequest;
import unnamed.GlobalDataCache;
import unnamed.NewsData;
import unnamed.CacheEntry;
import unnamed.ItemGroup;
import unnamed.TopicTag;
import unnamed.AdItem;
import unnamed.TopicContainer;
import unnamed.ItemCard;
import unnamed.ImageGroupContainer;
import unnamed.ImageItem;
import unnamed.TopicItemContainer;
import unnamed.ItemContainer;
import unnamed.LikeStore;
import unnamed.ListItem;
import unnamed.ImageLoader;
import unnamed.ListenerRegistry;
import unnamed.Analytics;
import unnamed.ChannelUtil;
import unnamed.RequestCallback;
import unnamed.NewsDataSource;
import unnamed.DataSourceListener;
import unnamed.DataSourceFactory;

@SuppressWarnings("deprecation")
public class NewsListView extends PullToRefreshListView implements DataSourceListener {
	private static final String TAG = NewsListView.class.getSimpleName();
	/**
	 * Created in init, so it stays null until the first setParams call; notifyDataChanged and
	 * setParams check for that.
	 */
	private NewsListAdapter adapter;

	/**
	 * Floating date header drawn over the list in dispatchDraw. It is inflated only when
	 * stickyDateHeader is true, so every use checks it for null.
	 */
	public View dateDivider = null;
	/**
	 * Copied from the application in init; picks night variants of colors, icons, placeholders and
	 * the divider layout whenever they are applied.
	 */
	public boolean nightMode = false;
	/**
	 * Set by destroy and onDetachedFromWindow; nothing in this class sets it back to false.
	 */
	public boolean destroyed = false;
	/**
	 * Only the AttributeSet constructor sets this, from styled attribute index 0; the other
	 * constructors leave it false.
	 */
	public boolean stickyDateHeader = false;
	public View footerView = null;
	public TextView loadingText = null;

	/**
	 * Integer.MIN_VALUE marks "not set yet": measureHeader fills width and height on the first
	 * measure only, and setHeaderOffset always applies its first offset.
	 */
	int headerOffset = Integer.MIN_VALUE;
	int headerWidth = Integer.MIN_VALUE;
	int headerHeight = Integer.MIN_VALUE;
	/**
	 * Top of the date row seen by the last updateDateHeader call; an unchanged top means the row
	 * did not move, so the previous offset is reused.
	 */
	int lastChildTop = -1;
	/**
	 * Holds the divider text that updateDateDivider last replaced.
	 */
	String previousDate = null;

	/**
	 * Taken from params in setParams, falling back to the source name and then to the keywords.
	 */
	String channelName = null;
	private String channelId;
	boolean showRoleTip = false;
	/**
	 * The feedback panel that is currently open, if any; hideFeedback hides it and clears this
	 * field.
	 */
	public View feedbackView = null;

	/**
	 * setParams turns this off for source type 15.
	 */
	public boolean pullEnabled = true;
	AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
	public OnClickListener feedbackClickListener = new FeedbackToggleListener(this);
	public OnClickListener actionClickListener = new ActionClickListener(this);
	boolean autoLoad = true;
	/**
	 * Both popups are dismissed and set to null by dismissPopups, which destroy and
	 * onDetachedFromWindow call.
	 */
	public PopupWindow popupWindow = null;
	public PopupWindow tipPopupWindow = null;
	public String title = null;
	View placeholder = null;
	/**
	 * Defaults used until init copies density and width in pixels from the application's display
	 * metrics.
	 */
	float density = 1.0f;
	int screenWidth = 480;
	public String filterMode = "ignore";
	WindowManager windowManager = null;

	public NewsListView(Context context) {
		super(context);
	}

	public NewsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The styled attributes are read only here, so sticky headers can only be turned on from
		// XML.
		TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.wellatro_attr, 0, 0);
		try {
			// Before Honeycomb the attribute is ignored and sticky headers stay off.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				stickyDateHeader = false;
			} else {
				stickyDateHeader = a.getBoolean(0, false);
			}
		} finally {
			// A TypedArray must be recycled; finally does this even if getBoolean throws.
			a.recycle();
		}
	}

	public NewsListView(Context context, Mode mode) {
		super(context, mode);
	}

	public NewsListView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	// Accessors used by the list's listeners and adapter
	public static int setScrollOffset(NewsListView view, int offset) {
		// Setters in this group return the value they store, so a caller can use the assignment
		// inside an expression.
		view.scrollOffset = offset;
		return offset;
	}

	public static int getDrawableId(NewsListView view, String imageName) {
		return view.getDrawableId(imageName);
	}

	public static FeedbackHolder createFeedbackHolder(NewsListView view, View itemView) {
		return view.createFeedbackHolder(itemView);
	}

	public static ArrayList setItems(NewsListView view, ArrayList items) {
		view.items = items;
		return items;
	}

	public static void hideFeedback(NewsListView view) {
		view.hideFeedback();
	}

	public static void bindNewsItem(NewsListView view, int n, View convertView, ListItem item, boolean firstItem) {
		view.bindNewsItem(n, convertView, item, firstItem);
	}

	public static void updateUnlikeIcon(NewsListView view, FeedbackHolder holder) {
		view.updateUnlikeIcon(holder);
	}

	public static void updateLikeIcon(NewsListView view, FeedbackHolder holder, boolean liked) {
		view.updateLikeIcon(holder, liked);
	}

	public static void launch(NewsListView view, Intent intent) {
		view.launch(intent);
	}

	public static void slideOut(NewsListView view, View v, int n) {
		view.slideOut(v, n);
	}

	public static void setToggleIcon(NewsListView view, ImageView toggleImage, boolean down) {
		view.setToggleIcon(toggleImage, down);
	}

	public static void setLikeIcon(NewsListView view, TextView v, boolean clicked) {
		view.setLikeIcon(v, clicked);
	}

	public static void updateDateDivider(NewsListView view, String date, String calendar) {
		view.updateDateDivider(date, calendar);
	}

	public static void openNews(NewsListView view, ListItem item, boolean refineView) {
		view.openNews(item, refineView);
	}

	public static void openJoke(NewsListView view, ListItem item, boolean commentClicked, boolean refineView) {
		view.openJoke(item, commentClicked, refineView);
	}

	public static void toggleLike(NewsListView view, NewsData data) {
		view.toggleLike(data);
	}

	public static boolean setDataLoaded(NewsListView view, boolean loaded) {
		view.dataLoaded = loaded;
		return loaded;
	}

	public static ArrayList getItems(NewsListView view) {
		return view.items;
	}

	public static void removeItem(NewsListView view, int index) {
		view.removeItem(index);
	}

	public static void setTitleColor(NewsListView view, TextView v, boolean clicked) {
		view.setTitleColor(v, clicked);
	}

	public static void openLink(NewsListView view, String url) {
		view.openLink(url);
	}

	public static void onCommentClicked(NewsListView view, NewsData data) {
		view.onCommentClicked(data);
	}

	public static boolean setImageLoadEnabled(NewsListView view, boolean enabled) {
		view.imageLoadEnabled = enabled;
		return enabled;
	}

	public static StatusListener getStatusListener(NewsListView view) {
		return view.statusListener;
	}

	public static void setJokeLikeIcon(NewsListView view, TextView v, boolean clicked) {
		view.setJokeLikeIcon(v, clicked);
	}

	public static void onShareClicked(NewsListView view, NewsData data) {
		view.onShareClicked(data);
	}

	public static NewsDataSource getDataSource(NewsListView view) {
		return view.dataSource;
	}

	public static NewsListAdapter getAdapter(NewsListView view) {
		return view.adapter;
	}

	public static String getLogTag() {
		return TAG;
	}

	public static String getChannelId(NewsListView view) {
		return view.channelId;
	}

	public static int getSourceType(NewsListView view) {
		return view.sourceType;
	}

	public static void updateDateHeader(NewsListView view) {
		view.updateDateHeader();
	}

	public static int getScrollOffset(NewsListView view) {
		return view.scrollOffset;
	}

	public static int getTargetPosition(NewsListView view) {
		return view.targetPosition;
	}

	public static boolean isImageLoadEnabled(NewsListView view) {
		return view.imageLoadEnabled;
	}

	/**
	 * Each lookup runs against the row view, but the like and unlike views are searched inside
	 * fh.feedback, so a row layout without R.id.feedback fails here with a null dereference.
	 */
	private FeedbackHolder createFeedbackHolder(View feedbackView) {
		FeedbackHolder fh = new FeedbackHolder();
		fh.feedback = feedbackView.findViewById(R.id.feedback);
		fh.toggleIcon = (ImageView) feedbackView.findViewById(R.id.toggleIcon);
		fh.divider = feedbackView.findViewById(R.id.divider);
		fh.toggleButton = feedbackView.findViewById(R.id.btnToggle);
		fh.divider = feedbackView.findViewById(R.id.divider);
		fh.likeText = (TextView) fh.feedback.findViewById(R.id.txtLike);
		fh.unlikeText = (TextView) fh.feedback.findViewById(R.id.txtUnlike);
		fh.likeButton = fh.feedback.findViewById(R.id.btnLike);
		fh.unlikeButton = fh.feedback.findViewById(R.id.btnUnlike);
		return fh;
	}

	private static String getDayText(Calendar calendar) {
		// Returns the localized "today" or "yesterday" text, or an empty string for any other day,
		// a null calendar or any exception.
		HipuApplication app = HipuApplication.getInstance();
		Context context = app.getApplicationContext();
		String day = "";
		try {
			if (calendar != null) {
				Calendar today = Calendar.getInstance();
				// Matching both year and day of year keeps the same day in another year from
				// counting as today.
				if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
					day = context.getString(R.string.date_today);
				} else {
					// Calendar.add rolls the year back as well, so on the first day of a year the
					// last day of the previous year still matches as yesterday.
					today.add(Calendar.DAY_OF_YEAR, -1);
					if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
						day = context.getString(R.string.date_yesterday);
					}
				}
			}
		} catch (Exception e) {
		}
		return day;
	}

	// Builds the list items shown for the given news list
	public static ArrayList buildListItems(LinkedList list, boolean sticky, boolean appendLoading) {
		// Walks the news list once and emits zero or more ListItems per entry, chosen by cardType;
		// entries with other card types emit nothing. index numbers the emitted rows in order, and
		// each row also keeps n, the position of its source entry. The result is what the adapter
		// shows.
		HipuApplication app = HipuApplication.getInstance();
		Context context = app.getApplicationContext();
		ArrayList items = new ArrayList();
		if (list != null) {
			// n advances in the for-update clause, so an entry skipped by continue still consumes
			// its position.
			int n = 0;
			int index = 0;
			if (sticky) {
				// With sticky headers slot 0 is reserved for the first date row, which is inserted
				// at the front after the loop.
				index = 1;
			}
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();
			String calendarText = "";
			String dateText = "";
			String currentDate = null;
			boolean hasHeader = false;
			ListItem headerItem = null;
			NewsData data;
			// Once a day other than today has been seen, no further date rows are added inline.
			boolean todayArticle = true;

			for (Iterator it = list.iterator(); it.hasNext(); n++) {
				data = (NewsData) it.next();
				ListItem li;

				if (sticky) {
					// Keeps only the text before the first space, so a value with a time part
					// still parses with the yyyy-MM-dd pattern.
					String strDate = data.date;
					if (strDate != null) {
						int firstSpace = strDate.indexOf(" ");
						if (firstSpace != -1) {
							strDate = strDate.substring(0, firstSpace);
						}

						// A new date row is considered only when the day differs from the previous
						// entry's day.
						if (!(currentDate != null && currentDate.equals(strDate))) {
							try {
								calendar.setTime(df.parse(strDate));
							} catch (Exception e) {
								// An unparseable date is blanked, so dateText and calendarText
								// keep the values from the previous day.
								strDate = "";
							}

							if (!"".equals(strDate)) {
								// Builds the divider text: the date with dots in place of dashes,
								// followed by the weekday.
								dateText = strDate.replace('-', '.') + " " + DateUtil.getWeekday(calendar);
								calendarText = getDayText(calendar);
								currentDate = strDate;
							}

							// The first day seen becomes the held-back front row, type 9, the type
							// updateDateHeader looks for. Example with days today, yesterday, an
							// older day and an even older day: the today row goes to the front; a
							// yesterday row is added inline; the older day has an empty
							// calendarText, so its row is still added but todayArticle turns
							// false; the last day gets no row.
							if (headerItem == null) {
								if (!context.getString(R.string.date_today).equals(
										calendarText)) {
									todayArticle = false;
								}
								headerItem = new ListItem(9, calendarText, null, -1);
								headerItem.dateText = dateText;
								headerItem.dayText = calendarText;
							} else if (todayArticle) {
								if ("".equals(calendarText)) {
									todayArticle = false;
								}
								li = new ListItem(9, calendarText, null, -1);
								li.dateText = dateText;
								li.dayText = calendarText;
								li.index = index;
								index++;
								items.add(li);
							}
						}
					}
				}

				// normal news
				if (data.cardType == 0) {
					// In auto image mode display type 2 is rewritten on the NewsData itself: 3
					// when there are at least three images, otherwise 1. Later binds see the new
					// value.
					if (data.displayType == 2) {
						if (app.isAutoImageMode()) {
							if (data.images != null && data.images.size() >= 3) {
								data.displayType = 3;
							} else {
								data.displayType = 1;
							}
						}
					}

					// Display type 10 gets row type 14; every other normal entry gets row type 0.
					if (data.displayType == 10) {
						li = new ListItem(14, null, data, n);
					} else {
						li = new ListItem(0, null, data, n);
					}

					li.dateText = dateText;
					li.dayText = calendarText;
					li.index = index;
					index++;
					items.add(li);
				}
				else if (data.cardType == 2) {
					ItemCard container = data.card;
					if (container instanceof ItemContainer) {
						ItemContainer ic = (ItemContainer) data.card;
						LinkedList itemList = ic.getItems();
						if (itemList != null) {
							int subIndex = 0;
							for (Iterator it2 = itemList.iterator(); it2.hasNext(); subIndex++) {
								NewsData itData = (NewsData) it2.next();
								if (itData.displayType > 1)
									itData.displayType = 1;
								li = new ListItem(2, container.title, itData, container,
										n, subIndex);
								li.index = index;
								li.dateText = dateText;
								li.dayText = calendarText;
								items.add(li);
								index++;
							}
							if (itemList.size() > 0
									&& !TextUtils.isEmpty(ic.moreName)) {
								ItemGroup ig = new ItemGroup();
								ig.name = ic.moreName;
								ig.id = ic.moreId;
								ig.title = ic.moreTitle;
								li = new ListItem(3, ig.title, ig, n);
								li.index = index;
								li.dateText = dateText;
								li.dayText = calendarText;
								index++;
								items.add(li);
							}
						}
					}
				}
				// image news group
				else if (data.cardType == 1) {
					ItemCard container = data.card;
					if (container instanceof ImageGroupContainer) {
						ImageGroupContainer igc = (ImageGroupContainer) data.card;
						LinkedList itemList = igc.getItems();
						if (itemList != null) {
							int subIndex = 0;
							for (Iterator it2 = itemList.iterator(); it2.hasNext(); subIndex++) {
								ItemGroup ig = (ItemGroup) it2.next();
								li = new ListItem(1, container.title, ig, container,
										n, subIndex);
								li.dateText = dateText;
								li.dayText = calendarText;
								li.index = index;
								// Groups whose id is in the cache's hidden set are skipped without
								// taking an index, but subIndex still advances, so the remaining
								// rows keep their place within the card.
								if (!GlobalDataCache.getInstance()
										.getHiddenGroups().contains(ig.id)) {
									index++;
									items.add(li);
								}
							}
							// A type 4 row closes the group when it has entries and hasMore is
							// set.
							if (itemList.size() > 0 && igc.hasMore) {
								li = new ListItem(4, igc.moreTitle, null, n);
								li.dateText = dateText;
								li.dayText = calendarText;
								li.index = index;
								index++;
								items.add(li);
							}
						}
					}
				} else if (data.cardType == 7) {
					// These rows are added only on Wi-Fi: AdItem cards with adType 5 become type 8
					// rows and others type 7.
					if (NetworkUtil.isWifi()) {
						ItemCard container = data.card;
						if (container instanceof AdItem) {
							if (((AdItem) container).adType == 5) {
								li = new ListItem(8, "AD", data, n);
							} else {
								li = new ListItem(7, "AD", data, n);
							}
							li.dateText = dateText;
							li.dayText = calendarText;
							li.index = index;
							index++;
							items.add(li);
						}
					}
				} else if (data.cardType == 5) {
					ItemCard container = data.card;
					if (container instanceof TopicItemContainer) {
						// Only the first type 5 card in the list produces rows; later ones are
						// skipped.
						if (hasHeader) {
							continue;
						}
						hasHeader = true;
						TopicItemContainer igc = (TopicItemContainer) data.card;
						LinkedList itemList = igc.getItems();
						if (itemList != null) {
							for (Iterator it2 = itemList.iterator(); it2.hasNext();) {
								ImageItem ti = (ImageItem) it2.next();
								li = new ListItem(5, container.title, ti, container,
										n, 0);
								li.dateText = dateText;
								li.dayText = calendarText;
								li.index = index;
								items.add(li);
								index++;
							}
							if (itemList.size() > 0
									&& !TextUtils.isEmpty(igc.moreName)) {
								ItemGroup ig = new ItemGroup();
								ig.name = igc.moreName;
								ig.id = igc.moreId;
								ig.title = igc.moreTitle;
								li = new ListItem(3, ig.title, ig, n);
								li.dateText = dateText;
								li.dayText = calendarText;
								li.index = index;
								index++;
								items.add(li);
							}
						}
					}
				} else if (data.cardType == 6) {
					if (data.card instanceof TopicContainer) {
						TopicContainer imc = (TopicContainer) data.card;
						LinkedList itemList = imc.getItems();
						if (itemList != null) {
							// The whole topic list goes into a single type 6 row.
							li = new ListItem(6, "", itemList, n);
							li.dateText = dateText;
							li.dayText = calendarText;
							li.index = index;
							index++;
							items.add(li);
						}
					}
				}
			}
			if (sticky) {
				if (headerItem != null) {
					// Index 0 matches the slot left free by starting index at 1.
					headerItem.index = 0;
					items.add(0, headerItem);
				}
			}

			if (appendLoading) {
				// The trailing row has type 13 and no data; its index field is not set.
				ListItem li = new ListItem(13, "", null, -1);
				index++;
				items.add(li);
			}
		}
		return items;
	}

	private void bindNewsItem(int n, View convertView, ListItem item, boolean firstItem) {
		// The holder is cached on the row under R.id.channel_news_normal_item, so the view lookups
		// and text-size changes run once per recycled row.
		ItemViewHolder holder = (ItemViewHolder) convertView.getTag(R.id.channel_news_normal_item);

		if (holder == null) {
			holder = new ItemViewHolder();
			holder.topDivider = convertView.findViewById(R.id.topDivider);
			holder.middleDivider = convertView.findViewById(R.id.middleDivider);
			holder.headerTitle = (TextView) convertView.findViewById(R.id.headerTitle);
			holder.newsImage = (ImageView) convertView.findViewById(R.id.news_image);
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.source = (TextView) convertView.findViewById(R.id.news_source);
			holder.time = (TextView) convertView.findViewById(R.id.news_time);
			holder.largeImage = (ImageView) convertView.findViewById(R.id.large_news_image);
			holder.likeCount = (TextView) convertView.findViewById(R.id.txtLikeCount);
			holder.hotFlag = (ImageView) convertView.findViewById(R.id.hotFlag);
			holder.commentCount = (TextView) convertView.findViewById(R.id.txtCommentCount);
			holder.image1 = (ImageView) convertView.findViewById(R.id.news_img1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.news_img2);
			holder.image3 = (ImageView) convertView.findViewById(R.id.news_img3);
			holder.imageLine = convertView.findViewById(R.id.imgLine);
			holder.typeTag = (ImageView) convertView.findViewById(R.id.type_tag);
			holder.videoTag = (ImageView) convertView.findViewById(R.id.video_tag);
			holder.imageFrame = convertView.findViewById(R.id.news_image_frame);
			holder.feedback = createFeedbackHolder(convertView);
			// Screens up to 480 px wide get smaller fixed text sizes, applied once when the holder
			// is built.
			if (screenWidth < 481) {
				holder.title.setTextSize(16.5f);
				holder.source.setTextSize(11f);
				holder.time.setTextSize(11f);
				if (holder.summary != null)
					holder.summary.setTextSize(12.5f);
				holder.likeCount.setTextSize(11f);
				holder.commentCount.setTextSize(11f);
			}
			convertView.setTag(R.id.channel_news_normal_item, holder);
		}

		// For a first item, positions 0 and 1 hide the top divider when sticky headers are on,
		// since the floating header sits there; without them only position 0 hides it. Positions
		// from 2 on show it. Other rows hide the top divider and show the middle one.
		if (firstItem) {
			if ((n < 2)) {
				if (stickyDateHeader) {
					holder.topDivider.setVisibility(View.GONE);
				} else {
					if (n == 0) {
						holder.topDivider.setVisibility(View.GONE);
					}
				}
			} else {
				holder.topDivider.setVisibility(View.VISIBLE);
			}
		} else {
			holder.topDivider.setVisibility(View.GONE);
			holder.middleDivider.setVisibility(View.VISIBLE);
		}

		NewsData data = (NewsData) item.data;


		if (data.displayType == 4 || data.displayType == 5) {
			holder.typeTag.setVisibility(View.VISIBLE);
			holder.typeTag.setImageResource(R.drawable.list_tag_topics);
		} else {
			holder.typeTag.setVisibility(View.GONE);
		}


		// The video tag is touched only for display type 20 and shown only for plain type 0 rows.
		if (data.displayType == 20) {
			if (item.type == 0) {
				holder.videoTag.setVisibility(View.VISIBLE);
			} else {
				holder.videoTag.setVisibility(View.GONE);
			}
		}

		// True when the cache records this doc id as clicked; it dims the title below and enables
		// the feedback lookup for flag 2.
		boolean liked = GlobalDataCache.getInstance().isClicked(data.docId);
		boolean disliked = false;

		// For card rows, the first entry of a card shows the card title as a header. Its color is
		// first taken from titleColor, with gray in night mode and dark gray as the fallback, and
		// then replaced by highlightColor or R.color.extended.
		if (item.type == 2) {
			if (item.subIndex == 0) {
				holder.topDivider.setVisibility(View.VISIBLE);
				holder.headerTitle.setVisibility(View.VISIBLE);
				holder.headerTitle.setText(item.title);
				ItemCard localContainer = item.card;
				int meta = -1;
				if (localContainer != null && localContainer.titleColor != null) {
					meta = parseColor(localContainer.titleColor);
				}
				if (nightMode) {
					meta = Color.rgb(153, 153, 153);
				}
				if (meta == -1) {
					meta = Color.rgb(68, 68, 68);
				}
				holder.headerTitle.setTextColor(meta);
				meta = -1;
				if (localContainer != null && localContainer.highlightColor != null) {
					meta = parseColor(localContainer.highlightColor);
				}
				if (meta == -1) {
					holder.headerTitle.setTextColor(getResources().getColor(R.color.extended));
				} else {
					holder.headerTitle.setTextColor(meta);
				}
			} else {
				holder.headerTitle.setVisibility(View.GONE);
			}

			// Flag 1 shows the hot tag, flag 2 the recommend tag; any other flag hides it.
			if (data.flag == 1) {
				holder.hotFlag.setImageResource(R.drawable.list_tag_hot);
				holder.hotFlag.setVisibility(View.VISIBLE);
			} else if (data.flag == 2) {
				holder.hotFlag.setImageResource(R.drawable.list_tag_recommend);
				holder.hotFlag.setVisibility(View.VISIBLE);
			} else {
				holder.hotFlag.setVisibility(View.GONE);
			}
		} else {
			// Without also-like text: flag 2 hides the recommend tag (INVISIBLE keeps its space)
			// when the item is clicked and a feedback id other than "-999" is cached for it.
			if (TextUtils.isEmpty(data.alsoLike)) {
				holder.headerTitle.setVisibility(View.GONE);
				if (data.flag == 1) {
					holder.hotFlag.setImageResource(R.drawable.list_tag_hot);
					holder.hotFlag.setVisibility(View.VISIBLE);
				} else if (data.flag == 2) {
					holder.hotFlag.setImageResource(R.drawable.list_tag_recommend);
					String data_key = null;
					if (liked) {
						data_key = getFeedbackId(data.docId);
						if (data_key == null || data_key.equals("-999")) {
							disliked = false;
						} else {
							disliked = true;
						}
					} else {
						disliked = false;
					}
					if (disliked) {
						holder.hotFlag.setVisibility(View.INVISIBLE);
					} else {
						holder.hotFlag.setVisibility(View.VISIBLE);
					}
				} else {
					holder.hotFlag.setVisibility(View.INVISIBLE);
				}
			} else {
				// With also-like text the header shows the fitted tag line in gray and the hot
				// flag is hidden.
				holder.topDivider.setVisibility(View.VISIBLE);
				holder.headerTitle.setVisibility(View.VISIBLE);
				holder.hotFlag.setVisibility(View.INVISIBLE);
				String text = buildAlsoLikeText(data.alsoLike);
				holder.headerTitle.setText(text);
				holder.headerTitle.setTextColor(Color.rgb(153, 153, 153));
			}
		}

		// text/title
		holder.title.setText(data.title);

		setTitleColor(holder.title, liked);
		holder.source.setText(data.source);
		holder.time.setText(DateUtil.formatTime(data.date,
				convertView.getContext(), GlobalDataCache.getInstance().serverTime));

		// like/comment counts
		if (data.likeCount < 1 && !data.liked) {
			holder.likeCount.setVisibility(View.GONE);
		} else {
			holder.likeCount.setVisibility(View.VISIBLE);
			holder.likeCount.setText(String.valueOf(data.likeCount));
			setLikeIcon(holder.likeCount, data.liked);
		}
		// Only counts above 1 are shown; a count of exactly 1 is hidden too.
		if (data.commentCount > 1) {
			holder.commentCount.setText(String.valueOf(data.commentCount));
			holder.commentCount.setVisibility(View.VISIBLE);
		} else {
			holder.commentCount.setVisibility(View.GONE);
		}

		// feedback
		if (sourceType == 9 || sourceType == 13 || sourceType == 15) {
			holder.feedback.toggleButton.setClickable(false);
			holder.feedback.toggleIcon.setVisibility(View.GONE);
			holder.feedback.divider.setVisibility(View.GONE);
			holder.feedback.feedback.setVisibility(View.GONE);
			holder.time.setPadding(0, 0, (int) (15f * density), 0);
		} else {
			// Tags carry state for the click listeners: the toggle holds the FeedbackHolder and
			// position n, the panel holds n and its toggle icon, which hideFeedback reads back,
			// and the like buttons hold the row holder.
			holder.feedback.toggleButton.setVisibility(View.VISIBLE);
			holder.feedback.toggleButton.setOnClickListener(feedbackClickListener);
			holder.feedback.toggleButton.setTag(R.id.feedback, holder.feedback);
			holder.feedback.toggleButton.setTag(R.id.btnToggle, n);
			setToggleIcon(holder.feedback.toggleIcon, true);
			holder.feedback.feedback.setVisibility(View.GONE);
			holder.feedback.likeButton.setOnClickListener(buttonClickListener);
			holder.feedback.unlikeButton.setOnClickListener(buttonClickListener);
			holder.feedback.feedback.setTag(n);
			holder.feedback.feedback.setTag(R.id.btnToggle, holder.feedback.toggleIcon);
			holder.feedback.likeButton.setTag(holder);
			holder.feedback.unlikeButton.setTag(holder);
		}

		// images
		final int t = data.displayType;
		// Three-image rows load all three images only when image mode is not 0, a main image
		// exists and at least three image urls are present; otherwise the strip is hidden and the
		// views cleared.
		if (t == 3) {
			if (HipuApplication.getInstance().imageMode == 0) {
				holder.imageLine.setVisibility(View.GONE);
				ImageLoader.getInstance().clear(holder.image1);
				ImageLoader.getInstance().clear(holder.image2);
				ImageLoader.getInstance().clear(holder.image3);
			} else {
				holder.imageLine.setVisibility(View.VISIBLE);
				if ((data.image == null)
						|| (data.images == null || data.images.size() < 3)) {
					holder.imageLine.setVisibility(View.GONE);
					ImageLoader.getInstance().clear(holder.image1);
					ImageLoader.getInstance().clear(holder.image2);
					ImageLoader.getInstance().clear(holder.image3);
				} else {
					loadImage(holder.image1, (String) data.images.get(0),
							data.docId, 3);
					loadImage(holder.image2, (String) data.images.get(1),
							data.docId, 3);
					loadImage(holder.image3, (String) data.images.get(2),
							data.docId, 3);
				}
			}
		} else if (t == 2 || t == 4) {
			// Large images load only on Wi-Fi, through image channel 1.
			if (!NetworkUtil.isWifi()) {
				holder.largeImage.setVisibility(View.GONE);
			} else {
				loadImage(holder.largeImage, data.image,
						data.docId, 1);
			}
		} else if (t == 1 || t == 5 || t == 20) {
			if (HipuApplication.getInstance().imageMode == 0) {
				holder.imageFrame.setVisibility(View.GONE);
			} else {
				holder.imageFrame.setVisibility(View.VISIBLE);
				loadImage(holder.newsImage, data.image,
						data.docId, t, 3);
			}
		} else {
			ImageLoader.getInstance().clear(holder.newsImage);
			holder.imageFrame.setVisibility(View.GONE);
		}

		// The plain tag holds the ListItem; updateDateHeader and openNews read it back from
		// visible rows.
		convertView.setTag(item);
	}

	private void updateUnlikeIcon(FeedbackHolder holder) {
		if (holder != null) {
			if (nightMode) {
				holder.unlikeText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.list_bigunlike_nt, 0, 0, 0);
			} else {
				holder.unlikeText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.list_bigunlike, 0, 0, 0);
			}
		}
	}

	/**
	 * Exceptions are swallowed, so a null holder leaves the icons unchanged.
	 */
	private void updateLikeIcon(FeedbackHolder holder, boolean liked) {
		try {
			if (liked) {
				holder.likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_biglike_h, 0, 0, 0);
			} else if (nightMode) {
				holder.likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_biglike_nt, 0, 0, 0);
			} else {
				holder.likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_biglike, 0, 0, 0);
			}
		} catch (Exception e) {
		}
	}

	private void launch(Intent intent) {
		// Default launch slides the new screen in from the right and starts it without a request
		// code.
		launch(intent, R.anim.slide_in_right, R.anim.stay, -1);
	}

	/**
	 * A requestCode of -1 means startActivity, anything else startActivityForResult. The view's
	 * context has to be an Activity; otherwise only a log line is written.
	 */
	private void launch(Intent intent, int slideIn, int slideOut,
			int requestCode) {
		Context context = getContext();
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (requestCode != -1) {
				activity.startActivityForResult(intent, requestCode);
			} else {
				activity.startActivity(intent);
			}
			activity.overridePendingTransition(slideIn, slideOut);
		} else {
			Logger.log(TAG, "Cannot launch intent");
		}
	}

	private void slideOut(final View v, final int n) {
		if (v != null) {
			int height = v.getHeight();
			int width = v.getWidth();
			final ViewGroup.LayoutParams lp = v.getLayoutParams();
			// Moves the row left by its full width; the Y values are the same at both ends, so it
			// does not move vertically.
			TranslateAnimation anim = new TranslateAnimation(0, -width, lp.height, lp.height);
			anim.setDuration(300);
			// The listener receives the row's height and position n captured before the animation
			// starts.
			anim.setAnimationListener(new SlideAnimationListener(this, v, height, n));
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			v.startAnimation(anim);
		}
	}

	/**
	 * The single int is passed on as the image channel, with type -1. For example, the large-image
	 * call with 1 loads through channel 1 and gets the big placeholder.
	 */
	private void loadImage(ImageView imageView, String imageUrl, String docId, int type) {
		loadImage(imageView, imageUrl, docId, -1, type);
	}

	private void loadImage(ImageView imageView, String imageUrl, String docId, int type, int imgChannel) {
		if (imageUrl != null) {
			imageView.setVisibility(View.VISIBLE);

			String url = (String) imageView.getTag();
			// Nothing is reloaded when the view's tag equals this url and it already shows a
			// bitmap taller than 1 px.
			if (!(url != null && url.equals(imageUrl)
					&& (imageView.getDrawable() instanceof BitmapDrawable) && ((BitmapDrawable) imageView
					.getDrawable()).getIntrinsicHeight() > 1)) {
				// When image loading is disabled the load starts at once; when enabled, only
				// cached images load and the rest show a placeholder chosen by channel, type and
				// night mode.
				if (!imageLoadEnabled
						|| ImageLoader.getInstance().isCached(imageUrl, imgChannel)) {
					ImageLoader.getInstance().load(imageView,
							imageUrl, imgChannel);
				} else {
					if (!nightMode) {
						if (imgChannel == 1) {
							imageView.setImageResource(R.drawable.list_placeholder_big);
						} else {
							if (type == 20) {
								imageView.setImageResource(R.drawable.list_video_empty);
							} else {
								imageView.setImageResource(R.drawable.list_placeholder_small);
							}
						}
					} else {
						if (imgChannel == 1) {
							imageView.setImageResource(R.drawable.list_placeholder_big_nt);
						} else {
							if (type == 20) {
								imageView.setImageResource(R.drawable.list_video_empty);
							} else {
								imageView.setImageResource(R.drawable.list_placeholder_small_nt);
							}
						}
					}
				}
			}
		} else {
			// With no url, video rows keep their view and show the empty-video image; other rows
			// hide the view and clear it.
			if (type == 20) {
				imageView.setImageResource(R.drawable.list_video_empty);
			} else {
				imageView.setVisibility(View.GONE);
				ImageLoader.getInstance().clear(imageView);
			}
		}
	}

	private void setToggleIcon(ImageView toggleImage, boolean down) {
		if (down) {
			toggleImage.setImageResource(R.drawable.list_feedback_trigger);
		} else {
			toggleImage.setImageResource(R.drawable.list_feedback_trigger_up);
		}
	}

	/**
	 * Clicked titles are drawn in gray, unclicked ones in the regular title color, each with a
	 * night variant.
	 */
	private void setTitleColor(TextView v, boolean clicked) {
		if (clicked) {
			if (nightMode) {
				v.setTextColor(Color.rgb(127, 127, 127));
			} else {
				v.setTextColor(Color.rgb(130, 130, 130));
			}
		} else {
			if (nightMode) {
				v.setTextColor(Color.rgb(169, 177, 190));
			} else {
				v.setTextColor(Color.rgb(68, 68, 68));
			}
		}
	}

	/**
	 * Builds an intent for the given activity class with the doc id, this row's index, the source
	 * and channel parameters and a fresh UUID registered with the application. It reports the
	 * click, then launches. The data source is stored in GlobalDataCache before launch.
	 */
	private void openNews(Class type, final ListItem item, boolean commentClicked, boolean refineView) {
		NewsData data = (NewsData) item.data;
		if (data != null) {
			Intent intent = new Intent(getContext(), type);
			intent.putExtra("docid", data.docId);
			intent.putExtra("index", item.index);
			intent.putExtra("source_type", sourceType);
			intent.putExtra("channelid", channelId);
			intent.putExtra("keywords", keywords);
			intent.putExtra("wordId", wordId);
			intent.putExtra("sourcename", sourceName);
			intent.putExtra("params", params);
			intent.putExtra("refineView", refineView);
			intent.putExtra("has_sticky_date_header", stickyDateHeader);
			if (commentClicked) {
				intent.putExtra("scroll_to_comment", true);
			}
			String uuid = UUID.randomUUID().toString();
			HipuApplication.getInstance().registerUuid(uuid);
			intent.putExtra("uuid", uuid);

			// set the current datasource before launch the activity
			if (dataSource != null) {
				dataSource.getNewsList();
				GlobalDataCache.getInstance().currentDataSource = dataSource;
			}
			try {
				ListView lv = getRefreshableView();
				int firstVisiblePosition = lv.getFirstVisiblePosition();
				int visibleItemCount = lv.getLastVisiblePosition() - firstVisiblePosition;
				// ids has one slot per visible row; the loop covers positions from the first
				// visible one up to, not including, the last visible one. Only type 0 and 2 rows
				// with data fill a slot.
				String ids[] = new String[visibleItemCount + 1];
				String idsWithGroup[] = null;
				// Only source type 1 also records each row's source channel.
				if (sourceType == 1) {
					idsWithGroup = new String[visibleItemCount];
				}
				for (int i = firstVisiblePosition; i < lv.getLastVisiblePosition(); i++) {
					View child = lv.getChildAt(i - firstVisiblePosition);
					if (child != null && child.getTag() != null) {
						Object object = child.getTag();
						if (object instanceof ListItem) {
							ListItem li = (ListItem) object;
							if (li.type == 0 || li.type == 2) {
								NewsData childData = (NewsData) li.data;
								if (childData != null) {
									ids[i - firstVisiblePosition] = childData.docId;
									if (sourceType == 1) {
										idsWithGroup[i - firstVisiblePosition] = childData.fromChannel;
									}
								}
							}
						}
					}
				}
				String originalFrom = null;
				if (data != null) {
					originalFrom = data.fromChannel;
				}
				String channelId_cur = null;
				// For a channel id starting with "-", the click is reported under the entry's own
				// source channel when it has one.
				if (!TextUtils.isEmpty(originalFrom) && this.channelId.startsWith("-")) {
					channelId_cur = originalFrom;
				} else {
					channelId_cur = this.channelId;
				}
				String channelType = ChannelUtil.getPageId(sourceType);
				String pageId = channelType;
				// Display types 4 and 5 are reported under the "topic" page instead of the source
				// type's page id.
				if(data.displayType == 4 || data.displayType == 5){
					pageId = "topic";
				}
				Analytics.reportNewsClick(getContext(), data.docId, channelId_cur, this.keywords, pageId, ids, idsWithGroup, null, data != null ? data.impressionId : null);
			} catch (Exception e) {
				// Any failure while collecting visible ids, such as a null channelId reaching
				// startsWith, falls back to a bare click report under "newslist".
				Analytics.reportNewsClick(getContext(), data.docId, null, null,
						"newslist", null, null, null, null);
			}
			launch(intent);
		}
	}

	private void openLink(String url) {
		// Starts the web view straight from the context, without launch, so no transition is
		// overridden, and reports the url.
		Intent intent = new Intent(getContext(), HipuWebViewActivity.class);
		intent.putExtra("url", url);
		String uuid = UUID.randomUUID().toString();
		HipuApplication.getInstance().registerUuid(uuid);
		intent.putExtra("uuid", uuid);
		getContext().startActivity(intent);
		Analytics.reportEvent(getContext(), "clickWorldCupLink", url);
	}

	private void openNews(ListItem item, boolean refineView) {
		openNews(NewsActivity.class, item, false, refineView);
	}

	private void openJoke(ListItem item, boolean commentClicked, boolean refineView) {
		openNews(JokeActivity.class, item, commentClicked, refineView);
	}

	private void toggleLike(NewsData data) {
		// Local state flips first, with the count held at 0 or more, and the like store is updated
		// before the request is sent with loadCallback.
		if (data.liked) {
			data.liked = false;
			data.likeCount--;
			if (data.likeCount < 0) {
				data.likeCount = 0;
			}
			LikeStore.removeLike(data.docId, data.displayType);
		} else {
			data.liked = true;
			data.likeCount++;
			LikeStore.addLike(data);
		}
		LikeRequest request = new LikeRequest(loadCallback);
		request.setParams(data.docId, channelId, data.displayType, sourceType, false, null);
		request.dispatch();
		Analytics.reportLike(getContext(), data.docId, channelId, ChannelUtil.getPageId(sourceType), data.impressionId);
	}

	/**
	 * Returns -1 when the text does not parse. Opaque white also parses to -1, so callers treat it
	 * the same as a failed parse.
	 */
	private int parseColor(String color) {
		int value = -1;
		try {
			value = Color.parseColor(color);
		} catch (Exception e) {
			Logger.log(TAG, "Color cannot parse:" + color);
		}
		return value;
	}

	private void removeItem(int index) {
		adapter.removeItem(index);
	}

	private void setLikeIcon(TextView v, boolean clicked) {
		if (v != null) {
			if (clicked) {
				v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_like_small_h, 0, 0, 0);
			} else if (nightMode) {
				v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_like_small_nt, 0, 0, 0);
			} else {
				v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_like_small, 0, 0, 0);
			}
		}
	}

	/**
	 * Only has an effect when the view is hosted in SidebarHomeActivity with a dimView;
	 * onShareClicked uses it to dim the screen before the share screen opens.
	 */
	private void setDimVisible(boolean dim) {
		Context context = getContext();
		if (context instanceof SidebarHomeActivity) {
			SidebarHomeActivity a = (SidebarHomeActivity) context;
			if (a.dimView != null) {
				if (dim) {
					a.dimView.setVisibility(View.VISIBLE);
				} else {
					a.dimView.setVisibility(View.GONE);
				}
			}
		}
	}

	private void measureHeader(View v) {
		if (v != null) {
			// The divider is measured at exactly this view's width with an unspecified height. Its
			// size is cached only on the first measure.
			final int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
					MeasureSpec.EXACTLY);
			final int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			measureChild(v, widthSpec, heightSpec);
			if (headerWidth == Integer.MIN_VALUE
					|| headerHeight == Integer.MIN_VALUE) {
				headerWidth = dateDivider.getMeasuredWidth();
				headerHeight = dateDivider.getMeasuredHeight();
			}
		}
	}

	/**
	 * Looks up a static int field in DrawableIds by name through reflection, returning -1 when
	 * none matches.
	 */
	private int getDrawableId(String imageName) {
		int value = -1;
		try {
			// A name ending in ".png" is lowercased and loses the extension, so "Icon.png" becomes
			// "icon"; other names are used as given.
			if (imageName.endsWith(".png")) {
				imageName = imageName.toLowerCase().replace(".png", "");
			}
			Field f = DrawableIds.class.getField(imageName);
			value = f.getInt(null);
		} catch (Exception e) {
			Logger.log(TAG, "Cannot get drawable name:" + imageName);
		}
		return value;
	}

	private void setJokeLikeIcon(TextView v, boolean clicked) {
		if (v != null) {
			if (clicked) {
				v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_joke_like_h, 0, 0, 0);
			} else if (nightMode) {
				v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_joke_like_nt, 0, 0, 0);
			} else {
				v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_joke_like, 0, 0, 0);
			}
		}
	}

	/**
	 * Returns null when keyword is null or yields no tags.
	 */
	private String buildAlsoLikeText(String keyword) {
		String str = null;
		if (keyword != null) {
			String matchText = getContext().getString(R.string.also_like);
			TopicTag[] list = NewsData.parseTags(keyword);
			if (list.length >= 1) {
				StringBuilder builder = new StringBuilder();
				float textSize = 1.0f;
				try {
					// Uses the system font scale, 1.0 if unreadable, so measured widths match the
					// scaled text.
					textSize = Settings.System.getFloat(getContext().getContentResolver(), Settings.System.FONT_SCALE);
				} catch (Exception e) {
				}
				Paint paint = new Paint();
				paint.setTextSize(textSize * 12.5f * density);
				Rect bounds = new Rect();
				paint.getTextBounds(matchText, 0, matchText.length(), bounds);
				float testWidth = 0;
				// Space for tags is the screen width minus 70 dp and the width of the suffix text.
				// Example: 720 px wide, density 2, suffix 100 px gives 720 - 140 - 100 = 480 px.
				testWidth = (float) screenWidth - 70 * density
						- bounds.width();
				// Starts from the first tag's bare name, so if even "@name " does not fit the
				// result is that name plus the suffix.
				String tag = list[0].name;
				for (int i = 0; i < list.length; i++) {
					// Adds "@name " per tag for as long as the whole string stays narrower than
					// the space; the first tag that does not fit ends the loop.
					builder.append("@").append(list[i].name).append(" ");
					String tmp = builder.toString();
					paint.getTextBounds(tmp, 0, tmp.length(), bounds);
					if (bounds.width() < testWidth) {
						tag = tmp;
					} else {
						break;
					}
				}
				tag += matchText;
				str = tag;
			}
		}
		return str;
	}

	/**
	 * Matches cache entries by the doc id's hashCode and returns the first match, so two ids with
	 * the same hash share an entry. It returns null when the cache is missing or nothing matches;
	 * docId must be non-null.
	 */
	private String getFeedbackId(String docId) {
		String feedbackId = null;
		GlobalDataCache dm = GlobalDataCache.getInstance();
		CacheEntry entry = null;
		LinkedList cache = dm.feedbackCache;
		if (cache != null) {
			int hash = docId.hashCode();
			Iterator it = cache.iterator();
			while (it.hasNext()) {
				entry = (CacheEntry) it.next();
				if (entry.docHash.intValue() == hash) {
					feedbackId = entry.feedbackId;
					break;
				}
			}
		}
		return feedbackId;
	}

	/**
	 * Runs once, from setParams, guarded by dataLoaded. It copies night mode and display metrics,
	 * attaches the adapter and click listener, and inflates the date divider only when sticky
	 * headers are on.
	 */
	private void init() {
		HipuApplication app = HipuApplication.getInstance();
		nightMode = app.nightMode;
		pendingLoad = false;
		ListView lv = (ListView) getRefreshableView();
		DisplayMetrics dm = app.getDisplayMetrics();
		density = dm.density;
		screenWidth = dm.widthPixels;
		adapter = new NewsListAdapter(this, getContext());
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(itemClickListener);
		// A transparent selector hides the list's default press highlight.
		lv.setSelector(new ColorDrawable(0));
		initListeners();
		if (stickyDateHeader) {
			initDateDivider();
		}
	}

	private void initListeners() {
		// Sets the pull header's text color for night or day mode, then installs the refresh and
		// scroll listeners.
		if (nightMode) {
			getLoadingLayoutProxy()
					.setHeaderTextColor(Color.rgb(172, 172, 172));
		} else {
			getLoadingLayoutProxy()
					.setHeaderTextColor(Color.rgb(119, 119, 119));
		}
		setOnRefreshListener(new RefreshListener(this));
		setOnScrollListener(new ScrollStateListener(this));

	}

	private void initDateDivider() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (nightMode) {
			// The divider is inflated against this view but not attached; onLayout and
			// setHeaderOffset cast its layout params to MarginLayoutParams.
			dateDivider = inflater.inflate(
					R.layout.news_item_date_divider_night, this, false);
		} else {
			dateDivider = inflater.inflate(R.layout.news_item_date_divider,
					this, false);
		}
		DateDividerHolder h = new DateDividerHolder();
		h.date = (TextView) dateDivider.findViewById(R.id.date);
		h.dateText = (TextView) dateDivider.findViewById(R.id.dateText);
		ImageView view = (ImageView) dateDivider.findViewById(R.id.middleDivider);
		view.setVisibility(View.VISIBLE);
		dateDivider.findViewById(R.id.topDivider).setVisibility(View.GONE);
		ViewGroup.LayoutParams lp = dateDivider.getLayoutParams();
		// Adds 1 px to the inflated height.
		lp.height = lp.height + 1;
		// Stores the holder under R.id.dateDivider for updateDateDivider to read.
		dateDivider.setTag(R.id.dateDivider, h);
	}

	private void hideFeedback() {
		if (feedbackView != null) {
			feedbackView.setVisibility(View.GONE);
			// The toggle icon was stored under R.id.btnToggle in bindNewsItem; it is reset to the
			// down arrow.
			ImageView toggleImage = (ImageView) feedbackView.getTag(R.id.btnToggle);
			if (toggleImage != null) {
				setToggleIcon(toggleImage, true);
			}
			feedbackView = null;
		}
	}

	private void showRefreshStatus() {
		// Nothing is shown without a status listener or for source types 13 and 15. Any exception,
		// such as a null data source, is swallowed.
		if (statusListener != null) {
			if (sourceType == 13) {
				return;
			}
			if (sourceType == 15) {
				return;
			}
			try {
				// With no new entries a message appears only while dataLoaded is false, and the
				// generic one only when the network is connected.
				if (dataSource.getNewCount() < 1) {
					if (!dataLoaded) {
						if (sourceType == 4) {
							statusListener.showMessage(getContext().getString(R.string.hot_no_new_news));
						} else if (searchMode) {
							statusListener.showMessage(getContext().getString(R.string.search_no_new_news));
						} else {
							if (NetworkUtil.isConnected()) {
								statusListener.showMessage(getContext().getString(R.string.no_new_news));
							}
						}
					}
				} else {
					// A first entry of display type 10 selects the joke wording for the new-item
					// count.
					if (dataSource.getNewsList().size() > 0
							&& ((NewsData) dataSource.getNewsList().get(0)).displayType == 10) {
						statusListener.showMessage(getContext().getString(R.string.has_new_jokes, dataSource.getNewCount()));
					} else {
						if (sourceType == 4) {
							statusListener.showMessage(getContext().getString(R.string.has_new_hot_news, dataSource.getNewCount()));
						} else {
							statusListener.showMessage(getContext().getString(R.string.has_new_news, dataSource.getNewCount()));
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	private void updateDateHeader() {
		// Finds the first visible type 9 date row. At or above the top edge, the floating divider
		// stays in place and shows that row's date. Below the top edge, it pushes the divider up
		// and the date comes from the first visible row. Needs dateDivider, since setHeaderOffset
		// uses it.
		ListView lv = (ListView) getRefreshableView();

		int top = 0;
		ListItem headerItem = null;
		int offset = 0;
		View child = null;

		for (int i = 0; i < lv.getChildCount(); i++) {
			child = lv.getChildAt(i);
			if (child != null && child.getTag() instanceof ListItem) {
				headerItem = (ListItem) child.getTag();
				if (headerItem != null && headerItem.type == 9) {
					top = child.getTop();
					if (top <= 0) {
						offset = 0;
					} else {
						int outset = top - lastChildTop;
						if (outset == 0) {
							offset = headerOffset;
						} else {
							// Example: header height 40 and a date row at top 25 give offset -15,
							// moving the divider up 15 px; a row at 60 gives 0.
							offset = Math.min(top - headerHeight, 0);
						}
						if (dateDividerListener != null) {
							dateDividerListener.onDateChanged(headerItem.dateText);
						}
						// Clearing the item makes the fallback below take the date from the first
						// visible row instead.
						headerItem = null;
					}
					lastChildTop = top;
					break;
				}
				// Rows of other types are cleared here, so after the loop headerItem is non-null
				// only for a date row at or above the top.
				headerItem = null;
			}
		}

		if (headerItem == null) {
			if (items.size() > 0 && lv.getChildCount() > 0) {
				View c = lv.getChildAt(0);
				if (c != null && c.getTag() instanceof ListItem) {
					ListItem li = (ListItem) c.getTag();
					// Only a type 0 first row updates the divider in this fallback.
					if (li.type == 0) {
						// top of the news list
						updateDateDivider(li.dateText, li.dayText);
					}
				}
			}
		} else {
			updateDateDivider(headerItem.dateText, headerItem.dayText);
		}

		setHeaderOffset(offset);
	}

	private void onCommentClicked(NewsData news) {
		if (news != null) {
			ListItem found = null;
			// The loop does not break, so the last row whose doc id matches is the one opened.
			for (Iterator it = items.iterator(); it.hasNext();) {
				ListItem li = (ListItem) it.next();
				if (li.data instanceof NewsData
						&& news.docId.equals(((NewsData) li.data).docId)) {
					found = li;
				}
			}
			if (found != null) {
				openJoke(found, true, false);
			}
		}
	}

	private void onShareClicked(NewsData news) {
		// Sends a share request with no callback, dims the host screen, then opens the share
		// screen from the bottom with request code 119.
		Intent intent = new Intent(getContext(), ShareAppActivity.class);
		intent.putExtra("newsData", news);
		intent.putExtra("channelId", channelId);
		String uuid = UUID.randomUUID().toString();
		HipuApplication.getInstance().registerUuid(uuid);
		intent.putExtra("uuid", uuid);
		ShareRequest request = new ShareRequest(null);
		request.setParams(news.docId, channelId, "newsContentView", news.impressionId);
		request.dispatch();
		setDimVisible(true);
		launch(intent, R.anim.slide_in_from_bot, 0, 119);
	}

	public void notifyDataChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void updateDateDivider(String date, String calendar) {
		// Text is replaced only when the date differs, and the old text is kept in previousDate.
		if (date != null && dateDivider != null) {
			DateDividerHolder h = (DateDividerHolder) dateDivider.getTag(R.id.dateDivider);
			final TextView dateView = (TextView) h.date;
			String oldText = (String) dateView.getText();
			if (!date.equals(oldText)) {
				previousDate = oldText;
				dateView.setText(date);
				h.dateText.setText(calendar);
			}
		}
	}

	private int scrollOffset = 0;
	/**
	 * -1 means no scroll target; scrollToIndex sets it and the posted runnable reads it through
	 * the accessor.
	 */
	private int targetPosition = -1;
	private boolean pendingLoad = false;
	private int lastPosition = -1;
	/**
	 * setParams resets this to false for each new source.
	 */
	private boolean imageLoadEnabled = false;
	private DateDividerListener dateDividerListener = null;
	private StatusListener statusListener = null;
	/**
	 * Passed to like requests so their results return to this list.
	 */
	public RequestCallback loadCallback = new ListRequestCallback(this);

	PopupWindow.OnDismissListener dismissListener = new DismissCallback(this);
	private String keywords = null;
	private String wordId = null;
	private String sourceName = null;
	private Bundle params = null;

	private boolean favorite;

	private int sourceType = -1;
	OnClickListener buttonClickListener = new ItemButtonListener(this);
	public OnClickListener viewClickListener = new ViewClickListener(this);

	private NewsDataSource dataSource = null;

	private ArrayList items = new ArrayList();
	private boolean dataLoaded = false;
	private boolean searchMode;

	/**
	 * Holds weak references, so registering a request here does not keep it alive.
	 */
	private LinkedList listeners = new LinkedList();

	public void scrollToIndex(int n) {
		// When the cache's related index is set, n is used as is; otherwise it is shifted by one.
		// The result is clamped to 0, and a target at or past the adapter count moves back by 2.
		// Example: n 10, no related index, 11 rows gives 11, then 9.
		if (GlobalDataCache.getInstance().relatedNewsIndex >= 0) {
			targetPosition = n;
		} else {
			targetPosition = n + 1;
		}
		lastPosition = n;
		if (targetPosition < 0) {
			targetPosition = 0;
		}

		if (targetPosition >= adapter.getCount()) {
			targetPosition -= 2;
			if (targetPosition < 0) {
				targetPosition = 0;
			}
		}

		String channelSrc = HipuApplication.getInstance().pendingChannel;
		// A pending channel is restored only together with a related index; both are cleared right
		// after, so a later call does not restore again.
		if (GlobalDataCache.getInstance().relatedNewsIndex >= 0 && channelSrc != null) {
			dataSource.restoreChannel(channelSrc);
			adapter.notifyDataSetChanged();
		}

		HipuApplication.getInstance().pendingChannel = null;
		GlobalDataCache.getInstance().relatedNewsIndex = -1;

		ListView lv = (ListView) getRefreshableView();
		int start = lv.getFirstVisiblePosition();
		int end = lv.getLastVisiblePosition();

		// The scroll is posted only when the target is at or beyond the first or last visible
		// position, so a target strictly inside the visible range stays put.
		if (targetPosition <= start || targetPosition >= end) {
			lv.post(new ScrollToIndexRunnable(this));
		}
	}

	/**
	 * Called by the data source after a load. rtnType 0 broadcasts that loading has ended, ends
	 * the refresh, may toast a non-network error, calls onRefreshed for source type 0 and shows
	 * the refresh status. On success it refreshes the footer text, adapter and empty state.
	 * onLoadFinished always runs last.
	 */
	@Override
	public void onDataLoaded(int rtnType, boolean success, int errorMessage) {
		// close loading
		if (dataSource.getNewsList() == null || dataSource.getNewsList().size() < 1) {
			if (loadingText != null) {
				loadingText.setText(R.string.list_loading);
			}
		}
		if (rtnType == 0) {
			Intent intent = new Intent(
					"com.wellatro.design.newslist_loading");
			intent.putExtra("loading", false);
			getContext().sendBroadcast(intent);
		}

		onRefreshComplete();
		if (statusListener != null) {
			statusListener.setLoading(false);
		}
		// Network errors give no toast.
		if (rtnType == 0 && !success
				&& errorMessage > 0
				&& errorMessage != R.string.network_error) {
			Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
		}
		if ((rtnType == 0)
				&& (sourceType == 0)) {
			dataSource.onRefreshed();
		}
		if ((rtnType == 0)) {
			showRefreshStatus();
		}
		if (success && adapter != null) {
			((ListView) getRefreshableView()).setVisibility(View.GONE);
			// Footer text depends on the entry count: more than one shows "finished" or "loading"
			// as the source reports; zero or one clears it.
			if (dataSource.getNewsList() != null
					&& dataSource.getNewsList().size() > 1) {
				if (dataSource.isAllLoaded()) {
					if (loadingText != null) {
						loadingText.setText(R.string.list_load_finished);
					}
				} else {
					if (loadingText != null) {
						loadingText.setText(R.string.list_loading);
					}
				}
			} else {
				if (loadingText != null) {
					loadingText.setText("");
				}
			}
			adapter.notifyDataSetChanged();
			((ListView) getRefreshableView()).setVisibility(View.VISIBLE);

			// The divider is shown again once there are rows under it.
			if (dateDivider != null && items.size() > 0) {
				dateDivider.setVisibility(View.VISIBLE);
			}
		}

		if (success) {
			LinkedList list = dataSource.getNewsList();
			if (statusListener != null) {
				statusListener.setLoading(false);
				if (list == null || list.size() < 1) {
					statusListener.setEmpty(true);
				} else {
					statusListener.setEmpty(false);
				}
			}
		}
		dataSource.onLoadFinished();
	}

	public void addRequest(ListenerRegistry listener) {
		// Stored weakly, so a request dropped elsewhere is not held here.
		listeners.add(new WeakReference(listener));
	}

	public void refresh(boolean bManually) {
		// An automatic refresh jumps to the top first. A manual one keeps the position.
		if (!bManually) {
			((ListView) getRefreshableView()).setSelection(0);
		}
		boolean ret = false;
		// A refresh already in progress is not restarted, and the refreshing state is shown only
		// when the source accepts the request.
		if (dataSource != null && !isRefreshing()) {
			ret = dataSource.refresh(0,
					NewsDataSource.defaultCount, bManually);
			if (ret) {
				setRefreshing();
			}
		}
	}

	public void destroy() {
		// clean the listeners
		ListenerRegistry listener = null;
		Reference ref = null;
		// Callbacks are cleared only on requests still alive; the list of references itself is
		// kept.
		for (Iterator it = listeners.iterator(); it.hasNext();) {
			ref = (Reference) it.next();
			listener = (ListenerRegistry) ref
					.get();
			if (listener != null) {
				listener.setCallback((RequestCallback) null);
			}
		}

		destroyed = true;
		dismissPopups();
	}

	public void removeRequest(ListenerRegistry listener) {
		Reference ref = null;
		// Matches by hashCode rather than identity, and references that have been cleared are left
		// in the list.
		for (int i = 0; i < listeners.size(); i++) {
			ref = (Reference) listeners.get(i);
			if (ref.get() != null
					&& ((ListenerRegistry) ref.get()).hashCode() == listener
					.hashCode()) {
				listeners.remove(i);
			}
		}
	}

	public void dismissPopups() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}

		if (tipPopupWindow != null) {
			tipPopupWindow.dismiss();
			tipPopupWindow = null;
		}
	}

	public boolean hasStickyDateHeader() {
		return stickyDateHeader;
	}

	/**
	 * Children are drawn first, so the floating divider lands on top of the rows.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dateDivider != null && dateDivider.getVisibility() != View.GONE) {
			drawChild(canvas, dateDivider, 0);
		}
	}

	public int getCurrentCount() {
		if (dataSource != null && dataSource.getNewsList() != null) {
			return dataSource.getNewsList().size();
		}
		return 0;
	}

	public LinkedList getNewsList() {
		if (dataSource != null) {
			return dataSource.getNewsList();
		}
		return null;
	}

	/**
	 * Pull-to-refresh from the top is off in search mode.
	 */
	@Override
	protected boolean isReadyForPullStart() {
		if (searchMode) {
			return false;
		}
		return super.isReadyForPullStart();
	}

	/**
	 * Reattaching the source does not reset destroyed.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (dataSource != null) {
			dataSource.attach();
		}
	};

	/**
	 * Popups are dismissed and the source detached before the base class detaches the view.
	 */
	@Override
	public void onDetachedFromWindow() {
		dismissPopups();
		destroyed = true;
		if (dataSource != null) {
			dataSource.detach();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * The divider sits at the left edge with its top at its top margin, which is how the
	 * pre-Honeycomb offset in setHeaderOffset takes effect.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (dateDivider != null) {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) dateDivider.getLayoutParams();
			int topMargin = mlp.topMargin;

			int height = dateDivider.getMeasuredHeight();
			int width = dateDivider.getMeasuredWidth();

			dateDivider.layout(0, topMargin, width, topMargin + height);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (dateDivider != null) {
			measureHeader(dateDivider);
		}
	}

	/**
	 * The floating divider is hidden while pulling or refreshing and shown again on reset.
	 */
	@Override
	protected void onRefreshing(boolean doScroll) {
		super.onRefreshing(doScroll);
		if (dateDivider != null) {
			dateDivider.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onReleaseToRefresh() {
		super.onReleaseToRefresh();
		if (dateDivider != null) {
			dateDivider.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		if (dateDivider != null) {
			dateDivider.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Skips work when the offset is unchanged. Otherwise it moves the divider by translation, or
	 * by top margin before Honeycomb. On Ice Cream Sandwich and later it fades the divider with
	 * alpha 1 + offset / height, so offset -20 at height 40 gives 0.5.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setHeaderOffset(int offset) {
		if (headerOffset == Integer.MIN_VALUE || headerOffset != offset) {
			headerOffset = offset;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				dateDivider.setTranslationY(headerOffset);

			} else {
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) dateDivider
						.getLayoutParams();
				lp.topMargin = headerOffset;
				dateDivider.setLayoutParams(lp);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				float alpha = (float) offset / dateDivider.getMeasuredHeight();
				dateDivider.setAlpha(1 + alpha);
			}
			// Only the area of the cached divider size is redrawn.
			invalidate(0, 0, headerWidth, headerHeight);
		}
	}

	public void setDateDividerChangeListener(DateDividerListener listener) {
		dateDividerListener = listener;
	}

	public void setIsFavorite(boolean isFavorite) {
		favorite = isFavorite;
	}

	/**
	 * Order matters: image loading is reset and init runs once, the pull labels are set unless the
	 * source type is 9, and the old source is detached and dropped before the new one is created.
	 * A null source from the factory returns early and leaves dataSource null.
	 */
	public void setParams(int sourceType, Bundle params) {
		imageLoadEnabled = false;
		if (params != null) {
			showRoleTip = params.getBoolean("showRoleTip", false);
		}

		// Create the widget view only once
		if (!dataLoaded) {
			dataLoaded = true;
			init();
		}

		if (sourceType != 9) {
			LoadingLayoutProxy header = (LoadingLayoutProxy) this.getLoadingLayoutProxy(true, false);
			// Replaces the release, refreshing and pull labels of the pull header.
			header.setReleaseLabel("释放后推荐新内容");
			header.setRefreshingLabel("正在努力计算中...");
			header.setPullLabel("下拉推荐新内容");
		}
		if (loadingText != null) {
			loadingText.setText(R.string.list_loading);
		}
		if (dataSource != null) {
			dataSource.detach();
			dataSource.setListener((DataSourceListener) null);
		}
		dataSource = null;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		this.sourceType = sourceType;
		this.params = params;
		// params may be null here, as checked above.
		this.channelId = params != null ? params.getString("channelid") : null;
		this.keywords = params != null ? params.getString("keywords") : null;
		this.wordId = params != null ? params.getString("wordId") : null;
		this.sourceName = params != null ? params.getString("sourcename") : null;
		this.channelName = params != null ? params.getString("channelname") : null;

		// The channel name falls back to the source name, then to the keywords.
		if (this.channelName == null && this.sourceName != null) {
			this.channelName = this.sourceName;
		}


		if (this.channelName == null && this.keywords != null) {
			this.channelName = this.keywords;
		}

		dataSource = DataSourceFactory.create(sourceType, params);
		if (dataSource == null) {
			Logger.log(TAG, "get correct data source failed. Close News ListView.");
			return;
		} else {
			// Registering makes this view the target of onDataLoaded; the status listener mirrors
			// whether the source is already loading.
			dataSource.register(this, null);
			if (dataSource.isLoading()) {
				if (statusListener != null) {
					statusListener.setLoading(true);
				}
			} else {
				if (statusListener != null) {
					statusListener.setLoading(false);
				}
			}
			if (this.sourceType == 15) {
				pullEnabled = false;
			}
		}
	}

	public void setSearchMode(boolean isSearch) {
		searchMode = isSearch;
	}

	public void setStatusListener(StatusListener statusListener) {
		this.statusListener = statusListener;
	}

}
