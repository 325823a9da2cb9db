/*
 * Binds one navigation banner (image, name, subscriber count and introduction) into a recycler row
 * and makes the whole row clickable. bind fills the views and keeps the banner and source tag in
 * fields, which onClick then reads to open the banner's channel and send its reports. onClick
 * reads banner.channel, so it relies on bind having run with a non-null banner first.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.ad.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.lists.BookedChannelContentActivity;
import com.wellatro.news.ui.lists.ContentListActivity;

@NBSInstrumented
public class NaviBannerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Kept so onClick can cast its context to the Activity that launches the channel screen.
     */
    private View rootView = null;

    private NaviBanner banner = null;
    private String sourceTag = null;
    private YdNetworkImageView image = null;
    private TextView name = null;
    private TextView subscriber = null;
    private TextView introduction = null;

    public NaviBannerViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        image = (YdNetworkImageView) rootView.findViewById(R.id.image);
        // Turned off so a row that is recycled and reattached keeps its loaded image.
        image.setDisposeImageOnDetach(false);
        name = (TextView) rootView.findViewById(com.wellatro.news.R.id.name);
        subscriber = (TextView)rootView.findViewById(com.wellatro.news.R.id.subscriber);
        introduction = (TextView)rootView.findViewById(com.wellatro.news.R.id.introduction);

        rootView.setOnClickListener(this);
    }

    /**
     * A null banner returns at once, so the views and the stored banner and tag stay as the last
     * bind left them.
     */
    public void bind(NaviBanner banner, String sourceTag) {
        if (banner == null) {
            return;
        }

        this.banner = banner;
        this.sourceTag = sourceTag;

        if (!TextUtils.isEmpty(banner.image)) {
            image.setVisibility(View.VISIBLE);
            // URLs starting with "http:" pass true as the last argument and all other non-empty
            // values pass false.
            if (banner.image.startsWith("http:")) {
                image.setImageUrl(banner.image, 1, true);
            } else {
                image.setImageUrl(banner.image, 1, false);
            }
        } else {
            image.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(banner.name)) {
            name.setVisibility(View.GONE);
        } else {
            name.setVisibility(View.VISIBLE);
            String nameStr = banner.name;
            // Names longer than seven characters are cut to seven and get "..." appended, so
            // "abcdefghij" shows as "abcdefg...".
            if (nameStr.length() > 7) {
                nameStr = nameStr.substring(0,7) + "...";
            }
            name.setText(nameStr);
        }

        if (TextUtils.isEmpty(banner.subscribers)) {
            subscriber.setVisibility(View.GONE);
        } else {
            subscriber.setVisibility(View.VISIBLE);
            subscriber.setText(banner.subscribers);
        }

        // When either check fails, the introduction view is left untouched and keeps whatever text
        // it held before.
        if (banner.introduction != null && banner.getIntroductionText() != null) {
            introduction.setText(Html.fromHtml(banner.getIntroductionHtml()));
        }

        // The sizes are reset on every bind and pass through FontScaleUtil.unscaleFont rather than
        // being used as given.
        name.setTextSize(FontScaleUtil.unscaleFont(15.0f));
        subscriber.setTextSize(FontScaleUtil.unscaleFont(10.0f));
        introduction.setTextSize(FontScaleUtil.unscaleFont(11.0f));
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (!TextUtils.isEmpty(banner.channel.channelId)) {
            ChannelGroup group = GlobalDataCache.getInstance().getUserData().getGroup(CommonBusinessModule.getInstance().deviceToken);
            // The current group's openInContentList flag decides which activity opens. The report
            // below is sent even when the channel id is empty.
            if (group != null && group.openInContentList) {
                ContentListActivity.launch((Activity) rootView.getContext(), banner.channel, 1);
            } else {
                BookedChannelContentActivity.launch((Activity) rootView.getContext(), banner.channel, 1);
            }
        }
        // "logmeta" is added only when the channel meta is non-empty, but "itemid" is always put,
        // even when empty or null.
        ContentValues multiItemId = new ContentValues();
        if (!TextUtils.isEmpty(banner.channel.meta)) {
            multiItemId.put("logmeta", banner.channel.meta);
        }
        multiItemId.put("itemid", banner.channel.channelId);
        ReportTracker.onEvent(null, "openNaviBanner");
        UserActionReporter.reportSearchItemSource(34, 109, banner.channel, null, "", sourceTag, multiItemId);
        NBSEventTraceEngine.onClickEventExit();
    }
}
