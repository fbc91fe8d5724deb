/*
 * Holds the request-signing key and the WeChat app id as constants.
 */
package com.evnofen.utils;

public class Constant {
    //请求加密key
    public final static String KEY = "YOUR_REQUEST_SIGN_KEY";
    //微信api id
    public final static String APP_ID = "YOUR_WECHAT_APP_ID";
}
