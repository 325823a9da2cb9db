/*
 * Names the int codes for user and app actions as constants of a source-only annotation type. Code
 * can refer to a code by name, while only the number reaches the class files of callers. The
 * numbers come in blocks that mostly share a hundred, such as 101 to 107 for names containing
 * AUDIO and 201 to 209 for names containing VIDEO. Most A_-prefixed names lie in the 3000s. Names
 * are not listed in numeric order, so a new code needs a search of the whole list to avoid reusing
 * a number.
 */
package com.wellatro.news.report.protoc;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * With SOURCE retention, uses of this annotation are dropped by the compiler and cannot be seen
 * through reflection. The constants remain ordinary interface fields, implicitly public static
 * final, so the explicit modifiers change nothing. As compile-time constants they are copied into
 * each class that uses them, so a changed number takes effect only where callers are recompiled.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ActionMethod {
    /**
     * The five values 1801 to 1805 form one block spread over the list: API_REPORT,
     * ACTION_NON_MAIN_THREAD, INFO_ANTI_SPAM, ACTIVE_BY_MIUI_PUSH and REPORT_LOG.
     */
    public static final int API_REPORT = 1801;
    public static final int ACTION_NON_MAIN_THREAD = 1802;
    /**
     * The only name with value 0; the smallest nonzero block, 1 to 3, holds STOP_APP, START_APP
     * and APPS_ON_DEVICE.
     */
    public static final int ACTION_UNKNOWN = 0;
    /**
     * From ACTION_UNKNOWN down to VIEW_PUSH_COMMENT the names run in alphabetical order, so a
     * name's position says nothing about its number; this one, at 1804, sits between 0 and 3.
     */
    public static final int ACTIVE_BY_MIUI_PUSH = 1804;
    public static final int APPS_ON_DEVICE = 3;
    /**
     * AUDIO_PLAYING_TIME closes the 101 to 107 block, together with START_, PAUSE_, RESUME_,
     * NEXT_, PREVIOUS_ and EXIT_AUDIO.
     */
    public static final int AUDIO_PLAYING_TIME = 107;
    public static final int BACKFROM_OTHER_APP = 602;
    /**
     * 80 to 88 holds CREATE_, START_, STOP_, BIND_, UNBIND_ and UPDATE_USER, together with
     * LOGIN_RESULT_USER, COMPLETE_LOGIN and REPORT_STATUS.
     */
    public static final int BIND_USER = 83;
    public static final int BROWSER_CHANNEL = 305;
    public static final int CLICK_BEAUTY_DIALOG = 1902;
    /**
     * 300 to 306 holds CLICK_, CREATE_, QUERY_, SHARE_, DELETE_, BROWSER_ and REGROUP_CHANNEL.
     */
    public static final int CLICK_CHANNEL = 300;
    public static final int CLICK_DIALOG = 1904;
    /**
     * 20 to 33 holds the DOC names plus CLICK_REWARD at 30; no name here uses 25.
     */
    public static final int CLICK_DOC = 26;
    public static final int CLICK_FAVORITE_TAG = 2203;
    /**
     * 1100 to 1106 holds the GROUP names and starts at CREATE_GROUP 1100 rather than at 1101.
     */
    public static final int CLICK_GROUP = 1101;
    public static final int CLICK_H5PAGE = 501;
    public static final int CLICK_LOGINCARD = 803;
    /**
     * 3168 lies inside the A_ range, between A_ViewSelectLocalchannel 3166 and A_ViewPublishJokes
     * 3169, next to SWITCH_STAY_NOTIFICATION_BAR at 3167. FEEDBACK_PUSH_DOC 3174 and
     * DELETE_PUSH_DOC 3175 also fill A_-range numbers.
     */
    public static final int CLICK_NOTIFICATION_DOC = 3168;
    /**
     * 1301 to 1303 are the three CLICK_PAGE names.
     */
    public static final int CLICK_PAGE_NAVI_TAB_FIRST = 1302;
    public static final int CLICK_PAGE_NAVI_TAB_SECOND = 1303;
    public static final int CLICK_PAGE_VERTICAL = 1301;
    /**
     * 902 to 916 mixes comment and profile names; 901 is unused.
     */
    public static final int CLICK_PROFILE = 910;
    public static final int CLICK_PROFILEGUEST = 913;
    public static final int CLICK_RELATED_DOC = 1701;
    public static final int CLICK_RELATED_VIDEO = 207;
    public static final int CLICK_REWARD = 30;
    public static final int CLICK_SRC_IMAGE = 1705;
    public static final int CLICK_TAG = 802;
    public static final int CLICK_THEME_TITLE = 2401;
    /**
     * CLICK_URL 701 and SHARE_URL 702 form the 700 block, just as OPEN_OTHER_APP 601 and
     * BACKFROM_OTHER_APP 602 form the 600 block.
     */
    public static final int CLICK_URL = 701;
    /**
     * CLICK_WIDGET, CLICK_TAG and CLICK_LOGINCARD take 801 to 803.
     */
    public static final int CLICK_WIDGET = 801;
    /**
     * QUERY_WORD, CLICK_WORD and SELECT_WORDS take 51 to 53.
     */
    public static final int CLICK_WORD = 52;
    /**
     * CLOSE_APP 1601 and OPEN_APP 1602 are distinct from STOP_APP 1 and START_APP 2; the numbers,
     * not the similar names, tell them apart.
     */
    public static final int CLOSE_APP = 1601;
    public static final int CLOSE_DIALOG = 1906;
    public static final int CLOSE_GROUP = 1105;
    public static final int CLOSE_PLUGIN = 2102;
    /**
     * 201 to 209 holds the VIDEO names, with FETCH_MORE at 209.
     */
    public static final int CLOSE_VIDEO = 205;
    /**
     * 1701 to 1705 are CLICK_RELATED_DOC, OPEN_DOWNLOAD_PAGE, GENERATE_DEEPLINK_URL,
     * COMMENT_THUMB_UP and CLICK_SRC_IMAGE.
     */
    public static final int COMMENT_THUMB_UP = 1704;
    public static final int COMPLETE_DOC = 31;
    public static final int COMPLETE_LOGIN = 87;
    public static final int COMPLETE_PUSH_DOC = 32;
    public static final int COPY_COMMENT = 905;
    public static final int CREATE_CHANNEL = 301;
    /**
     * 2201 to 2203 are the three FAVORITE_TAG names; OPEN_PLUGIN and CLOSE_PLUGIN take 2101 and
     * 2102.
     */
    public static final int CREATE_FAVORITE_TAG = 2201;
    public static final int CREATE_GROUP = 1100;
    public static final int CREATE_USER = 80;
    public static final int DELETE_CHANNEL = 304;
    public static final int DELETE_COMMENT = 907;
    public static final int DELETE_DOC = 28;
    public static final int DELETE_FAVORITE_TAG = 2202;
    public static final int DELETE_GROUP = 1103;
    public static final int DELETE_PROFILE_DETAIL = 915;
    public static final int DELETE_PUSH_DOC = 3175;
    public static final int EDIT_PROFILE = 916;
    /**
     * 1901 to 1906 mixes DIALOG names with POP_BUBBLES and ENTER_FEEDS.
     */
    public static final int ENTER_FEEDS = 1903;
    public static final int ENTER_PROFILE_DETAIL = 914;
    public static final int EXIT_AUDIO = 106;
    public static final int EXPAND_REPLY = 911;
    /**
     * EXPOSE_PAGE 2301, CLICK_THEME_TITLE 2401, PAGE_TIME 1501, OPEN_SEARCH_PAGE 1401, START_GIF
     * 1000 and CLICK_H5PAGE 501 are each the only name in their hundred.
     */
    public static final int EXPOSE_PAGE = 2301;
    public static final int FAVORITE_CANCEL_DOC = 22;
    public static final int FAVORITE_DOC = 21;
    public static final int FEEDBACK_PUSH_DOC = 3174;
    public static final int FETCH_COMMENT = 909;
    public static final int FETCH_MORE = 209;
    public static final int FORWARD_VIDEO = 206;
    public static final int FULLSCREEN_VIDEO = 208;
    public static final int GENERATE_DEEPLINK_URL = 1703;
    public static final int INFO_ANTI_SPAM = 1803;
    public static final int LOAD_VIDEO = 204;
    public static final int LOGIN_RESULT_USER = 86;
    public static final int NEXT_AUDIO = 104;
    public static final int OPEN_APP = 1602;
    public static final int OPEN_DOWNLOAD_PAGE = 1702;
    public static final int OPEN_OTHER_APP = 601;
    public static final int OPEN_PLUGIN = 2101;
    public static final int OPEN_SEARCH_PAGE = 1401;
    public static final int PAGE_TIME = 1501;
    public static final int PAUSE_AUDIO = 102;
    public static final int POP_BUBBLES = 1901;
    public static final int PREVIEW_GROUP = 1106;
    public static final int PREVIOUS_AUDIO = 105;
    public static final int QUERY_CHANNEL = 302;
    public static final int QUERY_WORD = 51;
    public static final int READ_COMMENT = 904;
    public static final int REGROUP_CHANNEL = 306;
    public static final int RELOAD_DOC = 33;
    public static final int REPLY_COMMENT = 903;
    public static final int REPLY_DIRECT_COMMENT = 912;
    public static final int REPLY_DOC = 27;
    public static final int REPORT_LOG = 1805;
    public static final int REPORT_STATUS = 88;
    public static final int RESTART_VIDEO = 203;
    public static final int RESUME_AUDIO = 103;
    public static final int SELECT_WORDS = 53;
    public static final int SHARE_CHANNEL = 303;
    public static final int SHARE_COMMENT = 906;
    public static final int SHARE_DOC = 20;
    public static final int SHARE_GROUP = 1104;
    public static final int SHARE_URL = 702;
    public static final int START_APP = 2;
    public static final int START_AUDIO = 101;
    public static final int START_GIF = 1000;
    public static final int START_USER = 81;
    public static final int START_VIDEO = 201;
    public static final int STOP_APP = 1;
    public static final int STOP_USER = 82;
    public static final int STOP_VIDEO = 202;
    public static final int SWITCH_STAY_NOTIFICATION_BAR = 3167;
    public static final int THUMB_DOWN_DOC = 24;
    public static final int THUMB_UP_COMMENT = 902;
    public static final int THUMB_UP_DOC = 23;
    public static final int UNBIND_USER = 84;
    public static final int UPDATE_GROUP = 1102;
    public static final int UPDATE_USER = 85;
    public static final int VIEW_DIALOG = 1905;
    public static final int VIEW_DOC = 29;
    public static final int VIEW_PUSH_COMMENT = 908;
    /**
     * The two A_ONLINE names take 2001 and 2002; every other A_ name lies at 3001 or above.
     */
    public static final int A_ONLINE_CLICKCARD = 2001;
    public static final int A_ONLINE_CLOSEWEBVIEW = 2002;
    /**
     * From here the A_ names roughly follow their numbers but with swaps, 3002 before 3001 and
     * 3012 before 3011, so the highest value must be found by searching, not taken from the line
     * above.
     */
    public static final int A_docDisplayStyle = 3002;
    public static final int A_enterPage = 3001;
    public static final int A_CloseNewsContentUI = 3003;
    /**
     * Every number from 3001 to 3092 is taken, though the lines near the start run in a shuffled
     * order such as 3012, 3013, 3011, 3010, 3008.
     */
    public static final int A_splashScreenEvent = 3012;
    public static final int A_landingPageDuration = 3013;
    public static final int A_bindLocation = 3011;
    public static final int A_splashReportView = 3010;
    public static final int A_webApp = 3008;
    public static final int A_NaviChannelFragment = 3009;
    public static final int A_clickListDoc = 3004;
    public static final int A_fetchContentAds = 3005;
    public static final int A_FetchPopularNewsList = 3006;
    public static final int A_fetchComments = 3007;
    public static final int A_saveImage = 3021;
    public static final int A_splashImageDownload = 3022;
    public static final int A_picDetailDuration = 3023;
    public static final int A_picListViewCount = 3024;
    public static final int A_picListDuration = 3019;
    public static final int A_openByPush = 3018;
    public static final int A_SwipeNews = 3017;
    public static final int A_ClickSplashScreen = 3020;
    public static final int A_reportAdExposalFailed = 3016;
    public static final int A_adSkipAd = 3015;
    public static final int A_showCard = 3014;
    public static final int A_baikeAttached = 3026;
    public static final int A_webAppUpdate = 3025;
    public static final int A_receivePushList = 3028;
    public static final int A_backCmtDetail = 3029;
    public static final int A_PushPassThrough = 3027;
    public static final int A_switchToBeautyChannel = 3030;
    public static final int A_externalSearchLink = 3031;
    public static final int A_showStockIdxCard = 3032;
    public static final int A_docRelateChannel = 3034;
    public static final int A_moreRelatedAudio = 3033;
    public static final int A_externalSearchClickDoc = 3035;
    public static final int A_pInfo = 3036;
    public static final int A_recommend_friend_dialog_pop_up = 3037;
    public static final int A_qaCardItem = 3038;
    public static final int A_clickOnMiniPlayer = 3039;
    public static final int A_profileV2Favorite = 3040;
    public static final int A_showBeautyDlg = 3042;
    public static final int A_favorite_sync = 3043;
    public static final int A_WebViewFailed = 3041;
    public static final int A_BadPageWidth = 3044;
    public static final int A_howLoginTips = 3045;
    public static final int A_chnEdtReorderBtn = 3046;
    public static final int A_profileV2Message = 3047;
    public static final int A_pushDialogCancel = 3048;
    public static final int A_cleanSearchHistory = 3049;
    public static final int A_shareImage = 3050;
    public static final int A_chnEditAdd = 3051;
    public static final int A_appShortLaunch = 3052;
    public static final int A_profileV2History = 3053;
    public static final int A_ClickDislikeInDoc = 3054;
    public static final int A_clickMessageItem = 3055;
    public static final int A_AppGroupAddChannel = 3056;
    public static final int A_BookChannelShareDialogPopup = 3057;
    public static final int A_jokeComment = 3058;
    public static final int A_profileLogin = 3059;
    public static final int A_jokeShare = 3060;
    public static final int A_clickBaike = 3061;
    public static final int A_listVoteResult = 3062;
    public static final int A_nightModeSwitch = 3063;
    public static final int A_FavoriteShareDialogPopup = 3064;
    public static final int A_DocFeedback = 3065;
    public static final int A_profileV2Push = 3066;
    public static final int A_newFeedback = 3067;
    public static final int A_chnEdtReorderLong = 3068;
    /**
     * Names keep their mixed camelCase and snake_case styles as written. Callers use them
     * verbatim, so a rename breaks source that uses the old name while the number stays the same.
     */
    public static final int A_reading_history_clear_all_records = 3069;
    public static final int A_open_url = 3070;
    public static final int A_QQLoginStart = 3071;
    public static final int A_listVoteYes = 3072;
    public static final int A_jokeThumbUp = 3073;
    public static final int A_clickActivity = 3074;
    public static final int A_resetCitySuccess = 3075;
    public static final int A_favorite_edit = 3076;
    public static final int A_ThumbUpCommentShareDialogPopup = 3077;
    public static final int A_sendVerifyCode = 3078;
    public static final int A_sendVerifyCodeResult = 3079;
    public static final int A_thumb_up_article_cancel = 3080;
    public static final int A_playAudioWithoutWIFI = 3081;
    public static final int A_locationSwitchYes = 3082;
    public static final int A_notifyDataSetChangedError = 3083;
    public static final int A_locationSwitchNo = 3084;
    public static final int A_externalSearchToWeb = 3085;
    public static final int A_thumb_down_article_cancel = 3086;
    public static final int A_recommendOurApp = 3087;
    public static final int A_clickStockIndex = 3088;
    public static final int A_DeleteComment = 3089;
    public static final int A_clickForum = 3090;
    public static final int A_openNaviBanner = 3091;
    public static final int A_ClickPushDoc = 3092;
    /**
     * No name here uses 3093 or 3096.
     */
    public static final int A_pushDialogReadNews = 3095;
    public static final int A_channel_edit_click = 3097;
    public static final int A_EnablePush = 3094;
    public static final int A_topic_news = 3099;
    public static final int A_externalSearchAttached = 3098;
    public static final int A_prefetch_cache = 3100;
    public static final int A_locationSwitchDialog = 3101;
    public static final int A_clickDocRecChn = 3102;
    public static final int A_OfflineDownload = 3103;
    public static final int A_voiceInputStart = 3104;
    public static final int A_playVideoWithoutWIFI = 3105;
    public static final int A_BookChannelShareAgree = 3106;
    public static final int A_SetFontSize = 3107;
    public static final int A_recommend_friend_agree = 3108;
    public static final int A_navi_appstore_click = 3109;
    public static final int A_navi_appgroup_slide = 3110;
    /**
     * A_navi_appgroup_slide ends at 3110 and this name resumes at 3120, leaving 3111 to 3119
     * unused.
     */
    public static final int A_createAppGroupShortCut = 3120;
    public static final int A_clickImage = 3121;
    public static final int A_PushOpenAppNews = 3122;
    public static final int A_SubscribePushChannel = 3123;
    public static final int A_OpenByPushTopic = 3124;
    public static final int A_OpenByBrowser = 3125;
    public static final int A_CantLoadVideoLibs = 3126;
    public static final int A_WriteRewardAmount = 3127;
    public static final int A_RewardFailedWechat = 3128;
    public static final int A_RewardFailedAlipay = 3129;
    public static final int A_RewardAnonymous = 3130;
    public static final int A_RadioForward = 3131;
    public static final int A_videoAutoSwitchCountdown = 3132;
    public static final int A_videoAutoSwitchCountdownCancel = 3133;
    public static final int A_showRelatedVideosFullScreen = 3134;
    public static final int A_enableVideoAutoSwitch = 3135;
    public static final int A_disableVideoAutoSwitch = 3136;
    /**
     * 3139 is listed ahead of 3137 and 3138.
     */
    public static final int A_readoriginaldoc = 3139;
    public static final int A_RewardSuccessWechat = 3137;
    public static final int A_RewardSuccessAlipay = 3138;
    public static final int A_ChooseSkin = 3140;
    public static final int A_shareFail = 3141;
    public static final int A_ClickEmbeddedDoc = 3142;
    public static final int A_CloseEmbeddedDoc = 3143;
    public static final int A_PauseEmbeddedDoc = 3144;
    public static final int A_clickCustomedPushdoc = 3145;
    public static final int A_pushDialogReadNewsShow = 3146;
    public static final int A_ViewLocationCard = 3147;
    public static final int A_ClickLocationCard = 3148;
    public static final int A_CompleteLocationChange = 3149;
    public static final int A_ViewForceUpdateDialog = 3150;
    public static final int A_ClickForceUpdateDialog = 3151;
    public static final int A_SuccessDownloadForceUpdateDialog = 3152;
    public static final int A_GetVerifyCode = 3153;
    public static final int A_GobackVerifyCode = 3154;
    public static final int A_ViewPicVerifyCode = 3155;
    public static final int A_ClickPushDocActivate = 3156;
    public static final int A_ClickDeleteChannel = 3157;
    public static final int A_WelcomePageView = 3158;
    public static final int A_WelcomePageClick = 3159;
    public static final int A_CloseInterestChoosePage = 3160;
    public static final int A_ClickAccountSetting = 3161;
    public static final int A_CompleteBind = 3162;
    public static final int A_ViewHighlightedWord = 3163;
    public static final int A_ViewUnicomFlowPackage = 3164;
    public static final int A_ClickUnicomFlowPackage = 3165;
    public static final int A_ViewSelectLocalchannel = 3166;
    /**
     * 3169 to 3173 continue after the two non-A_ names at 3167 and 3168, with 3172 listed before
     * 3171.
     */
    public static final int A_ViewPublishJokes = 3169;
    public static final int A_ClickPaidaudioTry = 3170;
    public static final int A_ViewPaidaudio = 3172;
    public static final int A_ClickPaidaudioBuy = 3171;
    public static final int A_ClickPaidaudioPay = 3173;
    /**
     * 3176 follows 3174 and 3175, the values of FEEDBACK_PUSH_DOC and DELETE_PUSH_DOC; from here
     * to the end the numbers rise by one per line.
     */
    public static final int A_SlidedownClose = 3176;
    public static final int A_StartKuwomusic = 3177;
    public static final int A_CloseKuwomusic = 3178;
    public static final int A_Click_BacktoTop = 3179;
    public static final int A_Click_RefreshPage = 3180;
    public static final int A_View_PageWapYellowCalendar = 3181;
    public static final int A_KuwomusicDownload = 3182;
    public static final int A_clickAllDetail = 3183;
    public static final int A_clickCollapse = 3184;
    public static final int A_ViewSearchNoresult = 3185;
    public static final int A_ViewYoukuAds = 3186;
    public static final int A_ClickYoukuAds = 3187;
    public static final int A_ViewLuckActivity = 3188;
    public static final int A_ClickLuckActivity = 3189;
    public static final int A_ClickFloatingRedpacket = 3190;
    public static final int A_ViewYdWealthInduce = 3191;
    public static final int A_ClickSubmitInvitecode = 3192;
    public static final int A_ViewYdWealthLogin = 3193;
    public static final int A_ViewYdWealthShare = 3194;
    public static final int A_ClickCopyCode = 3195;
    public static final int A_ViewYdWealthMyinvite = 3196;
    public static final int A_ClickSign = 3197;
    public static final int A_ClickMyWallet = 3198;
    public static final int A_ClickMoreFriend = 3199;
    public static final int A_ViewYdWealthNewuser = 3200;
    public static final int A_ViewYdWealthNewuserSuc = 3201;
    public static final int A_ViewMyWallet = 3202;
    public static final int A_ClickCashRecord = 3203;
    public static final int A_ClickIncomeRecord = 3204;
    public static final int A_ClickAds = 3205;
    public static final int A_ClickCashNow = 3206;
    public static final int A_ClickCashConfirm = 3207;
    public static final int A_ClickCashAll = 3208;
    public static final int A_ClickYdWealthAgain = 3209;
    public static final int A_ViewCashNow = 3210;
    public static final int A_ViewKuaishou = 3211;
    public static final int A_ClickKuaishouLogo = 3212;
    public static final int A_ViewNewuserInterest = 3213;
    public static final int A_ViewPageThemeList = 3214;
    public static final int A_ViewPublishTheme = 3215;
    public static final int A_ViewPageThemeContent = 3216;
    public static final int A_ViewPageThemeReply = 3217;
    /**
     * 3218 is the largest value here, so a code appended after it can take 3219 unless a gap below
     * is reused.
     */
    public static final int A_ViewPageMyTheme = 3218;
}
