/*
 * Pairs each parse-service outcome with its integer code: 0 for SUCCESS and 9999 for
 * SERVER_EXCEPTION.
 */
package com.miteto.zhongduomei.videoparsesdk.network.bean;

/**
 * Answer codes of the parse service; code is the code the server sends.
 */
public enum ResponseCode {
    SUCCESS(0),
    SERVER_EXCEPTION(9999);

    public final int code;

    ResponseCode(int code) {
        this.code = code;
    }
}
