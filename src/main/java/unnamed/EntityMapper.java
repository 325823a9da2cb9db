/*
 * Turns feed items into numeric card-type codes and into Entity report records. getCardType picks
 * a code from an item's runtime class, its ctype string and, for articles, its style number;
 * normalizeCardType then folds such codes onto a smaller set, passing most through unchanged and
 * sending the rest to 0. toEntity, buildEntity and buildEntityWithIds each fill a fresh Entity
 * from an item, a channel, or explicit ids. The methods are static, keep no shared state and can
 * be called in any order.
 */
package unnamed;

import android.text.TextUtils;

import com.wellatro.news.report.protoc.Entity;

public class EntityMapper {
    /**
     * Returns 0 for a null item, for a ctype not listed below, and for an unlisted article style.
     * Articles of ctype "news" are matched by exact case. The ctype checks in the else branch
     * ignore case, and the first matching branch wins.
     */
    public static int getCardType(NewsItem info) {
        if(info != null) {
            // ctype is compared by value here, so any string equal to "news" takes this branch,
            // including one built at runtime.
            if (info instanceof ArticleItem2
                    && "news".equals(info.ctype)) {
                ArticleItem2 item = (ArticleItem2) info;
                // Only articles are decided here. An unlisted style such as 7 falls out of the
                // switch and returns 0 without trying the ctype list below. For example, style 41
                // gives 5 and style 4 gives 9.
                switch (item.style) {
                case 0:
                    return 1;
                case 1:
                    return 2;
                case 2:
                    return 3;
                case 3:
                    return 4;
                case 4:
                    return 9;
                case 5:
                    return 10;
                case 6:
                    return 11;
                case 10:
                    return 12;
                case 20:
                    return 13;
                case 41:
                    return 5;
                case 43:
                    return 6;
                case 47:
                    return 7;
                case 48:
                    return 8;
                }
            } else if (!TextUtils.isEmpty(info.ctype)) {
                // Example: ctype "NewsList" fails the "channellist" test but matches "newslist"
                // ignoring case, giving 16.
                if ("channellist".equalsIgnoreCase(info.ctype)) {
                    return 15;
                } else if ("newslist".equalsIgnoreCase(info.ctype)) {
                    return 16;
                } else if ("guessmore_newslist".equalsIgnoreCase(info.ctype)) {
                    return 17;
                } else if ("yesnoquestion".equalsIgnoreCase(info.ctype)) {
                    return 18;
                } else if ("listquestion".equalsIgnoreCase(info.ctype)) {
                    return 19;
                } else if ("searchlist".equalsIgnoreCase(info.ctype)) {
                    return 20;
                } else if ("feature".equalsIgnoreCase(info.ctype)) {
                    // The cast assumes that every item with ctype feature is an ActionItem. The
                    // action is compared with exact case, and a null or unlisted action matches
                    // nothing, so the method returns 0.
                    ActionItem item = (ActionItem) info;
                    String action = item.action;
                    if ("explore".equals(action)) {
                        return 21;
                    } else if ("group".equals(action)) {
                        return 22;
                    } else if ("browser".equals(action)) {
                        return 23;
                    }
                } else if ("picture".equalsIgnoreCase(info.ctype)) {
                    return 24;
                } else if ("baike".equalsIgnoreCase(info.ctype)) {
                    return 25;
                } else if ("externalsearch".equalsIgnoreCase(info.ctype)) {
                    return 26;
                } else if("searchchannellist".equalsIgnoreCase(info.ctype)){
                	return 27;
                } else if("stockindex".equalsIgnoreCase(info.ctype)) {
                	return 28;
                } else if("card58".equalsIgnoreCase(info.ctype)) {
                    return 29;
                } else if ("individualstock".equalsIgnoreCase(info.ctype)) {
                    return 30;
				} else if ("audio".equalsIgnoreCase(info.ctype)) {
					return 31;
				}else if ("individualstock".equalsIgnoreCase(info.ctype)) {
                    return 30;
                } else if ("audio".equalsIgnoreCase(info.ctype)) {
                    return 31;
                } else if ("qalist".equalsIgnoreCase(info.ctype)) {
                    return 32;
                } else if ("qa".equalsIgnoreCase(info.ctype)) {
                    return 33;
                }	else if ("recommend_channellist".equalsIgnoreCase(info.ctype)) {
                    return 34;
				}	else if ("interest_navigation".equalsIgnoreCase(info.ctype)) {
                    return 35;
                }	else if ("forum".equalsIgnoreCase(info.ctype)) {
                    return 36;
                }	else if ("anti_ambiguity".equalsIgnoreCase(info.ctype)) {
                    return 37;
                } else if ("refresh_position".equalsIgnoreCase(info.ctype)) {
                    return 38;
                } else if ("weibo".equalsIgnoreCase(info.ctype)) {
                    return 39;
                } else if ("video".equalsIgnoreCase(info.ctype)) {
                    return 40;
                } else if ("joke".equalsIgnoreCase(info.ctype)) {
                    return 41;
                } else if ("itinerary".equalsIgnoreCase(info.ctype)) {
                    return 42;
                } else if ("wholenet_navigation".equalsIgnoreCase(info.ctype)) {
                    return 43;
                } else if ("sports_matchlist".equalsIgnoreCase(info.ctype)) {
                    return 44;
                } else if ("knowledge".equalsIgnoreCase(info.ctype)) {
                    return 45;
                } else if ("weather".equalsIgnoreCase(info.ctype)) {
                    return 46;
                } else if ("appcard".equalsIgnoreCase(info.ctype)) {
                    return 47;
                } else if ("music_card".equalsIgnoreCase(info.ctype)) {
                    return 48;
                } else if ("video_live".equalsIgnoreCase(info.ctype)) {
                    return 49;
                } else if ("column".equalsIgnoreCase(info.ctype)) {
                    return 50;
                } else if ("gallery".equalsIgnoreCase(info.ctype)) {
                    return 51;
                } else if ("appcard_with_news".equalsIgnoreCase(info.ctype)) {
                    return 61;
                } else if ("recommend_appcard_view_newslike".equalsIgnoreCase(info.ctype)) {
                    return 62;
                } else if ("recommend_appcard_add_newslike".equalsIgnoreCase(info.ctype)) {
                    return 65;
                } else if ("movie_review".equalsIgnoreCase(info.ctype)) {
                    // Codes do not rise with the order of the checks: 602 here and 705 below come
                    // back alongside two-digit codes. A range test on the result would not group
                    // them.
                    return 602;
                } else if ("picture_gallery".equalsIgnoreCase(info.ctype)){
                    return 71;
                } else if ("car_quoted_price".equalsIgnoreCase(info.ctype)) {
                    return 77;
                }else if ("channel_promotion".equalsIgnoreCase(info.ctype)) {
                    return 73;
                } else if ("fenda".equalsIgnoreCase(info.ctype)) {
                    return 75;
                } else if ("small_weather".equalsIgnoreCase(info.ctype)) {
                    return 81;
                } else if("yidianhao_promotion".equalsIgnoreCase(info.ctype)) {
                    return 705;
                } else if("governAffair_newslist".equalsIgnoreCase(info.ctype)){
                    return 84;
                }
            }
        }

        // Shared fallthrough for a null item, an unmatched ctype, an unmatched article style or an
        // unmatched feature action.
        return 0;
    }

