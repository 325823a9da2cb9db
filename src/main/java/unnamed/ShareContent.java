/*
 * Describes one shareable item for every share target. Subclasses override the text and image
 * getters, and the build methods turn those values into intents, bundles or a WXMediaMessage. The
 * to* methods and the alias getters only forward to the build* and get* methods, so overriding one
 * of those changes every caller at once. By default everything returns null except the plain text
 * and the chooser, mail and SMS builders, which work from getSubtitle and getShareUrl alone.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

import java.io.Serializable;

/**
 * What a share sends: texts, image and link of one item, and the intents and bundles each share
 * target takes. Subclasses fill in the item's texts; a target a subclass does not support gives
 * null.
 */
public abstract class ShareContent implements Serializable {

    /** Action codes of the share, reported with it. */
    public int docId;
    public int shareType;
    /**
     * These setters only record an action id and flags; nothing in this class reads them.
     */
    protected int actionId;
    protected boolean fromCommentPage;
    protected boolean specialSource;
    protected boolean specialSourceType;

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public void setFromCommentPage(boolean fromCommentPage) {
        this.fromCommentPage = fromCommentPage;
    }

    public void setSpecialSource(boolean specialSource) {
        this.specialSource = specialSource;
    }

    public void setSpecialSourceType(boolean specialSourceType) {
        this.specialSourceType = specialSourceType;
    }

    /** The kind of item shared ("news", "video", "channel"...). */
    public String getContentType() {
        return null;
    }

    /**
     * Defaults to the article id; a subclass whose share id differs overrides this.
     */
    public String getShareId() {
        return getArticleId();
    }

    public String getUrl() {
        return getShareUrl();
    }

    /** Local path of the image shared. */
    public String getImage() {
        return getLocalImage();
    }

    public String getImagePath() {
        return getLocalImage();
    }

    /**
     * The target is ignored here, so every target gets the subtitle unless a subclass overrides
     * this.
     */
    public String getDefaultTitle(int target) {
        return getSubtitle();
    }

    public String getArticleId() {
        return null;
    }

    public String getShareUrl() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public String getLocalImage() {
        return null;
    }

    public String getSubtitle() {
        return null;
    }

    public String getSourceName() {
        return null;
    }

    public String getTags() {
        return null;
    }

    /** Spare texts some share targets take; none by default. */
    public String getReservedA() {
        return null;
    }

    public String getReservedB() {
        return null;
    }

    public String getReservedC() {
        return null;
    }

    public String getReservedD() {
        return null;
    }

    public String getReservedE() {
        return null;
    }

    public String getReservedF() {
        return null;
    }

    /** The text of a plain-text share: subtitle and link. */
    public String getPlainText() {
        // Joins subtitle and link with one space, and either may be missing. For example, "Rain
        // today" with url u gives "Rain today u"; no subtitle gives just the url; both missing
        // gives null.
        String url = getShareUrl();
        String text = getSubtitle();
        if (TextUtils.isEmpty(text)) {
            return url;
        }
        return TextUtils.isEmpty(url) ? text : text + " " + url;
    }

    public String getShareText() {
        return getPlainText();
    }

    public String getWeiboText(int channelId) {
        return getPlainText();
    }

    public Intent buildChooserIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getPlainText());
        // A null title leaves the system chooser with its default heading.
        return Intent.createChooser(intent, null);
    }

    public Intent buildMailIntent() {
        // The mailto: and smsto: URIs name no recipient, so the user picks one in the mail or
        // messaging app.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getSubtitle());
        intent.putExtra(Intent.EXTRA_TEXT, getPlainText());
        return intent;
    }

    public Intent buildSmsIntent() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", getPlainText());
        return intent;
    }

    public Intent buildYoudaoIntent() {
        return null;
    }

    public Bundle buildQqBundle() {
        return null;
    }

    public Bundle buildQZoneBundle() {
        return null;
    }

    public WXMediaMessage buildWeixinMessage(boolean isTimeLine) {
        return null;
    }

    public Intent toChooserIntent() {
        return buildChooserIntent();
    }

    public Intent toMailIntent() {
        return buildMailIntent();
    }

    public Intent toSmsIntent() {
        return buildSmsIntent();
    }

    public Intent toYoudaoIntent() {
        return buildYoudaoIntent();
    }

    public Bundle toQqBundle() {
        return buildQqBundle();
    }

    public Bundle toQzoneBundle() {
        return buildQZoneBundle();
    }

    /**
     * The flag is passed on as isTimeLine unchanged.
     */
    public WXMediaMessage toWeixinMessage(boolean pengyouquan) {
        return buildWeixinMessage(pengyouquan);
    }
}
