/*
 * Shows a large-image ad that also carries an icon and a button name, and opens a web page when
 * the activity area is tapped. The tap picks a URL, passes it with the card and a click timestamp
 * to the "/m/webview" route through DeferredCallManager, then records the action, status and time
 * through AdActionHelper. The click reads the inherited adCard field, so a card must be bound
 * before a tap is handled. bindImages runs the parent's image binding first and then fills the
 * icon and the name.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.ad.R;
import com.wellatro.news.image.YdNetworkImageView;

public class ActivityViewHolder extends LargeImageAdViewHolder {
    protected YdNetworkImageView iconImage;
    protected TextView nameText;

    public ActivityViewHolder(View rootView) {
        super(rootView);

        iconImage = (YdNetworkImageView)rootView.findViewById(R.id.activityIcon);
        nameText = (TextView)rootView.findViewById(R.id.activityName);
        // The text size is the value FontScaleUtil.unscaleFont returns for 11.
        nameText.setTextSize(FontScaleUtil.unscaleFont(11));
        rootView.findViewById(R.id.activity_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // One timestamp serves as the click id for both the webview request and trackTime,
                // so both records point to the same click.
                long cid = System.currentTimeMillis();
                // formUrl is preferred; if it is empty, the card's general URL is used. For
                // example, with formUrl "" and getUrl() "u", the result is "u".
                String url = TextUtils.isEmpty(adCard.formUrl) ? adCard.getUrl() : adCard.formUrl;
                // The literal text "null" in any letter case counts as no URL, so nothing opens
                // and nothing is tracked.
                if(!TextUtils.isEmpty(url) && !"null".equalsIgnoreCase(url)) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ad_card", adCard);
                    DeferredCallManager.getInstance().create("/m/webview")
                            .put("bundle", bundle)
                            .put("url", AdTracker.buildUrl(url, String.valueOf(adCard.getAid()), true))
                            .put("cid", cid)
                            .get();
                    AdActionHelper.trackAction(adCard, null, null, null);
                    AdActionHelper.trackStatus(adCard, true, null);
                    AdActionHelper.trackTime(adCard, cid, url);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

    }

    @Override
    public void bindImages() {
        super.bindImages();
        // Each value is written only when it is non-empty. Otherwise the view keeps whatever it
        // showed before this bind.
        if(!TextUtils.isEmpty(adCard.formIconUrl)) {
            iconImage.setImageUrl(adCard.formIconUrl, 4, true);
        }
        if (!TextUtils.isEmpty(adCard.buttonName)) {
            nameText.setText(adCard.buttonName);
        }
    }
}
