/*
 * Keeps two parallel lists, rowTypes and rows, which buildRows rebuilds from the adapter's state:
 * the document, its related docs, channels and videos, the comments, and the paging flags. Every
 * change goes through updateDisplayList, which rebuilds the rows and redraws the list, but waits
 * while the list is scrolling. bindContent reads the document's related parts, starts the video
 * fetch and resets paging. fetchNextComments then pages through the comments, using the last
 * ordinary comment's id as a cursor. The audio player service is bound only when a playlist row
 * asks for it, and release unbinds it.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatro.news.R;
import com.wellatro.news.extensions.audio.service.AudioPlayerService;
import com.wellatro.news.ui.comment.CommentDetailActivity;
import com.wellatro.news.ui.comment.HipuBasedCommentActivity;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.content.web.YdContentWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list under a document's body. First the rows of its kind: an audio's player card, playlist
 * and recommended audios; a video's title, source and related videos; a joke or a picture with the
 * share buttons; an article's thumbs, footer, related news (content ads among them) and channels.
 * Then its comments, paged from the server (contents/comments): the hot comments first, then the
 * others, newest last; comments the user posts are put in at once. Without a document
 * (CommentActivity) the list holds the comments alone.
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AudioRelatedHolder.AudioHost {
    /**
     * A page shorter than this ends paging; a full page lets another fetch follow.
     */
    private static final int PAGE_SIZE = 30;
    /** The kinds of rows; a content ad's row is AD_ROWS plus its AdType's index. */
    private static final int AUDIO_CARD = 0, AUDIO_TITLE = 1, AUDIO_ENTRY = 2, MORE_AUDIO = 3, RELATED_DOC = 4,
            MORE_CHANNEL = 5, VIDEO_INFO = 6, VIDEO_SOURCE = 7, MORE_VIDEO = 8, JOKE = 9, GIF = 10,
            TEXT_SOURCE = 11, PICTURE = 12, SHARE_BUTTONS = 13, THUMBS = 14, FOOTER = 15, SECTION = 16,
            RELATED_NEWS = 17, RELATED_CHANNEL = 18, COMMENT = 19, EMPTY_COMMENT = 20, EMPTY_TIP = 21,
            LOADING = 22, AD_ROWS = 100;

    /** Told when the related videos of a video document have been fetched. */
    public interface RecommendListener {
        void onRecommendVideosFetched(ArrayList<NewsItem> videos);
    }

    /** Told when the head of the document (a video's title) is covered or shown again. */
    public interface StateListener {
        void onCoveredChanged(boolean isTitleVisible);
    }

    private final HipuBasedCommentActivity activity;
    private final RecyclerView listView;
    /**
     * Hot comments come first, then ordinary ones in the order received; fetchNextComments uses
     * contains, and so Comment.equals, to keep each comment only once.
     */
    private final ArrayList<Comment> comments = new ArrayList<Comment>();
    /**
     * rowTypes and rows always have the same length, and index i of one describes index i of the
     * other; only add writes to them.
     */
    private final ArrayList<Integer> rowTypes = new ArrayList<Integer>();
    private final ArrayList<Object> rows = new ArrayList<Object>();
    private final ArrayList<NewsItem> relatedDocs = new ArrayList<NewsItem>();
    private final ArrayList<ChannelInfo> channels = new ArrayList<ChannelInfo>();
    private final ArrayList<NewsItem> relatedVideos = new ArrayList<NewsItem>();
    private final AdViewHolderFactory adFactory = new AdViewHolderFactory();
    private NewsItem newsItem;
    private String docId;
    private String docFrom;
    /**
     * Cursor for the next page: null means the first page, which also brings the hot comments.
     */
    private String lastCommentId;
    private boolean hasMore = false;
    private boolean loading = false;
    private boolean failed = false;
    private boolean commentsDisabled = false;
    /**
     * Set when an update arrived during a scroll; the caller must call updateDisplayList again
     * once the list is idle.
     */
    private boolean pendingUpdate = false;
    private boolean showNextLabel = false;
    private int sourceType = 0;
    private RecommendListener recommendListener;
    private StateListener stateListener;
    /**
     * Window position handed to the video title row together with stateListener.
     */
    private int stateBottom;
    private ActionPopup actionPopup;
    private AudioPlayerService playerService;
    private AudioPlayerService.PlayerCallback statusCallback;
    /**
     * Records whether bindService started a binding, so release unbinds only then.
     */
    private boolean playerBound = false;
    /** The web view of a joke document shown at the top of the list, when there is one. */
    public YdContentWebView jokeHeader;

    public CommentAdapter(HipuBasedCommentActivity activity, RecyclerView listView, int commentMode) {
        this.activity = activity;
        this.listView = listView;
        // With no document and no docId, buildRows yields no rows at all, so the list stays empty
        // until bindContent or loadSingleDoc is called.
        buildRows();
    }

    public CommentAdapter(HipuBasedCommentActivity activity, RecyclerView listView, NewsItem.ItemType type) {
        this(activity, listView, 0);
    }

    /** Shows the document's rows and its comments; docFrom is where the document was opened from. */
    public void bindContent(NewsItem item, String docFrom) {
        this.newsItem = item;
        this.docFrom = docFrom;
        // readRelated and the clearing of relatedVideos must come before loadSingleDoc, because
        // loadSingleDoc rebuilds the rows; otherwise the previous document's related parts would
        // show.
        readRelated(item);
        relatedVideos.clear();
        if (item instanceof VideoItem) {
            try {
                loadMoreRecommendVideos();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // loadSingleDoc only resets the paging; the first page of comments comes from a later
        // fetchNextComments call.
        loadSingleDoc(item == null ? null : item.docId);
    }

    /** The related documents and the channels the server sent with the document (related_docs, bottom_channels). */
    private void readRelated(NewsItem item) {
        // Both lists are cleared first, so a non-article, or an article without raw JSON, shows no
        // related rows.
        relatedDocs.clear();
        channels.clear();
        if (!(item instanceof ArticleItem2) || ((ArticleItem2) item).rawJson == null) {
            return;
        }
        try {
            // A malformed rawJson throws here, before anything is read, so both lists stay empty.
            JSONObject json = new JSONObject(((ArticleItem2) item).rawJson);
            JSONArray docs = json.optJSONArray("related_docs");
            // A missing array skips the loop, and entries that do not parse are dropped.
            for (int i = 0; docs != null && i < docs.length(); i++) {
                NewsItem doc = DocumentParser.parse(docs.optJSONObject(i));
                if (doc != null) {
                    relatedDocs.add(doc);
                }
            }
            JSONArray chns = json.optJSONArray("bottom_channels");
            for (int i = 0; chns != null && i < chns.length(); i++) {
                ChannelInfo channel = ChannelInfo.parse(chns.optJSONObject(i));
                if (channel != null) {
                    channels.add(channel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Starts over with the comments of docId. */
    public void loadSingleDoc(String docId) {
        this.docId = docId;
        comments.clear();
        lastCommentId = null;
        // A non-null docId allows a fetch and shows the LOADING row; a null docId shows neither
        // comments nor a tail row.
        hasMore = docId != null;
        failed = false;
        updateDisplayList();
    }

    /** Fetches the next page of comments, unless one is on its way or there are no more. */
    public void fetchNextComments() {
        // Runs only when no fetch is in flight, a document is set, and either more pages remain or
        // the last attempt failed. For example, after a failure hasMore is false and failed is
        // true, so a retry is allowed.
        if (loading || !(hasMore || failed) || docId == null) {
            return;
        }
        loading = true;
        failed = false;
        // forDoc detects a switch of document while the request is out; firstPage is taken now
        // because lastCommentId changes when the answer arrives.
        final String forDoc = docId;
        final boolean firstPage = lastCommentId == null;
        GetCommentsRequest request = new GetCommentsRequest(new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                // Cleared first so that the re-entrant fetchNextComments below passes the guard.
                loading = false;
                if (!TextUtils.equals(forDoc, docId)) {
                    // the list shows another document meanwhile: its own first page
                    fetchNextComments();
                    return;
                }
                GetCommentsRequest r = (GetCommentsRequest) result;
                // Both the transport status and the server's own status must report success.
                if (!(r.getStatus().isSuccess() && r.getResponse().isSuccess())) {
                    // the list offers to try again (EmptyTipViewHolder)
                    failed = true;
                    hasMore = false;
                    updateDisplayList();
                    return;
                }
                ArrayList<Comment> page = new ArrayList<Comment>();
                // Hot comments are taken only with the first page, ahead of that page's ordinary
                // comments.
                if (firstPage && r.getHotComments() != null) {
                    page.addAll(r.getHotComments());
                }
                if (r.getComments() != null) {
                    page.addAll(r.getComments());
                    if (!r.getComments().isEmpty()) {
                        // The cursor moves to the last ordinary comment; hot comments never move
                        // it, and an empty page leaves it where it was.
                        lastCommentId = r.getComments().get(r.getComments().size() - 1).commentId;
                    }
                }
                // For example, 30 comments keep hasMore true, while 12 or none end paging.
                hasMore = r.getComments() != null && r.getComments().size() >= PAGE_SIZE;
                for (Comment c : page) {
                    // Drops duplicates, such as a hot comment that also appears among the ordinary
                    // ones, or a comment the user posted that comes back in a page.
                    if (!comments.contains(c)) {
                        comments.add(c);
                    }
                }
                updateDisplayList();
            }
        });
        // Asks for the page after lastCommentId (from the start when it is null), with at most
        // PAGE_SIZE comments.
        request.requestComments(docId, lastCommentId, PAGE_SIZE);
        request.dispatch();
    }

    /** Fetches more videos like the video document (contents/recommend-vedios) and lists them. */
    public void loadMoreRecommendVideos() throws JSONException {
        final NewsItem video = newsItem;
        if (!(video instanceof VideoItem)) {
            return;
        }
        AccountApi.requestRecommendVideos(video.logMeta, video.docId, false, new AccountApi.DnsCallback() {
            @Override
            public void onSuccess(int result, JSONObject json) {
                JSONArray list = json == null ? null : json.optJSONArray("recommend_video");
                // An answer for a document that is no longer shown, or one without a
                // "recommend_video" array, is dropped.
                if (video != newsItem || list == null) {
                    return;
                }
                for (int i = 0; i < list.length(); i++) {
                    NewsItem item = DocumentParser.parse(list.optJSONObject(i));
                    // Only ArticleItem2 items are kept, because RELATED_DOC rows are cast to
                    // ArticleItem2 when bound; items already listed are skipped, so repeated
                    // fetches only append new videos.
                    if (item instanceof ArticleItem2 && !relatedVideos.contains(item)) {
                        relatedVideos.add(item);
                    }
                }
                updateDisplayList();
                if (recommendListener != null) {
                    // The listener receives the adapter's live list, not a copy.
                    recommendListener.onRecommendVideosFetched(relatedVideos);
                }
            }

            @Override
            public void onError(int error) {
            }
        }, null);
    }

    /** Fetches the audio card's playlist again (contents/related-audios); listener is told when done. */
    public void loadMoreAudio(final LoadMoreAudioViewHolder.LoadFinishedListener listener) {
        final NewsItem audio = newsItem;
        if (!(audio instanceof AudioItem2)) {
            // Not an audio document: the listener is told at once so the "more" row stops waiting.
            listener.onLoadFinished();
            return;
        }
        RelatedAudioLoader.load((AudioItem2) audio, new RelatedAudioLoader.RelatedAudioListener() {
            @Override
            public void onLoaded(List<AudioItem2.AudioEntry> items) {
                // The playlist is replaced only if the same document is still shown, but the
                // listener is told in either case.
                if (audio == newsItem) {
                    ((AudioItem2) audio).setRelatedAudios(items);
                    updateDisplayList();
                }
                listener.onLoadFinished();
            }
        });
    }

    public void setCommentsDisabled(boolean disabled) {
        commentsDisabled = disabled;
    }

    /** A comment the user has just posted goes to the top of the ordinary comments. */
    public void addComment(Comment comment) {
        insertNewComment(comment);
    }

    public void insertNewComment(Comment comment) {
        if (comment == null) {
            return;
        }
        // Index 0 of comments, so the new comment's row comes right after the comments title,
        // above any hot comments.
        comments.add(0, comment);
        updateDisplayList();
    }

    /** Shows the current list; while the list scrolls the update waits (getPendingUpdate). */
    public void updateDisplayList() {
        // Rebuilding during a scroll would shift rows under the user; the flag lets the caller
        // redo the update once the list is idle.
        if (listView != null && listView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            pendingUpdate = true;
            return;
        }
        pendingUpdate = false;
        buildRows();
        // Rebinds every row, so updates show without per-item animations.
        notifyDataSetChanged();
    }

    public boolean getPendingUpdate() {
        return pendingUpdate;
    }

    public void refreshCommentList() {
        updateDisplayList();
    }

    /** Reloads the comments from the first page; items is not used. */
    public void refreshItems(List<NewsItem> items) {
        // Resets paging for the same document, then fetches its first page again.
        loadSingleDoc(docId);
        fetchNextComments();
    }

    /** Position of the comments' part of the list (its title, or the first comment). */
    public int findCommentsStartIndex() {
        int first = rowTypes.indexOf(COMMENT);
        // Looks the title up with indexOf, and so through TitleItem.equals, against a freshly
        // built TitleItem. Without a title it falls back to the first COMMENT row, and gives -1
        // when there is neither.
        int title = rows.indexOf(commentsTitle());
        return title >= 0 ? title : first;
    }

    public int indexOfComment(Comment comment) {
        for (int i = 0; i < rows.size(); i++) {
            // Linear scan over comment rows only; -1 when the comment is not shown.
            if (rowTypes.get(i) == COMMENT && rows.get(i).equals(comment)) {
                return i;
            }
        }
        return -1;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void recordVisibleCard(RecyclerView.ViewHolder holder, int position) {
    }

    public void setRecommendListener(RecommendListener l) {
        recommendListener = l;
    }

    /** Tells l when the video's title is covered, below the given window position. */
    public void setStateListener(StateListener l, int bottom) {
        stateListener = l;
        stateBottom = bottom;
    }

    /** Whether the first related video is marked as the one that plays next. */
    public void setShowNextLabel(boolean show) {
        showNextLabel = show;
    }

    public ArrayList<NewsItem> getRelatedVideos() {
        return relatedVideos;
    }

    /** Unbinds the audio player the playlist rows used. */
    public void release() {
        if (playerBound) {
            activity.unbindService(playerConnection);
            playerBound = false;
        }
        // Cleared even when unbound, so getPlayerService returns null after release.
        playerService = null;
    }

    @Override
    public AudioPlayerService getPlayerService() {
        return playerService;
    }

    /** The playlist rows wait for the player service: it is bound, and each row registers once it is there. */
    @Override
    public void setStatusCallback(AudioPlayerService.PlayerCallback callback) {
        statusCallback = callback;
        // Binds only once; a later call before the connection arrives just replaces the waiting
        // callback.
        if (!playerBound) {
            playerBound = activity.bindService(new Intent(activity, AudioPlayerService.class), playerConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    private final ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registers the waiting callback once and then forgets it, and rebinds every row so
            // the playlist rows see the service.
            playerService = ((AudioPlayerService.LocalBinder) service).getService();
            if (statusCallback != null) {
                playerService.registerCallback(statusCallback);
                statusCallback = null;
            }
            notifyDataSetChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // playerBound stays true here, so release still unbinds.
            playerService = null;
        }
    };

    /** The card the comments belong to: the document, or the comment screen's own card. */
    private NewsItem card() {
        // Without a document, the comment screen's own card, activity.mCard, owns the comments.
        return newsItem != null ? newsItem : activity.mCard;
    }

    private TitleItem commentsTitle() {
        // Builds a new TitleItem on every call.
        return new TitleItem(activity.getString(R.string.article3_comments), R.drawable.notice_comment, R.color.homeboy_up, true);
    }

    private void add(int type, Object data) {
        rowTypes.add(type);
        rows.add(data);
    }

    /**
     * Rows come in a fixed order: the parts for the document's kind, then the comments title, then
     * the comments, then one tail row.
     */
    private void buildRows() {
        rowTypes.clear();
        rows.clear();
        NewsItem item = newsItem;
        if (item instanceof AudioItem2) {
            AudioItem2 audio = (AudioItem2) item;
            add(AUDIO_CARD, audio);
            // The playlist shows only with at least two entries, followed by a MORE_AUDIO row
            // without data.
            if (audio.relatedAudios.size() > 1) {
                add(AUDIO_TITLE, new AudioTitleItem(activity.getString(R.string.article3_playlist), R.drawable.fm_player_play));
                for (AudioItem2.AudioEntry entry : audio.relatedAudios) {
                    add(AUDIO_ENTRY, entry);
                }
                add(MORE_AUDIO, null);
            }
            // Recommended audios reuse the RELATED_DOC row, closed by a MORE_CHANNEL row.
            if (!audio.recommendAudios.isEmpty()) {
                add(AUDIO_TITLE, new AudioTitleItem(activity.getString(R.string.article3_recommended_audio), R.drawable.fm_player_play));
                for (AudioItem2 recommended : audio.recommendAudios) {
                    add(RELATED_DOC, recommended);
                }
                add(MORE_CHANNEL, null);
            }
        } else if (item instanceof VideoItem) {
            add(VIDEO_INFO, item);
            add(VIDEO_SOURCE, item);
            for (NewsItem video : relatedVideos) {
                add(RELATED_DOC, video);
            }
            if (!relatedVideos.isEmpty()) {
                add(MORE_VIDEO, null);
            }
        } else if (item instanceof JokeItem) {
            JokeItem joke = (JokeItem) item;
            // A joke gets one of three rows: subType 13 gets the GIF row; a joke with no image but
            // a source link gets the TEXT_SOURCE row; any other joke gets the JOKE row. All three
            // are followed by the share buttons.
            if (joke.subType == 13) {
                add(GIF, joke);
            } else if (TextUtils.isEmpty(joke.image) && !TextUtils.isEmpty(joke.sourceUrl)) {
                add(TEXT_SOURCE, joke);
            } else {
                add(JOKE, joke);
            }
            add(SHARE_BUTTONS, joke);
        } else if (item instanceof BeautyItem) {
            add(PICTURE, item);
            add(SHARE_BUTTONS, item);
        } else if (item != null) {
            if (item instanceof ArticleItem2) {
                ((ArticleItem2) item).hideThumbs = true; // the THUMBS row holds them
            }
            add(THUMBS, item);
            add(FOOTER, item);
            // The related-news title shows only when there are related docs; the channel rows that
            // follow have no title of their own.
            if (!relatedDocs.isEmpty()) {
                add(SECTION, new TitleItem(activity.getString(R.string.article3_related_news), R.drawable.selector_news_more, R.color.homeboy_up, true));
            }
            for (NewsItem doc : relatedDocs) {
                if (!(doc instanceof AdView)) {
                    add(RELATED_NEWS, doc);
                } else if (AdType.fromCode(((AdView) doc).getTemplate()) != null) {
                    add(AD_ROWS + AdType.fromCode(((AdView) doc).getTemplate()).ordinal(), doc);
                }
            }
            for (ChannelInfo channel : channels) {
                add(RELATED_CHANNEL, channel);
            }
        }
        if (item != null) {
            // Every document gets the comments title, even when it has no comments.
            add(SECTION, commentsTitle());
        }
        for (Comment comment : comments) {
            add(COMMENT, comment);
        }
        // The tail row follows these rules: no docId gives none; comments, a fetch in flight or
        // more pages give LOADING; a failure with no comments gives EMPTY_TIP; otherwise
        // EMPTY_COMMENT, unless comments are disabled.
        if (docId == null) {
            return;
        } else if (!comments.isEmpty() || loading || hasMore) {
            add(LOADING, null);
        } else if (failed) {
            add(EMPTY_TIP, null);
        } else if (!commentsDisabled) {
            add(EMPTY_COMMENT, null);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rowTypes.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        switch (viewType) {
            case AUDIO_CARD:
                return new AudioCardViewHolder(inflater.inflate(R.layout.content_view_audio_card, parent, false));
            case AUDIO_TITLE:
                return new TitleViewHolder(inflater.inflate(R.layout.content_view_audio_title, parent, false));
            case AUDIO_ENTRY:
                return new AudioRelatedHolder(inflater.inflate(R.layout.content_view_audio_related, parent, false));
            case MORE_AUDIO:
                return new LoadMoreAudioViewHolder(inflater.inflate(R.layout.content_view_more, parent, false));
            case RELATED_DOC:
                return new NewsItemViewHolder(inflater.inflate(R.layout.content_view_related_doc, parent, false),
                        newsItem instanceof AudioItem2, 0);
            case MORE_CHANNEL:
                return new MoreAudioViewHolder(inflater.inflate(R.layout.content_view_more, parent, false), true);
            case VIDEO_INFO:
                return new VideoInfoViewHolder(inflater.inflate(R.layout.content_view_video_info, parent, false));
            case VIDEO_SOURCE:
                return new VideoSourceViewHolder(inflater.inflate(R.layout.content_view_video_source, parent, false));
            case MORE_VIDEO:
                return new MoreVideoViewHolder(inflater.inflate(R.layout.content_view_more_video, parent, false));
            case JOKE:
                JokeContentViewHolder joke = new JokeContentViewHolder(inflater.inflate(R.layout.content_view_joke, parent, false));
                // The joke holder is its own click listener.
                joke.itemView.setOnClickListener(joke);
                return joke;
            case GIF:
                return new GifViewHolder(inflater.inflate(R.layout.content_view_gif, parent, false));
            case TEXT_SOURCE:
                TextSourceViewHolder text = new TextSourceViewHolder(inflater.inflate(R.layout.content_view_text_source, parent, false));
                text.itemView.setOnClickListener(text);
                return text;
            case PICTURE:
                return new ImageItemViewHolder(inflater.inflate(R.layout.content_view_image, parent, false));
            case SHARE_BUTTONS:
                return new ShareButtonsViewHolder(inflater.inflate(R.layout.content_view_share_buttons, parent, false));
            case THUMBS:
                return new ThumbOperationViewHolder(inflater.inflate(R.layout.content_view_thumb_operation, parent, false),
                        activity instanceof NewsActivity ? ((NewsActivity) activity).getSourceType() : 0, null);
            case FOOTER:
                return new CommentFooterViewHolder(inflater.inflate(R.layout.content_view_footer, parent, false));
            case SECTION:
                return new CardTitleViewHolder(inflater.inflate(R.layout.content_view_section_title, parent, false));
            case RELATED_NEWS:
                return new ChannelNewsHolder(inflater.inflate(R.layout.content_view_related_news, parent, false));
            case RELATED_CHANNEL:
                return new ChannelSubscribeHolder(inflater.inflate(R.layout.content_view_related_channel, parent, false), activity);
            case COMMENT:
                return new DocCommentViewHolder(inflater.inflate(R.layout.content_view_comment_item, parent, false), card(),
                        null, commentClickListener, activity.getThumbUpClickListener(), activity.getReplyClickListener(), null);
            case EMPTY_COMMENT:
                return new EmptyCommentViewHolder(inflater.inflate(R.layout.content_view_empty_comment, parent, false),
                        activity, ThemeManager.getInstance().isNightMode());
            case EMPTY_TIP:
                return new EmptyTipViewHolder(inflater.inflate(R.layout.content_view_empty_tip, parent, false));
            case LOADING:
                return new CommentLoadingViewHolder(inflater.inflate(R.layout.content_view_loading, parent, false));
            default:
                // Every type from AD_ROWS upward is a content ad row.
                return adFactory.createViewHolder(inflater, parent, AdType.ALL[viewType - AD_ROWS]);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object data = rows.get(position);
        // True for the final row, or when the next row has a different kind. For example, in NEWS,
        // NEWS, CHANNEL only the second NEWS is the last of its kind. Holders use this to hide the
        // divider under the end of a run.
        boolean lastOfKind = position == rows.size() - 1 || !rowTypes.get(position + 1).equals(rowTypes.get(position));
        switch (rowTypes.get(position)) {
            case AUDIO_CARD:
                ((AudioCardViewHolder) holder).bind((AudioItem2) data,
                        activity instanceof ActivityCallback ? (ActivityCallback) activity : null);
                break;
            case AUDIO_TITLE:
                ((TitleViewHolder) holder).bind((AudioTitleItem) data);
                break;
            case AUDIO_ENTRY:
                ((AudioRelatedHolder) holder).bind(activity, (AudioItem2.AudioEntry) data, (AudioItem2) newsItem, this, false, null);
                break;
            case MORE_AUDIO:
                ((LoadMoreAudioViewHolder) holder).setData(this);
                break;
            case RELATED_DOC:
                NewsItemViewHolder doc = (NewsItemViewHolder) holder;
                doc.bind(activity, (ArticleItem2) data, docId, lastOfKind);
                // The "next" label goes only on the first RELATED_DOC row of the list, and only
                // while showNextLabel is set.
                doc.setNextLabelVisible(showNextLabel && position == rowTypes.indexOf(RELATED_DOC));
                break;
            case MORE_CHANNEL:
                ((MoreAudioViewHolder) holder).bind(activity, docFrom);
                break;
            case VIDEO_INFO:
                ((VideoInfoViewHolder) holder).bind((VideoItem) data);
                ((VideoInfoViewHolder) holder).setScrollListener(stateListener, stateBottom);
                break;
            case VIDEO_SOURCE:
                ((VideoSourceViewHolder) holder).bind((VideoItem) data);
                break;
            case MORE_VIDEO:
                ((MoreVideoViewHolder) holder).setData(this);
                break;
            case JOKE:
                ((JokeContentViewHolder) holder).setContext(activity);
                ((JokeContentViewHolder) holder).bind((JokeItem) data);
                break;
            case GIF:
                ((GifViewHolder) holder).bindItem((JokeItem) data);
                break;
            case TEXT_SOURCE:
                ((TextSourceViewHolder) holder).bind((JokeItem) data);
                break;
            case PICTURE:
                ((ImageItemViewHolder) holder).bind((BeautyItem) data);
                break;
            case SHARE_BUTTONS:
                ((ShareButtonsViewHolder) holder).setItem((NewsItem) data);
                break;
            case THUMBS:
                ((ThumbOperationViewHolder) holder).bind((NewsItem) data);
                break;
            case FOOTER:
                CommentFooterViewHolder footer = (CommentFooterViewHolder) holder;
                // The second argument tells the footer whether the document has a URL.
                footer.bind((NewsItem) data, !TextUtils.isEmpty(((NewsItem) data).url),
                        activity instanceof NewsActivity ? ((NewsActivity) activity).getSourceType() : 0);
                footer.updateThumbUp(false);
                footer.updateThumbDown(false);
                break;
            case SECTION:
                ((CardTitleViewHolder) holder).bind((TitleItem) data);
                break;
            case RELATED_NEWS:
                ((ChannelNewsHolder) holder).bind((NewsItem) data, newsItem.channelId, docFrom, lastOfKind,
                        position - rowTypes.indexOf(RELATED_NEWS));
                break;
            case RELATED_CHANNEL:
                ((ChannelSubscribeHolder) holder).bind((ChannelInfo) data, docFrom, lastOfKind);
                break;
            case COMMENT:
                ((DocCommentViewHolder) holder).bindComment((Comment) data, card());
                break;
            case EMPTY_TIP:
                ((EmptyTipViewHolder) holder).setCallback(this);
                break;
            case LOADING:
                ((CommentLoadingViewHolder) holder).showLoadingState(this, hasMore);
                break;
            case EMPTY_COMMENT:
                break;
            default:
                ((AdCardBinder) holder).bind((AdView) data, String.valueOf(position));
                ((AdCardBinder) holder).setDividerVisible(!lastOfKind);
                break;
        }
    }

    /** A comment's or a reply's text: the actions on it (reply, share, copy, delete, report); the "more" row: all replies. */
    private final View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped view's tag holds the comment's holder.
            DocCommentViewHolder holder = (DocCommentViewHolder) v.getTag();
            if (v.getId() == R.id.btnMore) {
                // The "more" button opens all replies, passing 1 from NewsActivity and 4
                // otherwise.
                CommentDetailActivity.launchActivity(activity, holder.comment, card(), activity instanceof NewsActivity ? 1 : 4);
                return;
            }
            if (actionPopup == null) {
                // Created once, with the docId of that moment; a later change of document does not
                // reach it.
                actionPopup = new ActionPopup(activity, docId);
            }
            // A reply's view carries its Comment under R.id.comment; any other tap acts on the
            // row's own comment.
            Object reply = v.getTag(R.id.comment);
            actionPopup.showPopup(v, 0, reply instanceof Comment ? (Comment) reply : holder.comment, false);
        }
    };
}
