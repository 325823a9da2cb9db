/*
 * Records one user-behaviour event per call and queues it, serialized as a protobuf, for offline
 * upload. Each static helper creates a UserActionBuilder and sets an action method, page, card, an
 * Entity of ids, a meta string and a ContentValues context. It then calls build() and report():
 * the reporter asks UserActionFactory for a UserAction, copies the builder's fields into it, turns
 * the context map into key/value entries and passes MessageNano.toByteArray of the message to
 * OfflineLogger.enqueue. ActionSender, and ActionLogBuilder which extends it, offer a chained form
 * that keeps its own builder and lazily made Entity and runs the same build and report on send().
 * Many later static methods only forward to earlier ones under other names, sometimes with the
 * meaning of their arguments shifted.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.os.Build;
import android.text.TextUtils;

import com.google.protobuf.nano.MessageNano;
import com.wellatro.news.report.protoc.ActionSource;
import com.wellatro.news.report.protoc.AntiSpam;
import com.wellatro.news.report.protoc.CommunicationLog;
import com.wellatro.news.report.protoc.CompleteRate;
import com.wellatro.news.report.protoc.Entity;
import com.wellatro.news.report.protoc.EnumNames;
import com.wellatro.news.report.protoc.UserAction;

/**
 * <p/>
 * 上报用户行为日志的工具类
 */
public class UserActionReporter {

    /**
     * Message that report() fills and serializes; when the factory hands back null, report()
     * returns at once and nothing is queued.
     */
    UserAction userAction = null;
    /**
     * Source of every value copied in report(). The reporter keeps this reference rather than a
     * snapshot, so changes made to the builder between build() and report() still reach the
     * message.
     */
    UserActionBuilder builder = null;

    /**
     * Reached through UserActionBuilder.build(). The message is requested here, but the builder is
     * read only later, in report().
     */
    protected UserActionReporter(UserActionBuilder build) {
        userAction = UserActionFactory.buildUserAction();
        this.builder = build;
    }


    /**
     * 把构造器中的数据填入UserAction，序列化后上报
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void report() {
        // No message means no event: the method returns before any serialization or enqueue.
        if (userAction == null) {
            return;
        }
        // With a null builder the copy step is skipped and the factory's message is serialized and
        // queued exactly as it came.
        if (builder != null) {
            userAction.actionMethod = builder.actionMethod;
            // actionName is filled from the action method only when BaseRequest's fallback base
            // URL begins with a fixed prefix; on any other base URL the field keeps whatever value
            // the factory gave the message.
            if (BaseRequest.getFallbackBaseUrl().startsWith("http://a3.example")) {
                userAction.actionName = EnumNames.fromActionMethod(builder.actionMethod);
            }
            userAction.entityType = builder.entityType;
            userAction.entity = builder.entity;
            userAction.attachment = builder.attachment;
            userAction.actionMethod = builder.actionMethod;
            userAction.targetType = builder.targetType;
            userAction.completeRate = builder.completeRate;
            userAction.loginWay = builder.loginWay;
            userAction.referSocial = builder.referSocial;
            userAction.status = builder.status;
            userAction.actionDurationMs = builder.actionDurationMs;
            userAction.meta = builder.meta;
            userAction.rawJson = builder.rawJson;
            userAction.antiSpam = builder.antiSpam;
            userAction.communicationLog = builder.communicationLog;
            // sourceType is not copied raw: it first goes through EntityMapper.normalizeCardType,
            // so a value set with setSourceType or ActionSender.setModule may reach the message
            // changed.
            userAction.sourceType = EntityMapper.normalizeCardType(builder.sourceType);
            // Page and card travel in a new ActionSource made for each report, not as top-level
            // fields of the message.
            ActionSource actionSource = new ActionSource();
            actionSource.page = builder.page;
            actionSource.card = builder.card;
            userAction.actionSource = actionSource;
            // The context map becomes an array sized to the map's entry count. The index ii
            // advances only for entries whose text value is non-empty, so entries are packed from
            // slot 0 in key-set order. For {a="x", b=""}, a lands in slot 0 and slot 1 is not
            // assigned.
            if (builder.context != null) {
                int ii = 0;
                int len = builder.context.size();
                userAction.context = new UserAction.ContextEntry[len];
                try {
                    // ContentValues.keySet() exists only from API level 11, which is why the loop
                    // is guarded to run above GINGERBREAD_MR1 and the method carries the HONEYCOMB
                    // TargetApi annotation.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        for (String key : builder.context.keySet()) {
                            UserAction.ContextEntry contextEntry = new UserAction.ContextEntry();
                            contextEntry.key = key;
                            // String.valueOf turns a stored Integer 50 into "50" and a null value
                            // into the four-letter text "null", which counts as non-empty and is
                            // therefore kept.
                            contextEntry.value = String.valueOf(builder.context.get(contextEntry.key));
                            if (!TextUtils.isEmpty(contextEntry.value)) {
                                userAction.context[ii++] = contextEntry;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception during the conversion is printed and swallowed; entries
                    // already placed stay and the event is still serialized and queued below.
                    e.printStackTrace();
                }
            }
        }

        // Runs for every non-null message, whether or not a builder was present. The bytes are
        // handed to the offline queue; no network call is made here.
        OfflineLogger.enqueue(MessageNano.toByteArray(userAction));
    }


    /**
     * 上报行为及页面
     * @param method 事件类型
     * @param source 页面
     */
    public static void reportActionPage(int method, int source) {
        // Card stays 0 and no entity or context is attached.
        new UserActionBuilder()
                .setActionMethod(method)
                .setPage(source)
                .build()
                .report();
    }

    /**
     * 上报奖励金额
     * @param method 事件类型
     * @param docId 文档ID
     * @param channelFromId 渠道fromid
     * @param channelName 渠道名
     * @param amount 奖励金额
     */
    public static void reportRewardAmount(int method, String docId, String channelFromId,
                                          String channelName, int amount) {
        // The amount goes into the context as an Integer under "RewardAmount"; report() later
        // turns it into text, so 50 becomes "50".
        UserActionBuilder builder = new UserActionBuilder();
        builder.setActionMethod(method);
        Entity entity = new Entity();
        entity.docId = docId;
        entity.channelFromId = channelFromId;
        entity.channelName = channelName;
        ContentValues context = new ContentValues();
        context.put("RewardAmount", amount);
        builder.setContext(context).setEntity(entity);
        builder.build().report();
    }

    /**
     * 发送渠道的一些行为
     *
     * @param method 操作类型
     */
    public static void reportGroupAction(int method) {
        // groupId takes CommonBusinessModule's deviceToken and groupFromId its pushToken; the same
        // pairing is repeated by many helpers further down.
        Entity entity = new Entity();
        entity.groupId = CommonBusinessModule.getInstance().deviceToken;
        entity.groupFromId = CommonBusinessModule.getInstance().pushToken;
        new UserActionBuilder()
                .setActionMethod(method)
                .setEntity(entity)
                .build().report();
    }


    /**
     * 发送渠道的一些行为
     *
     * @param method  操作类型
     * @param channel 渠道信息
     */
    public static void reportChannelAction(int method, ChannelInfo2 channel) {
        // channel must be non-null, since its fromId, name and channelId are read without a check.
        Entity entity = new Entity();
        entity.groupId = CommonBusinessModule.getInstance().deviceToken;
        entity.groupFromId = CommonBusinessModule.getInstance().pushToken;
        entity.channelFromId = channel.fromId;
        entity.channelName = channel.name;
        entity.channelId = channel.channelId;
        new UserActionBuilder()
                .setActionMethod(method)
                .setEntity(entity)
                .build().report();
    }

    /**
     * 发送渠道的一些行为
     *
     * @param method  操作类型
     * @param page    页面
     * @param channel 渠道信息
     */
    public static void reportChannelPageAction(int method,int page, ChannelInfo2 channel) {
        // Same entity as reportChannelAction with a page added; channel must again be non-null.
        Entity entity = new Entity();
        entity.groupId = CommonBusinessModule.getInstance().deviceToken;
        entity.groupFromId = CommonBusinessModule.getInstance().pushToken;
        entity.channelFromId = channel.fromId;
        entity.channelName = channel.name;
        entity.channelId = channel.channelId;
        new UserActionBuilder()
                .setActionMethod(method)
                .setPage(page)
                .setEntity(entity)
                .build().report();
    }

    /**
     * 上报行为、页面与卡片
     *
     * @param method 事件类型
     * @param page   页面
     * @param card   卡片
     */
    public static void reportActionEntityType(int method, int page, int card) {
        // No entity or context is attached; only the three codes are sent.
        new UserActionBuilder()
                .setActionMethod(method)
                .setPage(page)
                .setCard(card)
                .build()
                .report();
    }

    /**
     * Shared core for several helpers: sets method, page, card and entity, and returns the builder
     * unbuilt so a caller can still chain setSourceType before build(), as reportDocPosWord does.
     */
    private static UserActionBuilder buildAction(int method, int page, int card, Entity entity, ContentValues values) {
        UserActionBuilder bulder = new UserActionBuilder();
        bulder.setActionMethod(method);
        bulder.page = page;
        bulder.card = card;
        bulder.setEntity(entity);
        // A null or empty map leaves context null and meta at its default "". Otherwise meta
        // becomes the "logmeta" value, or "" when the key is absent, and the whole map, logmeta
        // key included, is attached as context.
        if (values != null && values.size() > 0) {
            bulder.meta = getValue(values, "logmeta");
            bulder.setContext(values);
        }
        return bulder;
    }

    /**
     * 发送含Channel ID的log
     *
     * @param method 事件类型
     * @param page   页面
     */
    public static void reportDocChannel(int method, int page, String from, String channelId, String channelFromId, String channelName) {
        // The from argument is stored as the entity's docId, next to the three channel fields.
        UserActionBuilder builder = new UserActionBuilder();
        builder.setActionMethod(method);
        builder.page = page;
        Entity entity = new Entity();
        entity.docId = from;
        entity.channelId = channelId;
        entity.channelFromId = channelFromId;
        entity.channelName = channelName;
        builder.setEntity(entity);
        builder.build().report();
    }

    /**
     * 上报文档相关的行为，actionId不为空时带入实体
     *
     * @param method   本log的事件类型
     * @param page     本log的页面值
     * @param item     文档，用于取卡片来源
     * @param actionId 行为ID
     * @param values   扩展值队
     */
    public static void reportDocAction(final int method, int page, NewsItem item, String actionId, ContentValues values) {
        // No entity at all is attached when actionId is null. The card comes from
        // EntityMapper.getCardType(item), or 0 when item is null.
        Entity entity = null;
        if (actionId != null) {
            entity = new Entity();
            entity.actionId = actionId;
        }
        buildAction(method,page,item!=null?EntityMapper.getCardType(item):0,entity,values).build().report();
    }

