/*
 * Carries out the actions a feed card offers (thumb up, thumb down, like, comment and share) and
 * opens the detail, profile and immersive video pages, redrawing the card's count views
 * afterwards. Each action handler logs an event through ReportTracker, reports through
 * UserActionReporter and sends a request or favourites call. It then flips the item's flag, moves
 * its count by one with a floor of zero, and rebinds the view through bindCountWithDrawable and
 * setCountText. Page opening goes through buildDetailIntent, which takes source data from the
 * NewsListHost when one is given and otherwise from the static values stored by setPendingData.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.profile.ProfileFeedActivity;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.content.video.VideoImmerseActivity;
import com.wellatro.news.ui.newslist.cardWidgets.AbstractJokeCardView;
import com.wellatro.news.ui.newslist.cardWidgets.BeautyCardView;
import com.wellatro.news.ui.newslist.cardWidgets.VideoLiveWithLargeImageCardView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CardActionHelper {
    /**
     * Source type that buildDetailIntent puts on the intent when no host is given; 0 means none.
     * It is shared static state, reset to 0 only when an intent is built with a host.
     */
    public static int pendingSourceType = 0;
    /**
     * Data source that buildDetailIntent copies to the application's mTempDataSource when no host
     * is given. It is cleared only when an intent is built with a host, so until then it applies
     * to every host-less open.
     */
    public static DataSource pendingDataSource = null;

    /**
     * 点赞
     *
     * @param context      Context
     * @param item         NewsItem
     * @param actionSource ActionSource
     * @param IconView     View
     * @param countTv      TextView
     */
    public static void handleThumbUp(Context context, final NewsItem item, int impression,
                                     String actionSource, final View IconView, final TextView countTv,
                                     int dayNormal, int dayPressed, int nightNormal, int nightPressed) {
        final ContentValues generalLog = new ContentValues();
        if (!TextUtils.isEmpty(item.impId)) {
            generalLog.put("impid", item.impId);
        }
        generalLog.put("itemid", item.docId);
        if (item != null && item.logMeta != null) {
            generalLog.put("logmeta", item.logMeta);
        }
        // The event is logged before the exclusivity check below, so a tap on a thumbed-down item
        // still counts as an event but changes nothing else.
        ReportTracker.onEvent(context, actionSource + "ThumbUp");
        // Thumb up and thumb down are mutually exclusive: while the item is thumbed down, thumb up
        // is ignored.
        if (item.isThumbedDown) {
            return;
        }
        int pageEnumId = 0;
        // The page id comes from the context only when it implements PageEnumIdProvider; otherwise
        // it stays 0.
        if (context instanceof PageEnumIdProvider) {
            pageEnumId = ((PageEnumIdProvider) context).getPageEnumid();
        }
        // The flag is read before it is toggled further down, so true here means this tap cancels
        // an earlier thumb up; it is reported under action code 3080.
        if (item.isThumbedUp) {
            UserActionReporter.reportDocActionCodes(3080, null, item, pageEnumId,
                    impression);
            ReportTracker.cancelThumbUpArticle(IconView.getContext());
        } else {
            // A live video item reports page id 88 instead of the page's own id; a non-live
            // VideoLiveItem or any other item uses pageEnumId.
            boolean isVideoLivep = false;
            if (item instanceof VideoLiveItem) {
                isVideoLivep = ((VideoLiveItem) item).isLive;
            }
            UserActionReporter.reportDocIds(isVideoLivep ? 88 : pageEnumId,
                    CommonBusinessModule.getInstance().deviceToken,
                    CommonBusinessModule.getInstance().pushToken,
                    item.docId,
                    item.cardType,
                    item.logMeta,
                    item.impId, String.valueOf(item.displayType), item.fromId, impression);
            ReportTracker.thumbUpArticle(IconView.getContext());
        }
        // The request is dispatched, but the local count and flag below change at once, without
        // waiting for the response. The callback only reads the server's up count.
        final ThumbsUpRequest request = new ThumbsUpRequest(item.docId, item.logMeta, item.impId, item.actionId, new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                ThumbsUpRequest req = (ThumbsUpRequest) result;
                if (req.getStatus().isSuccessful()) {
                    int newCount = req.getUpCount();
                    if (newCount > item.thumbUpCount) {
                    }
                }
            }

            @Override
            public void onCancel() {
            }
        });
        request.dispatch();
        // The flag still holds the state from before this tap. Example: not thumbed with count 5
        // becomes count 6, saved state THUMB_UP and flag true; a second tap gives back 5, NO_THUMB
        // and false.
        if (item.isThumbedUp) {
            item.thumbUpCount -= 1;
            reportThumbState(item.docId, DocStore.ThumbState.NO_THUMB);
        } else {
            item.thumbUpCount += 1;   //本地显示加1
            reportThumbState(item.docId, DocStore.ThumbState.THUMB_UP);
        }
        item.isThumbedUp = !item.isThumbedUp;
        // Floor at zero, in case a cancel meets a count that was already 0 (0 - 1 = -1 becomes 0).
        if (item.thumbUpCount < 0) {
            item.thumbUpCount = 0;
        }
        // Redraws with the caller's icon set; if any of the four is -1, the default thumb-up
        // drawables are used instead.
        bindThumbUpWithIcons(countTv, item, dayNormal, dayPressed, nightNormal, nightPressed);
    }

    /**
     * Saves the thumb state for the document id in DocStore. All three states go through here, so
     * this is the single place that stores thumb state locally.
     */
    private static void reportThumbState(String docId, DocStore.ThumbState state) {
        DocStore.saveThumbState(docId, state);
    }

    /**
     * 设置点赞"赞"icon
     *
     * @param thumbUpTv TextView
     * @param item      NewsItem
     */
    public static void bindThumbUp(TextView thumbUpTv, final NewsItem item) {
        // The same highlighted drawable serves day and night, and so does the plain one, so the
        // theme does not change the icon here.
        bindCountWithDrawable(thumbUpTv, item.isThumbedUp, item.thumbUpCount,
                R.drawable.joke_thumb_up_hl,
                R.drawable.joke_thumb_up_hl,
                R.drawable.joke_thumb_up,
                R.drawable.joke_thumb_up);
    }

    public static void bindThumbUpWithIcons(TextView thumbUpTv, final NewsItem item,
                                            int dayNormal, int dayPressed, int nightNormal, int nightPressed) {
        // A single -1 among the four ids replaces all four with the default set, not just the
        // missing one.
        if (dayPressed == -1 || nightPressed == -1 || dayNormal == -1 || nightNormal == -1) {
            dayNormal = R.drawable.joke_thumb_up;
            dayPressed = R.drawable.joke_thumb_up_hl;
            nightNormal = R.drawable.joke_thumb_up;
            nightPressed = R.drawable.joke_thumb_up_hl;
        }
        // The argument order follows bindCountWithDrawable: both active (pressed) drawables first,
        // then both normal ones.
        bindCountWithDrawable(thumbUpTv, item.isThumbedUp, item.thumbUpCount,
                dayPressed,
                nightPressed,
                dayNormal,
                nightNormal);
    }

    /**
     * 点踩
     *
     * @param context      Context
     * @param item         NewsItem
     * @param actionSource ActionSource
     * @param IconView     View
     * @param countTv      TextView
     */
    public static void handleThumbDown(final Context context, final NewsItem item,
                                       String actionSource, final View IconView, final TextView countTv, int impression) {
        final ContentValues generalLog = new ContentValues();
        if (!TextUtils.isEmpty(item.impId)) {
            generalLog.put("impid", item.impId);
        }
        generalLog.put("itemid", item.docId);
        if (item != null && item.logMeta != null) {
            generalLog.put("logmeta", item.logMeta);
        }
        // As with thumb up, the event is logged even when the tap is then ignored.
        ReportTracker.onEvent(context, actionSource + "ThumbDown");

        // The mirror of the thumb-up rule: a thumbed-up item ignores thumb down.
        if (item.isThumbedUp) {
            return;
        }
        int pageEnumId = 0;
        if (context instanceof PageEnumIdProvider) {
            pageEnumId = ((PageEnumIdProvider) context).getPageEnumid();
        }
        // The pre-toggle flag being true means this tap cancels; it is reported under action code
        // 3086.
        if (item.isThumbedDown) {
            UserActionReporter.reportDocActionCodes(3086, null, item, pageEnumId, impression);
            ReportTracker.cancelThumbDownArticle(IconView.getContext());
        } else {
            // Unlike thumb up, this report sends dislikeType instead of displayType and has no
            // page-id override for live videos.
            UserActionReporter.reportDocIdsAlt(pageEnumId, CommonBusinessModule.getInstance().deviceToken, CommonBusinessModule.getInstance().pushToken,
                    item.docId, item.cardType, item.logMeta, item.impId,
                    String.valueOf(item.dislikeType), item.fromId,
                    impression);
            ReportTracker.thumbDownArticle(IconView.getContext());
        }
        ThumbsDownRequest request = new ThumbsDownRequest(item.docId, item.logMeta, item.impId, new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                ThumbsDownRequest thumbDown = (ThumbsDownRequest) result;
                if (thumbDown.getStatus().isSuccessful()) {
                    int newCount = thumbDown.getDownCount();
                    if (item.thumbDownCount < newCount) {
                    }
                }
            }

            @Override
            public void onCancel() {
            }
        });
        request.dispatch();

        // Same optimistic update as thumb up. Example: count 2, not thumbed down, becomes 3 with
        // state THUMB_DOWN; cancelling returns it to 2 with NO_THUMB.
        if (item.isThumbedDown) {
            item.thumbDownCount -= 1;
            reportThumbState(item.docId, DocStore.ThumbState.NO_THUMB);
        } else {
            item.thumbDownCount += 1;
            reportThumbState(item.docId, DocStore.ThumbState.THUMB_DOWN);

        }
        item.isThumbedDown = !item.isThumbedDown;
        if (item.thumbDownCount < 0) {
            item.thumbDownCount = 0;
        }
        // Thumb down always redraws with the default drawables, since no icon set is passed in.
        bindThumbDown(countTv, item);
    }

    /**
     * 设置点赞"踩"icon
     *
     * @param thumbDownTv TextView
     * @param item        NewsItem
     */
    public static void bindThumbDown(TextView thumbDownTv, final NewsItem item) {
        bindCountWithDrawable(thumbDownTv, item.isThumbedDown, item.thumbDownCount,
                R.drawable.joke_thumb_down_hl,
                R.drawable.joke_thumb_down_hl,
                R.drawable.joke_thumb_down,
                R.drawable.joke_thumb_down);
    }

    /**
     * 点赞
     */
    public static void handleLike(final Context context, final NewsItem item,
                                  String actionSource, String channelId, int impression,
                                  View likeIconView, final TextView likeTextView,
                                  int style) {

        final ContentValues generalLog = new ContentValues();
        if (!TextUtils.isEmpty(item.impId)) {
            generalLog.put("impid", item.impId);
        }
        generalLog.put("itemid", item.docId);
        if (item != null && item.logMeta != null) {
            generalLog.put("logmeta", item.logMeta);
        }

        // The event is logged first; an item whose docId is null then changes nothing.
        ReportTracker.onEvent(context, actionSource + "Like");
        if (item == null || item.docId == null) {
            return;
        }

        // Cancelling deletes the favourite by likeId, the server id stored when the like
        // succeeded. Liking sends a LikeNewsRequest instead.
        if (item.isLiked) {
            // cancel like action
            List<String> docIds = new ArrayList<>();
            docIds.add(item.likeId);
            AccountApi.deleteFavorites(docIds, new AccountApi.DnsCallback() {
                @Override
                public void onSuccess(int statusCode, JSONObject result) {
                }

                @Override
                public void onError(int error) {
                }
            });
        } else {
            // add to like
            LikeNewsRequest request = new LikeNewsRequest(
                    new RequestCallback() {
                        @Override
                        public void onResponse(RequestResult result) {

                            LikeNewsRequest request = (LikeNewsRequest) result;
                            String docId = request.getDocId();
                            if (request.getNetworkStatus().isSuccessful()) {
                                if (request.getStatus().isSuccessful()) {
                                    // The returned uid is stored as likeId only when both network
                                    // and server status succeed and the response's doc id still
                                    // matches the item. A later cancel sends this value to
                                    // deleteFavorites.
                                    if (item != null && TextUtils.equals(item.docId, docId)) {
                                        item.likeId = request.getUid();
                                    }

                                }
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
            request.setLikeNewsDoc(
                    item,
                    channelId,
                    impression,
                    true, null, item.extra);
            request.dispatch();
        }

        // report log
        int pageEnumId = 0;
        if (context instanceof PageEnumIdProvider) {
            pageEnumId = ((PageEnumIdProvider) context).getPageEnumid();
        }

        // The flag is still pre-toggle. Local state and the local favourite store change at once,
        // whatever the outcome of the request sent above.
        if (item.isLiked) {
            // Cancel like here !!!
            ContentValues values = new ContentValues();
            values.put("channelid", channelId);
            values.put("actionSrc", actionSource);
            UserActionReporter.reportDocValues22(pageEnumId, item, values, style);
            ReportTracker.cancelLikeNews(context, actionSource);
            item.isLiked = false;
            item.likeCount--;
            LocalFavoriteDao.deleteItem(item);
        } else {
            // Like this !!!
            GlobalDataCache.getInstance()
                    .getAccount().onLikeAdded();
            ContentValues values = new ContentValues();
            values.put("channelid", channelId);
            values.put("actionSrc", actionSource);
            UserActionReporter.reportDocValues21(pageEnumId, item, values, style);
            ReportTracker.likeNews(context, actionSource);
            item.isLiked = true;
            item.likeCount++;
            LocalFavoriteDao.save(item);
            if (item instanceof VideoItem) {
                ToastUtils.showToast(context.getString(R.string.feedback_like_recommend_tip), true);
            }
        }

        // Floor at zero, so cancelling a like whose count was already 0 leaves it at 0.
        if (item.likeCount < 0) {
            item.likeCount = 0;
        }
        // The view's type picks the redraw. A TextView icon rebinds likeTextView (the separate
        // argument, not likeIconView) with its count; an ImageView swaps only its image; any other
        // view type is not redrawn.
        if (likeIconView instanceof TextView) {
            bindLike(likeTextView, item);
        } else if (likeIconView instanceof ImageView) {
            bindLikeIcon((ImageView) likeIconView, item);
        }
    }

    public static void bindLike(TextView likeCountTv, NewsItem item) {
        bindCountWithDrawable(likeCountTv, item.isLiked, item.likeCount,
                R.drawable.joke_like_hl,
                R.drawable.joke_like_hl,
                R.drawable.joke_like,
                R.drawable.joke_like);
    }

    public static void bindLikeIcon(ImageView likeIcon, NewsItem item) {
        // Day and night pick the same drawables: highlighted when liked, plain otherwise.
        boolean isNightMode = ThemeManager.getInstance().isNightMode();
        if (isNightMode) {
            if (item.isLiked) {
                likeIcon.setImageResource(R.drawable.joke_like_hl);
            } else {
                likeIcon.setImageResource(R.drawable.joke_like);
            }
        } else {
            if (item.isLiked) {
                likeIcon.setImageResource(R.drawable.joke_like_hl);
            } else {
                likeIcon.setImageResource(R.drawable.joke_like);
            }
        }
    }

    /**
     * 评论
     */
    public static void handleComment(final Context context, final NewsItem item,
                                     String actionSource, final NewsListHost host,
                                     LinearLayout wrapper) {

        final ContentValues generalLog = new ContentValues();
        if (!TextUtils.isEmpty(item.impId)) {
            generalLog.put("impid", item.impId);
        }
        generalLog.put("itemid", item.docId);
        if (item != null && item.logMeta != null) {
            generalLog.put("logmeta", item.logMeta);
        }
        ReportTracker.onEvent(context, actionSource + "Comment");

        // The first match wins, so joke cards are checked before beauty and video. The video
        // branch also catches any VideoItem whatever its wrapper; any other card only logs the
        // event. Each opened page is asked to scroll to comments.
        if (wrapper instanceof AbstractJokeCardView) {
            openDetail(context, item, NewsItem.ItemType.Joke, host, true);
        } else if (wrapper instanceof BeautyCardView) {
            openDetail(context, item, NewsItem.ItemType.Beauty, host, true);
        } else if (wrapper instanceof VideoLiveWithLargeImageCardView || item instanceof VideoItem) {
            // switchVideo on the shared player manager runs before the video detail page opens.
            VideoPlayerManager.getInstance().switchVideo();
            openDetail(context, item, NewsItem.ItemType.Video, host, true);
        }
    }

    /**
     * 设置"评论"数量
     */
    public static void bindCommentCount(TextView countTv, NewsItem item) {
        // The comment count uses the same formatting as the other counters: empty at zero or
        // below.
        setCountText(countTv, item.commentCount);
    }

    /**
     * isActive chooses between the active and normal pair, and night mode chooses within that
     * pair. The drawable goes on the left side; the 0 ids leave top, right and bottom empty.
     */
    public static void bindCountWithDrawable(TextView text, boolean isActive, int count, int activeDrawableDay,
                                             int activeDrawableNight, int normalDrawableDay, int normalDrawableNight) {
        ThemeManager themeManager = ThemeManager.getInstance();
        boolean isNightMode = themeManager.isNightMode();
        if (isActive) {
            if (isNightMode) {
                text.setCompoundDrawablesWithIntrinsicBounds(activeDrawableNight, 0, 0, 0);
            } else {
                text.setCompoundDrawablesWithIntrinsicBounds(activeDrawableDay, 0, 0, 0);
            }
        } else {
            if (isNightMode) {
                text.setCompoundDrawablesWithIntrinsicBounds(normalDrawableNight, 0, 0, 0);
            } else {
                text.setCompoundDrawablesWithIntrinsicBounds(normalDrawableDay, 0, 0, 0);
            }
        }
        setCountText(text, count);
    }

    public static void setCountText(TextView text, int count) {
        // Zero or negative counts show empty text, and counts up to 10000 show as plain digits.
        // Above 10000 the count is divided by 10000 and shown with one decimal and the 万 suffix.
        // Example: 12345 becomes "1.2万", while 10000 stays "10000". String.format uses the default
        // locale, so the decimal separator can differ.
        if (count > 0) {
            text.setText(count > 10000 ? String.format("%.1f万", count / 10000f) : String.valueOf(count));
        } else {
            text.setText("");
        }
    }

    //--------  util methods

    public static void openDetail(Context context, NewsItem item, NewsItem.ItemType type,
                                  NewsListHost host, boolean needComment) {
        // cover is always false from this entry point.
        openDetailWithOptions(context, item, type, host, needComment, false);
    }

    /**
     * 进入详情页
     */
    public static void openDetailWithOptions(Context context, NewsItem item, NewsItem.ItemType type,
                                             NewsListHost host, boolean needComment, boolean cover) {
        // A null item opens nothing. With a host, the page starts through startActivityForResultAt
        // with slide-in and stay animations and -1 as the last argument; without one, it starts
        // through startActivity.
        if (item != null) {
            Intent intent = new Intent(context, NewsActivity.class);
            intent = buildDetailIntent(intent, item, type, host, needComment, cover);
            if (host != null) {
                host.startActivityForResultAt(intent, com.wellatro.ad.R.anim.slide_in_right, com.wellatro.ad.R.anim.stay, -1);
            } else {
                context.startActivity(intent);
            }
        }
    }

    public static void openProfile(Context context, NewsItem item, String posId) {
        // Nothing is logged or opened without an item, a context and a non-empty posId.
        if ((item == null) || (context == null) || TextUtils.isEmpty(posId)) {
            return;
        }
        // posId is compared as a string with the logged-in user's id. A match counts as viewing
        // one's own profile (910, showProfile); anything else counts as a guest view (913,
        // showProfileGuest).
        int actionId = 913;
        String name = "showProfileGuest";
        String uid = posId;
        if (TextUtils.equals(uid, String.valueOf(GlobalDataCache.getInstance().getAccount().userId))) {
            actionId = 910;
            name = "showProfile";
        }

        ReportTracker.onEventValue(context, name, 17);
        // The action is sent with module 17 and the card's type, display type, source and doc id
        // before the profile page opens.
        new UserActionReporter.ActionSender(actionId)
                .setModule(17)
                .setCtype(item.cardType).setDisplayType(item.displayType).setSourceName(item.sourceName).setSourceId(item.sourceId)
                .setDocId(item.docId).send();

        ProfileFeedActivity.launchActivity(context, uid);
    }

    /**
     * fromHot fills buildDetailIntent's last parameter, and "fromhot" is then put again with the
     * same value. needComment is false, so a given host gets setItemData rather than
     * removeItemData.
     */
    public static void openVideoImmerse(Context context, NewsItem item, NewsItem.ItemType type,
                                        NewsListHost host, boolean fromHot) {
        if (item != null) {
            Intent intent = new Intent(context, VideoImmerseActivity.class);
            intent = buildDetailIntent(intent, item, type, host, false, fromHot);
            // The item itself also travels in the intent under "card".
            intent.putExtra("card", item);
            intent.putExtra("fromhot", fromHot);
            if (host != null) {
                host.startActivityForResultAt(intent, com.wellatro.ad.R.anim.slide_in_right, com.wellatro.ad.R.anim.stay, -1);
            } else {
                context.startActivity(intent);
            }
        }
    }

    /**
     * Fills the given intent and returns the same object. With a host, source fields come from it
     * and the pending values are reset; without one, the pending values set by setPendingData are
     * used.
     */
    private static Intent buildDetailIntent(Intent intent, NewsItem item, NewsItem.ItemType type,
                                            NewsListHost host, boolean needComment, boolean fromHot) {
        intent.putExtra("docid", item.docId);
        intent.putExtra("pageType", type);
        if (host != null) {
            intent.putExtra("source_type", host.getSourceType());
            intent.putExtra("channelid", host.getChannelId());
            intent.putExtra("keywords", host.getKeyword());
            intent.putExtra("wordId", host.getWordId());
            intent.putExtra("sourcename", host.getSourceName());

            pendingSourceType = 0;
        } else {
            // A pending type of 0 adds no "source_type" extra at all.
            if (pendingSourceType != 0) {
                intent.putExtra("source_type", pendingSourceType);
            }
        }
        intent.putExtra("fromhot", fromHot);
        intent.putExtra("impid", item.impId);
        intent.putExtra("logmeta", item.logMeta);
        // The scroll flag is added only when true; a page that reads it must treat its absence as
        // false.
        if (needComment) {
            intent.putExtra("scroll_to_comment", true);
        }
        if (host != null) {
            // Push metadata is passed on only when it exists and has a non-empty pid.
            if (host.getPushMeta() != null && !TextUtils.isEmpty(host.getPushMeta().pid)) {
                intent.putExtra("push_meta", host.getPushMeta());
            }
            if (host.getDataSource() != null) {
                // The host's data source is handed over through the application singleton's
                // mTempDataSource, not through the intent.
                HipuApplication.getInstance().mTempDataSource = host.getDataSource();
            }
            // When the page is opened for comments, the host removes the item's data; otherwise it
            // stores the item through setItemData.
            if (needComment) {
                host.removeItemData(item);
            } else {
                host.setItemData(item);
            }

            pendingDataSource = null;
        } else {
            if (pendingDataSource != null) {
                HipuApplication.getInstance().mTempDataSource = pendingDataSource;
            }
        }
        return intent;
    }

    /**
     * 点击分享icon
     *
     * @param context     Context
     * @param item        NewsItem
     * @param impression  int
     * @param networkType int
     */
    public static void handleShare(final Context context, NewsItem item,
                                   int impression, int networkType) {
        final ContentValues generalLog = new ContentValues();
        if (!TextUtils.isEmpty(item.impId)) {
            generalLog.put("impid", item.impId);
        }
        generalLog.put("itemid", item.docId);
        generalLog.put("logmeta", item.logMeta);
        // The event name depends on the item type; see getShareSource.
        ReportTracker.onEvent(context, getShareSource(item));

        // The mask goes up before the popup shows and comes down in the dismiss listener, so every
        // show is paired with one removal.
        toggleMask(context, true);

        ShareContent shareContent = ItemWrapperFactory.wrap(item);
        // The context is cast to Activity, so this method needs an Activity context; the
        // instanceof checks below guard only the tag handling.
        SharePopup sharePopup = new SharePopup((Activity) context, shareContent,
                impression, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // set null when dismiss
                if (context instanceof Activity) {
                    ((Activity) context).getWindow().getDecorView()
                            .setTag(R.id.video_share_popupwindow, null);
                }
                CardActionHelper.toggleMask(context, false);
            }
        }, null, false, item.isLiked, networkType, "newsFeeds", null);
        sharePopup.show();

        // Keep the popup on the decor view's tag
        if (context instanceof Activity) {
            ((Activity) context).getWindow().getDecorView()
                    .setTag(R.id.video_share_popupwindow, sharePopup);
        }
    }


    /**
     * A null item gives the empty string; any type not listed falls back to "newsShare".
     */
    private static String getShareSource(NewsItem item) {
        String source = "";
        if (item == null) {
            return source;
        }
        NewsItem.ItemType type = item.getItemType();
        switch (type) {
            case Joke:
                source = "jokeShare";
                break;
            case Beauty:
                source = "beautyShare";
                break;
            case PictureGallery:
                source = "picShare";
                break;
            case Video:
                source = "videoShare";
                break;
            case Audio:
                source = "audioShare";
                break;
            default:
                source = "newsShare";
        }
        return source;
    }


    /**
     * Calls a public no-argument showMask or removeMask on the activity by reflection; getMethod
     * finds public methods, inherited ones included. A missing method or a failing call is
     * swallowed, so activities without them are left as they are, and non-Activity contexts do
     * nothing.
     */
    public static void toggleMask(Context context, boolean show) {
        if (context instanceof Activity && show) {
            Class<?> clazz = context.getClass();
            try {
                Method m = clazz.getMethod("showMask");
                m.invoke(context);
            } catch (Exception e) {
            }
        } else if (context instanceof Activity && !show) {
            Class<?> clazz = context.getClass();
            try {
                Method m = clazz.getMethod("removeMask");
                m.invoke(context);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Both values stay in effect for every later host-less buildDetailIntent call until an intent
     * is built with a host or this is called again.
     */
    public static void setPendingData(DataSource source, int type) {
        pendingDataSource = source;
        pendingSourceType = type;
    }
}
