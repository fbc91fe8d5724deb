/*
 * Keeps the logged-in user in three preference keys: the user code, the password, and the profile
 * as JSON. Login state is just a non-empty user code.
 */
package com.evnofen.utils;

import android.text.TextUtils;

import com.evnofen.bean.UserInfoBean;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 登录用户信息（SharedPreferences保存）
 */
public class UserUtils {
    private static final String USER_CODE = "userCode";
    private static final String USER_PSW = "userPsw";
    private static final String USER_INFO = "userInfo";

    public static boolean isLogin() {
        return !TextUtils.isEmpty(getUserCode());
    }

    public static String getUserCode() {
        return (String) SharedPreferencesUtils.get(USER_CODE, "");
    }

    public static void setUserCode(String userCode) {
        // null is stored as an empty string, which isLogin treats as logged out.
        SharedPreferencesUtils.set(USER_CODE, userCode == null ? "" : userCode);
    }

    public static String getUserPsw() {
        return (String) SharedPreferencesUtils.get(USER_PSW, "");
    }

    public static void setUserPsw(String psw) {
        SharedPreferencesUtils.set(USER_PSW, psw == null ? "" : psw);
    }

    /**
     * Returns null when nothing is saved or the saved JSON no longer parses; a parse failure also
     * prints the stack trace.
     */
    public static UserInfoBean getUserInfo() {
        String json = (String) SharedPreferencesUtils.get(USER_INFO, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, UserInfoBean.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setUserInfo(UserInfoBean userInfo) {
        // Saving null writes an empty string, so the next getUserInfo returns null.
        SharedPreferencesUtils.set(USER_INFO, userInfo == null ? "" : new Gson().toJson(userInfo));
    }

    // 退出登录
    public static void exit() {
        // Clearing all three keys makes isLogin return false.
        setUserCode("");
        setUserPsw("");
        setUserInfo(null);
    }
}
