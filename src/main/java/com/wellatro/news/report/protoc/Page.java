package com.wellatro.news.report.protoc;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 页面分类
 */
@Retention(RetentionPolicy.SOURCE)
public @interface Page {

    /**
     * 未知页面
     */
    int pageUnknown = 0;
    //注册页
    int PageRegister = 3;
    //一点设置页面
    int PageSettings = 2;
    //一点推荐app设置页面
    int PageAppRecommend = 11;
    /**
     * Constants are compile-time ints copied into calling code, so changing a value here affects
     * only code compiled afterwards. They are not listed in numeric order: this one sits between
     * 11 and 9. Check the whole set for a number already in use before adding one.
     */
    int PageFavorite = 10;
    //意见反馈页面
    int PageFeedback = 9;
    //用户指南页面
    int PageUserGuide = 6;
    //自定义（小米/QQ/微信/微博）登录页面
    int PageLogin = 7;
    //docView评论列表登录页面
    int PageCommentLogin = 25;
    /**
     * The numbers 1, 26 and 27 are not assigned anywhere in this set.
     */
    int PageSearchChn = 13;
    //网页版电子手册页面
    int PageAbout = 12;
    //离线下载页面
    int PageOfflineDownload = 14;
    //阅读历史页面
    int PageReadingHistory = 4;
    //推送消息列表页面
    int PagePushList = 5;
    //文章View页面
    int PageActivityView = 8;
    int NavibarHomeActivity = 17;
    //图文频道页面
    int PageChnNewsList = 19;
    //创建新群页面
    int PageCreateGroup = 18;
    //搜索频道页面(针对群)
    int PageSearchChnForGroup = 16;
    //频道内（频道/群）webview页面
    int uiWebViewChannel = 15;
    //创建快捷方式页面
    int PageCreateShortCut = 24;
    //无网络提示页面
    int PageNetworkWarning = 23;
    //第三方登录页
    int PageNormalLogin = 22;
    //用户引导页
    int PageGuideSlideView = 21;
    //启动页
    int PageWelcome = 20;
    //gif播放页面
    int pageGifPlayer = 28;
    //docView文章页字体设置页面
    int PageFontOptionDialog = 29;
    //docView评论反馈dialog
    int PageDocFeedback = 30;
    //docView评论投诉dialog
    int PageDocDislikeOption = 31;
    //docView 发表评论页面
    int PageAddComment = 32;
    //评论列表页面
    int PageCommentDetailActivity = 33;
    //节点文章列表页
    int PageNewsActivity = 34;
    //新版个人中心界面
    int PageProfile = 35;
    //频道列表页
    int PageNaviCategory = 36;
    //分类列表页
    int PageCategoryChannelList = 37;
    //内容列表页
    int PageContentList = 38;
    //拖拽排序页
    int PageGroupChannelListEdit = 39;
    //i频道
    int BookedChannelContent = 40;
    //首页播放tab迷你播放器播放页
    int PageMiniAudioPlayer = 41;
    //编辑群页
    int PageEditAppGroup = 42;
    //一点号作者个人主页
    int NaviProfileActivity = 43;
    //i频道、频道、关注tab播放页
    int PageSlideView = 44;
    //i频道、关注tab登录页
    int PageLoginSelectFragment = 45;
    //i频道视频播放页
    int PageVideoPlay = 46;
    //频道编辑页
    int NaviCategoryActivity = 47;
    //关注播放页
    int ContentListActivity = 48;
    //i频道编辑页
    int GroupChannelListEditActivity = 49;
    /**
     * The numbers 50 and 51 are unassigned; numbering resumes at 52.
     */
    int APPManageActivity = 52;
    int PageYdWenViewFragment = 53;
    int MessageTab = 54;
    int NoticeTab = 55;
    //共享 i频道、频道、关注tab首页排序页
    int PageFunction = 56;
    //频道搜索页
    int PageAppListActivity = 57;
    //频道推荐列表页
    int PageExploreInGroup = 58;
    //评论列表页
    int PageComment = 59;
    int PageOlympicMedal = 60;
    int PageOlympicChina = 61;
    int PageGroupRecommend = 62;
    //小米快登
    int PageXiaomiLogin = 63;
    //一点号频道主页
    int PageListYidianhao = 64;
    //拖拽排序页（支持关注）
    int NaviChannelActivity = 65;
    //首页编辑页
    int PageAppManage = 66;
    int PageAppView = 67;
    //阅读报告页面
    int PageReadingReport = 68;
    //视频tab
    int PageVideoTopic = 69;
    //订阅中心页面
    int PageSubscribe = 70;
    //消息红点页面
    int PageFeedbackMessage = 71;
    //兴趣点选页面
    int PageInterestChoose = 72;
    //自媒体申请页面
    int PageWemediaApply = 73;
    //自媒体普通文章页
    int PageWemediaNormalDetail1 = 74;
    /**
     * Numbers 74, 76 and 77 share a name prefix, while 75 is declared further down. The numbering
     * does not follow the name groups.
     */
    int PageWemediaNormalDetail2 = 76;
    int PageWemediaNormalDetail3 = 77;
    //自媒体邀请人搜索页面
    int PageWemediaInvite = 75;
    /**
     * Numbers 84 and 85 are declared here, ahead of 78 through 83.
     */
    int PageWemediaChooseClass = 84;
    //自媒体转化引导页面
    int PageWemediaGuidance = 85;
    //自媒体个人中心页面
    int PageWemediaProfile = 78;
    //一点号个人收藏夹搜索页
    int PageFavoriteSearch = 81;
    //一点号搜藏页面标签管理
    int PageFavoriteTagManage = 80;
    //截屏预览页面
    int PAGE_SCREENSHOT = 79;
    //自定义 发起分享文章预览页面
    int PAGE_PUSH_PREVIEW = 82;
    //热点话题页面
    int PageTopic = 83;
    int PageVideoImmersed = 87;
    //我的关注页面
    int PageYidianhaoFeed = 88;
    /**
     * The value 86 is declared after 87 and 88.
     */
    int NavibarWemedia = 86;
    // 发表段子页面
    int PagePublishJokes = 89;
    // 我的段子页面
    int PageManageJokes = 90;
    // 我的股票页
    int PageManageStocks = 91;
    // 小说详情页
    int PageNovelDetails = 92;
    // 我的书架页
    int PageBookshelf = 93;
    // 联通免密流量包订购页
    int PageUnicomFlowPackage = 94;
    // 选择落地页地区页
    int PageSelectLocalchannel = 95;
    // 一点号账号榜单tab（已关注榜单或发现榜单）
    int PageYidianhaoFeedBillboardList = 96;
    // 一点号账号榜单详情页
    int PageYidianhaoFeedBillboardDetail = 97;
    // 付费音频专辑页
    int PagePaidauidoAlbum = 98;
    // 付费音频收银台页
    int PagePaidauidoCashier = 99;
    // 个人中心我的主页
    int PageProfileHost = 100;
    // 个人中心他人主页
    int PageProfileGuest = 101;
    // 个人中心主页 未登录 无任何tab
    int PageProfileDetail = 102;
    // wap测试页
    int PageWapHistoryTest = 103;
    // wap日历页
    int PageWapYellowCalendar = 104;
    // 我的钱包
    int PageMyWallet = 105;
    // 易点宝引荐吧
    int PageWellatroWealthInduce = 106;
    // 易点宝登录页
    int PageWellatroWealthLogin = 107;
    // 易点宝分享页
    int PageWellatroWealthShare = 108;
    // 易点宝我的邀请
    int PageWellatroWealthMyinvite = 109;
    // 首页编辑页（整合新老）
    int PageChannelList = 110;
    // 登录页
    int PageLoginPhonenumber = 111;
    // 主题广场
    int PageThemeList = 112;
    // 创建主题页
    int PagePublishTheme = 113;
    // 主题详情页
    int PageThemeContent = 114;
    // 跟贴列表页
    int PageThemeReply = 115;
    // 我的主题页
    int PageMyTheme = 116;
    // 申诉列表页
    int PageFeedbackRecord = 117;

