/*
 * Lists ad template codes, each with a flag marking video templates, and looks them up by code or
 * by declaration index.
 */
package unnamed;

public enum  AdType {
    AD_TP_101(101, false), // 横幅类文字
    AD_TP_103(103, false), // 横幅类大图
    AD_TP_104(104, false), // 横幅类图集
    AD_TP_105(105, true), // 横幅类视频
    AD_TP_107(107, false), // 泛屏推广
    AD_TP_117(117, false), // 评论浮标
    AD_TP_113(113, false), // 悬浮插件型
    AD_TP_140(140, false), // 消息推送
    AD_TP_121(121, true), // 横幅全屏视频
    AD_TP_111(111, false), // 开屏-静态图
    AD_TP_116(116, false), // 开屏-fla
    AD_TP_126(126, true), // 开屏-视频
    AD_TP_146(146, false), // 开屏-自定义
    AD_TP_156(156, false); // 开屏-push

    /**
     * Built once, so lookups don't copy values() on every call.
     */
    public static final AdType[] ALL = AdType.values();

    /** AssetType id */
    public final int code;
    /** 是否是视频型广告 */
    public final boolean flagged;

    AdType(int code, boolean flagged){
        this.code = code;
        this.flagged = flagged;
    }

    public static boolean isFlaggedByCode(int tp){
        // Unknown codes return false.
        boolean flagged = false;
        for(AdType item : ALL){
            if(tp == item.code){
                flagged = item.flagged;
                break;
            }
        }
        return flagged;
    }

    /**
     * 根据代码查找枚举项
     * @param code 广告模板类型
     */
    public static AdType fromCode(int code) {
        // Returns null for unknown codes.
        for (AdType item : ALL) {
            if (code == item.code)
                return item;
        }
        return null;
    }

    /**
     * 根据索引查找枚举项
     * @param idx 枚举项索引号
     */
    public static AdType fromIndex(int idx) {
        AdType result = null;
        // Indices follow declaration order, not code order: index 5 is AD_TP_117 and 6 is
        // AD_TP_113; an out-of-range index gives null.
        if(idx >= 0 && idx < ALL.length){
            result = ALL[idx];
        }
        return result;
    }
}
