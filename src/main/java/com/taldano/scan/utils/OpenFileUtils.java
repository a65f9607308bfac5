/*
 * Opens a local file in another app. It guesses the MIME type from the extension, passes the file
 * as a content URI from PdfItextUtil.getFileProvider, and grants the receiving app read access.
 */
package com.taldano.scan.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class OpenFileUtils {

    /**
     * 用系统中能查看该类型文件的应用打开文件
     */
    public static void openFile(Context context, File file) {
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(PdfItextUtil.getFileProvider(context, file), mime != null ? mime : "*/*");
        // NEW_TASK lets a non-activity context start the viewer; the read grant lets the viewer
        // open the provider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Tt.show(context, "没有可以打开该文件的应用");
        }
    }
}
