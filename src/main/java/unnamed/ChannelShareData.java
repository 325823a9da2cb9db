/*
 * Adapts one channel record (ChannelInfo2) into the payload each share target needs: Bundles for
 * QQ and QZone, Intents for Youdao, mail, SMS and a system chooser, a WeChat media message, and
 * plain or Weibo text. Both constructors leave shareData holding a name, a summary, an image and a
 * channel URL, and every builder reads from it, passing the URL through
 * ShareContentUtil.buildShareUrl with its own platform tag. Image choice is shared: extraText wins
 * over adImage, which wins over image. Picking either of the first two sets hasPreferredImage,
 * which stays true for later calls. buildQZoneBundle, buildQqBundle and updateShareData write back
 * into shareData, so the order of calls changes what later builders see.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

import java.util.ArrayList;
import java.util.List;

public class ChannelShareData extends ShareContent{

    public String targetUrl = null;
    public String summary = null;
    public String qzoneTitle = null;
    public String weiboText = null;    
    
    public String imageOverride = null;
    /**
     * Set when extraText or adImage supplies the image and never reset, so once any builder picks
     * a preferred image, resolveImageUrl stops prefixing relative paths in all later calls.
     */
    private boolean hasPreferredImage = false;
    /**
     * The record every builder reads; buildQqBundle, buildQZoneBundle and updateShareData modify
     * it in place.
     */
    ChannelInfo2 shareData;
    
    public ChannelShareData(ChannelInfo2 item){
        super();
        shareType = 303;
        shareData = item.copy();
        // Only fills a missing URL, trying shareId first, then fromId, then a search URL built
        // from the name; with all three empty the URL stays empty.
        if(TextUtils.isEmpty(shareData.url)){
            if(!TextUtils.isEmpty(shareData.shareId)){
                shareData.url = ShareContentUtil.getChannelUrl(shareData.shareId);
            } else if(!TextUtils.isEmpty(shareData.fromId)){
                shareData.url = ShareContentUtil.getChannelUrl(shareData.fromId);
            } else if(!TextUtils.isEmpty(shareData.name)){
                shareData.url = ShareContentUtil.getChannelSearchUrl(shareData.name);
            }
        }        
    }
    
    public ChannelShareData(String name, String url){
        super();
        shareType = 303;
        shareData = new ChannelInfo2();
        
        shareData.name = name;
        // The url argument is kept in shareData.type, and the parameter is then reused for the
        // search URL built from the name, which becomes both the shared link and part of the
        // summary text.
        shareData.type = url;
        
        url = ShareContentUtil.getChannelSearchUrl(name);
        shareData.url = url;
        
        shareData.summary = ShareContentUtil.getShareChannelMessage(name, url);
        // resolveImageUrl and buildQZoneBundle both compare against this exact default image,
        // ignoring case, and swap it for the logo image.
        shareData.image = "http://static.news.example/img/app_share.jpg";
    }
    
    @Override
    public Bundle buildQqBundle() {
        Bundle bundle = new Bundle();
        
        String tmpUrl = ShareContentUtil.buildShareUrl(shareData.url, ShareContentUtil.SharePlatform.QQ);
        bundle.putString("targetUrl", tmpUrl);
        bundle.putString("summary", shareData.summary);
        // A missing name is replaced by the generic share title and stored back in shareData, so
        // builders called later also see this title as the name.
        if(TextUtils.isEmpty(shareData.name))shareData.name = HipuApplication.getInstanceApplication().getString(R.string.share_title);
        bundle.putString("title", shareData.name);
        
        String imageUrl = shareData.image;
        if(!TextUtils.isEmpty(shareData.extraText)){
            hasPreferredImage = true;
            imageUrl = shareData.extraText;
        } else if(!TextUtils.isEmpty(shareData.adImage)) {
            hasPreferredImage = true;
            imageUrl = shareData.adImage;
        }
        imageUrl = resolveImageUrl(imageUrl);
        
        // The first selection feeds resolveImageUrl, which maps an empty or default image to the
        // logo and prefixes relative paths; this second selection then replaces that result
        // whenever extraText or adImage is non-empty, so the resolved value only survives when the
        // plain image field is used.
        if(!TextUtils.isEmpty(shareData.extraText)){
            hasPreferredImage = true;
            imageUrl = shareData.extraText;
        } else if (!TextUtils.isEmpty(shareData.adImage)) {
            hasPreferredImage = true;
            imageUrl = shareData.adImage;
        }
        imageUrl = ShareContentUtil.optimizeImageUrl(imageUrl);
        bundle.putString("imageUrl", imageUrl);
        bundle.putString("appName", HipuApplication.getInstanceApplication().getResources().getString(com.jpush.lib.R.string.app_name));
        bundle.putInt("req_type", 1);
        bundle.putInt("cflag", 2);
        return bundle;
    }
    
    
    @Override
    public Intent buildYoudaoIntent() {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_SEND);
        intent.setType("text/*");
        intent.setPackage(ShareChannel.YOUDAO.packageName);
        
        String url = ShareContentUtil.buildShareUrl(shareData.url, ShareContentUtil.SharePlatform.YOUDAO);
        String subject = ShareContentUtil.buildShareHtml(null, shareData.name, "", shareData.source, url);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, subject);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, HipuApplication.getInstanceApplication().getString(R.string.share_title));
        
        return intent;
    }


    @Override
    public Bundle buildQZoneBundle() {
        // Writes the QZone-tagged URL back into shareData.url, so any builder called afterwards
        // starts from this value instead of the plain channel URL.
        shareData.url = ShareContentUtil.buildShareUrl(shareData.url, ShareContentUtil.SharePlatform.QZONE);

        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("targetUrl", shareData.url);

        String title;
        // Only a null name gives the bare title; any other name is prepended with no separator, so
        // a name "Tech" yields "Tech" followed directly by the title text, and an empty name also
        // yields just the title.
        if(shareData.name == null) {
            title = HipuApplication.getInstanceApplication().getString(R.string.share_title);
        } else {
            title = shareData.name + HipuApplication.getInstanceApplication().getString(R.string.share_title);
        }
        
        params.putString("title", title);
        params.putString("summary", shareData.summary);
        ArrayList<String> imageUrlList = new ArrayList<String>();
        
        String url = shareData.image;
        if(!TextUtils.isEmpty(shareData.extraText)){
            hasPreferredImage = true;
            url = shareData.extraText;
        } else if (!TextUtils.isEmpty(shareData.adImage)) {
            hasPreferredImage = true;
            url = shareData.adImage;
        }
        url = ShareContentUtil.getShareImageUrl(url);
        
        // getShareImageUrl may return null; a null or the default share image becomes the logo, so
        // QZone always receives exactly one image entry.
        if(url == null || "http://static.news.example/img/app_share.jpg".equalsIgnoreCase(url)){
            url = "http://static.news.example/img/logo_144.png";
        }
        imageUrlList.add(url);
        params.putStringArrayList("imageUrl", imageUrlList);
        return params;
    }
    
    
    @Override
    public Intent buildMailIntent() {
        String url = ShareContentUtil.buildShareUrl(shareData.url, ShareContentUtil.SharePlatform.MAIL);
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_SENDTO);
        intent.setType("message/rfc822");
        
        String subject;
        if(TextUtils.isEmpty(shareData.name)){
            subject = HipuApplication.getInstanceApplication().getString(R.string.share_title);
        }else{
            subject =  HipuApplication.getInstanceApplication().getString(R.string.share_title) + " " + shareData.name;
        }
        
        // The mailto URI carries an empty recipient, leaving the address for the user to fill in.
        Uri uri = Uri.parse("mailto:" + Uri.encode(""));
        intent.setData(uri);
        
        CharSequence emailSubject = ShareContentUtil.getShareText(shareData.summary, subject, "", "", url);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, emailSubject.toString());
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        
        return intent;
    }

    
    @Override
    public Intent buildChooserIntent() {
        Intent ret = null;
        // Returns null when shareData is missing or when no app other than this one handles a
        // text/html SEND.
        if(shareData != null){
            
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND); 
            sendIntent.setType("text/html");

            String subject;
            if(TextUtils.isEmpty(shareData.name)){
                subject = HipuApplication.getInstanceApplication().getString(R.string.share_title);
            }else{
                subject = HipuApplication.getInstanceApplication().getString(R.string.share_title) + " " + shareData.name;
            }
            
            String pkgname = HipuApplication.getInstanceApplication().getPackageName();
            PackageManager packageManager = HipuApplication.getInstanceApplication().getPackageManager();
            // Flags 0 lists every matching activity, not only default-category ones; the loop then
            // drops activities from this app's own package so it never offers itself.
            List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(sendIntent, 0 );
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            if(!resolveInfo.isEmpty()){

              for(ResolveInfo info : resolveInfo){

                 String packagename = info.activityInfo.packageName; 

                 if(!pkgname.equals(packagename)){
                     Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/html");
                     // Body text is the summary, the untagged URL and the share title joined
                     // without spaces, and is only added when summary is non-null.
                     if(shareData.summary != null){
                         intent.putExtra(Intent.EXTRA_TEXT, 
                                 shareData.summary + shareData.url + HipuApplication.getInstanceApplication().getResources().getString(R.string.share_title));
                     }
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);

                     intent.setPackage(packagename);
                    targetedShareIntents.add(intent);
                 }
              }
            }
            if(!targetedShareIntents.isEmpty()){
                // The first collected intent becomes the chooser's main intent and the rest go in
                // EXTRA_INITIAL_INTENTS, so each collected target is shown; with a single target
                // the extra is left out.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),  HipuApplication.getInstanceApplication().getString(R.string.share_link));
                if(!targetedShareIntents.isEmpty()){
                  chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                }

                ret = chooserIntent;
            }
        }
        
        return ret;
    }
    
    @Override
    public Intent buildSmsIntent() {
        Uri smsToUri = Uri.parse("smsto:");   
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);   
        // The body is only attached when summary or name is non-empty; with a name it holds the
        // name, the SMS-tagged URL and the share title separated by spaces.
        if (!TextUtils.isEmpty(shareData.summary) || !TextUtils.isEmpty(shareData.name)) {            
            //add for the url of the content to be shared;
            String shareContent = null;
            if(shareData.name != null){
                String shareUrl = ShareContentUtil.buildShareUrl(shareData.url, ShareContentUtil.SharePlatform.SMS);
                shareContent = shareData.name + " " + shareUrl;
            }
            shareContent += " " + HipuApplication.getInstanceApplication().getString(R.string.share_title);
            
            intent.putExtra("sms_body", shareContent);
        }
        
        return intent;
    }
    
    
    @Override
    public String getPlainText() {
        String title = null;
        // Returns null when both summary and name are empty; with a name the result is the name,
        // the clipboard-tagged URL and the share title separated by spaces.
        if (!TextUtils.isEmpty(shareData.summary) || !TextUtils.isEmpty(shareData.name)) {
            if(shareData.name != null){
                String shareUrl = ShareContentUtil.buildShareUrl(shareData.url, ShareContentUtil.SharePlatform.COPY_TO_CLIPBOARD);
                title = shareData.name + " " +shareUrl;
            }
            
            title += " " + HipuApplication.getInstanceApplication().getString(R.string.share_title);

        }
        return title;
    }

    @Override
    public WXMediaMessage buildWeixinMessage(boolean toFriends) {
        
        if (shareData != null) {
            WXWebpageObject webpage = new WXWebpageObject();
            String tmpUrl = ShareContentUtil.buildShareUrl(shareData.url, ShareContentUtil.SharePlatform.PENGYOUQUAN);
            // toFriends true keeps the moments tag; false rebuilds the URL with the chat tag.
            if(!toFriends){                
                tmpUrl = ShareContentUtil.buildShareUrl(shareData.url, ShareContentUtil.SharePlatform.WEIXIN);                
            }
            
            webpage.webpageUrl = tmpUrl;
            WXMediaMessage msg = new WXMediaMessage(
                    webpage);
            String imageUrl = shareData.image;
            if(!TextUtils.isEmpty(shareData.extraText)){
                hasPreferredImage = true;
                imageUrl = shareData.extraText;
            } else if (!TextUtils.isEmpty(shareData.adImage)) {
                hasPreferredImage = true;
                imageUrl = shareData.adImage;
            }
            // The thumbnail is decoded from the chosen raw path, not from resolveImageUrl's
            // output; hasPreferredImage tells decodeShareBitmap whether a preferred image was
            // picked here or in an earlier call.
            msg.setThumbImage(ShareContentUtil.decodeShareBitmap(imageUrl, hasPreferredImage));

            msg.title = shareData.name;
            msg.description = shareData.summary;

            return msg;
        }

        return null;
    }    

    @Override
    public String getWeiboText(int len) {
        if (shareData == null){
            return null;
        } else {
            StringBuilder text = new StringBuilder();
            // Name and Weibo-tagged URL are appended with no separator; an empty name yields an
            // empty string rather than null.
            if(!TextUtils.isEmpty(shareData.name)){
                text.append(shareData.name);
                
                String url = ShareContentUtil.buildShareUrl(shareData.url, ShareContentUtil.SharePlatform.WEIBO);
                text.append(url);
            } 
            
            return text.toString();
        }
    }

    @Override
    public String getImageUrl() {
        String url = null;
        // The selection runs only when image is non-null, so extraText or adImage alone still
        // yields null.
        if (shareData.image != null) {
            url = shareData.image;
            if(!TextUtils.isEmpty(shareData.extraText)){
                hasPreferredImage = true;
                url = shareData.extraText;
            } else if (!TextUtils.isEmpty(shareData.adImage)) {
                hasPreferredImage = true;
                url = shareData.adImage;
            }
            url = ShareContentUtil.getShareImageUrl(url);
        }
        return url;
    }

    @Override
    public String getSourceName() {
        return null;
    }

    @Override
    public String getTags() {
        // These getters expose channel fields under the base class's article-oriented names: tags
        // map to impId, subtitle and article id both to channelId, and share URL to meta rather
        // than the link built for sharing.
        return shareData != null ? shareData.impId : null;
    }

    @Override
    public String getSubtitle() {
        return shareData != null ? shareData.channelId : null;
    }

    @Override
    public String getShareUrl() {
        return shareData != null ? shareData.meta : null;
    }

    @Override
    public String getArticleId() {
        return shareData != null ? shareData.channelId : null;
    }

    @Override
    public String getLocalImage() {
        return null;
    }

    public void updateShareData(ChannelInfo2 item) {
        // With no current record, item itself is stored rather than item.copy(), so later in-place
        // edits here also change the caller's object.
        if(this.shareData == null) {
            this.shareData = item;
        } else {
            // Image is only filled when missing, while name and summary are always replaced, even
            // by null.
            if(TextUtils.isEmpty(this.shareData.image) && !TextUtils.isEmpty(item.image))this.shareData.image = item.image;
            
            this.shareData.name = item.name;
            this.shareData.summary = item.summary;
            // A missing URL falls back to the channel page built from channelId, else to a fixed
            // download page; unlike the first constructor, shareId and fromId are not consulted.
            if(TextUtils.isEmpty(this.shareData.url)) {
                if(!TextUtils.isEmpty(this.shareData.channelId)){
                    this.shareData.url = ShareContentUtil.getChannelUrl(this.shareData.channelId);
                } else {
                    this.shareData.url = "http://download.news.example/";
                }
            }
        }
    }
    
    /**
     * Maps an empty path or the default share image, compared ignoring case, to the logo; a path
     * not starting with "http" in any case gets the image host prefix, so "a.jpg" becomes that
     * prefix followed by "a.jpg", unless hasPreferredImage is already true, in which case it is
     * returned unchanged.
     */
    public String resolveImageUrl(String path) {
        String imageUrl = path;
        if (TextUtils.isEmpty(path)
            || "http://static.news.example/img/app_share.jpg".equalsIgnoreCase(path)) {
            imageUrl = "http://static.news.example/img/logo_144.png";
        } else if (!path.toLowerCase().startsWith("http") && !hasPreferredImage) {
            imageUrl = "http://img.news.example/image/" + path;
        }

        return imageUrl;
    }

}
