package com.wellatro.news.report.protoc;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 社交媒介分类
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SocialMedia {
    /**
     * 未知渠道
     */
    int SOCIAL_UNKNOWN = 0;

    /**
     * 微信好友
     */
    int WEIXIN_FRIENDS = 1;

    /**
     * QQ好友
     */
    int QQ = 2;

    /**
     * QQ空间
     */
    int QQ_SPACE = 3;

    /**
     * 微博
     */
    int WEIBO = 4;

    /**
     * 邮箱
     */
    int EMAIL = 5;

    /**
     * QQ微博
     */
    int QQ_WEIBO = 6;

    /**
     * 米聊
     */
    int  MI_LIAO = 7;

    /**
     * 短信
     */
    int SMS = 8;

    /**
     * 微信朋友圈
     */
    int WEIXIN_MOMENTS = 9;

    /**
     * 每日精选？
     */
    int FEEDS = 11;

    /**
     * 市场推广页?
     */
    int MARKET_PROMOTION = 12;

    /**
     * 合作频道
     */
    int CHANNEL_CO = 13;

    /**
     * 独立应用WEBAPP
     */
    int WEBAPP = 14;

    /**
     * 搜索
     */
    int SEARCH = 15;

    /**
     * 第三方
     */
    int THIRD_PARTY = 16;

    /**
     * 其他
     */
    int OTHER = 17;

    /**
     * 复制链接
     */
    int COPY_URL = 18;

    /**
     * 印象笔记
     */
    int EVERNOTE = 19;

    /**
     * 短信推送
     */
    int SMS_PUSH = 21;

    /**
     * 共享接口
     */
    int CO_SHARE = 22;

    /**
     * 大头WEB首页
     */
    int WEB_HOME_PAGE = 23;

}
