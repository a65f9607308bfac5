/*
 * Builds a PDF from image files with iText. The constructor opens an A4 document that writes to
 * the target path, addImageToPdfCenterH adds one centered page per image, and close finishes the
 * file and passes it to the stored callback. Calls must follow that order, because pages can be
 * added only while the document is open. getFileProvider is also used by other classes to turn a
 * file into a shareable content URI.
 */
package com.taldano.scan.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.taldano.scan.ui.activity.moreimg.PDFCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 用 iText 把图片生成 PDF，每张图片一页
 */
public class PdfItextUtil {
    private final File file;
    private final Document document;
    private final PdfWriter writer;
    /**
     * Set by addImageToPdfCenterH and read only in close, so the file is handed over only once it
     * is complete.
     */
    private PDFCallback callback;

    public PdfItextUtil(String pdfPath) throws IOException, DocumentException {
        file = new File(pdfPath);
        document = new Document(PageSize.A4);
        // Creates the file at pdfPath at once, truncating any existing file; if this throws, the
        // document is never opened.
        writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
    }

    /**
     * 每张图片缩放到 width x height 以内，居中放在单独一页；文件在 close() 后交给 callback
     */
    public PdfItextUtil addImageToPdfCenterH(ArrayList<String> imgPaths, float width, float height, PDFCallback callback)
            throws IOException, DocumentException {
        this.callback = callback;
        // A null list adds no pages but still records the callback, so close will write a single
        // blank page.
        if (imgPaths == null) return this;
        Rectangle page = document.getPageSize();
        for (String path : imgPaths) {
            Image image = Image.getInstance(path);
            // scaleToFit keeps the aspect ratio: a 1000x500 image fitted into 400x400 becomes
            // 400x200.
            image.scaleToFit(width, height);
            // The absolute position is the image's lower-left corner, so half the leftover space
            // centers it. On A4 (595x842 pt), a 400x200 image lands at (97.5, 321).
            image.setAbsolutePosition((page.getWidth() - image.getScaledWidth()) / 2,
                    (page.getHeight() - image.getScaledHeight()) / 2);
            // Starting a new page before each add gives every image its own page; iText ignores
            // newPage on a page that is still empty, so the first image stays on page one.
            document.newPage();
            document.add(image);
        }
        return this;
    }

    public void close() {
        // A second close returns here, so the document is closed and the callback called at most
        // once.
        if (!document.isOpen()) return;
        // 没有图片时也输出一页空白，避免 iText 抛出 "The document has no pages"
        if (writer.getPageNumber() == 1) writer.setPageEmpty(false);
        document.close();
        // Runs after document.close, so the callback only ever sees a fully written file.
        if (callback != null) callback.ok(file);
    }

    /**
     * The authority is the package name plus .fileprovider. getUriForFile needs a FileProvider
     * registered under that authority and throws IllegalArgumentException for a file outside its
     * configured paths.
     */
    public static Uri getFileProvider(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
