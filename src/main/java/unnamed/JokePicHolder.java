/*
 * Binds a feed item that may carry a joke picture. bindContent sets the title with its visited
 * styling and looks up the picture views. For a JokeCardItem with an image, it sizes the image
 * view from the stored ImageSize and loads the image; when there is no image, the picture area is
 * hidden. A tap on the picture goes to presenter.onJokeClick, and a tap on the item body goes to
 * presenter.onContentClick before the base handling runs.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;

@NBSInstrumented
public class JokePicHolder extends BaseNewsHolder {

    private YdNetworkImageView jokeImage;
    private ViewGroup jokePicContainer;
    private TextView fullTextHint;

    public JokePicHolder(View view) {
        super(view);
    }

    @Override
    public void bindItem(FeedItemWrapper feedItem) {
        super.bindItem(feedItem);
    }

    @Override
    public void bindContent() {
        if (this.titleView != null) {
            if (!TextUtils.isEmpty(this.item.title)) {
                this.titleView.setVisibility(View.VISIBLE);
                this.titleView.setText(this.item.title);
                // An item that has an alternate id is looked up by that id only; otherwise docId
                // is used.
                boolean hasVisited = GlobalDataCache.getInstance()
                        .hasVisited(this.item.hasAltId() ? this.item.getAltId() : this.item.docId);
                setVisitedState(this.titleView, hasVisited);
            } else {
                this.titleView.setVisibility(View.GONE);
            }
        }

        // These views are looked up on every bind rather than once in the constructor, so the
        // fields are valid only after bindContent has run.
        jokePicContainer = (ViewGroup) view.findViewById(R.id.picture_joke);
        jokeImage = (YdNetworkImageView) view.findViewById(R.id.joke_img_view);
        fullTextHint = (TextView) view.findViewById(R.id.click_to_show_full);
        findView(R.id.channel_news_normal_item).setOnClickListener(this);

        if (this.item instanceof JokeCardItem) {
            JokeCardItem card = (JokeCardItem) this.item;

            if (!TextUtils.isEmpty(card.image)) {
                jokePicContainer.setVisibility(View.VISIBLE);
                jokeImage.setVisibility(View.VISIBLE);
                // Assumes imageScores has an entry for image; bindJokeImage reads it directly.
                ImageSize imageSize = card.imageScores.get(card.image);
                bindJokeImage(card.image, imageSize);
                jokePicContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        presenter.onJokeClick();
                        NBSEventTraceEngine.onClickEventExit();

                    }
                });
            } else {
                // All three views are hidden so a recycled holder does not keep the previous
                // card's picture or hint visible.
                jokePicContainer.setVisibility(View.GONE);
                jokeImage.setVisibility(View.GONE);
                fullTextHint.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.channel_news_normal_item) {
            // The content click is reported before super.onClick, so the presenter sees it first.
            presenter.onContentClick();
        }
        super.onClick(v);
        NBSEventTraceEngine.onClickEventExit();
    }

    private void bindJokeImage(String imageKey, ImageSize size) {
        ViewGroup.LayoutParams layoutParams = jokeImage.getLayoutParams();
        // The view spans the screen minus the padding on both sides; for example, a screen width
        // of 1080 with padding 30 gives 1020.
        layoutParams.width = screenWidth - horizontalPadding * 2;
        if (size.isLandscape()) {
            // Landscape pictures get a fixed 3:2 box: a width of 1020 gives a height of (int)(1020
            // / 1.5) = 680, and the requested image size uses the same ratio. The full-text hint
            // is shown only in this branch.
            layoutParams.height = (int) (layoutParams.width / 1.5d);
            jokeImage.setLayoutParams(layoutParams);
            jokeImage.setCustomizedImageSize(size.width, (int) (size.width / 1.5d));
            jokeImage.setImageUrl(imageKey, 5, false);
            fullTextHint.setVisibility(View.VISIBLE);
        } else {
            // Other pictures keep their own aspect ratio. Multiplying before dividing keeps
            // integer precision: a width of 1020 with a 600x900 image gives 1020 * 900 / 600 =
            // 1530. size.width must be nonzero.
            layoutParams.height = layoutParams.width * size.height / size.width;
            jokeImage.setLayoutParams(layoutParams);
            jokeImage.setCustomizedImageSize(size.width, size.height);
            jokeImage.setImageUrl(imageKey, 5, false);
            fullTextHint.setVisibility(View.GONE);
        }

    }
}
