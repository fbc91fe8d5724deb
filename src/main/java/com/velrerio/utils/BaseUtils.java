/*
 * Static helpers for device and app info, dialing, phone-number checks, date formatting and pixel
 * sizes.
 */
package com.velrerio.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseUtils {

    // 设备标识（ANDROID_ID）
    public static String getImei(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing ANDROID_ID becomes an empty string, never null.
        return id == null ? "" : id;
    }

    /**
     * Returns 0 if the package lookup fails, just as getAppVersionName returns an empty string.
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getPhoneInfo() {
        return Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    // 跳转拨号界面
    public static void callPhone(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    public static boolean isMobileNO(String mobile) {
        // Requires eleven digits: a 1, then 3 to 9, then nine more. 13800000000 passes, while
        // 12800000000, a ten-digit number and null fail.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    // 秒级时间戳转yyyy-MM-dd HH:mm:ss
    public static String getDateToTimeString(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Seconds become milliseconds, so "0" prints the epoch in the device time zone;
        // non-numeric or null input throws NumberFormatException.
        return format.format(new Date(Long.parseLong(time) * 1000));
    }

    public static int dipToPixels(Context context, int dip) {
        // Adding 0.5 rounds to the nearest pixel: 3 dip at density 1.5 is 4.5, giving 5 instead of
        // 4.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
