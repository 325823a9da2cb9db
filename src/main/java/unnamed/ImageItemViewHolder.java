/*
 * Shows one image sized to the screen width minus list padding, keeping its aspect ratio. A tap
 * opens the slide viewer on that image alone and reports the click. The screen width is measured
 * once on first bind and cached in a static field that all instances share.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.jpush.lib.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.image.YdAspectRatioImageView;
import com.wellatro.news.ui.content.SlideViewActivity;

import java.util.ArrayList;

@NBSInstrumented
public class ImageItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private static final String TAG = ImageItemViewHolder.class.getSimpleName();
    /**
     * -1 means not yet measured.
     */
    private static int screenWidth = -1;
    private YdAspectRatioImageView imageView;
    private BeautyItem item;

    public ImageItemViewHolder(View itemView) {
        super(itemView);


        imageView = (YdAspectRatioImageView) itemView.findViewById(R.id.imgView);
        imageView.setAnimationDuration(0);
        imageView.setOnClickListener(this);
        imageView.setDisposeImageOnDetach(false);
    }

    public void bind(BeautyItem item) {
        if (item != null) {
            this.item = item;
            if (screenWidth == -1) {
                measureScreenWidth(itemView.getContext());
            }

            // Items without an image URL hide the view entirely.
            if (TextUtils.isEmpty(this.item.imageUrl)) {
                imageView.setVisibility(View.GONE);
            } else {
                // An image width of 0 would divide by zero below, so the view measures its own
                // height instead.
                if (this.item.imageWidth == 0) {
                    imageView.setAutoMeasureHeight(true);// width unknown: let the view measure its own height
                } else {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    layoutParams.width = screenWidth;
                    // Height keeps the source ratio, e.g. width 1000 for an 800x600 image gives
                    // 1000 * 600 / 800 = 750.
                    layoutParams.height = screenWidth * this.item.imageHeight / this.item.imageWidth;
                    imageView.setAutoMeasureHeight(false);
                    imageView.setLayoutParams(layoutParams);
                }
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageUrl(this.item.imageUrl, 7, false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (item != null) {
            ArrayList<String> imageUrls = new ArrayList<String>(1);
            imageUrls.add(item.imageUrl);
            // Replaces the item's image list with just this URL, so the slide viewer opens on this
            // single image.
            item.imageUrls = imageUrls;
            SlideViewActivity.launchActivity(itemView.getContext(), item.imageUrl, item, 0, -1);
            new ActionReporter(null).report(item.docId, item.channelId, item.sourceFrom, item.impId);
        }
        NBSEventTraceEngine.onClickEventExit();
    }


    @SuppressWarnings("deprecation")
    private static void measureScreenWidth(Context context) {
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        int w2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            d.getSize(size);
            w2 = size.x;
        } else {
            w2 = d.getWidth();
        }

        screenWidth = (int) (w2 - 2 * context.getResources().getDimension(com.wellatro.ad.R.dimen.news_list_beauty_padding));
    }
}
