/*
 * Ad row with a small thumbnail and a call button. The constructor looks up the title and source
 * views again and sets its own text sizes. bindImages shows or hides the thumbnail. The call
 * button has its own listener that dispatches by buttonType, and taps elsewhere on the row use the
 * base onClick.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.ad.R;
import com.wellatro.news.image.YdNetworkImageView;

import java.util.UUID;

public class SmallImageViewHolder extends AdViewHolderBase {



    private YdNetworkImageView smallImage;
    private TextView callButton;

    public SmallImageViewHolder(View rootView) {
        super(rootView);

        // This is the same view id the base already looked up. Here the title also gets a size
        // from 17.
        titleText = (TextView) rootView.findViewById(R.id.title);
        float fontSize = FontScaleUtil.unscaleFont(17);
        titleText.setTextSize(fontSize);

        smallImage = (YdNetworkImageView) rootView.findViewById(R.id.small_image);

        // The base's source view is replaced, so base bind writes the source into this view.
        sourceText = (TextView) rootView.findViewById(R.id.ad_126_source);
        sourceText.setTextSize(FontScaleUtil.unscaleFont(12));

        callButton = (TextView) rootView.findViewById(R.id.call);
        callButton.setTextSize(FontScaleUtil.unscaleFont(12));
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Before the first bind, adCard is null and a tap does nothing. buttonType 3
                // calls, 0 logs an action with a new UUID and opens, and other values do nothing.
                if (adCard != null) {
                    if (adCard.buttonType == 3) {
                        getAdHelper(adCard).handleCall(v.getContext());
                    } else if (adCard.buttonType == 0) {
                        String uuid = UUID.randomUUID().toString();
                        AdActionHelper.trackAction(adCard, null, null, uuid);
                        getAdHelper(adCard).handleClick(v.getContext());
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public void bindImages() {
        // An empty image URL hides the view instead of showing an image left from an earlier
        // binding.
        if (!TextUtils.isEmpty(adCard.getImage())) {
            smallImage.setVisibility(View.VISIBLE);
            smallImage.setImageUrl(adCard.getImage(), 3, true);
        } else {
            smallImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void bind(AdView card, String position) {
        super.bind(card, position);

        // An empty buttonName falls back to the ad_call string.
        if (!TextUtils.isEmpty(card.buttonName)) {
            callButton.setText(card.buttonName);
        } else {
            callButton.setText(R.string.ad_call);
        }
    }
}
