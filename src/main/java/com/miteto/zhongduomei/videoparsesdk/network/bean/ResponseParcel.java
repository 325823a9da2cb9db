/*
 * Plain bean for an answer's code and message; both are strings that stay null until set, so code
 * here is text, not the int of ResponseCode.
 */
package com.miteto.zhongduomei.videoparsesdk.network.bean;

/**
 * The code and message of a parse-service answer.
 */
public class ResponseParcel {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
