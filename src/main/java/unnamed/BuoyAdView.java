/*
 * Builds the floating ad view by inflating a layout and showing the ad image, but only if that
 * image is already cached on disk and decodes. If the image is missing or unreadable, the view is
 * dropped and getView returns null, so callers must check before adding it. Taps on the image and
 * on the close button go to the listener together with the ad. All work happens in the
 * constructor, and nothing is loaded later.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.ad.R;

import java.io.File;

@NBSInstrumented
public class BuoyAdView {

    public interface BuoyAdListener {
        void onBuoyClick(AdView ad);
        void onBuoyClose(AdView ad);
    }

    Context context = null;
    AdView ad = null;
    BuoyAdListener listener;
    FrameLayout container;
    ImageView imageView;
    View closeButton;

    public BuoyAdView(Context context, AdView ad, BuoyAdListener listener) {
        this.context = context;
        this.ad = ad;
        this.listener = listener;
        setupViews();
    }

    private void setupViews()   {
        // No parent is passed, so the layout params come from whoever later adds the view.
        container = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.buoy_ad_layout, null);
        imageView = (ImageView) container.findViewById(R.id.ad_image);
        closeButton = container.findViewById(R.id.ad_close);

        final String url = ad.getImage();
        // The image is looked up only in the local cache by its URL, and nothing is downloaded
        // here.
        final String imagePath = ImageCache.getImagePath(url, 0);
        File file = new File(imagePath);
        boolean exist = false;
        // A SecurityException from exists() leaves exist false, so the file counts as missing.
        try {
            exist = file.exists();
        } catch (SecurityException ex) {}

        if (exist) {
            Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(imagePath);
            // decodeFile gives null for a file that exists but cannot be decoded, for example a
            // partly written one.
            if (null == bitmap) {
                try {
                    // The bad file is deleted, and a write request for the same URL and path is
                    // built with empty callbacks; any exception here is ignored.
                    file.delete();
                    new ImageWriteRequest(url, new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void aVoid) {

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }, imagePath);
                } catch (Exception ex) {}
                container = null;   //no image, no show!
                // Returning here skips the click listeners, which would have nothing visible to
                // act on.
                return;
            }
            imageView.setImageBitmap(bitmap);
        } else {
            // When the file is missing, the listeners below are still set on the inflated views,
            // but nothing holds them once container is null.
            container = null;   //no image, no show!
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view,this);
                // The listener may be null, and then taps do nothing.
                if (null != listener) {
                    listener.onBuoyClick(ad);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view,this);
                if (null != listener) {
                    listener.onBuoyClose(ad);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Null whenever the cached image was missing or undecodable.
     */
    public View getView() {
        return container;
    }

}
