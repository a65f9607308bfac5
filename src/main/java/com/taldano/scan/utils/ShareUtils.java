/*
 * Sends text or a file to the system share chooser. Files go out as FileProvider content URIs from
 * PdfItextUtil, typed by their extension and with a read grant attached.
 */
package com.taldano.scan.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;

public class ShareUtils {

    public static void shareText(String text, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, "分享"));
    }

    /**
     * 通过 FileProvider 分享文件
     */
    public static void share(String path, Activity activity) {
        // A null or empty path does nothing, so no chooser opens.
        if (TextUtils.isEmpty(path)) return;
        File file = new File(path);
        // getFileExtensionFromUrl finds no extension for names with characters outside its URL
        // pattern, such as spaces, and mime then stays null.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
        if (mime == null) mime = path.toLowerCase().endsWith(".pdf") ? "application/pdf" : "*/*";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mime);
        intent.putExtra(Intent.EXTRA_STREAM, PdfItextUtil.getFileProvider(activity, file));
        // Without this grant, the receiving app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "分享"));
    }
}
