/*
 * Shows a card with up to three pictures, optional text and a picture count. bindContent is called
 * from the base bindItem for WeMediaCard items. It fills the picture container through picAdapter,
 * shows the count badge when there are three or more images, and shows the text at the user's font
 * size. Taps on a picture and on the card background both go to presenter.onContentClick; like and
 * comment taps are handled by the base class first.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.widget.PicContainer;
import com.wellatro.nightmode.widget.YdRelativeLayout;
import com.wellatro.nightmode.widget.YdTextView;

import java.util.List;

@NBSInstrumented
public class WeiboPicCardHolder extends WeiboCardBaseHolder {

    /**
     * Feeds picContainer; it is attached once in the constructor and reused across binds.
     */
    private ImageAdapter<String> picAdapter = new ImageAdapter<String>() {

        @Override
        protected void bindImage(Context context,
                                YdNetworkImageView imageView, String row) {
            imageView.setmScaleType(ImageView.ScaleType.CENTER_CROP);

            // Only URLs that start with "http:" pass true as the last argument; "https:" and any
            // other value pass false.
            if (row.startsWith("http:")) {
                imageView.setImageUrl(row, 3, true);
            } else {
                imageView.setImageUrl(row, 3, false);
            }
        }

        @Override
        public YdNetworkImageView createImageView(Context context) {
            return super.createImageView(context);
        }

        @Override
        public void onImageClick(Context context, YdNetworkImageView view,
                                   int position, List<String> data) {
            // The tapped position and image list are not used; any picture tap counts as a content
            // tap.
            presenter.onContentClick();

        }
    };

    private YdTextView contentText;
    private PicContainer<String> picContainer;
    private TextView picCount;
    private YdRelativeLayout cardLayout;

    public WeiboPicCardHolder(View view) {
        super(view);
        contentText = findView(R.id.weibo_text);
        picContainer = findView(R.id.weibo_pic_container);
        picCount = findView(R.id.weibo_pic_count);
        cardLayout = findView(R.id.weibo_bg);
        cardLayout.setOnClickListener(this);
        picContainer.setAdapter(picAdapter);
    }

    @Override
    public void bindItem(FeedItemWrapper feedItem) {
        super.bindItem(feedItem);

    }

    @Override
    public void bindContent() {
        bindImages();
        // The badge shows the full count even though at most three images are displayed, so five
        // images show "5图" over three pictures.
        if (card.images != null && card.images.size() >= 3) {
            picCount.setVisibility(View.VISIBLE);
            picCount.setText(card.images.size() + "图");
        } else {
            picCount.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(card.text)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(card.text);
            // The size is reapplied on each bind, so a changed font setting shows up the next time
            // the row is bound.
            contentText.setTextSize(FontScaleUtil.getFontSizeSp());
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The base click runs first so like and comment taps keep their behavior; the background
        // id is checked afterwards.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.weibo_bg) {
            presenter.onContentClick();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    // shows at most the first three images
    private void bindImages() {
        if (card != null && card.images != null) {

            if (card.images.size() < 3) {
                picContainer.setImagesData(card.images);

            } else {
                // With five images, only elements 0, 1 and 2 are passed.
                picContainer.setImagesData(card.images.subList(0, 3));
            }

        } else {
            picContainer.setImagesData(null);
        }

    }
}
