/*
 * Builds a channel-list top bar with a group logo, a search box whose hint rotates, and an
 * optional profile icon, all of which open search. applyConfig must run first: it chooses a
 * StyleConfig and looks up the child views, and once a config is disabled every public setter
 * returns early. setGroup sizes and loads the logo, reports a background color to the listener and
 * hands the group id to setChannel. setChannel shows the stored hint and requests hot words, which
 * the handler then cycles every five seconds. EventBus events keep per-channel hints in
 * SharedPreferences, and detaching stops the rotation.
 */
package com.wellatro.news.ui.navibar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.event.IBaseEvent;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.report.protoc.Entity;
import com.wellatro.news.ui.Animate.ShimmerFrameLayout;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.search.SearchChannelActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.CommonBusinessModule;
import unnamed.ChannelListRequest;
import unnamed.ChannelInfo;
import unnamed.GlobalDataCache;
import unnamed.ChannelGroup;
import unnamed.LegacyPairEvent;
import unnamed.ActionLogger;
import unnamed.AnalyticsLogger;
import unnamed.RequestResult;
import unnamed.RequestCallback;
import unnamed.ThemeManager;
import unnamed.DensityUtil;
import unnamed.DisplayUtil;
import unnamed.TextLengthUtil;
import unnamed.ChannelInfo2;
import unnamed.WeakHandler;
import unnamed.ThemeAware;

public class TopInfoBar extends LinearLayout implements ThemeAware {

	private static final String TAG = TopInfoBar.class.getSimpleName();
	/**
	 * Used until applyConfig gets a non-null config: enabled, colored from the group, logo and
	 * search box shown, profile icon hidden. getBgColor is read only when usesGroupColor returns
	 * false.
	 */
	static StyleConfig defaultConfig = new StyleConfig() {
		@Override
		public boolean isEnabled() {
			return true;
		}

		@Override
		public boolean usesGroupColor() {
			return true;
		}

		@Override
		public int getBgColor() {
			return HipuApplication.getInstanceApplication().getResources().getColor(R.color.top_search_bg);
		}

		@Override
		public boolean showsLogo() {
			return true;
		}

		@Override
		public boolean showsSearchBox() {
			return true;
		}

		@Override
		public boolean showsProfileIcon() {
			return false;
		}
	};
	/**
	 * Stays 0 here, so isAttrStable reports false for every attr.
	 */
	private long attrFlags = 0;
	private SharedPreferences prefs;

	public interface OnColorChangeListener {
		void onColorChanged(int color);
	}

	private ChannelGroup group = null;
	private boolean groupUpdating = false;
	private TextSwitcher searchSwitcher;
	private YdNetworkImageView logoView;
	private ImageView profileIcon;
	private ShimmerFrameLayout shimmerView;

	private String channelId;
	private boolean canUpdateLogo = true;
	private OnColorChangeListener colorListener;
	/**
	 * Filled by a successful hot-word response and read only by the handler's rotation; while
	 * null, the handler just reschedules itself.
	 */
	private List<ChannelInfo2> hotWords;
	private StyleConfig config = defaultConfig;
	/**
	 * Message 0 shows the next hot word and re-posts itself after 5000 ms. Message 1 cancels
	 * pending 0 messages, and message 2 restarts the cycle from the first word.
	 */
	private WeakHandler<TopInfoBar> handler = new WeakHandler<TopInfoBar>(this) {
		private int hintIndex = 0;

		@Override
		protected void onMessage(Message msg, TopInfoBar ref) {
			if (msg.what == 0) {
				// At most the first eight hot words take part in the rotation.
				int words = 8;

				if (hotWords != null) {
					if (hotWords.size() <= words)
						words = hotWords.size();

					if (words == 0) { //非常奇怪的搜不到热词
						searchSwitcher.setText("搜索你感兴趣的：");
					} else {
						// With 12 words, words is 8, so when hintIndex is 9 the modulo picks
						// hotWords[1]. The index keeps growing until message 2 resets it.
						currentHint = String.copyValueOf(hotWords.get(hintIndex++ % words).name.toCharArray());
						searchSwitcher.setText("大家都在搜:" + currentHint);

						//shimmer at most twice, at least 10m apart
						if (shouldShowShimmer()) {
							// The shimmer lasts 100 ms per unit of the length TextLengthUtil
							// reports, plus 1500 ms: a length of 6 gives 2100 ms.
							int duration = TextLengthUtil.getLength(currentHint) * 100 + 1500;
							shimmerView.resetShimmer();
							shimmerView.setDuration(duration);
							shimmerView.setRepeatCount(0);
							shimmerView.setTilt(20);
							shimmerView.startShimmer();
						} else
							shimmerView.stopShimmer();
					}
				}
				sendEmptyMessageDelayed(0, 5000);
			} else if (msg.what == 1) {
				removeMessages(0);
			} else if (msg.what == 2) {
				hintIndex = 0;
				sendEmptyMessageDelayed(0, 5000);
			}
		}
	};
	/**
	 * The hot word shown last. launchSearch prefers it over the stored hint.
	 */
	private String currentHint;

