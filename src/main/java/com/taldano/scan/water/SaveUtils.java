/*
 * Copies a local file into the shared media collections through MediaStore. The two public methods
 * choose the image or video collection, the target folder and a fallback MIME type; save then
 * inserts an entry and streams the file's bytes into it.
 */
package com.taldano.scan.water;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把已下载的图片/视频存入系统相册（MediaStore）
 */
public class SaveUtils {

    public static void saveImgFileToAlbum(Context context, String path) {
        // image/jpeg is used only when the extension gives no type, so a .png file keeps
        // image/png.
        save(context, path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_PICTURES, "image/jpeg");
    }

    public static void saveVideoToAlbum(Context context, String path) {
        save(context, path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MOVIES, "video/mp4");
    }

    /**
     * Returns false when the path is not a regular file, the insert is refused, no output stream
     * opens, or the copy throws.
     */
    private static boolean save(Context context, String path, Uri collection, String dir, String defMime) {
        File file = new File(path);
        if (!file.isFile()) return false;
        // The MIME type comes from the file name's extension: clip.mp4 gives video/mp4.
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime != null ? mime : defMime);
        // RELATIVE_PATH exists only from Android 10 (Q), so older versions insert without a target
        // folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir);
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(collection, values);
        if (uri == null) return false;
        // try-with-resources closes both the file input and the MediaStore output, even when
        // copying throws.
        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null) return false;
            byte[] buf = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at the end of the file.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