    /**
     * 上报带actionId的行为
     *
     * @param method   事件类型
     * @param actionId 行为ID
     */
    public static void reportActionId(int method, String actionId) {
        // Fields are assigned directly rather than through setters; the effect is the same.
        Entity entity = new Entity();
        entity.actionId = actionId;
        UserActionBuilder builder = new UserActionBuilder();
        builder.actionMethod = method;
        builder.entity = entity;
        builder.build().report();
    }

    /**
     * 上报带actionId及页面的行为
     *
     * @param method   事件类型
     * @param actionId 行为ID
     * @param page     页面
     */
    public static void reportActionIdPage(int method, String actionId, final int page) {
        // Same as reportActionId with a page added.
        Entity entity = new Entity();
        entity.actionId = actionId;
        UserActionBuilder builder = new UserActionBuilder();
        builder.actionMethod = method;
        builder.entity = entity;
        builder.setPage(page);
        builder.build().report();
    }

    /**
     * 直接把ContentValues值当成键值对上报
     *
     * @param method 本log的事件类型
     * @param values 键值对
     */
    public static void reportValues(final int method, ContentValues values) {
        // Meta is read out of the same map after it is attached, so the logmeta key is also sent
        // among the context entries.
        UserActionBuilder builder = new UserActionBuilder();
        if (values != null && values.size() > 0) {
            builder.setContext(values);
            builder.meta = getValue(values, "logmeta");
        }
        builder.actionMethod = method;
        builder.build().report();
    }

    /**
     * The duration is sent as given, with no threshold, unlike reportDocChannel1501.
     */
    public static void reportDuration(final int method, int duration) {
        UserActionBuilder builder = new UserActionBuilder();
        builder.actionMethod = method;
        builder.actionDurationMs = duration;
        builder.build().report();
    }

    /**
     * 以事件类型80上报
     *
     * @param method    登录方式值
     * @param page      日志页面
     * @param type      状态，为0时不设置
     * @param values    带入的值队
     */
    public static void reportFlowValues(int method, int page, int type, ContentValues values) {
        // The action method is fixed at 80 and the method argument is passed to setCompleteRate,
        // which stores it in the builder's loginWay field. A status of 0 is not set, which leaves
        // the builder default of 0. A non-null but empty map is still attached.
        UserActionBuilder action = new UserActionBuilder();
        action.setActionMethod(80);
        action.setCompleteRate(method);
        action.setPage(page);
        if (type != 0) {
            action.setStatus(type);
        }
        if (values != null) {
            action.setContext(values);
        }
        action.build().report();
    }

    /**
     * 以事件类型81上报
     *
     * @param method    登录方式值
     * @param page      日志页面
     * @param type      状态，为0时不设置
     * @param values    带入的值队
     */
    public static void reportFlowValuesAlt(int method, int page, int type, ContentValues values) {
        // Identical to reportFlowValues except that the action method is 81.
        UserActionBuilder action = new UserActionBuilder();
        action.setActionMethod(81);
        action.setCompleteRate(method);
        action.setPage(page);
        if (type != 0) {
            action.setStatus(type);
        }
        if (values != null) {
            action.setContext(values);
        }
        action.build().report();
    }

    /**
     * Fixed action 87 on page 22; the argument goes through setCompleteRate and so ends up in
     * loginWay.
     */
    public static void reportExposure(int method) {
        UserActionBuilder builder = new UserActionBuilder();
        builder.setActionMethod(87)
                .setPage(22)
                .setCompleteRate(method)
                .build()
                .report();
    }

    /**
     * 上报四值队
     *
     * @param method 日志类型
     * @param refer  日志refer来源
     * @param page   本log的页面具体来源
     * @param card   本log的子来源
     */
    public static void reportFourCodes(final int method, int refer, int page, int card) {
        // setReferSocial returns void, so it has to end its chain; page and card are therefore set
        // in a separate statement.
        UserActionBuilder builder = new UserActionBuilder();
        builder.setActionMethod(method).setReferSocial(refer);
        builder.setPage(page).setCard(card);
        builder.build().report();
    }


    /**
     * info item 跟进专项，直接带入item
     * @param method 本log的页面值
     * @param card 本log的卡片来源
     * @param channel 渠道信息
     * @param item 文档
     * @param word 关键字
     * @param sourceDocId info item 作为来源的文档ID
     * @param actionId 行为ID
     * @param extraValue 需要扩展的信息项
     */
    public static void reportSearchItem(final int method, int card,ChannelInfo2 channel,
                                        NewsItem item,String word,String sourceDocId,String actionId,ContentValues extraValue) {
        // The action method is fixed at 300 and the method argument is used as the page.
        UserActionBuilder builder = new UserActionBuilder();
        builder.setActionMethod(300);
        builder.setPage(method);
        builder.setCard(card);
        // Entity fields for channel and item come from EntityMapper.buildEntity; the lines below
        // only add to them or overwrite them.
        Entity entity = EntityMapper.buildEntity(channel,item);
        // env_channel_id is read from, then removed from, the caller's own map, so the caller sees
        // it gone after this call.
        if (entity != null && extraValue != null && extraValue.size() != 0) {
            String channelEnv = extraValue.getAsString("env_channel_id");
            extraValue.remove("env_channel_id");
            if(!TextUtils.isEmpty(channelEnv)) {
                entity.envChannelId = channelEnv;
            }
        }
        // The later entity fields are set only for non-empty strings, so an empty word or id
        // leaves what buildEntity put there.
        if(!TextUtils.isEmpty(actionId)) {
            entity.actionId = actionId;
        }
        if(!TextUtils.isEmpty(sourceDocId)) {
            entity.sourceDocId = sourceDocId;
        }
        if(!TextUtils.isEmpty(word)) {
            entity.word = word;
        }

        // channel is dereferenced here without a check, so it must be non-null.
        if(!TextUtils.isEmpty(channel.meta)) {
            builder.setMeta(channel.meta);
        }

        // Item meta is applied after channel meta, so when both are non-empty the item's meta is
        // the one sent.
        if(item != null && !TextUtils.isEmpty(item.meta)) {
            builder.setMeta(item.meta);
        }
        // These two lines overwrite whatever buildEntity placed in the group fields with the
        // module's push and device tokens.
        entity.groupFromId = CommonBusinessModule.getInstance().pushToken;
        entity.groupId = CommonBusinessModule.getInstance().deviceToken;
        // The map is attached by reference, already without env_channel_id; it may be null or
        // empty, and report() copes with both.
        builder.context = extraValue;
        builder.setEntity(entity);
        builder.build().report();
    }

    /**
     * info item 跟进专项，actionId从扩展值队中取出
     *
     * @param method 本log的页面值
     * @param card   本log的卡片来源
     * @param channel 渠道信息
     * @param item 文档
     * @param word 关键字
     * @param sourceDocId info item 作为来源的文档ID
     * @param extraValue 需要扩展的信息项
     */
    public static void reportSearchItemSource(final int method, int card,ChannelInfo2 channel,
                                              NewsItem item,String word,String sourceDocId,ContentValues extraValue) {
        // Like reportSearchItem, but the action id is taken from the map's "action_id" key instead
        // of an argument.
        UserActionBuilder builder = new UserActionBuilder();
        builder.setActionMethod(300);
        builder.setPage(method);
        builder.setCard(card);
        Entity entity = EntityMapper.buildEntity(channel,item);
        // Both keys are read and then removed from the caller's map only when an entity exists and
        // the map is non-empty, so neither key is sent as a context entry.
        if (entity != null && extraValue != null && extraValue.size() != 0) {
            String channelEnv = extraValue.getAsString("env_channel_id");
            extraValue.remove("env_channel_id");
            String actionId = extraValue.getAsString("action_id");
            extraValue.remove("action_id");
            if(!TextUtils.isEmpty(channelEnv)) {
                entity.envChannelId = channelEnv;
            }
            if(!TextUtils.isEmpty(actionId)) {
                entity.actionId = actionId;
            }
        }
        if(!TextUtils.isEmpty(sourceDocId)) {
            entity.sourceDocId = sourceDocId;
        }
        if(!TextUtils.isEmpty(word)) {
            entity.word = word;
        }

        // channel must be non-null here as well, and an item meta set further down replaces the
        // channel meta.
        if(!TextUtils.isEmpty(channel.meta)) {
            builder.setMeta(channel.meta);
        }

        if(item != null && !TextUtils.isEmpty(item.meta)) {
            builder.setMeta(item.meta);
        }
        // The group fields end as push and device tokens whatever buildEntity produced.
        entity.groupFromId = CommonBusinessModule.getInstance().pushToken;
        entity.groupId = CommonBusinessModule.getInstance().deviceToken;
        builder.context = extraValue;
        builder.setEntity(entity);
        builder.build().report();
    }

    /**
     * 上报带页面ID的行为
     * @param method    本log的页面值
     * @param card      本log的卡片来源
     * @param pageId    页面ID
     * @param channel   渠道信息
     */
    public static void reportPageEntity(final int method, int card,String pageId,ChannelInfo2 channel) {
        // Action 300 with the method argument as page. channel is optional here, unlike in the
        // search helpers.
        UserActionBuilder builder = new UserActionBuilder();
        builder.setActionMethod(300);
        builder.setPage(method);
        builder.setCard(card);
        Entity entity = new Entity();
        if(channel != null) {
            entity.channelId = channel.channelId;
            entity.channelFromId = channel.fromId;
        }
        // Group fields are the module tokens; pageId is set only when non-null.
        entity.groupId = CommonBusinessModule.getInstance().deviceToken;
        entity.groupFromId = CommonBusinessModule.getInstance().pushToken;
        if(pageId != null) {
            entity.pageId = pageId;
        }
        builder.setEntity(entity);
        builder.build().report();
    }



    /**
     * InterestItem跟进
     *
     * @param method 本log的页面值
     * @param card   本log的卡片来源
     * @param navItem 元数据，item项目
     */
    public static void reportInterestItem(final int method, int card,ChannelInfo2 channel,NewsItem e,
                                          NavigationItem navItem,String word,String sourceDocId,ContentValues extraValue) {
        // Action 300 with the method argument as page. navItem must be non-null, and the group
        // tokens are not applied here, unlike in the search variants.
        UserActionBuilder builder = new UserActionBuilder();
        builder.setActionMethod(300);
        builder.setPage(method);
        builder.setCard(card);
        Entity entity = EntityMapper.buildEntity(channel,e);
        entity.pageId = navItem.pageId;
        if(!TextUtils.isEmpty(sourceDocId)) {
            entity.sourceDocId = sourceDocId;
        }
        if(!TextUtils.isEmpty(word)) {
            entity.word = word;
        }

        // Only the item's meta is considered; the channel's meta is not.
        if(e != null && !TextUtils.isEmpty(e.meta)) {
            builder.setMeta(e.meta);
        }

        // The extra map is attached by reference and unchanged, nulls included.
        builder.context = extraValue;
        builder.setEntity(entity);
        builder.build().report();
    }




