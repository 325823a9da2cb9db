/*
 * Holds the single RequestManager, created when this class is first initialized.
 */
package com.miteto.zhongduomei.videoparsesdk.network;

/**
 * 持有 RequestManager 单例
 */
final class RequestManagerHolder {
    static final RequestManager INSTANCE = new RequestManager((byte) 0);
}
