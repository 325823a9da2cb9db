// Stand-in for the Tencent Weibo SDK (com.tencent.weibo.sdk.android.model.ModelResult): the answer to a Weibo call.
package com.tencent.weibo.sdk.android.model;

public class ModelResult {

    private boolean success;
    private boolean expires;
    private String error_message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isExpires() {
        return expires;
    }

    public void setExpires(boolean expires) {
        this.expires = expires;
    }

    public String getError_message() {
        return error_message;
    }

    public void setError_message(String errorMessage) {
        this.error_message = errorMessage;
    }
}
