/*
 * Single-image ad row with a call button. Base bind fills the text, and then the button label
 * comes from buttonName or a default string. The tag text is white, and the default-tag hook only
 * resizes the text. The row and the call button share onClick, which dispatches by view id and
 * buttonType.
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

// 直达电话
@NBSInstrumented
public class CallViewHolder extends AdViewHolderBase {

    private TextView callButton;

    private YdRatioImageView ratioImage;

    public CallViewHolder(View rootView) {
        super(rootView);

        callButton = (TextView) rootView.findViewById(R.id.call);
        // This swaps the base's source view for call_source, so base bind fills this view. The
        // size set earlier by the base constructor stays on the old view.
        sourceText = (TextView) rootView.findViewById(R.id.call_source);

        ratioImage = (YdRatioImageView) rootView.findViewById(R.id.large_image);
        callButton.setOnClickListener(this);
    }

    @Override
    public void bindImages() {
        // The image is requested from getImage() on every bind, with no empty check.
        ratioImage.setImageUrl(adCard.getImage(), 1, true);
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
        // Call-button taps depend on buttonType: 3 calls handleCall, 0 logs an action with a new
        // UUID and then calls handleClick, and any other value does nothing. Taps elsewhere go
        // straight to handleClick.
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
