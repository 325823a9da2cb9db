/*
 * Describes one row of the card list: its view kind, the item it shows, and layout flags that the
 * list builder sets. CardType lists every kind; non-ad kinds hold -1 and ad kinds hold their
 * template number. That lets fromTemplate map a server template to a kind the list can draw, and
 * lets isAdCard tell the two groups apart.
 */
package unnamed;

import java.io.Serializable;

/**
 * One row of the card list: the view kind it is drawn with and the item it shows (null for
 * dividers and footers).
 */
public class CardItem implements Serializable {

    /**
     * The view kinds of the card list; the ordinal is the adapter's view type. value is the ad
     * template number where the kind has one, else -1.
     */
    public enum CardType {
        /**
         * Order matters here: the ordinal is the adapter's view type, so inserting or moving a
         * constant changes the view type of every constant after it. Serialized rows store the
         * constant's name, so they are not affected by a reorder.
         */
        AMAZING_COMMENT_CARD,
        APPCARD_LIKE_NEWS,
        APPCARD_WITH_NEWS,
        APP_RECOMMEND_CHECK,
        APP_RECOMMEND_CHECK_WITH_RED_ICON,
        APP_RECOMMEND_FOUR_IMAGE_CARD,
        APP_RECOMMEND_ONE_IMAGE_CARD,
        AUDIO,
        AUDIO_FM_PAY,
        AUDIO_FM_PAY_LIKE_FREE,
        AUDIO_LIST,
        BAIKE,
        CARD_UNKNOWN,
        CAR_QUOTED_PRICE_CARD,
        CHANNEL_RECOMMEND,
        CHANNEL_SUBSCRIBE_LARGE,
        CHANNEL_SUBSCRIBE_SMALL,
        CHARGEABLE_CLOUMN_CARD,
        CITY_ACITVITY,
        COLUMN_CARD,
        COMMON_FOOTER,
        COMMON_HEADER,
        EDITOR_HOT_TOPIC,
        EXTERNAL_SEARCH,
        FENDA_CARD,
        FORUM_CARD,
        FUNCTION_BIG_IMAGE,
        FUNCTION_SMALL_IMAGE,
        GALLERY_CARD,
        GO_CHINA_CARD,
        GROUP_APP_HEADER,
        GROUP_HEADER,
        HIT_MOVIE_CARD,
        HOT_BOOKS,
        HOT_SEARCH,
        INPUT_STOCK_CARD,
        INTEREST_GRAPH_CARD,
        ITINERARY_CARD,
        JOKE,
        JOKE_GIF,
        JOKE_TITLE_CARD,
        JOKE_WITH_PIC,
        LAST_REFRESH_POS,
        LIVE_SPORTS_CARD,
        LIVE_SPORTS_TWO_CARD,
        LOADING_FOOTER,
        LOCAL_58_CARD,
        MAIN_PAGE_ITINERARY_CARD,
        MOVIE_DESC_CARD,
        MOVIE_REVIEW_CARD,
        MUSIC_ITEM_CARD,
        NEWS_1_LEFT_BIG_IMAGE,
        NEWS_1_LEFT_BIG_IMAGE_AND_2_EQUAL_SIZE_IMAGE,
        NEWS_2_EQUAL_SIZE_IMAGE,
        NEWS_3_EQUAL_SIZE_IMAGE,
        NEWS_BIG_IMAGE,
        NEWS_MULTI_IMAGE,
        NEWS_NO_IMAGE,
        NEWS_ONE_IMAGE,
        NEWS_SMALL_FONT,
        NOVEL_PROMOTION,
        OLYMPIC_NEWSLIST_HEADER,
        ONLY_TITLE_HEADER,
        OPTIONAL_STOCK,
        PHONE_OFFER,
        PICTURE,
        PICTURE_GALLERY_1_ABOVE_2_BOTTOM,
        PICTURE_GALLERY_1_PICTURE,
        PICTURE_GALLERY_2_ABOVE_1_BOTTOM,
        PICTURE_GALLERY_2_PICTURES,
        PICTURE_GALLERY_3_EQUAL_SIZE_PICTURES,
        PICTURE_GALLERY_4_PICTURES,
        PICTURE_GALLERY_HOMEBOY_PICTURES,
        PICTURE_GALLERY_OUTSIDE_CHANNEL_BIG_PICTURE,
        PICTURE_GALLERY_OUTSIDE_CHANNEL_SMALL_PICTURE,
        PK,
        RECOMMENDED_APPS_IN_HORIZONTAL,
        RECOMMEND_CHANNEL_LIST,
        RECOMMEND_CHANNEL_LIST_TOP,
        RECOMMEND_CHANNEL_LIST_TOP_WITH_IMAGE,
        RECOMMEND_IMAGE_CHANNEL_LIST_TOP,
        REC_CHANNEL,
        REMINDER_CARD,
        SEARCH_CHANNEL_LIST,
        SECTION_DIVIDER,
        SINGLE_QA_CARD,
        SMALL_WEATHER,
        STOCK_INDEX,
        STOCK_INDEX_NEW,
        STOCK_MARKET,
        TESTING,
        TOMORROW_WEATHER_CARD,
        VIDEO_KUAISHOU,
        VIDEO_LIVE_FLOW,
        VIDEO_LIVE_LARGE,
        VIDEO_LIVE_SMALL,
        VIDEO_TOPIC,
        WEATHER_CARD,
        WEIBO_CARD,
        WEIBO_PIC_CARD,
        WE_MEDIA_CARD,
        YIDIANHAO_PROMOTION_CARD,
        YIDIANHAO_RECOMMNED,
        /**
         * From here on, each constant passes its ad template number; every constant above uses the
         * no-argument constructor and so holds -1.
         */
        AD_TP_3(3),
        AD_TP_4(4),
        AD_TP_5(5),
        AD_TP_7(7),
        AD_TP_8(8),
        AD_TP_9(9),
        AD_TP_10(10),
        AD_TP_11(11),
        AD_TP_13(13),
        AD_TP_15(15),
        AD_TP_19(19),
        AD_TP_20(20),
        AD_TP_21(21),
        AD_TP_23(23),
        AD_TP_25(25),
        AD_TP_26(26),
        AD_TP_29(29),
        AD_TP_30(30),
        AD_TP_31(31),
        AD_TP_33(33),
        AD_TP_39(39),
        AD_TP_40(40),
        AD_TP_41(41),
        AD_TP_43(43),
        AD_TP_44(44),
        AD_TP_45(45),
        AD_TP_46(46),
        AD_TP_49(49),
        AD_TP_56(56),
        AD_TP_59(59),
        AD_TP_70(70),
        AD_TP_203(203),
        AD_TP_207(207),
        AD_TP_221(221),
        AD_TP_241(241);