    /**
     * Keeps codes 1 to 8, 10, 12 to 22 and 24 to 26 unchanged, folds both 11 and 30 onto 11, and
     * maps every other value to 0. Traced against getCardType: an article of style 4 gives 9,
     * which becomes 0; ctype individualstock gives 30, which becomes 11; a browser feature gives
     * 23, which becomes 0.
     */
    public static int normalizeCardType(int type) {
        switch (type) {
        case 1:
            return 1;
        case 2:
            return 2;
        case 3:
            return 3;
        case 4:
            return 4;
        case 5:
            return 5;
        case 6:
            return 6;
        case 7:
            return 7;
        case 8:
            return 8;
        case 10:
            return 10;
        case 30:
        case 11:
            return 11;
        case 12:
            return 12;
        case 13:
            return 13;
        case 14:
            return 14;
        case 15:
            return 15;
        case 16:
            return 16;
        case 17:
            return 17;
        case 18:
            return 18;
        case 19:
            return 19;
        case 20:
            return 20;
        case 21:
            return 21;
        case 22:
            return 22;
        case 24:
            return 24;
        case 25:
            return 25;
        case 26:
            return 26;
        default:
            return 0;
        }

    }

    //普通事件
    public static Entity toEntity(NewsItem newInfo) {
        // Stays null when newInfo is null, so the caller gets null rather than an empty Entity.
        Entity entity = null;
        if(newInfo!=null) {
            entity = new Entity();
            // Fields are copied as they are, so a null id in the item stays null in the Entity;
            // buildEntity substitutes "" instead. docId is copied here but not in buildEntity, and
            // channelName is not set.
            entity.docId = newInfo.docId;
            entity.channelId = newInfo.channelId;
            entity.channelFromId = newInfo.channelFromId;
            entity.groupId = newInfo.groupId;
            entity.groupFromId = newInfo.groupFromId;
            entity.pageId = newInfo.pageId;
            entity.impressionId = newInfo.impressionId;
            // A null ctype leaves entity.ctype at whatever the new Entity holds instead of
            // overwriting it with null.
            if(newInfo.ctype!=null){
                entity.ctype = newInfo.ctype;
            }
        }
        return entity;
    }

