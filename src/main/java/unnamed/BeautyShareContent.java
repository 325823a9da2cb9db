/*
 * Adapts ArticleShareContent to a BeautyItem by overriding the source, title, URL and Weibo text
 * that the inherited channel builders read. Every inherited builder then shares the picture
 * caption and the article link.
 */
package unnamed;

import android.text.TextUtils;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

public class BeautyShareContent extends ArticleShareContent {

    public BeautyShareContent(BeautyItem item) {
        super(item);
    }

    @Override
    protected String getSource() {
        // A bracketed picture label followed by the caption, or a fixed phrase when the caption is
        // empty; null only when there is no item.
        String source = item != null ?
                (TextUtils.isEmpty(((BeautyItem)item).caption)
                    ? "【美女】晨星快报美女图"
                        : "【美女】" + ((BeautyItem)item).caption) : null;
        return source;
    }

    @Override
    public String getWeiboText(int weiboChannelId) {
        if(item == null) {
            return null;
        }
        StringBuilder contentBuilder = new StringBuilder();
        if(!TextUtils.isEmpty(getTitle())) {
            contentBuilder.append("【").append(getTitle()).append("】");
        }
        // The URL comes before the from-suffix here, with a space between them, reversing the
        // parent's order.
        if(weiboChannelId == 0) {
            String weiboUlr = ShareContentUtil.buildShareUrl(getUrl(), ShareContentUtil.SharePlatform.WEIBO);
            contentBuilder.append("\n" + weiboUlr);
        }
        else {
            String tencentUrl = ShareContentUtil.buildShareUrl(getUrl(), ShareContentUtil.SharePlatform.TENCENT);
            contentBuilder.append("\n" + tencentUrl);
        }

        contentBuilder.append(" ").append(HipuApplication.getInstanceApplication().getString(R.string.share_from_wellatro));
        return contentBuilder.toString();
    }

    @Override
    public String getUrl() {
        // Built from articleId alone, so item.url and the parent's audio rule are ignored.
        return item != null ? ShareContentUtil.getArticleUrl(item.articleId) : null;
    }

    @Override
    protected String getTitle() {
        String title;
        // Zero-width spaces are stripped only for the prefix test. An empty title, or one starting
        // with that fixed prefix, falls back to the stock phrase. item must be non-null here.
        if (!TextUtils.isEmpty(item.title) && !item.title.replaceAll("\u200B", "").startsWith("一点精选")) {
            title = item.title;
        } else {
            title = "推荐你查看精选美图";
        }
        return title;
    }
}
