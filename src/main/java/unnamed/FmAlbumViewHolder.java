/*
 * Shows an audio album card: cover, a title coloured by read state, brief, price, a five-star
 * rating with a numeric score, and a separator. bind stores the ContentCard and fills the views.
 * The click listener set up in the constructor reads that stored card, reports the tap and opens
 * PayFmAlbumDetailActivity with a copy made by buildDetailData. It then stores the host's data
 * source on the application and marks the document visited. Star images and title colours follow
 * ThemeManager's night mode at the moment they are applied, so a theme change shows only after the
 * next bind or click.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.payfm.PayFmAlbumDetailActivity;
import com.wellatro.nightmode.widget.YdLinearLayout;
import com.wellatro.nightmode.widget.YdTextView;
import com.wellatro.nightmode.widget.YdView;

/**
 * Album item.
 *
 */
public class FmAlbumViewHolder extends RecyclerView.ViewHolder {

    private View container;

    private YdNetworkImageView coverImage;

    private YdTextView titleView;
    private YdTextView briefView;
    private YdTextView scoreView;
    private YdTextView priceView;

    private YdLinearLayout starGroup;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;

    private YdView separatorLine;

    /**
     * Last bound card; it is null until bind runs, and the click listener checks for that.
     */
    private ContentCard item;

