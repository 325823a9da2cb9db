/*
 * Answers whether the app runs on an emulator, on a rooted device or under Xposed, and formats CPU
 * details. Each answer comes from private probes: file existence tests, reads of /proc files,
 * comparisons of Build fields, and comparisons of telephony values against fixed lists. The
 * subscriber ID, line number and device ID are cached in static fields. The telephony probes fill
 * these on first use, but only when the value is empty and READ_PHONE_STATE is granted;
 * loadTelephonyInfo can also fill them up front. isEmulator joins the probes with ||, so it stops
 * at the first one that matches.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class EmulatorDetector {
    /**
     * Each list below is matched by exactly one probe. The phone numbers, device IDs and
     * subscriber IDs are compared ignoring case against the cached telephony values, the path
     * lists are tested for existence, and hardwareKeywords are searched as substrings of /proc
     * files.
     */
    private static String[] emulatorPhoneNumbers = new String[] {
            "15555215554", "15555215556", "15555215558", "15555215560",
            "15555215562", "15555215564", "15555215566", "15555215568",
            "15555215570", "15555215572", "15555215574", "15555215576",
            "15555215578", "15555215580", "15555215582", "15555215584"
    };
    private static String[] emulatorDeviceIds = new String[] {
            "000000000000000",
            "e21833235b6eef10",
            "012345678912345"
    };
    private static String[] emulatorSubscriberIds = new String[] {
            "310260000000000"
    };
    private static String[] qemuSocketPaths = new String[] {
            "/dev/socket/qemud",
            "/dev/qemu_pipe"
    };
    private static String[] qemuFilePaths = new String[] {
            "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/system/bin/qemu-props"
    };
    private static String[] genymotionSocketPaths = new String[] {
            "/dev/socket/genyd",
            "/dev/socket/baseband_genyd"
    };
    private static String[] hardwareKeywords = new String[] {
            "goldfish"
    };
    public static class SystemProperty {
        public String name;
        public String defaultValue;
        public SystemProperty(String pName, String pDefaultVal) {
            this.name = pName;
            this.defaultValue = pDefaultVal;
        }
    }
    private static SystemProperty[] qemuProperties = new SystemProperty[] {
            new SystemProperty("start.svc.qemud", null),
            new SystemProperty("start.svc.qemu-props", null),
            new SystemProperty("qemu.hw.mainkeys", null),
            new SystemProperty("qemu.sf.fake_camera", null),
            new SystemProperty("qemu.sf.lcd_density", null),

            new SystemProperty("ro.bootloader", "unknown"),
            new SystemProperty("ro.bootmode", "unknown"),
            new SystemProperty("ro.hardware", "goldfish"),
            new SystemProperty("ro.kernel.android.qemud", null),
            new SystemProperty("ro.kernel.qemu.gles", null),
            new SystemProperty("ro.kernel.qemu", "1"),
            new SystemProperty("ro.product.device", "generic"),
            new SystemProperty("ro.product.model", "sdk"),
            new SystemProperty("ro.product.name", "sdk"),
            new SystemProperty("ro.serialno", null)
    };

    /**
     * Cached telephony values shared by the three telephony probes and loadTelephonyInfo. A null
     * or empty value makes the next probe query TelephonyManager again.
     */
    private static String subscriberId;
    private static String lineNumber;
    private static String deviceId;

    private static int retryCount = 5;

    /**
     * Returns true as soon as any listed path exists; only existence counts, and the file is never
     * opened. hasQemuFiles and hasGenymotionSockets apply the same test to their own lists.
     */
    private static boolean hasQemuSockets() {
        int match = 0;
        for (String path : qemuSocketPaths) {
            File f = new File(path);
            if (f.exists()) {
                match = 1;
                break;
            }
        }
        return match == 1;
    }

    private static boolean hasQemuFiles() {
        int match = 0;
        for (String path : qemuFilePaths) {
            File f = new File(path);
            if (f.exists()) {
                match = 1;
                break;
            }
        }
        return match == 1;
    }

    private static boolean hasGenymotionSockets() {
        int match = 0;
        for (String path : genymotionSocketPaths) {
            File f = new File(path);
            if (f.exists()) {
                match = 1;
                break;
            }
        }
        return match == 1;
    }

    /**
     * Reads at most the first 1024 bytes of each readable file and searches them for any
     * hardwareKeywords entry, so a keyword lying past that point is not found.
     */
    private static boolean hasGoldfishDriver() {
        int match = 0;
        final File[] files = new File[] {
                new File("/proc/tty/drivers"),
                new File("/proc/cpuinfo")
        };
        for (File property_file : files) {
            if (property_file.exists() && property_file.canRead()) {
                byte[] bytes = new byte[1024];
                // A failed read is only logged. The buffer is still scanned, so a partial read can
                // still produce a match.
                try {
                    InputStream is = new FileInputStream(property_file);
                    is.read(bytes);
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String property = new String(bytes);
                for (String known_qemu_cpu_info : hardwareKeywords) {
                    if (property.indexOf(known_qemu_cpu_info) != -1) {
                        match = 1;
                        break;
                    }
                }
            }
            // Stops after the first file that matches, so /proc/cpuinfo is read only when
            // /proc/tty/drivers gives no match.
            if (match == 1) {
                break;
            }
        }
        return match == 1;
    }

    /**
     * Fetches the line number only when the cache is empty and READ_PHONE_STATE is granted. Any
     * exception goes to Logger.a, and the check then continues with whatever is cached.
     */
    private static boolean hasEmulatorPhoneNumber(Context context) {
        try {
            if (TextUtils.isEmpty(lineNumber) && PermissionUtils.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                lineNumber = telephonyManager.getLine1Number();
            }
        } catch (Exception ce) {
            Logger.a(ce.getMessage());
        }
        // equalsIgnoreCase returns false for null, so a line number that is missing or was never
        // read matches nothing, and the probe returns false.
        for (String line : emulatorPhoneNumbers) {
            if (line.equalsIgnoreCase(lineNumber)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same lazy fetch and ignore-case match as hasEmulatorPhoneNumber, here on the device
     * ID; hasEmulatorSubscriberId below does the same with the subscriber ID.
     */
    private static boolean hasEmulatorDeviceId(Context context) {
        try {
            if (TextUtils.isEmpty(deviceId) && PermissionUtils.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = telephonyManager.getDeviceId();
            }
        } catch (Exception ce) {
            Logger.a(ce.getMessage());
        }
        for (String id : emulatorDeviceIds) {
            if (id.equalsIgnoreCase(deviceId)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasEmulatorSubscriberId(Context context) {
        try {
            if (TextUtils.isEmpty(subscriberId) && PermissionUtils.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                subscriberId = telephonyManager.getSubscriberId();
            }
        } catch (Exception ce) {
            Logger.a(ce.getMessage());
        }
        for (String imsi : emulatorSubscriberIds) {
            if (imsi.equalsIgnoreCase(subscriberId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if any one of the six Build fields equals its listed value. compareTo returning
     * 0 is a case-sensitive equality test, so a brand of "Generic" would not match.
     */
    private static boolean hasEmulatorBuildProps() {
        final String board = Build.BOARD, brand = Build.BRAND,
                device = Build.DEVICE, hardware = Build.HARDWARE,
                model = Build.MODEL, product = Build.PRODUCT;
        return (("unknown".compareTo(board) == 0)
                || ("generic".compareTo(brand) == 0)
                || ("generic".compareTo(device) == 0)
                || ("sdk".compareTo(model) == 0)
                || ("sdk".compareTo(product) == 0)
                || ("goldfish".compareTo(hardware) == 0));
    }

    /**
     * Unlike the other telephony probes, this one reads the network operator name with no
     * permission check and no try block. It matches "android" ignoring case.
     */
    private static boolean hasAndroidOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getNetworkOperatorName();
        return "android".equalsIgnoreCase(operator);
    }

    /**
     * Returns 1 when a file named su exists in any listed directory; each path ends in a slash, so
     * "/system/xbin/" becomes "/system/xbin/su". isRooted turns the 1 or 0 into a boolean.
     */
    private static int hasSuBinary() {
        String[] paths = {"/sbin/", "/system/bin/",
                "/system/xbin/", "/data/local/xbin/",
                "/data/local/bin/", "/system/sd/xbin/",
                "/system/bin/failsafe/",
                "/data/local/"};
        for (String path : paths) {
            boolean isExist = new File(path + "su").exists();
            if (isExist) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Returns 1 if app_process.orig exists. Otherwise it scans the memory map of the current
     * process line by line for XposedBridge.jar, and any Throwable while reading ends the scan
     * with 0.
     */
    private static int hasXposed() {
        String xposedJarFullPath = "/system/bin/app_process.orig";
        boolean isExist = new File(xposedJarFullPath).exists();
        if (isExist) {
            return 1;
        }

        File mapsFile = new File("/proc/self/maps");
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(mapsFile));
            String line;
            while ((line = br.readLine()) != null) {
                if (line.contains("XposedBridge.jar")) {
                    return 1;
                }
            }
        } catch (Throwable e) {
        } finally {
            // Closing in finally releases the reader even when the loop returns early on a match.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
        return 0;
    }

    /**
     * CPU Info
     *
     * @return CPU information, includes key:value pairs of Hardware and Processor
     */
    public static String getCpuInfo() {
        // Maps key to value for each /proc/cpuinfo line that contains ": ". A later line with the
        // same key overwrites the earlier one, so only the last value is kept.
        Map<String, String> cpuInfoMap = new HashMap<>();
        try {
            Scanner s = new Scanner(new File("/proc/cpuinfo"));
            while (s.hasNextLine()) {
                // For example, "Hardware\t: Qualcomm" splits into "Hardware\t" and "Qualcomm" and
                // is stored trimmed under the key "Hardware". Only the first two pieces are kept,
                // so any text after a second ": " is dropped.
                String[] vals = s.nextLine().split(": ");
                if (vals.length > 1) cpuInfoMap.put(vals[0].trim(), vals[1].trim());
            }
            s.close();

        } catch (Exception e) {
            Log.e("getCpuInfoMap", Log.getStackTraceString(e));
        }

        // A missing key leaves its part empty, and so does a file that could not be read, giving
        // "Hardware=; Processor=".
        return "Hardware=" + (cpuInfoMap.containsKey("Hardware") ? cpuInfoMap.get("Hardware") : "") +
                "; Processor=" + (cpuInfoMap.containsKey("Processor") ? cpuInfoMap.get("Processor") : "");
    }

    /**
     * Evaluated left to right with short-circuit ||, so a true probe skips all later ones,
     * including the TelephonyManager queries and the /proc reads.
     */
    public static boolean isEmulator(Context context) {
        return hasQemuSockets() || hasEmulatorBuildProps() || hasGenymotionSockets()
                || hasEmulatorDeviceId(context) || hasEmulatorSubscriberId(context)
                || hasEmulatorPhoneNumber(context) || hasQemuSockets() || hasGoldfishDriver()
                || hasQemuFiles() || hasAndroidOperator(context);
    }

    public static boolean isXposed() {
        return hasXposed() == 1;
    }

    public static boolean isRooted() {
        return hasSuBinary() == 1;
    }

    /**
     * Fills all three caches directly, with no READ_PHONE_STATE check and no exception handling.
     * Afterwards the probes use these values instead of querying again, unless a value came back
     * empty.
     */
    public static void loadTelephonyInfo(Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        subscriberId = telephonyManager.getSubscriberId();
        lineNumber = telephonyManager.getLine1Number();
        deviceId = telephonyManager.getDeviceId();
    }
}
