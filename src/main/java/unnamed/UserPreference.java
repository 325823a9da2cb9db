/*
 * Keeps per-account settings in a preference store named after the account id, as user_<id>_pref.
 * getInstance reads the current account's id on every call and builds a new store when it differs
 * from the id last used, so each account reads its own values. init must set the static context
 * before the first store is built.
 */
package unnamed;

import android.content.Context;

public class UserPreference extends PrefStore{

    private static Context context;
    private static UserPreference instance;
    private static String userId = "";

    public UserPreference(String userId){
        super("user_" + userId + "_pref", context);
        // Assigns the static field through the instance; this records the id that getInstance
        // compares against.
        this.userId = userId;
    }

    public static void init() {
        context = CommonBusinessModule.getInstance().getContext();
    }

    public static UserPreference getInstance() {
        String tempId = String.valueOf(GlobalDataCache.getInstance().getAccount().userId);
        if (instance == null || !tempId.equals(userId)) {
            synchronized (UserPreference.class) {
                // Rechecked under the lock, so threads that saw the same account change do not
                // each build a store.
                if (instance == null || !tempId.equals(userId)){
                    instance = new UserPreference(tempId);
                }
            }
        }
        return instance;
    }


    public void setDefPayPlatform(int platform) {
        setInt("fm_def_pay_platform", platform);
    }


    public int getDefPayPlatform() {
        return getInt("fm_def_pay_platform", 0);
    }

    /**
     * Can only set the flag to true; no method here clears it.
     */
    public void setNovelSyncFlag(){
        setBoolean("novel_sync_flag", true);
    }

    public boolean isNovelSyncFlag() {
        return getBoolean("novel_sync_flag", false);
    }

    public void setNovelBookshelf(String novelMd5s) {
        setString("novel_bookshelf", novelMd5s);
    }

    public String getNovelBookshelf() {
        return getString("novel_bookshelf", "");
    }

    public String getJokePublishToken() {
        return getString("joke_publish_token","");
    }

    public void setJokePublishToken(String token) {
        setString("joke_publish_token", token);
    }


    public void setSyncLastTimeStamp(Long lastTimeStamp, int type) {
        // Joke-type items and all other items keep separate sync timestamps, each 0 until set.
        if(NewsItem.isJoke(type)) {
            setLong("sync_joke_last_time_stamp", lastTimeStamp);
        } else {
            setLong("sync_normal_last_time_stamp", lastTimeStamp);
        }

    }

    public long getSyncLastTimeStamp(int type) {
       if(NewsItem.isJoke(type)){
           return getLong("sync_joke_last_time_stamp", 0);
       } else {
           return getLong("sync_normal_last_time_stamp", 0);
       }
    }


    public void setEnablePush(boolean enable) {
        setBoolean("enable_push", enable);
    }

    public boolean isEnablePush() {
        return getBoolean("enable_push", true);
    }


    public void setYidianhaoGuideSuccess(boolean ifSuccess) {
        setBoolean("yidianhao_guide_success", ifSuccess);
    }

    public boolean isYidianhaoGuideSuccess() {
        return getBoolean("yidianhao_guide_success", false);
    }

    public void setPushClose() {
        // Stores the current time in milliseconds; getPushCloseTime returns 0 when it was never
        // set.
        setLong("push_close", System.currentTimeMillis());
    }

    public long getPushCloseTime() {
        return getLong("push_close", 0);
    }

    public void setLoginWay(int loginWay) {
        setInt("login_way", loginWay);
    }

    public int getLoginWay() {
        return getInt("login_way", 0);
    }

}