    /**
     * 单纯文档行为的上报，docItem对象带入后拆分为组件上报
     *
     * @param method 页面
     * @param page   卡片
     * @param docItem 需要上报的DocItem
     * @param actionId 行为ID
     */
    public static void reportDocWithAction(final int method, int page, NewsItem docItem, String actionId) {
        // Forwards with no extra values; the actual action sent is 501.
        reportDocDetail(method, page,docItem,actionId,null);
    }

    /**
     * 单纯文档行为的上报，docItem对象带入后拆分为组件上报
     *
     * @param method 页面
     * @param page   卡片
     * @param docItem 需要上报的DocItem
     */
    public static void reportDoc(final int method, int page, NewsItem docItem) {
        // Forwards with neither action id nor extra values.
        reportDocDetail(method, page,docItem,null,null);
    }


    /**
     * 单纯文档行为的上报，docItem对象带入后拆分为组件上报
     *
     * @param method 页面
     * @param pag    卡片
     * @param docItem 需要上报的DocItem
     * @param action 行为ID
     * @param extraValue 扩展值队
     */
    public static void reportDocDetail(final int method, final int pag , NewsItem docItem,String action,ContentValues extraValue) {

        // Action 501 fixed. The method argument becomes the page and pag becomes the card, despite
        // the parameter names.
        UserActionBuilder builder = new UserActionBuilder();
        builder.setActionMethod(501);
        builder.setPage(method);
        builder.setCard(pag);
        Entity entity = new Entity();
        // A null docItem leaves the channel and group fields unset; its url is copied only when
        // non-null.
        if(docItem != null) {
            entity.channelId = docItem.channelId;
            entity.channelFromId = docItem.channelFromId;
            entity.groupId = docItem.groupId;
            entity.groupFromId = docItem.groupFromId;
        }
        if(docItem != null && docItem.url != null) {
            entity.url = docItem.url;
        }
        if(!TextUtils.isEmpty(action)) {
            entity.actionId = action;
        }
        builder.setEntity(entity);
        // An empty map is not attached, so report() writes no context entries for it.
        if(extraValue != null && extraValue.size() != 0) {
            builder.setContext(extraValue);
        }
        builder.build().report();
    }

    /**
     * 搜索入口
     *
     * @param method 本log的页面值
     * @param card   本log的卡片来源
     * @param channel    渠道信息
     * @param item    文档
     * @param word 关键字
     * @param extraValue 需要扩展的信息项
     */
    public static void reportSearchEntry(final int method, int card, ChannelInfo2 channel, NewsItem item, String word, ContentValues extraValue) {

        // Action 51 fixed, with the method argument as page.
        UserActionBuilder builder = new UserActionBuilder();
        builder.setActionMethod(51);
        builder.setPage(method);
        builder.setCard(card);
        Entity entity = EntityMapper.buildEntity(channel,item);
        if (!TextUtils.isEmpty(word)) {
            entity.word = word;
        }
        // The action id is chosen in order: a media channel gives search_from_wemedia; otherwise a
        // channel with a non-empty channelId, for example "c1", gives search_from_channel;
        // anything else gives search_from_keyword.
        if (ChannelInfo2.isMediaChannel(channel)){
            entity.actionId = "search_from_wemedia";
        } else if (channel != null && !TextUtils.isEmpty(channel.channelId)){
            entity.actionId = "search_from_channel";
        } else {
            entity.actionId = "search_from_keyword";
        }

        builder.setEntity(entity);
        // The extra map is attached by reference, possibly null.
        builder.context = extraValue;
        builder.build().report();
    }

    /**
     * 搜索点击源头action---关键词入口;网媒入口
     *
     * @param page    本log的页面值
     * @param channel    渠道信息，其类型决定卡片来源
     * @param item    文档
     * @param word 关键字
     * @param position 文档位置
     * @param extraValue 需要扩展的信息项
     */
    public static void reportSearchSource(int page, ChannelInfo2 channel, NewsItem item, String word, int position, ContentValues extraValue) {

        // Action 51 fixed. Unlike reportSearchEntry, the card is derived from the channel's type.
        UserActionBuilder builder = new UserActionBuilder();
        builder.setActionMethod(51);
        builder.setPage(page);
        Entity entity = EntityMapper.buildEntity(channel,item);
        // With a null channel, card stays 0 and actionId keeps whatever buildEntity set.
        if (channel != null) {
            entity.actionId = channel.actionId;
            // A switch on a String throws NullPointerException for null, so a given channel must
            // carry a non-null type. Any unlisted type falls to default and gets card 209, the
            // same as "channel".
            switch (channel.type) {
                //网媒
                case "media":
                    builder.card = 208;
                    break;
                //关键字
                case "keyword":
                    builder.card = 206;
                    break;
                //关键字联想词
                case "sugkwd":
                    builder.card = 207;
                    break;
                //栏目
                case "channel":
                default:
                    builder.card = 209;
                    entity.actionId = channel.actionId;
                    break;
            }
        }
        if (!TextUtils.isEmpty(word)) {
            entity.word = word;
        }
        builder.setEntity(entity);
        // When no map is given, a fresh one is made so that the position can be stored. A map that
        // is passed in is changed in place for the caller.
        builder.context = extraValue;
        if (builder.context == null) {
            builder.context = new ContentValues();
        }

        // A "pos" the caller already supplied wins over the position argument; otherwise position
        // 3 is stored as the text "3".
        if (!builder.context.containsKey("pos")) {
            builder.context.put("pos", String.valueOf(position));
        }
        builder.build().report();
    }


    /**
     * 文档行为的上报，带关键字及来源文档
     *
     * @param method 本log的页面值
     * @param pag    本log的卡片来源
     * @param channel 渠道信息
     * @param e 文档
     * @param word 关键字
     * @param sourceDocId info item 作为来源的文档ID
     * @param values 需要扩展的信息项
     */
    public static void reportDocWord(final int method, final int pag, ChannelInfo2 channel,NewsItem e,
                                     String word, String sourceDocId, ContentValues values) {

        // Action 301, method argument as page, pag as card. channel is read directly further down,
        // so it must be non-null even when item is null.
        UserActionBuilder builder = new UserActionBuilder();
        builder.setActionMethod(301);
        builder.setPage(method);
        builder.setCard(pag);
        Entity entity = EntityMapper.buildEntity(channel,e);
        if (!TextUtils.isEmpty(sourceDocId)) {
            entity.sourceDocId = sourceDocId;
        }
        if (!TextUtils.isEmpty(word)) {
            entity.word = word;
        }
        // ctype is copied only from a non-null item with a non-empty ctype.
        if(e != null && !TextUtils.isEmpty(e.ctype)) {
            entity.ctype = e.ctype;
        }
        if(!TextUtils.isEmpty(channel.meta)) {
            builder.setMeta(channel.meta);
        }

        // Item meta is applied last, so it replaces a channel meta set just above.
        if(e != null && !TextUtils.isEmpty(e.meta)) {
            builder.setMeta(e.meta);
        }
        builder.setEntity(entity);
        builder.context = values;
        builder.build().report();
    }

    /**
     * 文档行为的上报，带关键字及来源文档
     *
     * @param method 本log的页面值
     * @param pag    本log的卡片来源
     * @param channel 渠道信息
     * @param e 文档
     * @param word 关键字
     * @param sourceDocId info item 作为来源的文档ID
     * @param values 需要扩展的信息项
     */
    public static void reportDocWordAlt(final int method, final int pag, ChannelInfo2 channel,NewsItem e,
                                        String word, String sourceDocId, ContentValues values) {

        // Same as reportDocWord but with action 304 and without the ctype copy.
        UserActionBuilder builder = new UserActionBuilder();
        builder.setActionMethod(304);
        builder.setPage(method);
        builder.setCard(pag);
        Entity entity = EntityMapper.buildEntity(channel,e);
        if (!TextUtils.isEmpty(sourceDocId)) {
            entity.sourceDocId = sourceDocId;
        }
        if (!TextUtils.isEmpty(word)) {
            entity.word = word;
        }

        // channel must be non-null here; a non-empty item meta set afterwards replaces this one.
        if(!TextUtils.isEmpty(channel.meta)) {
            builder.setMeta(channel.meta);
        }

        if(e != null && !TextUtils.isEmpty(e.meta)) {
            builder.setMeta(e.meta);
        }
        builder.setEntity(entity);
        builder.context = values;
        builder.build().report();
    }

    /**
     * 文档行为的上报，带关键字及来源文档
     *
     * @param method 本log的页面值
     * @param pag    本log的卡片来源
     * @param e 文档
     * @param word 关键字
     * @param sourceDocId info item 作为来源的文档ID
     * @param values 需要扩展的信息项
     */
    public static void reportDocSource(final int method, final int pag , NewsItem e,
                                       String word, String sourceDocId, ContentValues values) {

        // Action 301 like reportDocWord, but the entity is built with no channel, so only the
        // item's meta can become the meta.
        UserActionBuilder builder = new UserActionBuilder();
        builder.setActionMethod(301);
        builder.setPage(method);
        builder.setCard(pag);
        Entity entity = EntityMapper.buildEntity(null,e);
        if (!TextUtils.isEmpty(sourceDocId)) {
            entity.sourceDocId = sourceDocId;
        }
        if (!TextUtils.isEmpty(word)) {
            entity.word = word;
        }

        if(e != null && !TextUtils.isEmpty(e.meta)) {
            builder.setMeta(e.meta);
        }
        builder.setEntity(entity);
        builder.context = values;
        builder.build().report();
    }

    /**
     * 以事件类型1401上报实体
     * @param page 页面
     * @param entity 用于上报的实体
     */
    public static void reportEntity1401(int page,Entity entity) {
        // Card is 0 and no values are passed, so meta stays "".
        buildAction(1401,page,0,entity,null).build().report();
    }

    /**
     * 以事件类型801上报实体
     * @param page 页面
     * @param entity 用于上报的实体
     */
    public static void reportEntity801(int page,Entity entity) {
        // Same shape as reportEntity1401 with action 801.
        buildAction(801,page,0,entity,null).build().report();
    }
    public static void reportActionIdType801(int page,String actionId) {
        // A bare entity that carries only the action id.
        Entity entity = new Entity();
        entity.actionId = actionId;
        buildAction(801,page,0,entity,null).build().report();
    }

