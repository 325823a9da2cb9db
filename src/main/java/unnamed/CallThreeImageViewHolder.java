/*
 * Three-thumbnail ad row with a call button. Base bind fills the text, and then the button gets
 * the card's buttonName or a default label. The tag text is white, and the default-tag hook only
 * sets the text size. The call button and the row share one onClick, which tells them apart by
 * view id.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.ad.R;
import com.wellatro.news.image.YdRatioImageView;

import java.util.UUID;

// 三图广告
@NBSInstrumented
public class CallThreeImageViewHolder extends AdViewHolderBase {

    private TextView callButton;

    private YdRatioImageView[] thumbnails;


    public CallThreeImageViewHolder(View rootView) {
        super(rootView);

        thumbnails = new YdRatioImageView[3];

        callButton = (TextView) rootView.findViewById(R.id.call);
        // This replaces the base's source view, so base bind writes into call_source. The font
        // size the base constructor set applied only to the previous view.
        sourceText = (TextView) rootView.findViewById(R.id.call_source);

        thumbnails[0] = (YdRatioImageView) rootView.findViewById(R.id.news_img1);
        thumbnails[1] = (YdRatioImageView) rootView.findViewById(R.id.news_img2);
        thumbnails[2] = (YdRatioImageView) rootView.findViewById(R.id.news_img3);
        callButton.setOnClickListener(this);
    }

    @Override
    public void bindImages() {
        // Exactly three slots are filled. URLs after the third are ignored, and if there are fewer
        // URLs, the remaining slots keep their earlier images. imageUrls must be non-null.
        for (int i = 0; i < 3; ++i) {
            if (i < adCard.imageUrls.length) {
                thumbnails[i].setImageUrl(adCard.imageUrls[i], 1, true);
            }
        }
    }

    @Override
    public void bind(AdView card, String position) {
        super.bind(card, position);
        if (!TextUtils.isEmpty(card.buttonName)) {
            callButton.setText(card.buttonName);
        } else {
            callButton.setText(R.string.ad_call);
        }
    }

    @Override
    protected int applyTagColor() {
        return itemView.getResources().getColor(R.color.ad_white);
    }

    @Override
    protected void applyDefaultTag() {
        tagText.setTextSize(FontScaleUtil.unscaleFont(8));
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // On the call button, buttonType 3 calls handleCall. Type 0 logs an action with a fresh
        // UUID and then calls handleClick. Any other type, such as 1, does nothing. Taps elsewhere
        // on the row always call handleClick.
        if (v.getId() == R.id.call) {
            if (adCard.buttonType == 3) {
                getAdHelper(adCard).handleCall(v.getContext());
            } else if (adCard.buttonType == 0) {
                String uuid = UUID.randomUUID().toString();
                AdActionHelper.trackAction(adCard, null, null, uuid);
                getAdHelper(adCard).handleClick(v.getContext());
            }
        } else {
            getAdHelper(adCard).handleClick(v.getContext());
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
