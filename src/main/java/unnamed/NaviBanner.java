/*
 * A NewsItem that adds a channel's name, subscriber count and HTML introduction, plus a
 * ChannelInfo2 created empty with each banner.
 */
package unnamed;

import android.text.Html;

import java.io.Serializable;

/**
 * A navigation banner: a channel shown with its picture (image), name, subscriber count and an
 * introduction written in HTML.
 */
public class NaviBanner extends NewsItem implements Serializable {
    public String name;
    public String subscribers;
    public String introduction;
    public ChannelInfo2 channel = new ChannelInfo2();

    /** The introduction without its markup; null when there is none. */
    public String getIntroductionText() {
        // Parses the markup anew on each call; entities are decoded too, so "&amp;" comes back as
        // "&".
        return introduction == null ? null : Html.fromHtml(introduction).toString();
    }

    public String getIntroductionHtml() {
        return introduction;
    }
}
