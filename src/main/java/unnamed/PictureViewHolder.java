/*
 * Renders one cell of a two-column picture gallery feed. A cell holds a cover image sized to keep
 * the picture's aspect ratio, a recommend badge, a picture count, comment and thumb-up counts, a
 * read-state title and an optional source row. The column width is a static value computed once
 * from the first holder's screen and shared by every instance. bind stores the NewsItem, data
 * source and position. The holder itself listens to the cover, comment and thumb-up views, and
 * onClick routes by view id to open the gallery, open comments or toggle the thumb-up, then stores
 * the data source on the application.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.image.YdRoundedImageView;
import com.wellatro.news.ui.comment.CommentActivity;
import com.wellatro.news.ui.content.NewsActivity;

@NBSInstrumented
/**
 * Picture card.
 *
 */
public class PictureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    private static final String TAG = PictureViewHolder.class.getSimpleName();
    /**
     * Column width in pixels shared by all instances; -1 means it has not been computed yet.
     */
    private static int gridItemWidth = -1;
    private YdNetworkImageView coverImage;
    /** Top Page Settings */
    private ImageView recommendIcon;
    /** Picture number: +9 + ... */
    private TextView pageNumberView;
    /** Comment number: 1000+ */
    private TextView commentView;
    /** Thumbup number: 1000+ */
    private TextView thumbUpView;
    /** Title */
    private TextView titleView;
    /** Source information */
    private LinearLayout sourceLayout;
    private YdRoundedImageView sourceImage;
    private TextView sourceName;
    private View sourceDivider;
    private View aboveLayout;
    /** Beauty channel item layout */
    private LinearLayout channelLayout;

    private Context context;
    /**
     * Channel type passed to UserActionReporter for image and comment taps; it is protected so
     * subclasses can change it.
     */
    protected int channelType = 17;

    private NewsItem item;
    private DataSource dataSource;
    private int position;

    public PictureViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        initViews();
        // Only the first holder computes the width. Later holders reuse it even if the screen
        // width changes afterwards.
        if(gridItemWidth == -1) {
            //for a 2 column staggered view
            computeItemWidth(context);
        }
    }

    private void initViews() {
        coverImage = (YdNetworkImageView) itemView.findViewById(R.id.img);
        coverImage.setDisposeImageOnDetach(false);
        coverImage.setFadeIn(true);
        // The cover, thumb-up and comment views send their clicks to onClick; no other part of the
        // item is made clickable here.
        coverImage.setOnClickListener(this);

        recommendIcon = (ImageView) itemView.findViewById(R.id.toppage_recommend_image);
        pageNumberView = (TextView) itemView.findViewById(R.id.picture_number);

        thumbUpView = (TextView) this.itemView.findViewById(R.id.txtThumbUpCount);
        thumbUpView.setOnClickListener(this);
        commentView = (TextView) this.itemView.findViewById(R.id.txtCommentCount);
        commentView.setOnClickListener(this);
        titleView = (TextView) itemView.findViewById(R.id.title);

        sourceLayout = (LinearLayout) itemView.findViewById(R.id.source_information_layout);
        sourceImage = (YdRoundedImageView)itemView.findViewById(R.id.source_image);
        sourceImage.setOval(true);
        sourceName = (TextView) itemView.findViewById(R.id.source_name);
        sourceDivider = itemView.findViewById(R.id.source_middleDivider);

        aboveLayout = itemView.findViewById(R.id.above_layout);
        channelLayout = (LinearLayout) itemView.findViewById(R.id.channel_beauty_item);
    }

    public void bind(NewsItem item, DataSource dataSource, int position){
        this.item = item;
        this.dataSource = dataSource;
        this.position = position;

        // The item must be a GalleryItem or the cast throws. A null item passes the cast and
        // returns after the fields above are updated.
        GalleryItem data = (GalleryItem)item;
        if (data == null)
            return;

        // The height keeps the picture's aspect ratio at the column width: a column of 512 and a
        // 600 by 900 picture give 512 * 900 / 600 = 768. The division is done in double and
        // truncated. A width of 0 gives Infinity, which the cast turns into Integer.MAX_VALUE.
        int itemHeight = (int) (gridItemWidth * data.height
            * 1.0 / data.width);
        int itemWidth = gridItemWidth;

        // cover image
        if (TextUtils.isEmpty(data.imageUrls.get(0))
                || data.width == -1 || data.height == -1) {
            coverImage.setVisibility(View.GONE);
        } else {
            // The cast requires the cover's parent to be a FrameLayout.
            FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) coverImage
                .getLayoutParams();
            layoutParam.height = itemHeight;
            coverImage.setLayoutParams(layoutParam);
            coverImage.setVisibility(View.VISIBLE);

            coverImage.setImageUrl(data.imageUrls.get(0), 7, false);
        }

        // recommend
        if (data.isRecommend) {
            recommendIcon.setVisibility(View.VISIBLE);
        } else {
            recommendIcon.setVisibility(View.GONE);
        }

        // The count is the length of the pictures array, formatted through a string resource; a
        // null array hides it.
        if (data.pictures != null) {
            pageNumberView.setVisibility(View.VISIBLE);
            pageNumberView.setText(context.getResources().getString(
                R.string.picture_gallery_unit,
                data.pictures.length));
        } else {
            pageNumberView.setVisibility(View.GONE);
        }

        // comment
        if (data.commentCount != 0) {
            commentView.setText(CommentFormatter.formatCount(data.commentCount));
        } else {
            commentView.setText("");
        }
        CardActionHelper.bindThumbUpWithIcons(thumbUpView, item
                , R.drawable.girl_ranklist_dig
                , R.drawable.girl_ranklist_dig_h
                , R.drawable.girl_ranklist_dig_nt
                , R.drawable.girl_ranklist_dig_h);
        // Runs after the thumb-up binding so the text colour matches item.thumbUp.
        updateThumbUpColor();

        // title
        if(TextUtils.isEmpty(data.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            boolean hasRead = GlobalDataCache.getInstance().hasVisited(this.item.docid);
            applyTitleColor(titleView, hasRead);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(data.title);
        }

        //source layout
        if (!TextUtils.isEmpty(data.sourceName) && !TextUtils.isEmpty(data.sourceImageUrl)) {
            sourceLayout.setVisibility(View.VISIBLE);
            sourceImage.setImageUrl(data.sourceImageUrl,4,false);
            sourceName.setText(data.sourceName);
            sourceName.setEllipsize(TextUtils.TruncateAt.END);
            sourceDivider.setVisibility(View.VISIBLE);
        } else {
            sourceLayout.setVisibility(View.GONE);
            sourceDivider.setVisibility(View.GONE);
        }
    }

    private static void computeItemWidth(Context context) {
        WindowManager wm = (WindowManager) context
            .getSystemService(Context.WINDOW_SERVICE);
        int width;
        Display display = wm.getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth(); // Deprecated
        }
        // Two columns share the screen width minus four decorations and the left and right
        // spacing. A 1080 px screen with 8 px decoration and 12 px spacing gives (1080 - 32 - 12 -
        // 12) / 2 = 512.
        gridItemWidth = (int) ((width - context.getResources().getDimension(
            R.dimen.picture_homeboy_decoration) * 4
            - context.getResources().getDimension(
            R.dimen.picture_homeboy_recycleview_left_right_space)
            - context.getResources().getDimension(
            R.dimen.picture_homeboy_recycleview_left_right_space))
            * 1.0 / 2.0);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Unknown ids return early, so only the three wired views update mTempDataSource. For
        // those views it is set even when dataSource is null.
        int viewId = v.getId();
        if (viewId == R.id.txtThumbUpCount) {
            onThumbUpClicked(v);
        } else if(viewId == R.id.txtCommentCount){
            onCommentClicked(v);
        } else if (viewId == R.id.img){
            // The position is reported before the gallery opens.
            UserActionReporter.reportDocPosition(channelType, item, 0, null);
            openGallery();
        } else {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        HipuApplication.getInstance().mTempDataSource = dataSource;

        NBSEventTraceEngine.onClickEventExit();
    }

    protected void openGallery() {
        if(item != null) {
            // The context must be an Activity; a null item makes this method do nothing.
            NewsActivity.launchActivity((Activity) context, item.docid, 0,
                0, null,
                null, null, null, item.impId,
                NewsItem.ItemType.PictureGallery,
                56, 0);
            // markTitleRead only recolours the title; this holder does not record the visit in
            // GlobalDataCache itself.
            markTitleRead();
        }
    }

    public void onThumbUpClicked(View v) {
        // The pulse runs only when the item is not yet thumbed up. The check comes before
        // handleThumbUp, so it tests the state from before the tap; item must already be bound.
        if(!item.thumbUp) {
            ViewAnimHelper.pulse(v);
        }
        CardActionHelper.handleThumbUp(context, item, 0, "homeboy", v, thumbUpView
                , R.drawable.girl_ranklist_dig
                , R.drawable.girl_ranklist_dig_h
                , R.drawable.girl_ranklist_dig_nt
                , R.drawable.girl_ranklist_dig_h);
        // Recoloured after handleThumbUp so the colour follows the state it leaves in
        // item.thumbUp.
        updateThumbUpColor();
    }

    public void onCommentClicked(View v) {
        CommentActivity.launchActivity((Activity) context, item.docid);
        UserActionReporter.reportDocActionDetail(
                904, channelType,
                item, null, null, 0, null, 0);
    }

    /**
     * A thumbed-up item uses the same colour in both themes; otherwise the colour follows night
     * mode.
     */
    private void updateThumbUpColor() {
        if(item.thumbUp) {
            thumbUpView.setTextColor(context.getResources().getColor(R.color.homeboy_up));
        } else {
            if (ThemeManager.getInstance().isNightMode()) {
                thumbUpView.setTextColor(context.getResources().getColor(R.color.homeboy_comment_nt));
            } else {
                thumbUpView.setTextColor(context.getResources().getColor(R.color.homeboy_comment));
            }
        }
    }

    /**
     * Unread titles use the title_text colours here, not the content_text colours used by
     * FmAlbumViewHolder. The view must be non-null.
     */
    protected void applyTitleColor(TextView title, boolean read) {
        if(read) {
            if(ThemeManager.getInstance().isNightMode()) {
                title.setTextColor(context.getResources().getColor(com.wellatro.ad.R.color.content_text_readed_nt));
            } else {
                title.setTextColor(context.getResources().getColor(com.wellatro.ad.R.color.content_text_readed));
            }
        } else {
            if (ThemeManager.getInstance().isNightMode()) {
                title.setTextColor(context.getResources().getColor(com.wellatro.ad.R.color.title_text_nt));
            } else {
                title.setTextColor(context.getResources().getColor(com.wellatro.ad.R.color.title_text));
            }
        }

    }

    public void markTitleRead() {
        applyTitleColor(this.titleView, true);
    }
}
