/*
 * Hashes a string with a named MessageDigest algorithm and returns the digest as lowercase hex.
 */
package com.miteto.zhongduomei.videoparsesdk.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 单项加密工具：
 * 对字符串进行单向摘要
 */
public final class DigestUtil {

    /**
     * 提供对String类型进行加密的方法，算法为空时使用md5
     */
    public static String encrypt(String source, String algorithm) {
        if (source == null || "".equals(source.trim())) {
            throw new IllegalArgumentException("请输入要加密的内容");
        }
        // A blank algorithm means md5; a null algorithm throws NullPointerException at trim.
        if ("".equals(algorithm.trim())) {
            algorithm = "md5";
        }
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(source.getBytes("UTF8"));
            byte[] encryContext = md.digest();
            return toHexString(encryContext);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only after an unknown algorithm name or an unsupported UTF8 charset has been
        // printed, so callers get null.
        return null;
    }

    /**
     * 私有转换HexString的方法
     */
    private static String toHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Adding 0x100 to the unsigned byte forces three hex digits, and the last two are
            // kept, which gives a leading zero: byte 0x0A gives 10a then 0a, and byte -1 gives 1ff
            // then ff.
            sb.append(Integer.toHexString(0x0100 + (bytes[i] & 0x00FF)).substring(
                    1, 3));
        }
        return sb.toString();
    }

}
