/*
 * Declares the card codes as integer constants on the source-retained annotation type Card.
 * Callers use the constants as plain ints. No two constants share a value. The codes fall into
 * bands: 0 through 123, 200 through 209, 300 through 302, 400 through 402, 500 through 505, 601
 * through 606, 701 through 713, 1001 through 1021, and 5001 through 5055. The declaration order
 * often differs from the numeric order, so a code cannot be inferred from where it appears in the
 * list.
 */
package com.wellatro.news.report.protoc;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention means the annotation itself is dropped at compile time. The fields are
 * implicitly public static final compile-time constants, so callers get the values inlined.
 * Changing a number therefore has no effect on code compiled against the old value until that code
 * is recompiled.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface Card {
    /**
     * Zero belongs to cardUnknown, so an int that was never assigned a code reads as this entry.
     */
    int cardUnknown = 0;
    int news_0 = 1;
    int news_1 = 2;
    int news_2 = 3;
    int news_3 = 4;
    int news_41 = 5;
    int news_43 = 6;
    int news_47 = 7;
    int news_48 = 8;
    int news_4 = 9;
    int news_5 = 10;
    int news_6 = 11;
    int news_10 = 12;
    int news_20 = 13;
    int news_30 = 14;
    int channellist = 15;
    int newslist = 16;
    int guessmore_newslist = 17;
    int yesnoquestion = 18;
    int listquestion = 19;
    int searchlist = 20;
    int feature_explore = 21;
    int feature_group = 22;
    int feature_browser = 23;
    int picture = 24;
    int baike = 25;
    int externalsearch = 26;
    int searchchannellist = 27;
    int stockindex = 28;
    int card58 = 29;
    int individualstock = 30;
    int audio = 31;
    int qalist = 32;
    int qa = 33;
    int recommend_channellist = 34;
    int interest_navigation = 35;
    int forum = 36;
    int anti_ambiguity = 37;
    int refresh_position = 38;
    int weibo = 39;
    int video = 40;
    int joke = 41;
    /**
     * This is declared as 43, just before itinerary as 42. Sorting or renumbering by position
     * would swap these two codes.
     */
    int wholenet_navigation = 43;
    int itinerary = 42;
    int sports_matchlist = 44;
    int knowledge = 45;
    int weather = 46;
    int appcard = 47;
    int music_card = 48;
    int video_live = 49;
    int column = 50;
    int gallery = 51;
    int top_channel_list = 52;
    int GroupAppChnsHeaderView = 53;
    int GroupChnsHeaderView = 54;
    int appcard_view = 55;
    int recommend_appcard = 56;
    int recommend_appcard_view = 57;
    int floatingDlg = 58;
    int beauty = 59;
    int recommend_appcard_view_left = 60;
    int appcard_with_news = 61;
    int recommend_appcard_view_newslike = 62;
    int CardCreateMoreYidianhao = 63;
    int CardReadingReport = 64;
    int recommend_appcard_add_newslike = 65;
    int CardSearchSuggestion = 66;
    int CardWapShareDialog = 67;
    int logincard_home = 68;
    int no_pic_mode = 69;
    int red_envelope_home = 70;
    int picture_gallery = 71;
    int invitation_score = 72;
    int channel_card = 73;
    int stock_list = 74;
    int fenda = 75;
    int more_audio = 76;
    int car_quoted_price = 77;
    int closePushDialog = 78;
    int openPushDialog = 79;
    int important_news = 80;
    int small_weather = 81;
    int fenghuangtv_news = 82;
    int fenghuangtv_chinese = 83;
    int governAffair_newslist = 84;
    int PublishJokes = 85;
    int ManageJokes = 86;
    int tomorrow_weather = 87;
    int remind_itinerary = 88;
    int input_stock = 89;
    int gif = 90;
    int CardAddBook = 91;
    int CardReadBook = 92;
    int hot_book_list = 93;
    int WEIBO_STAR = 94;
    int paid_audio = 95;
    int paid_audio_banner = 96;
    int tweet = 97;
    int tweet_picture = 98;
    int kuwomusic_personal_fm = 99;
    int kuwomusic_daily_recommend = 100;
    /**
     * The block from 101 to 123 is listed out of numeric order (122, 104, 103, 102, 105, 101, and
     * so on). Each value from 101 through 123 is still used exactly once.
     */
    int related_videos = 122;
    int related_news = 104;
    int video_recommend = 103;
    int audio_recommed = 102;
    int related_channel_news = 105;
    int audio_related = 101;
    int audio_enter_fm = 106;
    int video_enter_video_channel = 107;
    int news_source = 108;
    int joke_content = 110;
    int beauty_content = 111;
    int web_content = 112;
    int comment = 113;
    int audio_player_content = 114;
    int card_share = 115;
    int card_widget_bottom = 116;
    int city_activity = 117;
    int yidianhao_author_name = 118;
    int card_screenshot = 119;
    int card_tv_live = 120;
    int card_tv_livemore = 121;
    int interest_graph_content = 109;
    int card_immersedvideo_desc = 123;
    /**
     * From here on, codes come from sparse higher bands rather than continuing the sequence after
     * 123. Before adding a code, check it against every band to keep all values distinct.
     */
    int CardBookEntrance = 712;
    int CardGroupEntrance = 707;
    int CardRedPackage = 5042;
    int CardStockEntrance = 711;
    /**
     * The 5001 through 5055 band is fully occupied. It includes CardRedPackage at 5042, which sits
     * among the CardWap entries despite its name, so the next free code in this band is 5056.
     */
    int CardWapBottom = 5002;
    int CardWapChannel = 5022;
    int CardWapClickComment = 5036;
    int CardWapCreateChannel = 5018;
    int CardWapDislike = 5033;
    int CardWapDocApp = 5035;
    int CardWapDocList = 5003;
    int CardWapDocument = 5010;
    int CardWapDownloadGuide = 5034;
    int CardWapDownloadNow = 5039;
    int CardWapFavorite = 5050;
    int CardWapFetchMore = 5038;
    int CardWapFollowImedia = 5041;
    int CardWapImedia = 5005;
    int CardWapJoke = 5047;
    int CardWapKeyword = 5006;
    int CardWapLeshiAdArea = 5043;
    int CardWapMeiyouAdArea = 5044;
    int CardWapMoreChannel = 5019;
    int CardWapMoreComments = 5014;
    int CardWapMoreContents = 5049;
    int CardWapPicture = 5030;
    int CardWapPictureGallery = 5020;
    int CardWapPopularChannel = 5040;
    int CardWapPopularDoc = 5046;
    int CardWapPopularVideo = 5048;
    int CardWapRelateChn = 5007;
    int CardWapRelateChnDoc = 5037;
    int CardWapRelatedDoc = 5021;
    int CardWapRelatedDocApp = 5015;
    int CardWapRelatedDocAppAll = 5031;
    int CardWapRelatedDocBannerA = 5027;
    int CardWapRelatedDocBannerB = 5028;
    int CardWapRelatedDocBannerC = 5029;
    int CardWapReplyComment = 5013;
    int CardWapReplyDoc = 5016;
    int CardWapSource = 5004;
    int CardWapTestA = 5008;
    int CardWapTestB = 5009;
    int CardWapTop = 5001;
    int CardWapTopA = 5011;
    int CardWapTopB = 5012;
    int CardWapTopC = 5023;
    int CardWapTopD = 5024;
    int CardWapTopE = 5025;
    int CardWapTopF = 5026;
    int CardWapVideoDownload = 5017;
    int CardWapWapYsdaquanVideo = 5055;
    int CardWapWatchVideoApp = 5032;
    int CardWapWifiCompanionAdArea = 5045;
    int CardWapYsdaquanChannel = 5054;
    int CardWapYsdaquanChannelLogo = 5053;
    int CardWapYsdaquanHot = 5052;
    int CardWapYsdaquanRelated = 5051;
    /**
     * The 1001 through 1021 band is spread over several groups of declarations further down.
     * Within it, 1014 is the only value not assigned.
     */
    int FollowTheme = 1015;
    int MyFollow = 1017;
    int MyLatest = 1018;
    int PublishTheme = 1016;
    int YdWealthGohomepage = 1008;
    int YdWealthGooninvite = 1009;
    int YdWealthInduce = 1013;
    int YdWealthInvite = 1006;
    int YdWealthNewuser = 1010;
    int YdWealthNewuserGiveup = 1012;
    int YdWealthNewuserGoon = 1011;
    int YdWealthOpenRedpacket = 1007;
    /**
     * ListNaviTabCardView at 402 belongs to the same 400 through 402 band as my_channels and
     * group_channel_edit_rec_chns below.
     */
    int ListNaviTabCardView = 402;
    /**
     * The 601 through 606 band is contiguous.
     */
    int movie_navigation = 601;
    int movie_review = 602;
    int movie_meta = 603;
    int movie_description = 604;
    int videolist = 605;
    int gallerylist = 606;
    int god_comment = 1001;
    int sports_matchlives = 1002;
    int relatedArticleList = 1003;
    int search_sug_toutiao = 1004;
    int newuserOpenPushDialog = 1005;
    int clickRelatedChannel = 1021;
    int my_channels = 400;
    int group_channel_edit_rec_chns = 401;
    /**
     * The 200 through 209 band is declared in two groups: 204 to 209 first, then 200 to 203.
     */
    int recommed_chn_no_search_result = 204;
    int search_bar_buttion = 205;
    int search_sug_key = 206;
    int search_sug_baidu = 207;
    int search_sug_wemedia = 208;
    int search_sug_channel = 209;
    int search_page_search_btn = 200;
    int search_page_historial_queries = 201;
    int search_page_hot_channels = 202;
    int search_page_hot_keywords = 203;
    int web_view_discover = 300;
    int sub_floating_bar = 301;
    int search_result_view = 302;
    int search_navigation = 1020;
    int search_result_guidance = 1019;
    /**
     * The 500 through 505 band is declared out of order, with 500 appearing last among the olympic
     * entries.
     */
    int olympic_navigation = 502;
    int olympic_gold = 503;
    int olympic_newslist = 501;
    int olympic_thumbup = 504;
    int olympic_tally = 500;
    int champion_navigation = 505;
    /**
     * The 701 through 713 band also holds CardGroupEntrance at 707, CardStockEntrance at 711 and
     * CardBookEntrance at 712, which are declared near the top of the high bands.
     */
    int wemedia_profile_pinfo = 701;
    int wemedia_profile_1info = 702;
    int wemedia_profile_pictures = 703;
    int wemedia_profile_gallery = 704;
    int wemedia_channel_concern = 708;
    int wemedia_channel_recommend = 709;
    int wemedia_channel_recommendList = 710;
    int wemedia_channel_billboard = 713;
    int yidianhao_promotion = 705;
    int choose_package = 706;
}
