/*
 * Keeps app-wide settings in one preference store named global_pref, read and written through
 * typed getters and setters with fixed keys and defaults. init must run before the first
 * getInstance, because the constructor reads the static context; getInstance throws
 * IllegalStateException while that context is null.
 */
package unnamed;

import android.content.Context;

public class GlobalPreference extends PrefStore{

    private static Context context;

    public static void init() {
        context = CommonBusinessModule.getInstance().getContext();
    }

    private static void checkInitialized() {
        if (context == null) {
            throw new IllegalStateException("Application is null, Have to call start first");
        }
    }


    private static GlobalPreference instance;

    /**
     * Reads the static context at construction, so a later init call does not change a store
     * already built.
     */
    protected GlobalPreference() {
        super("global_pref", context);
    }

    public static GlobalPreference getInstance() {
        checkInitialized();
        // The lock is taken only while no instance exists; the inner check keeps a second waiting
        // thread from building another.
        if (instance == null) {
            synchronized (GlobalPreference.class) {
                if (instance == null) {
                    instance = new GlobalPreference();
                }
            }
        }
        return instance;
    }

    public String getInstallTrials() {
        return getString("tinker_install_trials", "");
    }

    public void setInstallTrials(String installTrials) {
        setString("tinker_install_trials", installTrials);
    }

    public String getPatchVersion() {
        return getString("tinker_patch_version", "");
    }

    public void setPatchVersion(String patchVersion) {
        setString("tinker_patch_version", patchVersion);
    }

    public boolean isTopNewsSettingEnable() {
        // Defaults to true when the key is absent.
        return getBoolean("top_news_setting_enable", true);
    }

    public void setTopNewsSettingEnable(boolean enable) {
        setBoolean("top_news_setting_enable", enable);
    }

    public String getWeatherAddr() {
        return getString("weather_addr", "");
    }

    public void setWeatherAddr(String addr) {
        setString("weather_addr", addr);
    }

    public void setAlreadyShowPushTipDialog(boolean b) {
        setBoolean("already_show_push_tip_dialog", b);
    }

    public boolean isAlreadyShowPushTipDialog() {
        return getBoolean("already_show_push_tip_dialog", false);
    }

    public void setSkinTypeId(String id) {
        setString("skin_type_id", id);
    }

    /**
     * The caller's argument serves as the default when no skin id is stored.
     */
    public String getSkinTypeId(String id) {
        return getString("skin_type_id", id);
    }

    public boolean isAllowSetSpecialSkinSkin() {
        return getBoolean("allow_set_special_skin_skin", true);
    }

    public void setAllowSetSpecialSkinSkin(boolean enable) {
        setBoolean("allow_set_special_skin_skin", enable);
    }

    public void setSpecialSkinEnable(boolean enable) {
        setBoolean("special_skin_enable", enable);
    }

    public boolean isSpecialSkinEnable() {
        return getBoolean("special_skin_enable", false);
    }

    public void setNeedLoadedUserUpgrade(boolean needLoadedUserUpgrade) {
        setBoolean("need_loaded_user_upgrade", needLoadedUserUpgrade);
    }

    public boolean isNeedLoadedUserUpgrade() {
        return getBoolean("need_loaded_user_upgrade", false);
    }

    /**
     * Returns 0 when no old version code has been stored.
     */
    public int getOldVersionCode() {
        return getInt("old_version_code", 0);
    }

    public void setOldVersionCode(int oldVersionCode) {
        setInt("old_version_code", oldVersionCode);
    }

}
