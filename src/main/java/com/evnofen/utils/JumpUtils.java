/*
 * Starts the app's screens: the in-app WebViewActivity for a URL and title, the login screen, or
 * any activity class, optionally only after a login check.
 */
package com.evnofen.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evnofen.activity.LoginActivity;
import com.evnofen.activity.WebViewActivity;

public class JumpUtils {

    public static void jumpToBrowser(Context context, String url, String title){
        // TextUtils.isEmpty is true for null as well as an empty string, so a missing URL opens
        // nothing.
        if(!TextUtils.isEmpty(url)){
            Intent intent = new Intent(context, WebViewActivity.class);
            context.startActivity(intent.putExtra("url",url).putExtra("title",title));}
    }

    public static void jumpToBrowserNoTitle(Context context, String url, String title){
        if(!TextUtils.isEmpty(url)){
            Intent intent = new Intent(context, WebViewActivity.class);
            // Sends the same extras as jumpToBrowser plus noTitle set to true; the title is still
            // passed along.
            context.startActivity(intent.putExtra("url",url).putExtra("title",title).putExtra("noTitle",true));
    }}

    public static void jumpToLogin(Context context){
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    public static void jumpToClassByLogin(Context context,Class<?> cls){
        // Logged-out users are sent to the login screen instead of to cls.
        if(UserUtils.isLogin()){
            context.startActivity(new Intent(context, cls));
        }else {
            jumpToLogin(context);
        }
    }
    public static void jumpToClass(Context context,Class<?> cls){
            context.startActivity(new Intent(context, cls));
    }
}
