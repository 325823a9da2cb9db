/*
 * Shows a NavigationItem's image and name, and forwards taps on the whole item layout, not just
 * the image, to an optional ItemClickListener. The views are found only in the view constructor,
 * so bind needs a holder built with it.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.image.YdRoundedImageView;
import com.wellatro.nightmode.widget.YdTextView;

public class ImageTextHolder extends BaseVideoViewHolder {
    private ItemClickListener listener;
    private YdRoundedImageView imageView;
    private YdTextView nameView;
    private LinearLayout itemLayout;

    public ImageTextHolder(Context context) {
        super(context);
    }

    public ImageTextHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        imageView = (YdRoundedImageView) itemView.findViewById(R.id.imv_bg);
        nameView = (YdTextView) itemView.findViewById(R.id.name);
        itemLayout = (LinearLayout) itemView.findViewById(R.id.item);

    }

    public interface ItemClickListener{
        void onItemClick(NavigationItem item);
    }

    public void bind(final NavigationItem item) {
        // A null item changes nothing, so a reused holder keeps the previous image, name and click
        // target.
        if (item != null) {
            imageView.setImageUrl(item.image, 4, true);
            nameView.setText(item.name);
            // The listener captures item, so each bind replaces the previous tap target with the
            // new one.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    if(listener != null){
                        listener.onItemClick(item);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

    }
}
