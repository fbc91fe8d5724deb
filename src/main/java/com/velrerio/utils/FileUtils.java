/*
 * Builds a local file path from a URL: the URL's last path segment, placed in the app's external
 * private files directory.
 */
package com.velrerio.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileUtils {

    // 以url最后一段命名，放在应用外部私有目录
    public static File createTmpFile(Context context, String url) {
        String name = Uri.parse(url).getLastPathSegment();
        // Passing the name through File and getName keeps only its final component, so a decoded
        // segment that contains slashes cannot point into subdirectories. A URL with no path gives
        // a null name, and the File constructor then throws.
        return new File(context.getExternalFilesDir(null), new File(name).getName());
    }
}