    /**
     * 以事件类型801上报实体
     * @param page 上报的页面
     * @param card 上报的卡片
     * @param entity 用于上报的实体
     */
    public static void reportEntityPage(int page,int card,Entity entity) {
        // Action 801 with a caller-chosen card. A null entity is simply not set, which matches the
        // builder's null default.
        UserActionBuilder bulder = new UserActionBuilder();
        if(entity != null) {
            bulder.setEntity(entity);
        }

        bulder.setActionMethod(801)
                .setCard(card)
                .setPage(page)
                .build().report();
    }

    /**
     * 以事件类型701上报实体
     * @param page 上报的页面
     * @param card 上报的卡片
     * @param entity 用于上报的实体
     */
    public static void reportEntity701(int page,int card,Entity entity) {
        // Action 701; the entity is set even when null.
        UserActionBuilder bulder = new UserActionBuilder();
        bulder.setEntity(entity);

        bulder.setActionMethod(701)
                .setPage(page)
                .setCard(card)
                .build().report();
    }

    /**
     * 以事件类型701上报实体及值队
     * @param page 上报的页面
     * @param card 上报卡片值
     * @param entity 用于上报的实体
     * @param values 用于上报的值队
     */
    public static void reportEntityValues(int page,int card,Entity entity,ContentValues values) {
        // Like reportEntity701, and the map is attached even when null or empty.
        UserActionBuilder action = new UserActionBuilder();
        action.setEntity(entity);

        action.setActionMethod(701)
                .setPage(page)
                .setCard(card)
                .setContext(values)
                .build().report();
    }

    /**
     * 上报文档及其位置
     * @param pag 上报的页面
     * @param item 文档
     * @param mtype 来源类型
     * @param values 需要带入的值队
     */
    public static void reportDocPosition(int pag, NewsItem item, int mtype, ContentValues values) {
        // Forwards with no word and card 0, so the card is derived from the item.
        reportDocWithWord(pag,item,mtype,null,values,0);
    }

    public static void reportDocWithWord(int pag, NewsItem item, int mtype, String word, ContentValues values,int card) {
        // A null item still yields a blank entity, so the fields below can always be written.
        Entity entity = item != null ? EntityMapper.toEntity(item) : new Entity();
        if(!TextUtils.isEmpty(word)) {
            entity.word = word;
        }

        entity.groupFromId = CommonBusinessModule.getInstance().pushToken;
        entity.groupId = CommonBusinessModule.getInstance().deviceToken;
        // mtype is sent as text, so an item mtype of 4 becomes "4".
        if(item != null) {
            entity.mtype = String.valueOf(item.mtype);
        }

        // For an AudioItem2 a non-empty audioSrc becomes the action id, replacing any id from
        // toEntity.
        if(item instanceof AudioItem2) {
            String actionId = ((AudioItem2) item).audioSrc;
            if(!TextUtils.isEmpty(actionId)) {
                entity.actionId = actionId;
            }
        }
        UserActionBuilder builder = new UserActionBuilder();
        // Action 26, with the mtype argument as sourceType (normalized later in report()). A card
        // of 0 means the card is derived from the item through getCardType, and item may be null
        // at that point.
        builder.setActionMethod(26).setSourceType(mtype).setCard(card == 0?EntityMapper.getCardType(item):card)
                .setPage(pag).setEntity(entity);
        // Meta comes from the item first. Only when the item has none does the map's logmeta fill
        // it: with an empty item meta and values {logmeta="m1"}, meta becomes "m1".
        boolean hasMeta = false;
        if(item != null && !TextUtils.isEmpty(item.meta)) {
            builder.setMeta(item.meta);
            hasMeta = true;
        }
        // ctype is copied only for a non-null item.
        if(item != null && !TextUtils.isEmpty(item.ctype)) {
            entity.ctype = item.ctype;
        }
        if (values != null && values.size() != 0) {
            if(!hasMeta) {
                builder.setMeta( getValue(values, "logmeta"));
            }
            builder.setContext(values);
        }

        builder.build().report();
    }

    /**
     * Requires a non-null item, since its ctype is read directly. buildAction supplies meta and
     * context from values before sourceType is chained on.
     */
    public static void reportDocPosWord(int method, int pag , NewsItem item, int mtype, String word, ContentValues values,int card) {
        Entity entity = EntityMapper.toEntity(item);
        if(!TextUtils.isEmpty(word)) {
            entity.word = word;
        }

        entity.groupId = CommonBusinessModule.getInstance().deviceToken;
        entity.groupFromId = CommonBusinessModule.getInstance().pushToken;
        if( !TextUtils.isEmpty(item.ctype) ) {
            entity.ctype = item.ctype;
        }
        buildAction(method,pag,card,entity,values).setSourceType(mtype).build().report();
    }

    /**
     * 上报文档id与Channel id等ID
     * @param pag
     * @param groupId
     * @param groupFromId
     * @param docId
     * @param channelId
     * @param metaValue
     */
    public static void reportGroupIds(int pag,String groupId, String groupFromId, String docId, String channelId,String metaValue,String impId,String fromId) {
        // Forwards with a null ctype and card 0.
        reportDocIds(pag,groupId,groupFromId,docId,channelId,metaValue,impId,fromId,null,0);
    }

    /**
     * 以事件类型23上报具体对象ID
     * @param pag
     * @param groupId
     * @param groupFromId
     * @param docId
     * @param channelId
     * @param metaValue
     */
    public static void reportDocIds(int pag,String groupId, String groupFromId, String docId, String channelId,String metaValue,String impId,String fromId,String ctype,int card) {
        // Action 23. Every id is copied as given, nulls included, while ctype is set only when
        // non-null.
        Entity entity = new Entity();
        entity.docId = docId;
        entity.channelId = channelId;
        entity.channelFromId = fromId;
        entity.groupId = groupId;
        entity.groupFromId = groupFromId;
        entity.impressionId = impId;
        if(ctype != null) {
            entity.ctype = ctype;
        }
        UserActionBuilder bastion = new UserActionBuilder();
        bastion.setPage(pag);
        bastion.setActionMethod(23);
        bastion.setEntity(entity);
        // metaValue is used as given, with no empty check.
        bastion.setMeta(metaValue);
        // The card is always set here; 0 leaves the builder's default.
        bastion.setCard(card);
        bastion.build().report();
    }


    /**
     * 以事件类型24上报具体对象ID
     * @param pag
     * @param groupId
     * @param groupFromId
     * @param docId
     * @param channelId
     * @param metaValue
     */
    public static void reportDocIdsAlt(int pag,String groupId, String groupFromId, String docId, String channelId,String metaValue,String impId,String fromId,String ctype,int card) {
        // Same as reportDocIds except for action 24 and setting the card only when non-zero; both
        // give 0 when card is 0.
        Entity entity = new Entity();
        entity.docId = docId;
        entity.channelId = channelId;
        entity.channelFromId = fromId;
        entity.groupId = groupId;
        entity.groupFromId = groupFromId;
        entity.impressionId = impId;
        if(ctype != null) {
            entity.ctype = ctype;
        }
        UserActionBuilder bastion = new UserActionBuilder();
        bastion.setPage(pag);
        bastion.setActionMethod(24);
        bastion.setEntity(entity);
        bastion.setMeta(metaValue);
        if(card != 0) {
            bastion.setCard(card);
        }
        bastion.build().report();
    }

    /**
     * 直接调用上报函数
     * @param method
     * @param page
     * @param item
     * @param actionId
     */
    public static void reportDocActionDetail(int method,int page, NewsItem item,String actionId,String docId ,int status,ContentValues values,int card) {
        // The card is taken from the item unless the method is one of 912, 903, 902, 904 or 27,
        // and any non-zero card argument overrides it at the end. For example, method 27 with an
        // item and card 0 sends card 0, method 5 with an item sends getCardType(item), and any
        // method with card 12 sends 12.
        UserActionBuilder action = new UserActionBuilder();
        action.setActionMethod(method);
        action.setPage(page);
        Entity entity = new Entity();
        entity.groupFromId = CommonBusinessModule.getInstance().pushToken;
        entity.groupId = CommonBusinessModule.getInstance().deviceToken;
        if (actionId != null) {
            entity.actionId = actionId;
        }
        if (item != null) {
            if (method != 912
                    && method != 903
                    && method != 902
                    && method != 904
                    && method != 27) {
                action.setCard(EntityMapper.getCardType(item));
            }
            entity.docId = item.docId;
            if(item.ctype != null) {
                entity.ctype = item.ctype;
            }
            if (item.channelId != null) {
                entity.channelId = item.channelId;
            }
            if (item.channelFromId != null) {
                entity.channelFromId = item.channelFromId;
            }
        }
        // A non-null docId argument replaces the item's docId, because this runs after the item
        // fields are copied.
        if(docId != null) {
            entity.docId = docId;
        }
        action.setEntity(entity);
        if(values != null) {
            action.setContext(values);
        }
        // The status is always set, so 0 is sent as 0.
        action.setStatus(status);
        if(card != 0) {
            action.setCard(card);
        }
        action.build().report();
    }

    /**
     * 直接调用上报函数
     * @param method
     * @param page
     * @param actionId
     */
    public static void reportActionPageId(int method,int page,String actionId) {
        // The entity is attached only when an action id is given.
        UserActionBuilder action = new UserActionBuilder();
        action.setActionMethod(method);
        action.setPage(page);
        if (actionId != null) {
            Entity entity = new Entity();
            entity.actionId = actionId;
            action.setEntity(entity);
        }
        action.build().report();
    }


    /**
     * 以事件类型85上报
     * @param method 页面
     * @param actionId
     */
    public static void reportActionId85(int method,String actionId) {
        // Action 85, with the method argument used as the page.
        UserActionBuilder action = new UserActionBuilder();
        action.setActionMethod(85);
        action.setPage(method);
        if (actionId != null) {
            Entity entity = new Entity();
            entity.actionId = actionId;
            action.setEntity(entity);
        }
        action.build().report();
    }

    /**
     * Only the action 82 and the page; no entity or context is attached.
     */
    public static void reportCode82(int page) {
        UserActionBuilder action = new UserActionBuilder();
        action.setActionMethod(82);
        action.setPage(page);
        action.build().report();
    }