    public static Entity buildEntity(ChannelInfo2 channelInfo, NewsItem info) {
        // Always returns a new Entity. When both arguments are null, none of its fields are
        // assigned here.
        Entity entity = new Entity();
        if(channelInfo != null) {
            // Each TextUtils.isEmpty check turns both null and "" into "", so every field assigned
            // in this method ends up non-null.
            entity.channelId = TextUtils.isEmpty(channelInfo.channelId)?"":channelInfo.channelId;
            entity.channelFromId = TextUtils.isEmpty(channelInfo.fromId)?"":channelInfo.fromId;
            entity.channelName = TextUtils.isEmpty(channelInfo.name)?"":channelInfo.name;
        }

        if(info!=null) {
            entity.groupId = TextUtils.isEmpty(info.groupId)?"":info.groupId;
            entity.groupFromId = TextUtils.isEmpty(info.groupFromId)?"":info.groupFromId;
            entity.impressionId = TextUtils.isEmpty(info.impressionId)?"":info.impressionId;
            entity.pageId = TextUtils.isEmpty(info.pageId)?"":info.pageId;
            // ctype is the one field left unassigned when empty, so it keeps the Entity's own
            // value rather than becoming "".
            if(!TextUtils.isEmpty(info.ctype))
                entity.ctype= info.ctype;
        }
        return entity;
    }
    /**
     * impressionId comes from the channel here, not from an item. If channelInfo is null, only
     * groupId and groupFromId are set.
     */
    public static Entity buildEntityWithIds(ChannelInfo2 channelInfo, String groupId, String groupFromId) {
        Entity entity = new Entity();
        if(channelInfo != null) {
            entity.channelId = TextUtils.isEmpty(channelInfo.channelId)?"":channelInfo.channelId;
            entity.channelFromId = TextUtils.isEmpty(channelInfo.fromId)?"":channelInfo.fromId;
            entity.channelName = TextUtils.isEmpty(channelInfo.name)?"":channelInfo.name;
            entity.impressionId = TextUtils.isEmpty(channelInfo.impId)?"":channelInfo.impId;
        }

        // Assigned outside the channel check, so these two ids hold a value or "" even when there
        // is no channel.
        entity.groupId = TextUtils.isEmpty(groupId)?"":groupId;
        entity.groupFromId = TextUtils.isEmpty(groupFromId)?"":groupFromId;

        return entity;
    }
}