	public TopInfoBar(Context context) {
		super(context);
	}

	public TopInfoBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public TopInfoBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Passing null keeps the current config. A disabled config returns before any view lookup, so
	 * searchSwitcher and logoView stay unset, and the other methods rely on their own isEnabled
	 * checks.
	 */
	public void applyConfig(StyleConfig newConfig) {
		// The new config is applied first, so a disabled config hides the bar.
		if (newConfig != null)
			config = newConfig;

		if (!config.isEnabled()) {
			setVisibility(GONE);
			return;
		}

		logoView = (YdNetworkImageView) findViewById(R.id.top_logo);
		logoView.setDefaultImageResId(R.drawable.list_logo_default);

		profileIcon = (ImageView) findViewById(R.id.search_at_profile);

		// The icon is set up only if the config asks for it and the layout contains it.
		if (!config.showsProfileIcon() || profileIcon == null) {
			if (profileIcon != null)
				profileIcon.setVisibility(GONE);
		} else {
			profileIcon.setVisibility(VISIBLE);
			profileIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// The click opens search only when the push token matches
					// ChannelGroup.groupKeyY. Both branches close the trace entered above.
					if (ChannelGroup.groupKeyY.equalsIgnoreCase(CommonBusinessModule.getInstance().pushToken)) {
						launchSearch("newsListTop");
						NBSEventTraceEngine.onClickEventExit();
					} else {
						NBSEventTraceEngine.onClickEventExit();
					}
				}
			});
		}

		shimmerView = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);

		searchSwitcher = (TextSwitcher) findViewById(R.id.txtSearch);
		searchSwitcher.setInAnimation(getContext(), R.anim.fade_in);
		searchSwitcher.setOutAnimation(getContext(), R.anim.fade_out);
		// Both child views of the switcher come from this factory. Night mode skips the search
		// drawable and the font color.
		searchSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

			@Override
			public View makeView() {
				TextView tv = new TextView(getContext());
				tv.setGravity(Gravity.CENTER);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT,
						Gravity.CENTER_VERTICAL);
				tv.setEllipsize(TextUtils.TruncateAt.END);
				tv.setLayoutParams(params);
				tv.setSingleLine();
				if (!ThemeManager.getInstance().isNightMode()) {
					tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.explore_search, 0, 0, 0);
				}
				tv.setCompoundDrawablePadding(14);
				tv.setTextSize(DisplayUtil.scaleTextSize(11));
				if (!ThemeManager.getInstance().isNightMode())
					tv.setTextColor(getResources().getColor(R.color.search_box_font));
				return tv;
			}
		});

		// The switcher's own id matches, so findViewById returns the switcher itself and the
		// listener covers the whole hint box.
		searchSwitcher.findViewById(R.id.txtSearch).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				launchSearch("newsListTop");
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		if (!isInEditMode()) {
			prefs = HipuApplication.getInstanceApplication().getSharedPreferences("channel_search_hint", Activity.MODE_PRIVATE);
		}

		if (!config.showsLogo())
			logoView.setVisibility(View.GONE);

		View searchBoxContainers = findViewById(R.id.search_box_container);
		if (!ThemeManager.getInstance().isNightMode())
			searchBoxContainers.setBackgroundResource(R.drawable.explore_search_box_bg);

		if (!config.showsSearchBox()) {
			searchBoxContainers.setVisibility(View.GONE);
			searchSwitcher.setVisibility(GONE);
		}
	}

	/**
	 * Resizes both switcher children to the current scaled size. It needs applyConfig to have set
	 * up searchSwitcher.
	 */
	public void refreshTextSize() {
		if (!config.isEnabled())
			return;
		TextView tv = (TextView) searchSwitcher.getCurrentView();
		tv.setTextSize(DisplayUtil.scaleTextSize(11));

		tv = (TextView) searchSwitcher.getNextView();
		tv.setTextSize(DisplayUtil.scaleTextSize(11));
	}

	/**
	 * Does nothing until a channel is set. The hint falls back from the rotating word, to the
	 * per-channel stored hint, to the string resource.
	 */
	private void launchSearch(String srcChannelId) {
		if (!TextUtils.isEmpty(channelId)) {
			String hint = getSearchHint();
			if (!TextUtils.isEmpty(currentHint))
				hint = currentHint;

			Entity entity = new Entity();
			// group may be null when setChannel was called without setGroup.
			entity.groupId = group != null ? group.groupId : null;
			entity.groupFromId = group != null ? group.fromId : null;
			entity.channelId = channelId;
			int pageId = 0;
			if (getContext() instanceof HipuBaseAppCompatActivity) {
				pageId = ((HipuBaseAppCompatActivity) getContext()).getPageEnumid();
			}
			// The action id is "from_recommendation" when the channel is the group's own id or
			// "-999", "from_hot" for "-998", and "search_from_channel" otherwise.
			if ((group != null && channelId.equals(group.groupId)) || channelId.equals("-999")) {
				entity.actionId = "from_recommendation";
			} else if (channelId.equals("-998")) {
				entity.actionId = "from_hot";
			} else {
				entity.actionId = "search_from_channel";
			}
			ActionLogger.reportEntity1401(pageId, entity);
			// The cast requires the view's context to be an Activity.
			SearchChannelActivity.launchSearchActivity((Activity) getContext(), null, "search", channelId, hint, false, 1, 1);

			ContentValues values = new ContentValues();
			values.put("actionSrc", srcChannelId);
			values.put("srcChnId", channelId);
			if (group != null) {
				values.put("groupId", group.groupId);
				values.put("groupFromId", group.fromId);
			}

			AnalyticsLogger.onEvent(getContext(), "triggleSearch");
		}
	}

	public void setGroupTopbarBgChangeListener(OnColorChangeListener listener) {
		if (!config.isEnabled())
			return;

		this.colorListener = listener;
	}

	/**
	 * An equal group is ignored, but null is always processed. Null makes updateLogo fall back to
	 * the default logo and color through its catches.
	 */
	public void setGroup(ChannelGroup group) {
		if (!config.isEnabled())
			return;

		if (group != null && group.equals(this.group))
			return;
		this.group = group;

		// Stops a nested setGroup from re-entering updateLogo while it is running.
		if (!groupUpdating) {
			groupUpdating = true;
			updateLogo();
			groupUpdating = false;
		}

		if (this.group != null && !TextUtils.isEmpty(this.group.groupId))
			setChannel(this.group.groupId);
	}

	/**
	 * Restores the bundled logo with an 11 dp left margin. It applies the 80x20 dp size only
	 * outside night mode.
	 */
	private void resetLogo() {
		ViewGroup.LayoutParams params = logoView.getLayoutParams();
		int lm = (int) (11 * DensityUtil.getDensity());
		if (!ThemeManager.getInstance().isNightMode()) {
			params.width = (int) (80 * DensityUtil.getDensity());
			params.height = (int) (20 * DensityUtil.getDensity());
		}
		((LinearLayout.LayoutParams) params).leftMargin = lm;
		logoView.setLayoutParams(params);
		logoView.setImageResource(R.drawable.list_logo);
	}

	/**
	 * A call that finds canUpdateLogo false re-arms it and skips this once. The flag is cleared
	 * for the body and set again at the end.
	 */
	private void updateLogo() {
		if (!canUpdateLogo) {
			canUpdateLogo = true;
			return;
		}
		canUpdateLogo = false;

		ViewGroup.LayoutParams params;

		logoView.setBackgroundResource(0);
		try {
			if ("g90".equals(group.fromId)) {
				resetLogo();
			} else {
				params = logoView.getLayoutParams();

				final int maxWidth = (int) (80 * DensityUtil.getDensity());
				final int baseWidth = (int) (20 * DensityUtil.getDensity());
				final int charWidth = (int) (20 * DensityUtil.getDensity());

				// Widths are 20, 40, 60 and 80 dp for 1 to 4 characters, and 80 dp beyond that. An
				// empty name would give 0, which the clamp raises to 20 dp. At density 2, a
				// two-character name gets 40 + 40 = 80 px.
				params.width = group.name.length() <= 4 ? baseWidth + (group.name.length() - 1) * charWidth : maxWidth;
				if (params.width < baseWidth)
					params.width = baseWidth;

				logoView.setLayoutParams(params);
				logoView.setAnimationDuration(0);
				// A group without a title icon is replaced by the cached copy for the same id. If
				// that copy is null, the next line lands in the catch and the default logo.
				if (TextUtils.isEmpty(group.titleIcon))
					group = GlobalDataCache.getInstance().getUserData().getGroupById(group.groupId);
				logoView.setImageUrl(group.titleIcon, 0, false);
			}
		} catch (NullPointerException e) {
			resetLogo();
		}

		// The color is pushed to the listener on every update, including the fallback paths.
		int bgColor = computeBgColor();
		if (null != colorListener)
			colorListener.onColorChanged(bgColor);
		canUpdateLogo = true;
	}

	/**
	 * A repeated or empty id is ignored. Otherwise rotation stops, the stored hint is shown, and a
	 * hot-word request goes out.
	 */
	public void setChannel(String channelId) {
		if (!config.isEnabled())
			return;

		if (TextUtils.isEmpty(channelId) || channelId.equals(this.channelId))
			return;
		this.channelId = channelId;
		handler.sendEmptyMessage(1);
		searchSwitcher.setText(getSearchHint());
		loadHotWords();
	}

	/**
	 * Reads the hint stored under the channel id in the channel_search_hint preferences,
	 * defaulting to the search_hint string.
	 */
	private String getSearchHint() {
		String hint = HipuApplication.getInstanceApplication().getString(R.string.search_hint);
		if (!TextUtils.isEmpty(channelId))
			hint = prefs.getString(channelId, hint);
		return hint;
	}


	/**
	 * The request is sent only when a group is known. Without one, rotation stays stopped after
	 * setChannel sent message 1.
	 */
	private void loadHotWords() {
		if (TextUtils.isEmpty(channelId))
			return;
		final RequestCallback callback = new RequestCallback() {
			@Override
			public void onResponse(RequestResult response) {
				ChannelListRequest res = (ChannelListRequest) response;
				if (res.getRequestStatus().isSuccess() && res.getApiStatus().isSuccess()) {
					hotWords = res.getChannels();
					// Restarts rotation from the first word 5000 ms after the new list arrives.
					handler.sendEmptyMessage(2);
				}
			}

			@Override
			public void onCancel() {
			}

		};
		if (group != null && !TextUtils.isEmpty(channelId)) {
			new ChannelListRequest(callback, 0, "search", group.groupId, group.fromId, channelId, null).dispatch();
		}
	}

	/**
	 * Stops rotation before unregistering, so no hint message lingers for a detached view.
	 */
	@Override
	protected void onDetachedFromWindow() {
		handler.sendEmptyMessage(1);
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		EventBus.getDefault().register(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(IBaseEvent event) {
		if (!config.isEnabled())
			return;

		// Only LegacyPairEvent is handled. Its primary is a channel id and its secondary is the
		// hint stored for it.
		if (event == null || !(event instanceof LegacyPairEvent))
			return;
		LegacyPairEvent ev = (LegacyPairEvent) event;
		// Stores hints only for the current channel, and the next setChannel or search for that
		// channel uses them.
		if (TextUtils.equals(channelId, ev.primary)) {
			if (TextUtils.isEmpty(ev.secondary) || TextUtils.isEmpty(ev.primary))
				return;
			prefs.edit().putString(ev.primary, ev.secondary).apply();
		}
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void setTheme(Resources.Theme theme) {
		if (config.isEnabled())
			computeBgColor();
	}

	@Override
	public boolean isAttrStable(long attr) {
		return (attrFlags & attr) != 0;
	}

	/**
	 * Blank, "null" or unparsable group colors, or a null group, fall back to the top_search_bg
	 * resource.
	 */
	private int computeBgColor() {
		int color;
		if (config.usesGroupColor()) {
			try {
				if (TextUtils.isEmpty(group.bgColor) || "null".equalsIgnoreCase(group.bgColor))
					color = getResources().getColor(R.color.top_search_bg);
				else
					color = Color.parseColor(group.bgColor);
			} catch (IllegalArgumentException | NullPointerException e) {
				color = getResources().getColor(R.color.top_search_bg);
			}
		} else
			color = config.getBgColor();
		return color;
	}


	/**
	 * Uses counters on the application instance, so the limit of two shimmers is shared by every
	 * bar in the process.
	 */
	private boolean shouldShowShimmer() {
		final int MAX_COUNT = 2;
		final int MIN_INTERVAL = 10;
		boolean isTriggered = false;

		if (HipuApplication.getInstance().mShimmerCount < MAX_COUNT) {
			long now = System.currentTimeMillis();
			// The first call seeds the timestamp to 5 minutes (10 × 30000 ms) in the past and
			// returns false. A later call shimmers once more than 10 minutes (10 × 60000 ms) have
			// passed since that stamp, which is about 5 minutes of real time after the first call.
			if (HipuApplication.getInstance().mLastShimmerTs < 100) {
				HipuApplication.getInstance().mLastShimmerTs = now - (MIN_INTERVAL * 30000);
			} else if (now - HipuApplication.getInstance().mLastShimmerTs > MIN_INTERVAL * 60000) {
				HipuApplication.getInstance().mLastShimmerTs = now;
				HipuApplication.getInstance().mShimmerCount++;
				isTriggered = true;
			}
		}
		return isTriggered;
	}

	/**
	 * Read live by every method, so swapping the config through applyConfig changes later behavior
	 * without rebuilding the views.
	 */
	public interface StyleConfig {
		boolean usesGroupColor();
		int getBgColor();

		boolean showsLogo();

		boolean showsSearchBox();

		boolean showsProfileIcon();

		boolean isEnabled();

		/** Whether the bar shows at the top of the channel page; it does unless a style hides it. */
		default boolean isTopBarVisible() {
			return true;
		}
	}
}