    /**
     * 上报渠道信息，groupId不为空时查出其fromid
     * @param method
     * @param groupId
     * @param pageId
     * @param actionId
     * @param values
     */
    public static void reportGroupActionSource(final int method,String groupId,final int pageId,String actionId,ContentValues values) {
        // A null groupId is turned into "". The fromId is looked up in GlobalDataCache's user data
        // only for a non-empty id, and a group that is not found leaves groupFromId unset.
        ChannelGroup group = null;
        if(groupId == null) groupId = "";

        UserActionBuilder bulder = new UserActionBuilder();
        bulder.actionMethod = method;
        bulder.page = pageId;
        Entity entity = new Entity();
        entity.actionId = actionId;
        entity.groupId = groupId;
        if(!TextUtils.isEmpty(groupId)) {
           group = GlobalDataCache.getInstance().getUserData().findGroup(groupId);
            if(group != null) {
                entity.groupFromId = group.fromId;
            }
        }

        bulder.setEntity(entity);
        // values are attached as passed, null included.
        bulder.setContext(values);
        bulder.build().report();
    }
    /**
     * 上报渠道与状态
     * @param method
     * @param pageId
     * @param groupId
     * @param groupFromId
     * @param status
     */
    public static void reportGroupPage(final int method,int pageId,String groupId,String groupFromId,int status) {
        // A null groupId becomes "", while groupFromId is sent as given.
        if(groupId == null) groupId = "";
        UserActionBuilder bulder = new UserActionBuilder();
        bulder.setStatus(status);
        bulder.setActionMethod(method);
        bulder.setPage(pageId);
        Entity entity = new Entity();
        entity.groupId = groupId;
        entity.groupFromId = groupFromId;
        bulder.setEntity(entity);
        bulder.build().report();
    }

    /**
     * 上报某个页面的渠道相关的行为扩展
     * @param method 上报的事件行为
     * @param pageId 上报的页面类型
     * @param card 上报来源卡片
     * @param groupId 上报的聚类关系IDgroupid
     * @param groupFromId 上报的聚类关系IDgroupid fromid
     * @param values 扩展字段项
     */
    public static void reportGroupPageValues(int method,int pageId,int card,String groupId,String groupFromId,ContentValues values) {
        // Same pattern as reportGroupPage with a card and a context map in place of a status.
        if(groupId == null) groupId = "";
        UserActionBuilder bulder = new UserActionBuilder();
        bulder.setActionMethod(method);
        bulder.setPage(pageId);
        bulder.setCard(card);
        Entity entity = new Entity();
        entity.groupId = groupId;
        entity.groupFromId = groupFromId;
        bulder.setEntity(entity);
        bulder.setContext(values);
        bulder.build().report();
    }

    /**
     * 上报渠道的基本信息
     * @param method
     * @param groupId
     * @param groupFromId
     * @param pageId
     */
    public static void reportGroupIdsPage(final int method,String groupId,String groupFromId,final int pageId) {

        // Both ids are turned into "" when null, before the entity is built.
        if(groupId == null) groupId = "";
        if(groupFromId == null) groupFromId = "";
        UserActionBuilder bulder = new UserActionBuilder();
        bulder.actionMethod = method;
        bulder.page = pageId;
        Entity entity = new Entity();
        entity.groupId = groupId;
        entity.groupFromId = groupFromId;
        bulder.setEntity(entity);
        bulder.build().report();
    }


    /**
     *
     * @param pag 页面
     * @param card 卡片
     * @param channelId 关注ID
     * @param groupId
     * @param groupFromId
     * @param isFav 为真时以1302上报，否则以1303上报
     * @param item 关注项上报数据
     */
    public static void reportInterestFav(int pag,int card,String channelId,String groupId,
                                         String groupFromId,boolean isFav,NavigationItem item) {
        // isFav chooses action 1302, otherwise 1303. item must be non-null, since its pageId,
        // itemId and name are read directly. Empty or null ids are sent as "".
        UserActionBuilder build = new UserActionBuilder();
        if(isFav) {
            build.setActionMethod(1302);
        } else {
            build.setActionMethod(1303);
        }

        build.setPage(pag);
        build.setCard(card);

        Entity entity = new Entity();
        entity.groupId = TextUtils.isEmpty(groupId) ? "" : groupId;
        entity.groupFromId = TextUtils.isEmpty(groupFromId) ? "" : groupFromId;
        entity.interestId = TextUtils.isEmpty(channelId) ? "" : channelId;
        entity.pageId = TextUtils.isEmpty(item.pageId) ? "" : item.pageId;
        // The interest item's id and name go into the context as item_id and name.
        ContentValues value = new ContentValues();
        value.put("item_id",item.itemId);
        value.put("name",item.name);
        build.setContext(value);
        build.setEntity(entity);
        build.build().report();
    }


    /**
     *
     * @param pag 页面
     * @param card 卡片
     * @param channelId 关注ID
     * @param groupId
     * @param groupFromId
     * @param item 关注项上报数据
     */
    public static void reportInterest1301(int pag,int card,String channelId,String groupId,
                                         String groupFromId,NavigationItem item) {
        // Same as reportInterestFav with action 1301 fixed.
        UserActionBuilder build = new UserActionBuilder();
        build.setActionMethod(1301);
        build.setPage(pag);
        build.setCard(card);

        Entity entity = new Entity();
        entity.groupId = TextUtils.isEmpty(groupId) ? "" : groupId;
        entity.groupFromId = TextUtils.isEmpty(groupFromId) ? "" : groupFromId;
        entity.interestId = TextUtils.isEmpty(channelId) ? "" : channelId;
        entity.pageId = TextUtils.isEmpty(item.pageId) ? "" : item.pageId;
        ContentValues value = new ContentValues();
        value.put("item_id",item.itemId);
        value.put("name",item.name);
        build.setContext(value);
        build.setEntity(entity);
        build.build().report();
    }

    /**
     * 以事件类型701上报文档url
     * @param pag 上报的页面类型
     * @param card
     * @param item
     * @param groupId
     * @param groupFromId
     * @param actionId action id
     */
    public static void reportDocUrl701(int pag,int card,NewsItem item,String groupId,
                                       String groupFromId,String actionId) {
        // Action 701. Every string field falls back to "" when empty, so none is left null.
        UserActionBuilder build = new UserActionBuilder();
        build.setActionMethod(701);
        build.setPage(pag);
        build.setCard(card);

        Entity entity = new Entity();
        entity.groupId = TextUtils.isEmpty(groupId) ? "" : groupId;
        entity.groupFromId = TextUtils.isEmpty(groupFromId) ? "" : groupFromId;
        // url is "" when there is no item or the item has no url.
        entity.url = (item != null && !TextUtils.isEmpty(item.url)) ? item.url : "";
        entity.actionId = TextUtils.isEmpty(actionId) ? "" : actionId;
        // Meta is the item's meta, or "" when there is no item or it has none.
        build.meta =  (item != null && !TextUtils.isEmpty(item.meta)) ? item.meta : "";
        build.setEntity(entity);
        build.build().report();
    }
    
    /**
     * 以事件类型701上报文档url及关注项
     * @param pag 上报的页面类型
     * @param card
     * @param item
     * @param groupId
     * @param groupFromId
     * @param actionId action id
     * @param interest 关注项
     * @param status 状态
     */
    public static void reportDocInterest701(int pag,int card,NewsItem item,String groupId,
                                       String groupFromId,String actionId,NavigationItem interest,int status) {
        // item and interest must be non-null, since item.url and interest.pageId are read without
        // a check. Empty strings fall back to "".
        UserActionBuilder build = new UserActionBuilder();
        build.setActionMethod(701);
        build.setPage(pag);
        build.setCard(card);

        Entity entity = new Entity();
        entity.groupId = TextUtils.isEmpty(groupId) ? "" : groupId;
        entity.groupFromId = TextUtils.isEmpty(groupFromId) ? "" : groupFromId;
        entity.url = TextUtils.isEmpty(item.url) ? "" : item.url;
        entity.actionId = TextUtils.isEmpty(actionId) ? "" : actionId;
        entity.pageId = TextUtils.isEmpty(interest.pageId) ? "" : interest.pageId;
        // The interest's id and name are sent as context, in the same way as reportInterestFav.
        ContentValues value = new ContentValues();
        value.put("item_id",interest.itemId);
        value.put("name",interest.name);

        build.setContext(value);
        build.meta = (item != null && !TextUtils.isEmpty(item.meta)) ? item.meta : "";
        build.setEntity(entity);
        build.setStatus(status);
        build.build().report();
    }

    /**
     * 上报自定义的action，状态码，值队等
     * @param method
     * @param type
     * @param pag
     * @param content
     */
    public static void reportCodes(int method, int type, int pag, ContentValues content) {
        // The content map is attached by reference as context, and two of its keys also fill the
        // entity.
        UserActionBuilder build = new UserActionBuilder();
        build.setActionMethod(method);
        build.setStatus(type);
        build.setPage(pag);
        build.context = content;
        Entity entity = new Entity();
        // The keys "docId" and "actionSrc" are read through getValue, so a null map or a missing
        // key gives "".
        entity.docId = getValue(content, "docId");
        entity.actionId = getValue(content, "actionSrc");
        build.setEntity(entity);
        build.build().report();
    }


    /**
     * Returns "" when the map is null or lacks the key. For a present key, getAsString converts
     * the stored value to text, so an Integer 7 gives "7", and a stored null gives null.
     */
    private static String getValue(ContentValues value, String key) {
        if (value != null && value.containsKey(key)) {
            return value.getAsString(key);
        }
        return "";
    }


    /**
     * 上报渠道与渠道聚类ID
     * @param pageType
     * @param channel
     * @param groupId
     * @param groupFromId
     * @param sourceType
     */
    public static void reportChannelSource(int pageType,ChannelInfo2 channel,
                                           String groupId,String groupFromId,int sourceType) {
        // Action 302. The entity comes entirely from EntityMapper.buildEntityWithIds.
        UserActionBuilder build = new UserActionBuilder();
        build.setActionMethod(302);
        build.setPage(pageType);
        build.setSourceType(sourceType);
        build.setEntity(EntityMapper.buildEntityWithIds(channel,groupId,groupFromId));
        build.build().report();
    }

    /**
     * 以事件类型21上报文档
     * @param page 页面
     * @param item 文档
     * @param values 要带入上报的值内容
     * @param card 不为0时覆盖卡片类型
     */
    public static void reportDocValues21(int page, NewsItem item, ContentValues values, int card) {
        // The card is derived from the item first and replaced by a non-zero card argument: card 0
        // keeps getCardType(item), card 15 sends 15.
        Entity entity = EntityMapper.toEntity(item);
        UserActionBuilder builder = new UserActionBuilder();
        builder.setActionMethod(21).setCard(EntityMapper.getCardType(item)).setPage(page);
        if(entity != null) {
            builder.setEntity(entity);
        }
        if(values != null && values.size() != 0) {
            builder.setContext(values);
        }

        if(card != 0) {
            builder.setCard(card);
        }

        builder.build().report();
    }

    /**
     * 以事件类型22上报文档
     * @param page 页面
     * @param item 文档
     * @param values 要带入上报的值内容
     * @param card 不为0时覆盖卡片类型
     */
    public static void reportDocValues22(int page, NewsItem item, ContentValues values, int card) {
        // Identical to reportDocValues21 except for action 22.
        Entity entity = EntityMapper.toEntity(item);
        UserActionBuilder builder = new UserActionBuilder();
        builder.setActionMethod(22).setCard(EntityMapper.getCardType(item)).setPage(page);
        if(entity != null) {
            builder.setEntity(entity);
        }
        if(values != null && values.size() != 0) {
            builder.setContext(values);
        }

        if(card != 0) {
            builder.setCard(card);
        }

        builder.build().report();
    }

