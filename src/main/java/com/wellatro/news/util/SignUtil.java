/*
 * Declares two static native methods and nothing else; this class loads no native library itself.
 */
package com.wellatro.news.util;

import android.content.Context;

/**
 * Signs request data in the app's native library, which this build does not ship: a call
 * throws UnsatisfiedLinkError, which the callers catch.
 */
public class SignUtil {
    public static native String a(Context context, String data);

    public static native String sign(Context context, long userId, String deviceId);
}
