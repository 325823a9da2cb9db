package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The signed-in account (AccountManager2.getAccount): ids, names and the account kind.
 * accountType 0 is a guest, 1 a mobile account, others a social sign-in.
 */
public class ChannelConfig implements Serializable {
    public long userId;
    public int accountType;
    public String userName;
    public String nickName;
    public String nickname;
    public String password;
    public String email;
    public String hgId;
    public String utk;
    public String wemediaId;

    private static ChannelConfig current;

    public static ChannelConfig getCurrent() {
        return current;
    }

    public static void setCurrent(ChannelConfig config) {
        current = config;
    }

    /** Forgets the cached current account (on sign-out). */
    public static void clearCache() {
        current = null;
    }

    public boolean isGuest() {
        return accountType == 0;
    }

    public boolean isLoggedIn() {
        return userId > 0 && !isGuest();
    }

    public boolean hasWemedia() {
        return !TextUtils.isEmpty(wemediaId);
    }
}
