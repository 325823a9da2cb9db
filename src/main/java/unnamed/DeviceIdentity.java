/*
 * Derives and persists device and guest identifiers: a generated guest name and a guest id kept in
 * the "guest_id" preferences file, a push token built from the MAC address and IMEI, and hashed
 * forms of the Android id, MAC and IMEI. init must run first, because it sets the Application and
 * SharedPreferences that the other methods share. Until then, preference reads return their
 * defaults and preference writes are skipped. Most values are cached in static fields after the
 * first lookup, so later calls return the same string until the process restarts or, for the guest
 * name, clearGuest runs.
 */
package unnamed;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceIdentity {
    private static final String TAG = DeviceIdentity.class.getSimpleName();
    public static String guestName = null;
    /**
     * Public cache for getDeviceHash; assigning it from outside changes what that method returns.
     */
    public static String hashedDeviceId = null;
    private static String hashedAndroidId = null;
    private static String hashedImei = null;
    private static String hashedMac = null;

    private static Application application;
    private static SharedPreferences prefs;
    private static String imei, androidId;

    public static void init() {
        application = CommonBusinessModule.getInstance().getApplication();
        prefs = application.getSharedPreferences("guest_id", Context.MODE_PRIVATE);
    }

    public static String getGuestName() {
        // Names of six characters or fewer count as missing, both in memory and in preferences, so
        // a new one is generated; generated names start with "HG_" and are much longer.
        if (guestName != null && guestName.length() > 6) {
            return guestName;
        }
        guestName = loadGuestName();
        if (guestName != null && guestName.length() > 6) {
            return guestName;
        }
        try {
            guestName = "HG_" + UUID.randomUUID().toString();
        } catch (Exception e) {
            // Used only if UUID generation throws: the name becomes the current time plus a random
            // number from 0 to 9999, with the generator seeded from the clock.
            Random random = new Random();
            random.setSeed(new Date().getTime());
            int randomNum = random.nextInt(10000);
            guestName = "HG_" + System.currentTimeMillis() + "-" + randomNum;
        }
        LogUtils.d2(TAG, "** guest name:" + guestName);
        // Persisting the new name lets the next process reuse it instead of generating another.
        saveGuestName(guestName);
        return guestName;
    }

    public static void setGuestId(long guestId) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("guest_id", guestId);
            editor.commit();
        }
    }

    public static long getGuestId() {
        // If the value was stored as an int, getLong throws ClassCastException; validateGuestId
        // catches that and reads the value through getLegacyGuestId.
        return prefs != null ? prefs.getLong("guest_id", -1L) : -1L;
    }

    public static long getLegacyGuestId() {
        return prefs != null ? prefs.getInt("guest_id", -1) : -1L;
    }

    public static void clearGuest() {
        saveGuestName(null);
        guestName = null;
    }

    public static void validateGuestId(long guestId) {
        long localGuestId;
        try {
            localGuestId = getGuestId();
        } catch (ClassCastException e) {
            localGuestId = getLegacyGuestId();
        }
        // The stored guest is dropped when it equals the given id or is below 1. For example,
        // local 42 with given 42 clears it, local 42 with given 7 keeps it, and local -1 clears
        // it.
        if (localGuestId == guestId || localGuestId < 1) {
            clearGuest();
            setGuestId(-1);
        }
    }

    private static String loadGuestName() {
        return prefs != null ? prefs.getString("guest_name", null) : null;
    }

    private static void saveGuestName(String name) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("guest_name", name);
            editor.commit();
        }
    }

    private static String buildPushTokenBase() {
        String macAddr = getMacAddress();
        boolean useDB = false;
        // getMacAddress returns "10:10:10:10:10:10" when no address is found, which becomes this
        // string once separators are stripped, so this flag marks a missing MAC.
        if (macAddr.equals("101010101010")) {
            useDB = true;
        }
        Pattern pattern = Pattern.compile("[^0-9a-zA-Z]");
        Matcher matcher = pattern.matcher(macAddr);
        // Separators and other non-alphanumerics are removed and letters upper-cased, so
        // "ab:cd:ef:01:02:03" becomes "ABCDEF010203".
        macAddr = matcher.replaceAll("").toUpperCase();
        String imei = getImei();
        if (TextUtils.isEmpty(imei)) {
            imei = "00000000";
            if (useDB) {
                UserInfo user = GlobalDataCache.getInstance().getAccount();
                if (user != null && user.userId > 0) {
                    // The user id is zero-padded to at least eight digits, so 42 becomes
                    // "00000042".
                    imei = String.format("%08d", user.userId);
                }
            }
        }
        return macAddr + imei;
    }

    public static String getPushToken() {
        // The token is built once and then read back from preferences, so a later change of MAC or
        // IMEI does not alter it.
        String pushToken = loadPushToken();
        if (TextUtils.isEmpty(pushToken)) {
            final String base = buildPushTokenBase();
            pushToken = "MMPP" + base;
            LogUtils.v(TAG, "pushtoken: " + pushToken);
            savePushToken(pushToken);
        }
        return pushToken;
    }

    public static String getPushTokenForType(String pushtype) {
        String prefix = "MMPP";
        switch (pushtype) {
            case "xiaomi":
                prefix = "MMPP";
                break;
            case "umeng":
                prefix = "UMPP";
                break;
            case "jpush":
                prefix = "JGPP";
                break;
        }
        String pushToken = getPushToken();
        // Every "MMPP" in the stored token is swapped for the type's prefix, and an unrecognised
        // type keeps "MMPP". The persisted token itself is not changed.
        pushToken = pushToken.replace("MMPP", prefix);
        LogUtils.v(TAG, "pushtype: " + pushtype + ", pushtoken: " + pushToken);
        return pushToken;
    }


    private static String loadPushToken() {
        return prefs != null ? prefs.getString("push_token", null) : null;
    }

    private static void savePushToken(String pushToken) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("push_token", pushToken);
            editor.commit();
        }
    }

    public static String getMacAddress() {
        String macAddr = readMacAddress(application);
        if (TextUtils.isEmpty(macAddr)) {
            macAddr = "10:10:10:10:10:10";
        }

        return macAddr;
    }

    public static String getImei() {
        try {
            // The telephony lookup runs only while the cached value is empty and the permission
            // check passes; any exception is logged and the fallback is used.
            if (TextUtils.isEmpty(imei) && PermissionUtils.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                PermissionRequester.request(application);
                final TelephonyManager telephonyManager =
                        (TelephonyManager) application.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                imei = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
        if (TextUtils.isEmpty(imei)) {
            // The fifteen-zero fallback is stored in the static cache, so later calls return it
            // without querying the telephony service again.
            imei = "000000000000000";
        }

        return imei;
    }

    public static String getDeviceId() {
        return getImei();
    }

    private static boolean needsWifiRescan(WifiManager wifi) {
        return false;
    }

    private static void releaseWifi(WifiManager wifi) {
    }

    private static String readWifiMac(WifiManager wifi) {
        WifiInfo info = wifi.getConnectionInfo();
        String macAddr = null;
        if (info != null && !TextUtils.isEmpty(info.getMacAddress())) {
            macAddr = info.getMacAddress();
        }

        return macAddr;
    }

    private static String readMacAddress(Context context) {
        String macAddr;
        // From Android M onward, the address comes from the wlan0 network interface instead of
        // WifiManager, with the same fallback string that getMacAddress uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            macAddr = getWlanMacAddress();
            LogUtils.v(TAG, "Mac = " + macAddr);
            if (TextUtils.isEmpty(macAddr)) {
                macAddr = "10:10:10:10:10:10";
            }
            return macAddr;
        }

        // read mac from wifi
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        macAddr = readWifiMac(wifi);
        if (!TextUtils.isEmpty(macAddr)) {
            return macAddr;
        }
        boolean needReleaseWifi = needsWifiRescan(wifi);
        // After the first failed read, up to three more reads follow, the last two each preceded
        // by a 100 ms sleep. If all of them fail, null is returned and getMacAddress substitutes
        // its fallback.
        for (int nTryTimes = 0; nTryTimes < 3; nTryTimes++) {
            if (nTryTimes > 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            macAddr = readWifiMac(wifi);
            if (!TextUtils.isEmpty(macAddr)) {
                break;
            }
        }

        if (needReleaseWifi) {
            releaseWifi(wifi);
        }

        return macAddr;
    }


    // 获取wlan0的MAC
    public static String getWlanMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0, matched in any case, is used; if there is none,
                // the method returns an empty string.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two upper-case hex digits and a colon, with negative bytes
                    // printed as unsigned. For example, bytes 0x0A and 0xFF give "0A:FF:" before
                    // the trailing colon is removed.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    public static boolean isWithinSampleWindow() {
        int currentDay = PrefsStore.getInt("log_invalid_day");
        if (currentDay < 1) {
            long time = System.currentTimeMillis();
            // The draw picks 1 to 20 and keeps it only if it is divisible by 3, so the stored
            // value is 0 or one of 3, 6, …, 18. A stored 0 fails the check above and is redrawn on
            // each call.
            currentDay = new Random(time).nextInt(20) + 1;
            currentDay = currentDay % 3 == 0 ? currentDay : 0;
            PrefsStore.putInt("log_invalid_day", currentDay);
        }

        long firstInit = PrefsStore.getLong("app_first_init");
        if (firstInit < 1) {
            PrefsStore.putLong("app_first_init", System.currentTimeMillis());
            // The first call records the first-init time and reports true.
            return true;
        } else {
            // days since first init, compared with the sampled day count
            final long dayOfCurrent = (System.currentTimeMillis() - firstInit) / (24 * 60 * 60 * 1000);
            LogUtils.v("***", "current day:" + dayOfCurrent);
            // Elapsed time is rounded down to whole days. With a stored count of 6, a first init
            // four days ago gives 4 < 6 and true, while a count of 0 gives false for any
            // non-negative elapsed time.
            return dayOfCurrent < currentDay;
        }
    }

    public static String getDeviceHash() {
        if (hashedDeviceId != null) {
            return hashedDeviceId;
        }
        String android_id = null;
        try {
            android_id = Settings.Secure.getString(application.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            // Ignore
        }

        // If ANDROID_ID could not be read, it is null and is concatenated as the text "null". The
        // combined string is hashed once and cached in hashedDeviceId.
        final String rawDeviceId = android_id + getImei()
                + Build.SERIAL + Build.BRAND;
        hashedDeviceId = CryptoUtils.hash(rawDeviceId);
        return hashedDeviceId;
    }

    public static void loadImei(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Overwrites the IMEI cache directly, so whenever this value is non-empty, getImei returns
        // it without its own permission check.
        imei = tm.getDeviceId();
    }

    public static String getAndroidId() {
        // Read once and cached; an empty result is retried on the next call.
        if (TextUtils.isEmpty(androidId)) {
            PermissionRequester.request(application);
            androidId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    public static String getHashedAndroidId() {
        // Each hashed getter hashes once and keeps the result, so a later change in the underlying
        // value is not reflected.
        if (hashedAndroidId == null) {
            hashedAndroidId = CryptoUtils.hash(getAndroidId());
        }
        return hashedAndroidId;
    }

    public static String getHashedMac() {
        if (hashedMac == null) {
            hashedMac = CryptoUtils.hash(getMacAddress());
        }
        return hashedMac;
    }

    public static String getHashedImei() {
        if (hashedImei == null) {
            hashedImei = CryptoUtils.hash(getDeviceId());
        }
        return hashedImei;
    }

}
