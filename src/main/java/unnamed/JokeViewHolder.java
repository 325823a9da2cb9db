/*
 * Renders one joke in the profile feed. The header and like controls go to ProfileHolder and
 * CommentActionHolder, and this holder sets the text and at most one image. A layout listener on
 * the text shows the show-all link only when the last laid-out line is ellipsized. Taps on the
 * text, the image or the show-all link all open the joke's document through the host.
 */
package unnamed;

import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.ad.R;
import com.wellatro.news.image.YdNetworkImageView;

import java.util.Map;

@NBSInstrumented
public class JokeViewHolder extends BaseFeedViewHolder<ProfileFeedActions, JokeFeedItem> implements View.OnClickListener {
    private TextView contentView;
    private TextView showAllView;
    private YdNetworkImageView imageView;

    private ProfileHolder profileHolder;
    private CommentActionHolder likeHolder;

    public JokeViewHolder(ProfileFeedActions uiHost, ViewGroup root) {
        super(uiHost, com.wellatro.news.R.layout.profile_feed_item_joke, root);

        profileHolder = new ProfileHolder(view, host);
        likeHolder = new CommentActionHolder(view, host);

        imageView = (YdNetworkImageView) findView(R.id.image);
        imageView.setDisposeImageOnDetach(false);
        imageView.setOnClickListener(this);

        contentView = (TextView) findView(com.wellatro.news.R.id.comment_content);
        contentView.setTextSize(FontScaleUtil.unscaleFont(16.0F));
        contentView.setOnClickListener(this);
        // This runs after every layout pass, so the show-all link follows whichever item is
        // currently bound. getLayout is null before the first layout, and a positive ellipsis
        // count on the last line means the text was cut off.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final Layout layout = contentView.getLayout();
                if (layout == null) {
                    return;
                }
                final int lineCount = layout.getLineCount();
                if (lineCount > 0) {
                    final int ellipsisCount = layout.getEllipsisCount(lineCount - 1);
                    if (ellipsisCount > 0) {
                        showAllView.setVisibility(View.VISIBLE);
                    } else {
                        showAllView.setVisibility(View.GONE);
                    }
                }
            }
        });
        showAllView = (TextView) findView(com.wellatro.news.R.id.show_all);
        showAllView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == com.wellatro.news.R.id.comment_content || v.getId() == R.id.image
                || v.getId() == com.wellatro.news.R.id.show_all) {
            host.openNews(v.getContext(), data.docId);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void setData(JokeFeedItem data) {
        super.setData(data);

        profileHolder.bindJoke(data);
        likeHolder.bindJoke(data);

        if (TextUtils.isEmpty(data.content)) {
            contentView.setVisibility(View.GONE);

        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(data.content);
        }

        bindImage(data);
    }

    private void bindImage(JokeFeedItem data) {
        // imageScores maps an image URL to its size. Only the first entry from its iterator is
        // shown, so with several entries the one that appears depends on the map's iteration
        // order.
        if (data.imageScores.size() == 0) {
            imageView.setVisibility(View.GONE);

        } else {
            imageView.setVisibility(View.VISIBLE);

            Map.Entry<String, ImageSize> imgEntry = data.imageScores.entrySet().iterator().next();

            String url = imgEntry.getKey();
            ImageSize size = imgEntry.getValue();
            int imgWidth = size.width;
            int imgHeight = size.height;

            final int MAX_WIDTH = 570;
            final int MAX_HEIGHT = 855;
            int scaledWidth = MAX_WIDTH;
            float scale = 1.0f;
            // The width is capped at 570. When the image is wider, scale is the ratio 570 /
            // imgWidth, so the height shrinks in proportion. Example: 1140x400 gives width 570 and
            // height 200. The height is then capped at 855.
            if (imgWidth > MAX_WIDTH) {
                scale = MAX_WIDTH / (float) imgWidth;
            } else {
                scaledWidth = imgWidth;
            }
            // max width divided by image width
            float scaledRadio = scale;
            // Height cap example: a 400x1200 image keeps width 400 and scale 1, so its height of
            // 1200 is cut to 855 while the width is left unchanged.
            int scaledHeight = (int) (imgHeight * scaledRadio);
            if (scaledHeight > MAX_HEIGHT) {
                scaledHeight = MAX_HEIGHT;
            }

            // The same computed size goes to the image loader here and to the view's layout params
            // below.
            this.imageView.setCustomizedImageSize(scaledWidth, scaledHeight);
            this.imageView.setImageUrl(url, 5, false);

            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = scaledWidth;
            params.height = scaledHeight;
            imageView.setLayoutParams(params);
        }
    }
}
