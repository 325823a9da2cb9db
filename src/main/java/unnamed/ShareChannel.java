/*
 * Defines each share target the UI can show, with an id returned by toString, a display label, an
 * icon resource, and a package and activity name, plus the default ordered shareList built when
 * the enum class initializes. The static block needs HipuApplication.getInstanceApplication() to
 * return a context at that moment, because it queries the package manager to decide whether Youdao
 * joins the list and which package the two WeChat entries point at. shareList and getShareList()
 * hand out the same mutable list.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

import java.util.ArrayList;
import java.util.List;

/**
 *  分享的渠道列表
 *       
 *          收藏，分享给朋友(朋友圈)，分享给好友(微信好友)，QQ好友，保存图片，
 *          微博，QQ空间，邮件，更多，复制链接， 短信，有道笔记 
 *
 */


public enum ShareChannel {
    SHARE_LIKE("share_like", "收藏", R.drawable.selector_share_like, "share_like", "share_like"),
    MOMENTS("moments", "朋友圈", R.drawable.selector_share_friends, "com.tencent.mm", "com.tencent.mm.ui.tools.pengyou"),
    WECHAT("wechat", "微信好友", R.drawable.selector_share_wechat, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"),
    QQ("qq", "QQ", R.drawable.selector_share_qq, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"),
    SAVE("save", "保存图片", R.drawable.selector_share_save, "save_local", "save_local"),
    WEIBO("weibo", "新浪微博", R.drawable.selector_share_sina, null, null),
    QQ_ZONE("qqzone", "QQ空间", R.drawable.selector_share_qzone, "com.qzone", "com.qzone.ui.operation.QZonePublishMoodActivity"),
    MAIL("mail", "邮箱", R.drawable.selector_share_mail, "com.android.email", "com.android.email.activity.MessageCompose"),
    MORE("more", "更多", R.drawable.selector_share_more, null, null),
    SHARE_LINK("share_link", "转发链接", R.drawable.selector_share_link, "share_link", "share_link"),
    SMS("sms", "短信", R.drawable.selector_share_sms, "com.android.mms", "com.android.mms.ui.ComposeMessageRouterActivity"),
    YOUDAO("youdao", "有道笔记", R.drawable.selector_share_youdao, "com.youdao.note", "com.youdao.note"),
    SHARE_CONTENT("share_content", "转发内容", R.drawable.selector_share_content, "share_content", "share_content"),
    SHARE_UNLIKE("share_unlike", "取消收藏", R.drawable.selector_share_unlike, "share_like", "share_like"),
    SHARE_COLLECTION("share_collection", "兴趣圈", R.drawable.selector_share_collection, "share_collection", "share_collection"),
    /**
     * Shares its id, package and activity strings with SHARE_COLLECTION and differs only in icon,
     * so toString returns the same value for both.
     */
    SHARE_COLLECTION_NOT_CLICKED("share_collection", "兴趣圈", R.drawable.selector_share_collection_not_clicked, "share_collection", "share_collection"),
    SHARE_COPY_URL_TO_CLIPBOARD("cp_url_to_clpbd", "复制链接", R.drawable.selector_share_copy_url_to_clipboard, "share_copy_url", "share_copy_url"),
    
    /**
     * Placeholder with an empty label and a transparent color as icon; the static block does not
     * add it to shareList.
     */
    NULL("null", "", android.R.color.transparent, null, null);
    
    public static List<ShareChannel> shareList = new ArrayList<ShareChannel>();
    
    static{
        shareList.add(SHARE_LIKE);
        shareList.add(MOMENTS);
        shareList.add(WECHAT);
        shareList.add(QQ);
        shareList.add(ShareChannel.WEIBO);
        shareList.add(ShareChannel.QQ_ZONE);
        shareList.add(ShareChannel.MAIL);
        shareList.add(ShareChannel.MORE);
        Context context = HipuApplication.getInstanceApplication();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.setType("text/*");
        // MATCH_DEFAULT_ONLY keeps only activities in the default category; Youdao lands after
        // MORE and before SMS only when its package appears here.
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for(ResolveInfo info : resolveInfo){
            if(YOUDAO.packageName.equals(info.activityInfo.packageName)){
                shareList.add(YOUDAO);
            } else if (info.activityInfo.packageName.equals("com.tencent.WBlog") || info.activityInfo.packageName.equals("com.tencent.mm")) {
            	WECHAT.packageName = info.activityInfo.packageName;
            	MOMENTS.packageName = info.activityInfo.packageName;
            }
        }
        shareList.add(ShareChannel.SMS);
        shareList.add(SHARE_COPY_URL_TO_CLIPBOARD);
    }

    public static List<ShareChannel> getShareList(){
        return shareList;
    }

    final public String id;
    /**
     * Not final, so the static block can redirect WECHAT and MOMENTS, and any code can change it
     * at runtime for every user of the constant.
     */
    public String packageName;
    final public String activityName;
    
    public int iconRes;
    final public String label;

    ShareChannel(String id, String label, int iconRes, String packageName, String activityName) {
        this.label = label;
        this.iconRes = iconRes;
        this.id = id;
        this.packageName = packageName;
        this.activityName = activityName;
    }
    
    @Override
    public String toString() {
        return id;
    }
}
