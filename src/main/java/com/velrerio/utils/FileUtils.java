package com.velrerio.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    // 以url最后一段命名，放在应用外部私有目录（不可用时用缓存目录）
    public static File createTmpFile(Context context, String url) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = "download.tmp";
        }
        return new File(dir, new File(name).getName());
    }
}
