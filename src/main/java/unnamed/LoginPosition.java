/*
 * Places from which a login can be started. Each one carries a position label and an optional
 * reminder text; three constants supply a reminder and the rest leave it null. JOKE_PUBLISH and
 * JOKE_VIEW share one label, so a label alone does not identify a constant.
 */
package unnamed;

public enum LoginPosition {
    UNKNOW("unknow"),

    COOKIE_FRFRESH("cookieRefresh"),
    LOGIN_CARD_HOME("logincard_home"),
    LOGIN_CARD_FAVOURITE("logincard_favorite", "快速登录收藏内容永久保存"),
    FULL_CONTENT("FullContent"),
    REQUEST_POSITION_COLLECT("request_position_collect", "快速登录收藏内容永久保存"),
    SETTING_LOGIN("setting_login"), // 设置->登录
    PAYFREEACTIVITY("PayFeeActivity"),
    COMMENT("AddCommentDialogBuilder", "快速登录后即可畅所欲言"),
    WEBVIEW_WEMEDIA("yidianhaolist_apply"),
    MINE_WEMEDIA("yidianhao_manage"),
    JOKE_PUBLISH("AddJokeDialogBuilder"),
    JOKE_VIEW("AddJokeDialogBuilder"),
    BOOKSHELF("BookShelf"),
    BOOKINFO("BookInfo"),
    BLOCK_IP("Block_Ip"),
    FM_PRE_PAY("fm_pre_pay"),
    FM_ALBUM_DETAIL("fm_album_detail"),
    PURCHASE_RECORD("Purchase_record");


    /**
     * Used by the constants that supply a reminder text.
     */
    LoginPosition(String position, String loginReminder) {
        this.position = position;
        this.loginReminder = loginReminder;
    }

    /**
     * Used by the constants with no reminder; loginReminder becomes null.
     */
    LoginPosition(String position) {
        this.position = position;
        this.loginReminder = null;
    }

    public String position;
    public String loginReminder;

    /**
     * Returns two lines rather than the bare label. For UNKNOW it is "position= unknow", a
     * newline, then "loginReminder= null", so any string compared against it must use that whole
     * form.
     */
    @Override
    public String toString() {
        return "position= " + this.position + "\n" +
                "loginReminder= " + this.loginReminder;
    }

    public String getPosition() {
        return position;
    }

    public String getLoginReminder() {
        return loginReminder;
    }
}