    public FmAlbumViewHolder(View itemView, final NewsListHost host) {
        super(itemView);

        container = itemView;

        coverImage = (YdNetworkImageView) itemView.findViewById(R.id.fm_img_cover);

        titleView = (YdTextView) itemView.findViewById(R.id.fm_title);
        briefView = (YdTextView) itemView.findViewById(R.id.fm_brief_info);
        scoreView = (YdTextView) itemView.findViewById(R.id.fm_score);
        priceView = (YdTextView) itemView.findViewById(R.id.fm_price);

        starGroup = (YdLinearLayout) itemView.findViewById(R.id.fm_star_group);
        star1 = (ImageView) itemView.findViewById(R.id.fm_star1);
        star2 = (ImageView) itemView.findViewById(R.id.fm_star2);
        star3 = (ImageView) itemView.findViewById(R.id.fm_star3);
        star4 = (ImageView) itemView.findViewById(R.id.fm_star4);
        star5 = (ImageView) itemView.findViewById(R.id.fm_star5);

        separatorLine = (YdView) itemView.findViewById(R.id.fm_sep_line);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // With no bound card or an empty docid the click ends here, closing the trace
                // opened above.
                if (item == null || TextUtils.isEmpty(item.docid)) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                if (container == null) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                Context context = container.getContext();

                // report
                String channelName = "";
                // The channel name falls back to an empty string when GlobalDataCache has no
                // channel for the card's channelId and device token.
                ChannelInfo2 channelInfo = GlobalDataCache.getInstance().getChannel(item.channelId, CommonBusinessModule.getInstance().deviceToken);
                if (channelInfo != null) {
                    channelName = channelInfo.name;
                }
                new UserActionReporter.ActionSender(26)
                        .page(95)
                        .channelName(channelName)
                        .channelId(item.channelId)
                        .docId(item.docid)
                        .setGroupId(CommonBusinessModule.getInstance().deviceToken)
                        .setGroupFromId(CommonBusinessModule.getInstance().pushToken)
                        .impId(item.impId)
                        .setCardType(17)
                        .send();

                ContentCard albumData = buildDetailData();
                // The item view's context is cast to Activity, so the holder must be inflated with
                // an Activity context. Only the copy's albumId and docid are passed on.
                PayFmAlbumDetailActivity.launchActivity((Activity)context, albumData.albumId, albumData.docid);

                DataSource dataSource = host.getDataSource();
                if (dataSource != null) {
                    HipuApplication.getInstance().mTempDataSource = dataSource;
                }

                // set title read
                GlobalDataCache.getInstance().markVisited(item.docid, null);
                applyTitleColor(titleView, true);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    public void bind(ContentCard item, boolean showDivider) {
        this.item = item;

        // Centre-crop is set on every bind because holders are reused.
        this.coverImage.setmScaleType(ImageView.ScaleType.CENTER_CROP);
        loadImage(this.coverImage, this.item.imageUrl, 5);

        this.titleView.setText(this.item.title);
        // Read state comes from GlobalDataCache, which the click listener updates through
        // markVisited.
        boolean hasRead = GlobalDataCache.getInstance().hasVisited(this.item.docid);
        applyTitleColor(this.titleView, hasRead);

        this.briefView.setText(this.item.brief);

        this.priceView.setText(this.item.price);

        bindStars(item);

        // A true showDivider makes the separator INVISIBLE, which keeps its space; false makes it
        // VISIBLE.
        if (showDivider) {
            separatorLine.setVisibility(View.INVISIBLE);
        } else {
            separatorLine.setVisibility(View.VISIBLE);
        }
    }

    private void bindStars(ContentCard data) {
        // score holds tenths of a star. A score of 37 gives scoreFull 3 and scoreDot 7, shown as
        // "3.7" with stars 1 to 3 full, star 4 half and star 5 empty. Valid scores run from 0 to
        // 59; anything else, including a negative score, hides both the stars and the score text.
        int scoreFull = data.score / 10;
        int scoreDot = data.score % 10;
        if (scoreFull > 5 || scoreFull < 0 || scoreDot < 0 || scoreDot > 9) {
            starGroup.setVisibility(View.GONE);
            scoreView.setVisibility(View.GONE);
            return;
        }

        starGroup.setVisibility(View.VISIBLE);
        scoreView.setVisibility(View.VISIBLE);
        scoreView.setText("" + scoreFull + "." + scoreDot);

        int i = 1;
        for (; i <= scoreFull; i++) {
            ImageView starView = getStarView(i);
            if (starView == null) continue;
            starView.setImageResource(R.drawable.star_full);
        }

        // With five full stars the loop leaves i at 6 and nothing else is drawn. A score of 55
        // therefore shows "5.5" with five full stars and no half star.
        if (i > 5) return;

        // Any tenths digit from 1 to 9 draws one half star; there is no rounding.
        if (scoreDot != 0) {
            ImageView starView = getStarView(i);
            if (!ThemeManager.getInstance().isNightMode()) {
                if (starView != null) starView.setImageResource(R.drawable.star_half);
            } else {
                if (starView != null) starView.setImageResource(R.drawable.star_half_nt);
            }
            i++;
        }

        // The remaining positions get empty stars, so a reused holder does not keep stars from an
        // earlier card. The full-star drawable has no night variant, unlike the half and empty
        // ones.
        for (; i <= 5; i++) {
            ImageView starView = getStarView(i);
            if (!ThemeManager.getInstance().isNightMode()) {
                if (starView != null) starView.setImageResource(R.drawable.star_empty);
            } else {
                if (starView != null) starView.setImageResource(R.drawable.star_empty_nt);
            }
        }
    }

    /**
     * Maps positions 1 to 5 onto the star fields. Any other index returns null, which callers
     * skip.
     */
    private ImageView getStarView(int i) {
        ImageView ret = null;
        switch (i) {
            case 1:
                ret = star1;
                break;
            case 2:
                ret = star2;
                break;
            case 3:
                ret = star3;
                break;
            case 4:
                ret = star4;
                break;
            case 5:
                ret = star5;
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * The view is always made visible. A remote URL is loaded only when the application allows
     * image download and the URL is non-empty, and type 5 also fixes the requested size at 180 by
     * 240. The third setImageUrl argument is true only for URLs starting with "http:". Otherwise
     * the default profile drawable is set. The background alpha is then zeroed, which requires the
     * view to have a background drawable.
     */
    private void loadImage(YdNetworkImageView imgView, String imgUrl, int downloadType) {
        imgView.setVisibility(View.VISIBLE);
        if (HipuApplication.getInstance().shouldDownloadImage()
            && !TextUtils.isEmpty(imgUrl)) {
            // configure the size of the image
            if (downloadType == 5) {
                imgView.setCustomizedImageSize(180, 240);
            }

            if (imgUrl.startsWith("http:")) {
                imgView.setImageUrl(imgUrl, downloadType, true);
            } else {
                imgView.setImageUrl(imgUrl, downloadType, false);
            }
        } else {
            imgView.setDefaultImageResId(R.drawable.profile_default);
        }
        imgView.getBackground().setAlpha(0);
    }

    /**
     * Copies the bound card's fields into a new ContentCard; needs item to be non-null.
     */
    private ContentCard buildDetailData() {
        ContentCard audio = new ContentCard();
        audio.imageUrl = item.imageUrl;
        audio.title = item.title;
        audio.brief = item.brief;
        audio.score = item.score;
        audio.price = item.price;
        audio.detail = item.detail;
        audio.albumId = item.albumId;
        audio.label = item.label;
        audio.docid = item.docid;
        return audio;
    }

    /**
     * Picks one of four colours from read state and night mode; a null view is ignored.
     */
    private static void applyTitleColor(YdTextView title, boolean read) {
        if (title != null) {
            boolean displayNightUI = ThemeManager.getInstance().isNightMode();
            if(read) {
                if(displayNightUI) {
                    title.setTextColor(title.getResources().getColor(com.wellatro.ad.R.color.content_text_readed_nt));
                } else {
                    title.setTextColor(title.getResources().getColor(com.wellatro.ad.R.color.content_text_readed));
                }
            } else {
                if (displayNightUI) {
                    title.setTextColor(title.getResources().getColor(com.wellatro.ad.R.color.content_text_nt));
                } else {
                    title.setTextColor(title.getResources().getColor(com.wellatro.ad.R.color.content_text));
                }
            }
        }
    }
}
