package com.wellatro.news.report.protoc;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 用户登录方式
 */
@Retention(RetentionPolicy.SOURCE)
public @interface LoginWay {

    /**
     * 未知方式
     */
    int LOGINWAY_UNKNOWN = 0;

    /**
     * 游客登陆
     */
    int GUEST_LOGIN = 1;

    /**
     * QQ登陆
     */
    int QQ_LOGIN = 2;

    /**
     * 微信登陆
     */
    int WEIXIN_LOGIN = 3;

    /**
     * 微博登陆
     */
    int WEIBO_LOGIN = 4;

    /**
     * 小米账号登陆
     */
    int XIAOMI_LOGIN = 5;

    /**
     * 手机号登陆
     */
    int PHONE_LOGIN = 6;

    /**
     * 一点账号登陆
     */
    int WELLATRO_LOGIN = 7;

    /**
     * OPPO账号登陆
     */
    int OPPO_LOGIN = 8;

    /**
     * 快速登录
     */
    int FAST_LOGIN = 9;
}
