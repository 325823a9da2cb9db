/*
 * Shows one joke card in a RecyclerView: the text and, when there is one, a network image sized to
 * the screen width and loaded from a local file. The listeners share two pieces of state. item is
 * set by bind and read by both click paths, and context is set by setContext and used for the
 * picture tap and the screen metrics. A tap on the card opens the item's url in a web view through
 * openUrl, while a tap on the picture opens the slide viewer and sends a usage report.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.content.SlideViewActivity;
import com.wellatro.news.ui.pinch2zoom.YdSampledScaleImageView;

import java.io.File;

@NBSInstrumented
public class JokeContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
  private TextView contentView;
  private YdSampledScaleImageView imageView;
  private JokeItem item;
  private Context context;

  public void setContext(Context context) {
    this.context = context;
  }

  public JokeContentViewHolder(View itemView) {
    super(itemView);
    contentView = (TextView) itemView.findViewById(R.id.tvContent);
    // Text size is read once, when the holder is created, so a later change of the list text size
    // reaches only new holders.
    contentView.setTextSize(HipuApplication.getInstance().getListTextSize());
    imageView = (YdSampledScaleImageView) itemView.findViewById(R.id.yd_network_imageview);
    // The tap on the picture goes only to the full-screen viewer; taps elsewhere go through
    // onClick, once this holder is registered as a listener.
    imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Any other context type, or a finishing activity, makes the tap do nothing, so no launch
        // happens on a screen being torn down.
        if (context instanceof Activity) {
          if (!((Activity) context).isFinishing()) {
            // item is read without a null check, so this path expects bind to have run with a
            // non-null item.
            SlideViewActivity.launchActivity(context, item.imageUrl, item, 0, 0, 34);
            new UserActionReporter.ActionSender(3121).setPage(34).setCard(41).send();
          }
        }
        NBSEventTraceEngine.onClickEventExit();
      }
    });

  }

  /**
   * setContext must be called before binding an item with an image, because the screen width is
   * read from that context. A null item leaves the previous content in place.
   */
  public void bind(final JokeItem item) {
    if (item == null) {
      return;
    }
    // Stored before the image work, so both click paths see the new item even if the sizing below
    // throws.
    this.item = item;
    contentView.setText(item.content);
    String imageUrl = item.imageUrl;
    if (!TextUtils.isEmpty(imageUrl)) {
      // Only the first image key is used for sizing; an empty key list or a missing size entry
      // fails here.
      ImageSize sizeInfo = item.imageScores.get(item.imageKeys.get(0));
      // A width of zero gives an infinite or NaN ratio and a nonsense view height.
      float img_ratio = (float) (sizeInfo.height) / (float) (sizeInfo.width);
      // This is the context from setContext, not itemView's, so a null context fails at this call.
      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics metrics = new DisplayMetrics();
      wm.getDefaultDisplay().getMetrics(metrics);
      // The image spans the screen width less 30dp of margin, e.g. 1080px at density 3 gives 1080
      // - 90 = 990px.
      int imgWidth = (int) (metrics.widthPixels - 30 * metrics.density);
      ViewGroup.LayoutParams params = imageView.getLayoutParams();
      // Height follows the source aspect ratio: a 400x300 image at 990px wide gets 742px.
      params.height = (int) (imgWidth * img_ratio);
      params.width = imgWidth;
      imageView.setLayoutParams(params);
      // The request asks for the image at the size in its size entry, not at the on-screen size
      // computed above.
      String downloadUrl = ImageUrlBuilder.buildScaledUrl(imageUrl, sizeInfo.width, sizeInfo.height);
      // The local file name derives from the scaled URL, so each requested size is cached as its
      // own file.
      String localPath = ImageCache.getImageDir() + "/" + ImageCache.buildFileName(downloadUrl, 0);
      // Of the listener's callbacks, only onComplete has a body.
      ImageDownloader.obtain("joke_content", 1, 2)
          .download(downloadUrl, localPath, new DownloadListener() {
            @Override
            public void onStart(String url, long curSize, long totleSize, float percent) {

            }

            @Override
            public void onProgress(String url, long curSize, long totleSize, float percent) {

            }

            @Override
            public void onPause(String url) {

            }

            @Override
            public void onCancel(String url) {

            }

            @Override
            public void onComplete(String url, File file) {
              // Only an existing file is shown; other outcomes leave the view unchanged.
              if (file != null && file.exists()) {
                // The listener keeps a reference to this holder, so after recycling a late
                // download can show its image on the card now bound to a different item.
                imageView.setImage(file.getAbsolutePath());
              }
            }

            @Override
            public void onFailure(String url, String errorInfo) {

            }
          });
    }

  }

  @Override
  public void onClick(View v) {
    NBSEventTraceEngine.onClickEventEnter(v, this);
    if (item != null) {
      // The card tap does nothing until bind has stored an item, and openUrl then drops empty
      // urls.
      openUrl(item.url);
    }
    NBSEventTraceEngine.onClickEventExit();
  }

  /**
   * The extras also read item, so this must only run once an item is bound; onClick checks that.
   */
  private void openUrl(String url) {
    if (!TextUtils.isEmpty(url)) {
      // Unlike the picture tap, this uses itemView's own context, so it works without setContext.
      Context context = itemView.getContext();
      Intent intent = new Intent(context, HipuWebViewActivity.class);
      intent.putExtra("url", url);
      // The extras are keyed by plain strings, which HipuWebViewActivity has to read under the
      // same names.
      intent.putExtra("logmeta", item.logMeta);
      intent.putExtra("impid", item.impId);
      context.startActivity(intent);
    }
  }
}
