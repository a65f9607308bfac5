/*
 * Sends a form-encoded POST with the access token added as the query string and returns the
 * response body as UTF-8 text, read through FileUtil.
 */
package com.taldano.scan.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtil {

    /**
     * 百度 AI 接口：POST url?access_token=..，表单参数 params，返回响应文本
     */
    public static String post(String requestUrl, String accessToken, String params) throws IOException {
        // requestUrl is expected without a query of its own, because the token is appended as the
        // only query parameter.
        URL url = new URL(requestUrl + "?access_token=" + accessToken);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params.getBytes(StandardCharsets.UTF_8));
            }
            // Statuses of 400 and above are read from the error stream, so callers get the error
            // body as text instead of the IOException getInputStream would throw. A response with
            // no body at all yields null.
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) return null;
            try (InputStream body = in) {
                return FileUtil.readString(body);
            }
        } finally {
            // disconnect runs even when writing or reading throws, so the connection is always
            // released.
            connection.disconnect();
        }
    }
}