    /**
     * The 2000 block is declared before the 1000 block. Only the value identifies a page, not its
     * position.
     */
    int PageDeepshare = 2000;
    int PageH5SmartStart = 2001;
    int PageH5Smart = 2002;
    int PageH5SmartEnd = 2003;
    int PageH5SmartShare = 2004;
    //app H5文章播放页
    int PageWapDocument = 1000;
    //mbwap H5文章播放页
    int PageWapDocumentMbwap = 1001;
    //opo H5文章播放页
    int PageWapDocumentOppo = 1002;
    //H5频道页
    int PageWapChannel = 1003;
    //H5评论页 兼容app与外链
    int PageWapComment = 1004;
    //外链PageWapComment的mbwap页面
    int PageWapCommentMb = 1005;
    //外链anzhuo__commentoppo页面
    int PageWapCommentOppo = 1006;
    //外链PageWapDocument的weixin/appmsg页面
    int PageWapDocumentWeixin = 1007;
    //外链PageWapDocument的qq页面
    int PageWapDocumentQq = 1008;
    //外链PageWapDocument的weibo页面
    int PageWapDocumentWeibo = 1009;
    //M站性格测试分测
    int PageWapPsychtestClass = 1010;

    // 无结果入口 文章不存在
    int PageNoResultDocDel = 1011;
    // 无结果入口 频道不存在
    int PageNoResultChannelDel = 1012;
    // 无结果入口 链接传输时间超时
    int PageNoResultTimeout = 1013;
    // 无结果入口 账号未通过认证
    int PageNoResultNotAudited = 1014;
}
