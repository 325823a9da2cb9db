// Stand-in for the Tencent Weibo SDK (com.tencent.weibo.sdk.android.network.HttpCallback): result of a Weibo call.
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {

    void onResult(Object result);
}