    /**
     * 以事件类型28上报文档
     * @param page 页面
     * @param item 文档
     * @param values 要带入上报的值内容
     */
    public static void reportDocValues28(int page, NewsItem item, ContentValues values) {
        // Action 28 with the document's entity; there is no card argument, so the card stays 0.
        UserActionBuilder build = new UserActionBuilder();
        build.setPage(page);
        build.setActionMethod(28);
        Entity entity = EntityMapper.toEntity(item);
        if(entity != null) {
            build.setEntity(entity);
        }

        if(values != null && values.size() != 0) {
            build.setContext(values);
        }

        build.build().report();
    }

    /**
     * 以事件类型28上报值队
     * @param page 页面
     * @param card 卡片
     * @param values 要带入上报的值内容
     */
    public static void reportValues28(int page,int card, ContentValues values) {
        // Action 28 with a card and a map but no entity.
        UserActionBuilder build = new UserActionBuilder();
        build.setPage(page);
        build.setActionMethod(28);
        build.setCard(card);
        if(values != null && values.size() != 0) {
            build.setContext(values);
        }

        build.build().report();
    }

    /**
     * 上报文档及行为ID
     * @param method 事件类型
     * @param actionId 行为ID
     * @param item 文档
     */
    public static void reportDocActionId(final int method,String actionId ,NewsItem item) {
        // Forwards with page and card both 0.
        reportDocActionCodes(method,actionId,item,0,0);
    }


    /**
     * 上报文档及行为ID
     * @param method 事件类型
     * @param actionId 行为ID
     * @param item 文档
     * @param page 页面
     * @param card 卡片
     */
    public static void reportDocActionCodes(final int method,String actionId ,NewsItem item,int page,int card) {
        // The toEntity result is written to without a check, so it must be non-null for the item
        // passed in.
        Entity entity = EntityMapper.toEntity(item);
        entity.actionId = actionId;
        buildAction(method,page,card,entity,null).build().report();
    }


    /**
     * 上报行为、页面与卡片，word不为空时作为meta上报
     * @param page
     * @param word
     */
    public static void reportActionWord(final int method,final int page,final int card,String word) {
        // A non-empty word is sent as meta, not as entity.word.
        UserActionBuilder action = new UserActionBuilder();
        action.actionMethod = method;
        action.page = page;
        action.card = card;

        if(!TextUtils.isEmpty(word)) {
            action.setMeta(word);
        }
        action.build().report();
    }

    /**
     * Only the group ids and the status are sent; no context is attached.
     */
    public static void reportGroupEntity(int method,int status,String groupId,String groupFromId,ContentValues value) {
        UserActionBuilder action = new UserActionBuilder();
        action.actionMethod = method;
        Entity entity = new Entity();
        entity.groupFromId = groupFromId;
        entity.groupId = groupId;
        action.setEntity(entity);
        action.setStatus(status);
        action.build().report();
    }

    /**
     * The map is attached whole and also fills the entity. This method reads lowercase "docid",
     * whereas reportCodes and reportDocImpression read "docId"; ContentValues keys are
     * case-sensitive.
     */
    public static void reportDocUrlValues(int method, ContentValues value, int page, int card) {
        UserActionBuilder action = new UserActionBuilder();
        action.setActionMethod(method);
        Entity entity = new Entity();
        entity.docId = getValue(value, "docid");
        entity.url = getValue(value, "imgUrl");
        entity.actionId = getValue(value, "actionSrc");
        action.page = page;
        action.card = card;
        action.setContext(value);
        action.setEntity(entity);
        action.build().report();
    }

    /**
     * Action 3001; an empty map is not attached.
     */
    public static void reportValues3001(int pageType, ContentValues values) {
        UserActionBuilder action = new UserActionBuilder();
        action.setActionMethod(3001);
        action.setPage(pageType);
        if(values != null && values.size() != 0) {
            action.setContext(values);
        }
        action.build().report();
    }

    /**
     * Action 3092. url is stored as channelId when actionId equals "clickPushChannel" and as docId
     * otherwise.
     */
    public static void reportPushLog(int pageType,String url,String actionId, ReportParams params,String groupFromId,String sourceDocId) {
        UserActionBuilder action = new UserActionBuilder();
        action.setActionMethod(3092);
        action.setPage(pageType);
        Entity entity = new Entity();
        entity.actionId = actionId;
        if("clickPushChannel".equals(actionId)) {
            entity.channelId = url;
        }else {
            entity.docId = url;
        }

        if(!TextUtils.isEmpty(groupFromId)) {
            entity.groupFromId = groupFromId;
        }
        if(!TextUtils.isEmpty(sourceDocId)) {
            entity.sourceDocId = sourceDocId;
        }
        action.setEntity(entity);
        // Without params no context is sent. With params, the keys PT, PID, log and rstype are
        // filled, plus date from TimeFormatter.formatNow() at the moment of the call.
        if(params != null) {
            ContentValues values = new ContentValues();
            values.put("PT",params.pageType);
            values.put("PID", params.pid);
            values.put("log", params.log);
            values.put("rstype", params.resourceType);
            values.put("date", TimeFormatter.formatNow());
            action.setContext(values);
        }

        action.build().report();
    }

    /**
     * Action 3123. Empty channel name or id are left unset, and a null channel gives a blank
     * entity.
     */
    public static void reportChannelPushLog(int pageType, ChannelInfo2 channel, ReportParams params) {
        UserActionBuilder action = new UserActionBuilder();
        action.setActionMethod(3123);
        action.setPage(pageType);
        Entity entity = new Entity();
        if(channel != null) {
            if(!TextUtils.isEmpty(channel.name)) {
                entity.channelName = channel.name;
            }
            if(!TextUtils.isEmpty(channel.channelId)) {
                entity.channelId = channel.channelId;
            }
        }
        action.setEntity(entity);
        // The same five context keys as in reportPushLog.
        if(params != null) {
            ContentValues values = new ContentValues();
            values.put("PT",params.pageType);
            values.put("PID", params.pid);
            values.put("log", params.log);
            values.put("rstype", params.resourceType);
            values.put("date", TimeFormatter.formatNow());
            action.setContext(values);
        }

        action.build().report();
    }

    /**
     * Action 3092 with the fixed action id clickPushCommentReply. The context map is always
     * attached, even when it ends up empty.
     */
    public static void reportCommentReply(int page,String docId, String commentid, String replyid,ReportParams params) {
        UserActionBuilder action = new UserActionBuilder();
        action.setActionMethod(3092);
        action.setPage(page);
        Entity entity = new Entity();
        entity.actionId = "clickPushCommentReply";
        if(!TextUtils.isEmpty(docId)) {
            entity.docId = docId;
        }
        action.setEntity(entity);
        ContentValues values = new ContentValues();
        if(!TextUtils.isEmpty(commentid)) {
            values.put("commentid", commentid);
        }
        if(!TextUtils.isEmpty(replyid)) {
            values.put("replyid", replyid);
        }
        if(params != null) {
            values.put("PT",params.pageType);
            values.put("PID", params.pid);
            values.put("log", params.log);
            values.put("rstype", params.resourceType);
            values.put("date", TimeFormatter.formatNow());
        }
        action.setContext(values);

        action.build().report();
    }

    public static void reportCountChannel(int page,int duration) {
        // The casts pick the String overload; both ids are sent as null.
        reportDocChannel1501(page,duration,(String)null,(String)null);
    }

    public static void reportDocChannel1501(int page,int duration,String docId,String channelId) {
        // Only durations above 1 are reported: 0 and 1 send nothing, while 2 sends action 1501.
        if(duration > 1) {
            UserActionBuilder action = new UserActionBuilder();
            action.setActionMethod(1501);
            action.setPage(page);
            action.setActionDurationMs(duration);
            Entity entity = new Entity();
            entity.docId = docId;
            entity.channelId = channelId;
            action.setEntity(entity);
            action.build().report();
        }
    }

    /**
     * Meta, docId and impid are pulled from the map, each "" when missing; the map itself is not
     * sent as context.
     */
    public static void reportDocImpression(int method,ContentValues values) {
        UserActionBuilder action = new UserActionBuilder();
        action.setActionMethod(method);
        action.meta = getValue(values, "logmeta");
        Entity entity = new Entity();
        entity.docId = getValue(values, "docId");
        entity.impressionId = getValue(values, "impid");
        action.setEntity(entity);
        action.build().report();
    }


    /**
     * 以事件类型3079上报状态与行为ID
     * @param status
     * @param actionId
     */
    public static void reportEmptyAction3079(int status,String actionId) {
        // Action 3079 with a status and an action id, and no page.
        UserActionBuilder action = new UserActionBuilder();
        action.setActionMethod(3079);
        action.setStatus(status);
        Entity entity = new Entity();
        entity.actionId = actionId;
        action.setEntity(entity);
        action.build().report();
    }

    /**
     * Only the method and a bare entity holding the action id.
     */
    public static void reportActionOnly(int method,String actionId) {
        UserActionBuilder action = new UserActionBuilder();
        action.setActionMethod(method);
        Entity entity = new Entity();
        entity.actionId = actionId;
        action.setEntity(entity);
        action.build().report();
    }


    /**
     * Fills an AntiSpam message from EmulatorDetector checks and from identifiers passed through
     * hash. The did field takes CommonBusinessModule's getLastError() value.
     */
    public static void reportAntiSpam(int method,ContentValues values) {
        UserActionBuilder action = new UserActionBuilder();
        action.setActionMethod(method);
        AntiSpam spam = new AntiSpam();
        spam.isEmulator = EmulatorDetector.isEmulator(CommonBusinessModule.getInstance().getContext());
        spam.isExistXposed = EmulatorDetector.isXposed();
        spam.isRoot = EmulatorDetector.isRooted();
        spam.cpuArchitecture = hash(EmulatorDetector.getCpuInfo());
        spam.macId = hash(DeviceIdentity.getMacAddress());
        spam.imei = hash(DeviceIdentity.getDeviceId());
        spam.androidId = hash(DeviceIdentity.getAndroidId());
        spam.did = CommonBusinessModule.getInstance().getLastError();
        action.setAntiSpam(spam);
        // The context and the logmeta meta are attached only for a non-empty map.
        if (values != null && values.size() > 0) {
            action.setContext(values);
            action.meta = getValue(values, "logmeta");
        }
        action.build().report();
    }

    /**
     * Delegates to CryptoUtils.hash.
     */
    private static String hash(String text) {
        return CryptoUtils.hash(text);
    }

