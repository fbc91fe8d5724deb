/*
 * Downloads a URL to a file on an OkHttp worker thread and reports progress, success or failure
 * through a main-thread Handler, so listener methods run on the UI thread. One lazily created
 * instance shares a single client. The body is copied in chunks of up to 8192 bytes, and a
 * progress event fires only when the whole-number percentage changes.
 */
package com.velrerio.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载，回调在主线程
 */
public class DownloadUtil {
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * synchronized so two first callers cannot create two instances.
     */
    public static synchronized DownloadUtil getInstance() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    public void download(String url, final File file, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                // An error status or missing body fails at once; the response is closed here
                // because the finally block below is not reached.
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    failed(listener);
                    return;
                }
                long total = body.contentLength();
                long sum = 0;
                int last = -1;
                byte[] buf = new byte[8192];
                int len;
                InputStream is = body.byteStream();
                FileOutputStream fos = null;
                try {
                    // FileOutputStream truncates any existing file before writing.
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // sum*100 is long arithmetic, so large files do not overflow. With total
                        // 20000 and full 8192-byte reads the percentages are 40, 81, then 100; an
                        // unknown length of -1 keeps progress at 0.
                        final int progress = total > 0 ? (int) (sum * 100 / total) : 0;
                        // Since progress only grows, a known length yields at most 101 posts.
                        if (progress != last) {
                            last = progress;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onDownloading(progress);
                                }
                            });
                        }
                    }
                    fos.flush();
                    // Success is posted only after the whole stream is written and flushed.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess(file.getAbsolutePath());
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    // A read or write error posts failure even if progress events were already
                    // sent.
                    failed(listener);
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Closing the response releases the connection whether copying succeeded or
                    // not.
                    response.close();
                }
            }
        });
    }

    /**
     * Posts failure to the main thread like the other callbacks; a null listener would throw
     * there.
     */
    private void failed(final OnDownloadListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFailed();
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(String path);

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