        public final int value;

        CardType() {
            // -1 is the marker that isAdCard and fromTemplate rely on to mean "not an ad".
            this(-1);
        }

        CardType(int value) {
            this.value = value;
        }

        public boolean isAdCard() {
            // True for the AD_TP constants only, because every other constant holds -1.
            return value != -1;
        }

        /** The ad kind drawn for an ad template, CARD_UNKNOWN for a template the list can't draw. */
        public static CardType fromTemplate(int template) {
            // Scans values() in declaration order and returns the first constant whose value
            // matches. For example, fromTemplate(21) gives AD_TP_21 and fromTemplate(22) gives
            // CARD_UNKNOWN. A template of -1 matches the first non-ad constant,
            // AMAZING_COMMENT_CARD, because all non-ad constants hold -1.
            for (CardType type : values()) {
                if (type.value == template) {
                    return type;
                }
            }
            return CARD_UNKNOWN;
        }

        public static boolean isValidTemplate(int template) {
            // True when some constant carries this template: 59 gives true and 60 gives false. See
            // fromTemplate for what -1 does.
            return fromTemplate(template) != CARD_UNKNOWN;
        }
    }

    public CardType type;
    /**
     * Null for dividers and footers; isValid then counts the row as valid without looking at any
     * item.
     */
    public NewsItem data;
    /** First card after a section break (CardListBuilder). */
    public boolean separated;
    public boolean firstOfGroup;
    public boolean isLast;
    public boolean hidden;
    public boolean hideDivider;
    /** Marks the card the last refresh started at. */
    public boolean refreshMarked;

    /**
     * Neither argument is checked; a null type is stored as given.
     */
    public CardItem(CardType type, NewsItem data) {
        this.type = type;
        this.data = data;
    }

    public void setSeparated(boolean separated) {
        this.separated = separated;
    }

    /** Rows with an item need a valid item; dividers and footers are always valid. */
    public boolean isValid() {
        return data == null || data.isValid();
    }
}