    /**
     * Action 802; the tag is sent as the single context entry "tag".
     */
    public static void reportTag802(String tag,int page,int card) {
        UserActionBuilder action = new UserActionBuilder();
        action.setActionMethod(802);
        action.page = page;
        action.card = card;
        ContentValues values = new ContentValues();
        values.put("tag", tag);
        action.context = values;
        action.build().report();
    }

    /**
     * Action 306 with status 1 when showClick is true and 2 otherwise.
     */
    public static void reportGroupMove(String docid,ChannelInfo2 channel,ChannelGroup from,ChannelGroup to, boolean showClick){
        UserActionBuilder action = new UserActionBuilder();
        action.setActionMethod(306);
        action.setStatus(showClick?1:2);
        Entity entity = new Entity();
        entity.docId = docid;
        if(from != null) {
            entity.groupFromId = from.fromId;
        }
        // The move details are added only for status 2 with both groups present; channel must then
        // be non-null.
        if(!showClick&&from != null&&to != null){
            ContentValues value = new ContentValues();
            value.put("channel_id",channel.channelId);
            value.put("move_from",from.groupId);
            value.put("move_to",to.groupId);
            action.context = value;
        }
        action.setEntity(entity);
        action.build().report();
    }


    /**
     * 带入1904行为，页面层级以及值队
     * @param pagType 页面类型
     * @param cardSource 来源类型
     * @param stats 行为状态
     * @param extra 扩展带入值队
     */
    public static void reportPageCodes1904(int pagType,int cardSource,int stats,ContentValues extra) {
        // Action 1904 with status, page and card; an empty map is not attached.
        UserActionBuilder build = new UserActionBuilder();
        build.setActionMethod(1904);
        build.setStatus(stats);
        build.setPage(pagType);
        build.setCard(cardSource);
        if(extra != null && extra.size() > 0) {
            build.setContext(extra);
        }
        build.build().report();
    }

    /**
     * 行为填入带入内容
     * @param action 带入行为内容
     * @param pagType 页面
     * @param item 文章
     * @param extra 扩展值队
     */
    public static void reportDocData(int action,int pagType,NewsItem item,ContentValues extra) {
        // The entity comes from EntityMapper.toEntity, and the card is left at 0.
        UserActionBuilder build = new UserActionBuilder();
        build.setActionMethod(action).setPage(pagType);
        build.setEntity(EntityMapper.toEntity(item));
        if(extra != null && extra.size() > 0) {
            build.setContext(extra);
        }
        build.build().report();
    }

    /**
     * A null card info sends nothing. Otherwise the card name and its runTime go into the context
     * as card_name and duration.
     */
    public static void reportCard(int method, PageCardInfo c) {
        if(c != null) {
            UserActionBuilder builder = new UserActionBuilder();
            builder.setActionMethod(method);
            builder.setPage(c.page);
            builder.setCard(c.card);
            Entity entity = new Entity();
            entity.channelId = c.channelId;
            entity.channelFromId = c.channelFromId;
            ContentValues values = new ContentValues();
            values.put("card_name",c.cardName);
            values.put("duration",c.runTime);
            builder.setEntity(entity);
            builder.setContext(values);
            builder.build().report();
        }

    }

    /**
     * Fixed action 2203 on page 81, with the ctype as the only entity field.
     */
    public static void reportCtype2203(String ctype) {
        UserActionBuilder action = new UserActionBuilder();
        action.setActionMethod(2203);
        action.setPage(81);
        Entity entity = new Entity();
        entity.ctype = ctype;
        action.setEntity(entity);
        action.build().report();
    }

    /**
     * Fixed action 21 on page 34 with action id favorite_text.
     */
    public static void reportFavoriteText() {
        UserActionBuilder action = new UserActionBuilder();
        action.setActionMethod(21);
        action.setPage(34);
        Entity entity = new Entity();
        entity.actionId = "favorite_text";
        action.setEntity(entity);
        action.build().report();
    }

    // ---- The same reports under the names the newer screens call them by.

    public static void reportAction(int method) {
        // Page 0 is passed, which is also the builder's default.
        reportActionPage(method, 0);
    }

    public static void reportAction(int method, int page) {
        reportActionPage(method, page);
    }

    /**
     * Forwards to reportDoc, which always sends action 501 with method as the page and page as the
     * card.
     */
    public static void reportAction(int method, int page, NewsItem item) {
        reportDoc(method, page, item);
    }

    /**
     * The entity is set as given, null included.
     */
    public static void reportAction(int method, Entity entity) {
        new UserActionBuilder().setActionMethod(method).setEntity(entity).build().report();
    }

    public static void reportActionFrom(int method, String actionId) {
        // This and the next two methods forward unchanged to reportActionId.
        reportActionId(method, actionId);
    }

    public static void reportPageAction(int method, String actionId) {
        reportActionId(method, actionId);
    }

    public static void reportClick(int method, String actionId) {
        reportActionId(method, actionId);
    }

    public static void reportClick(int method, String actionId, int page) {
        // Forwards to reportActionIdPage with the page argument at the end.
        reportActionIdPage(method, actionId, page);
    }

    public static void reportClick(int method, int page, int card) {
        // Forwards to reportActionEntityType, which sends method, page and card only.
        reportActionEntityType(method, page, card);
    }

    /** A page was shown. */
    public static void reportPageView(int page, ContentValues values) {
        reportValues3001(page, values);
    }

    public static void reportEntity(int page, Entity entity) {
        // Card 0, action 801.
        reportEntityPage(page, 0, entity);
    }

    public static void reportCardClick(int page, int card, NewsItem item) {
        // A null item leads to a null entity, which reportEntityPage then leaves unset.
        reportEntityPage(page, card, item == null ? null : EntityMapper.toEntity(item));
    }

    public static void logAction(int method, ContentValues values, int page, int card) {
        // The argument order changes: values moves to the second position for reportDocUrlValues.
        reportDocUrlValues(method, values, page, card);
    }

    public static void logEntityClick(int page, int card, Entity entity) {
        // Action 701 through reportEntity701.
        reportEntity701(page, card, entity);
    }

    public static void logCardAction(int page, int card, NewsItem item, String groupId, String groupFromId,
                                     String actionId) {
        // This and reportItemClick both forward unchanged to reportDocUrl701.
        reportDocUrl701(page, card, item, groupId, groupFromId, actionId);
    }

    public static void reportItemClick(int page, int card, NewsItem item, String groupId, String groupFromId,
                                       String actionId) {
        reportDocUrl701(page, card, item, groupId, groupFromId, actionId);
    }

    public static void reportCardAction(int method, int page, NewsItem item, String actionId, String docId,
                                        int status, ContentValues values, int card) {
        // Forwards every argument unchanged to reportDocActionDetail.
        reportDocActionDetail(method, page, item, actionId, docId, status, values, card);
    }

    public static void reportShare(int method, int refer, int page, int card) {
        // This and reportShareAction both forward to reportFourCodes; refer ends up in
        // referSocial.
        reportFourCodes(method, refer, page, card);
    }

    public static void reportShareAction(int method, int refer, int page, int card) {
        reportFourCodes(method, refer, page, card);
    }

    public static void reportChannelClick(int method, int page, ChannelInfo2 channel, NewsItem item, String word,
                                          String sourceDocId) {
        // With no values passed, the event carries no context.
        reportDocWord(method, page, channel, item, word, sourceDocId, null);
    }

    public static void reportChannelClick(int method, int page, ChannelInfo2 channel, NewsItem item, String word,
                                          String sourceDocId, ContentValues values) {
        // This and the next two overloads forward unchanged to reportDocWord, which sends action
        // 301.
        reportDocWord(method, page, channel, item, word, sourceDocId, values);
    }

    public static void reportChannelBook(int method, int page, ChannelInfo2 channel, NewsItem item, String word,
                                         String sourceDocId, ContentValues values) {
        reportDocWord(method, page, channel, item, word, sourceDocId, values);
    }

    public static void reportChannelAction(int method, int page, ChannelInfo2 channel, NewsItem item, String word,
                                           String sourceDocId, ContentValues values) {
        reportDocWord(method, page, channel, item, word, sourceDocId, values);
    }

    public static void reportContentAction(int method, int page, NewsItem item, String actionId, String docId,
                                           ContentValues values) {
        // Forwards to reportDocDetail, which fixes the action at 501 and uses method as the page
        // and page as the card.
        reportDocDetail(method, page, item, actionId, values);
    }

    public static void reportPushSubscribe(int page, ChannelInfo2 channel, ReportParams params) {
        // Forwards to reportChannelPushLog, action 3123.
        reportChannelPushLog(page, channel, params);
    }

    public static void reportStockClick(int method, int page, String word, ChannelInfo2 channel) {
        // Goes to reportDocWord with no item, sourceDocId or values; channel must be non-null
        // there.
        reportDocWord(method, page, channel, null, word, null, null);
    }

    public static void reportTagClick(String tag, int page, int card) {
        // Forwards to reportTag802.
        reportTag802(tag, page, card);
    }

    public static void reportGroupAction(int method, String groupId, String groupFromId, int page) {
        // Reorders the arguments for reportGroupIdsPage, which turns null ids into "".
        reportGroupIdsPage(method, groupId, groupFromId, page);
    }

    public static void reportDocWithAction(int method, String actionId, NewsItem item) {
        // Reorders the arguments for reportDocActionId; page and card end up 0.
        reportDocActionId(method, actionId, item);
    }

    public static void reportDocIds(int page, String groupId, String groupFromId, String docId, String channelId,
                                    String metaValue, String impId, String fromId) {
        // The eight-argument overload goes through reportGroupIds, which returns to the
        // ten-argument reportDocIds with a null ctype and card 0.
        reportGroupIds(page, groupId, groupFromId, docId, channelId, metaValue, impId, fromId);
    }

    public static void report(int method, String actionId) {
        // Forwards to reportActionId.
        reportActionId(method, actionId);
    }

    /** Queues this action (the same as report()). */
    public void send() {
        // Calling this twice on one reporter queues the same message twice.
        report();
    }

    /**
     * 更简洁的上报入口
     */
    public static class ActionSender {
        /**
         * The builder is made together with the sender, while the entity is made only by the first
         * id setter. The method set in the constructor is applied only at send().
         */
        UserActionBuilder builder = new UserActionBuilder();
        private Entity entity;
        private int actionMethod = 0;

        /**
         * A method of 0 is accepted here but rejected later by send().
         */
        public ActionSender(int method) {
            actionMethod = method;
        }

