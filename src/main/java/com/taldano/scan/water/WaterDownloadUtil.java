/*
 * Downloads a URL into a directory with OkHttp. get returns one shared instance with a single
 * client, and download enqueues the request and streams the response body into a file named after
 * the URL's last path segment. Progress, success or failure is reported to an OnDownloadListener.
 * An unparsable URL fails synchronously on the caller's thread.
 */
package com.taldano.scan.water;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载，回调在子线程
 */
public class WaterDownloadUtil {
    /**
     * Created lazily under the class lock in get, so every caller shares one client and its
     * connection pool.
     */
    private static WaterDownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient = new OkHttpClient();

    public static synchronized WaterDownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new WaterDownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * @param url     下载地址
     * @param saveDir 保存目录，文件名取 url 最后一段
     */
    public void download(final String url, final String saveDir, final OnDownloadListener listener) {
        // HttpUrl.parse returns null for malformed or non-http(s) URLs; the listener then hears of
        // the failure immediately, before download returns.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            listener.onDownloadFailed();
            return;
        }
        Request request = new Request.Builder().url(httpUrl).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                ResponseBody body = response.body();
                // A non-2xx status or a missing body counts as failure, and the response is closed
                // first so its connection is released.
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    listener.onDownloadFailed();
                    return;
                }
                File dir = new File(saveDir);
                // If the directory cannot be created, opening the file below throws, and that is
                // handled as a failed download.
                if (!dir.exists()) dir.mkdirs();
                List<String> segments = httpUrl.pathSegments();
                // A path /a/b.jpg gives b.jpg. A path ending in a slash has an empty last segment,
                // so the file is named download instead. An existing file with the same name is
                // overwritten.
                String name = segments.get(segments.size() - 1);
                File file = new File(dir, name.isEmpty() ? "download" : name);
                // contentLength is -1 when the server sends no length; progress is then never
                // reported, only success or failure.
                long total = body.contentLength();
                try (InputStream is = body.byteStream(); OutputStream fos = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    long sum = 0;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percent of bytes received so far: 4096 of 16384 gives 25. sum * 100 is
                        // computed as a long, so large files do not overflow before the division.
                        // The same percent can repeat across several chunks.
                        if (total > 0) listener.onDownloading((int) (sum * 100 / total));
                    }
                } catch (IOException e) {
                    // Deletes the partial file, so a failed download leaves nothing behind.
                    file.delete();
                    listener.onDownloadFailed();
                    return;
                } finally {
                    // The response is closed on every path, and success is reported only after
                    // both streams and the response are closed.
                    response.close();
                }
                listener.onDownloadSuccess(file.getAbsolutePath());
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(String path);

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