        /**
         * Throws IllegalArgumentException when the method is 0. Exceptions raised while building
         * or reporting are printed, not rethrown. The entity is set even when no id setter ran,
         * leaving it null, and each call builds a new reporter from the same builder.
         */
        public void send(){
            if (actionMethod == 0){
                throw new IllegalArgumentException("should have a actionMethod");
            }
            if (builder != null){
                builder.setActionMethod(actionMethod);
                builder.setEntity(entity);
                try {
                    builder.build().report();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Written straight into the builder's field, the same as UserActionBuilder.setStatus.
         */
        public ActionSender setStatus(int status){
            builder.status = status;
            return this;
        }

        /**
         * Written straight into the builder's field; page, setPageId and the other aliases below
         * all end here.
         */
        public ActionSender setPage(int page){
            builder.page = page;
            return this;
        }

        public ActionSender setCard(int card) {
            builder.setCard(card);
            return this;
        }

        /**
         * Replaces the whole map by reference, discarding any values that putContext added
         * earlier.
         */
        public ActionSender setContext(ContentValues values){
            builder.context = values;
            return this;
        }

        /**
         * Unlike UserActionBuilder.setCompleteRate(int), this builds a CompleteRate message and
         * stores it in the builder's completeRate field: for example 30, 120 and 0.25 are sent as
         * one message.
         */
        public ActionSender setCompleteRate(int completeLength, int totalLength, double completeRate){
            CompleteRate rateObj = new CompleteRate();
            rateObj.completeLength = completeLength;
            rateObj.totalLength = totalLength;
            rateObj.completeRate = completeRate;
            builder.completeRate = rateObj;
            return this;
        }

        /**
         * Writes loginWay directly; a later UserActionBuilder.setCompleteRate(int) call would
         * overwrite it.
         */
        public ActionSender setLoginWay(int loginWay){
            builder.loginWay = loginWay;
            return this;
        }

        //如果有外部传入ContentValues的情况
        public ActionSender setExtras(ContentValues extra){
            // Same effect as setContext: the map replaces any existing one, so call it before the
            // putContext-based helpers or their values are lost.
            builder.context = extra;
            return this;
        }

        /**
         * Each entity setter below creates the Entity on first use, so setters can be chained in
         * any order and all of them fill the same object.
         */
        public ActionSender setActionId(String actionId){
            if (entity == null){
                entity = new Entity();
            }
            entity.actionId = actionId;
            return this;
        }

        public ActionSender setChannelId(String channelId){
            if (entity == null){
                entity = new Entity();
            }
            entity.channelId = channelId;
            return this;
        }
        public ActionSender setSourceDocId(String sourceDocId){
            if (entity == null){
                entity = new Entity();
            }
            entity.sourceDocId = sourceDocId;
            return this;
        }

        public ActionSender setChannelName(String channelName){
            if (entity == null){
                entity = new Entity();
            }
            entity.channelName = channelName;
            return this;
        }
        public ActionSender setChannelFromId(String channelFromId){
            if (entity == null){
                entity = new Entity();
            }
            entity.channelFromId = channelFromId;
            return this;
        }

        public ActionSender setGroupId(String groupId){
            if (entity == null){
                entity = new Entity();
            }
            entity.groupId = groupId;
            return this;
        }

        public ActionSender setGroupFromId(String groupFromId){
            if (entity == null){
                entity = new Entity();
            }
            entity.groupFromId = groupFromId;
            return this;
        }

        public ActionSender setCtype(String ctype){
            if (entity == null){
                entity = new Entity();
            }
            entity.ctype = ctype;
            return this;
        }

        public ActionSender setImpressionId(String impressId){
            if (entity == null){
                entity = new Entity();
            }
            entity.impressionId = impressId;
            return this;
        }

        public ActionSender setWord(String word){
            if (entity == null){
                entity = new Entity();
            }
            entity.word = word;
            return this;
        }
        public ActionSender setDocId(String docId){
            if (entity == null){
                entity = new Entity();
            }
            entity.docId = docId;
            return this;
        }
        public ActionSender setUrl(String url){
            if (entity == null){
                entity = new Entity();
            }
            entity.url = url;
            return this;
        }

        /**
         * This and the following short methods are aliases that forward to the setters above.
         */
        public ActionSender page(int page) {
            return setPage(page);
        }

        public ActionSender setPageId(int page) {
            return setPage(page);
        }

        public ActionSender card(int card) {
            return setCard(card);
        }

        /**
         * Despite its name, this sets the card.
         */
        public ActionSender actionSrc(int card) {
            return setCard(card);
        }

        public ActionSender setCardType(int card) {
            return setCard(card);
        }

        /**
         * The value is normalized through EntityMapper.normalizeCardType when report() runs.
         */
        public ActionSender setModule(int sourceType) {
            builder.setSourceType(sourceType);
            return this;
        }

        public ActionSender module(int sourceType) {
            return setModule(sourceType);
        }

        /**
         * The entity type is copied into the message as is; it defaults to 0.
         */
        public ActionSender setType(int entityType) {
            builder.entityType = entityType;
            return this;
        }

        public ActionSender setResult(int status) {
            return setStatus(status);
        }

        public ActionSender docId(String docId) {
            return setDocId(docId);
        }

        public ActionSender setItemId(String docId) {
            return setDocId(docId);
        }

        public ActionSender channelId(String channelId) {
            return setChannelId(channelId);
        }

        public ActionSender fromId(String channelFromId) {
            return setChannelFromId(channelFromId);
        }

        public ActionSender channelName(String channelName) {
            return setChannelName(channelName);
        }

        public ActionSender setImpId(String impressionId) {
            return setImpressionId(impressionId);
        }

        public ActionSender impId(String impressionId) {
            return setImpressionId(impressionId);
        }

        /**
         * The tag becomes the event's meta, not a context entry.
         */
        public ActionSender tag(String tag) {
            builder.setMeta(tag);
            return this;
        }

        /**
         * This and the following helpers add single context entries through putContext, each
         * converted to text first.
         */
        public ActionSender setSourceId(String sourceId) {
            return putContext("sourceId", sourceId);
        }

        public ActionSender setSourceName(String sourceName) {
            return putContext("sourceName", sourceName);
        }

        /**
         * An int is stored as text, so 2 becomes "2".
         */
        public ActionSender setDisplayType(int displayType) {
            return putContext("displayType", String.valueOf(displayType));
        }

        public ActionSender actionSource(String actionSrc) {
            return putContext("actionSrc", actionSrc);
        }

        /** The item's recommendation source, as the card's click report carries it. */
        public ActionSender reportSource(String source) {
            return putContext("source", source);
        }

        /** The report's action name (VideoPlayerReporter: clickPushListSubDoc for a push list's sub doc). */
        public ActionSender actionName(String name) {
            return putContext("actionName", name);
        }

        /** The title of the reported item (BookInfoActivity: the novel's name). */
        public ActionSender title(String title) {
            return putContext("title", title);
        }

        /** Ids of several reported items, a comma list (BookShelfActivity: the deleted books). */
        public ActionSender itemIds(String ids) {
            return putContext("itemIds", ids);
        }

        /**
         * Stored as text under the key progress, so 75 becomes "75".
         */
        public ActionSender playProgress(int progress) {
            return putContext("progress", String.valueOf(progress));
        }

        /** Adds one value to the context map, which is made on first use. */
        private ActionSender putContext(String key, String value) {
            // When a map was given through setContext or setExtras, the entry is written into that
            // same object the caller holds.
            if (builder.context == null) {
                builder.context = new ContentValues();
            }
            builder.context.put(key, value);
            return this;
        }
    }




    /**
     * The same chain under the name the older screens use.
     */
    public static class ActionLogBuilder extends ActionSender {
        /**
         * Adds nothing to ActionSender; it only passes the method on.
         */
        public ActionLogBuilder(int actionMethod) {
            super(actionMethod);
        }
    }

    /**
     * UserAction用构造器
     */
    public static class UserActionBuilder {
        /**
         * Plain holder read by UserActionReporter.report(). Strings default to "", ints to 0, and
         * the protobuf sub-messages and the entity to null.
         */
        private int actionMethod;
        private String attachment = "";
        private int sourceType;
        private int targetType;
        private CompleteRate completeRate;
        private int loginWay;
        private int referSocial;
        private int actionDurationMs;
        private int status;
        private AntiSpam antiSpam;
        private CommunicationLog communicationLog;
        private Entity entity;
        /**
         * null means no context array is built in report().
         */
        private ContentValues context = null;
        private int page;
        private int card;
        private int entityType = 0;
        private String rawJson = "";
        private String meta = "";

        /**
         * Sets again values the field initializers already give, so a new builder starts from
         * zeros and empty strings.
         */
        public UserActionBuilder() {
            page = 0;
            card = 0;
            attachment = "";
            targetType = 0;
            status = 0;
        }

        /**
         * The reporter keeps this builder by reference, so the values are read when report() runs,
         * not here.
         */
        public UserActionReporter build() {
            return new UserActionReporter(this);
        }

        public UserActionBuilder setSourceType(int sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        public UserActionBuilder setActionMethod(int actionMethod) {
            this.actionMethod = actionMethod;
            return this;
        }

        public UserActionBuilder setStatus(int status){
            this.status = status;
            return this;
        }

        public UserActionBuilder setRawJson(String rawJsonStr){
            this.rawJson = rawJsonStr;
            return this;
        }

        /**
         * A null entity is allowed and is copied into the message as null.
         */
        public UserActionBuilder setEntity(Entity e){
            this.entity = e;
            return this;
        }

        public UserActionBuilder setPage(int page) {
            this.page = page;
            return this;
        }

        public UserActionBuilder setCard(int num) {
            this.card = num;
            return this;
        }

        /**
         * The map is kept by reference; changes the caller makes before report() are sent.
         */
        public UserActionBuilder setContext(ContentValues context) {
            this.context = context;
            return this;
        }

        /**
         * The value goes into loginWay. The completeRate message field is filled only by direct
         * assignment, as ActionSender.setCompleteRate does.
         */
        public UserActionBuilder setCompleteRate(int completeRate) {
            this.loginWay = completeRate;
            return this;
        }

        public UserActionBuilder setActionDurationMs(int actionDurationMs) {
            this.actionDurationMs = actionDurationMs;
            return this;
        }

        /**
         * Later calls replace earlier ones, which is why the helpers set item meta after channel
         * meta.
         */
        public UserActionBuilder setMeta(String meta) {
            this.meta = meta;
            return this;
        }

        /**
         * Returns void, so it cannot be followed by further chained calls.
         */
        public void setReferSocial(int referSocial){
            this.referSocial = referSocial;
        }

        public UserActionBuilder setAntiSpam(AntiSpam antiSpam){
            this.antiSpam = antiSpam;
            return this;
        }

        /**
         * Returns void like setReferSocial; the log is copied into the message by report().
         */
        public void setCommunicationLog(CommunicationLog communicationLog){
            this.communicationLog = communicationLog;
        }
    }
}
