/*
 * Robolectric tests with native graphics for the scan-result screen and the PDF screen. A plain
 * host activity calls each screen's static start method, and the intent it fires (taken by
 * nextStarted) launches the real screen. `assertShares` checks the share chooser both screens
 * build. `givenFile` uses reflection to read which file the PDFView was handed, because rendering
 * cannot run here.
 */
package com.taldano.scan

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import com.github.barteksc.pdfviewer.PDFView
import com.itextpdf.text.Document
import com.itextpdf.text.Paragraph
import com.itextpdf.text.pdf.PdfName
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.PdfWriter
import com.taldano.scan.api.DBApi
import com.taldano.scan.ui.activity.PDFActivity
import com.taldano.scan.ui.activity.moreimg.ScanFinalResultActivity
import com.taldano.scan.weight.WaterMarkView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PdfTest {

    /**
     * A bare Activity used only as the context for the static start methods.
     */
    private fun host() = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** The send intent inside a share chooser: a PDF, the FileProvider Uri of [file], readable by the receiver. */
    private fun assertShares(chooser: Intent, file: File) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/pdf", send.type)
        // Equality with a FileProvider Uri for this authority means the file is exposed through
        // the app's provider and not as a raw path.
        assertEquals(FileProvider.getUriForFile(app, "com.taldano.scan.fileprovider", file),
            send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // A nonzero bit test means the receiving app gets read access to the Uri.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    /** The file the viewer was handed (pdfium has no JVM build, so rendering itself stops at the native open). */
    private fun PDFView.givenFile(): File? {
        // Returns null while no decoding task exists, meaning no file has been given yet. The file
        // is found by following the private fields decodingAsyncTask, then docSource, then file.
        val task = PDFView::class.java.getDeclaredField("decodingAsyncTask").apply { isAccessible = true }.get(this) ?: return null
        val source = task.javaClass.getDeclaredField("docSource").apply { isAccessible = true }.get(task)
        return source.javaClass.getDeclaredField("file").apply { isAccessible = true }.get(source) as File
    }

    /** The scanned pages become previews, a one-page-a-picture PDF, a type-11 record, a watermark and a share. */
    @Test
    fun scanPagesBecomeSharedPdf() {
        // Three pages with distinct colours, so each preview and PDF page comes from a separate
        // picture.
        val pages = arrayListOf(markedPage(0xFF0000), markedPage(0x0000FF), markedPage(0x00FF00))
        ScanFinalResultActivity.start(host(), pages)
        val screen = Robolectric.buildActivity(ScanFinalResultActivity::class.java, nextStarted()).setup().get()
        assertEquals("扫描结果", screen.findViewById<TextView>(R.id.tv_title).text)

        val previews = screen.findViewById<LinearLayout>(R.id.llImg)
        // Three pages give six children, and only the even indexes are checked as previews, so
        // each page adds two views.
        assertEquals(6, previews.childCount)
        for (i in 0 until 3) assertNotNull((previews.getChildAt(2 * i) as ImageView).drawable)

        // single() also asserts that exactly one database record was written.
        val record = DBApi.selectAll(app).single()
        assertEquals(11, record.type)
        val pdf = File(record.imgPath)
        // The record's words field holds the PDF's file name.
        assertEquals(pdf.name, record.words)
        assertEquals(File(app.getExternalFilesDir(null), "MyPdf"), pdf.parentFile)
        val reader = PdfReader(pdf.path)
        assertEquals(3, reader.numberOfPages)
        // Each of the three pages has an XObject resource, so each page carries an image.
        for (p in 1..3) assertTrue(reader.getPageResources(p).getAsDict(PdfName.XOBJECT) != null)
        reader.close()
        assertEquals(pdf, screen.findViewById<PDFView>(R.id.myPdfview).givenFile())

        val mark = screen.findViewById<WaterMarkView>(R.id.water_mark_view)
        // The watermark's private lines field is read by reflection to check the text it draws.
        val lines = WaterMarkView::class.java.getDeclaredField("lines").apply { isAccessible = true }.get(mark)
        assertEquals(listOf("文字识别", "2020.10.19", "12345678900"), lines)

        screen.findViewById<View>(R.id.share).performClick()
        // The share button offers the same PDF that the record points to.
        assertShares(shadowOf(screen).nextStartedActivity, pdf)
    }

    /** PDFActivity hands its file to the viewer after 2 s and shares it. */
    @Test
    fun pdfViewLoadsAndShares() {
        // mkdirs is needed so FileOutputStream can create the file under MyPdf.
        val pdf = File(app.getExternalFilesDir(null), "MyPdf/PDF_1.pdf").apply { parentFile!!.mkdirs() }
        // A one-paragraph document gives a minimal valid PDF for the screen to open.
        Document().also { PdfWriter.getInstance(it, FileOutputStream(pdf)); it.open(); it.add(Paragraph("page")); it.close() }
        PDFActivity.start(host(), pdf.path)
        val screen = Robolectric.buildActivity(PDFActivity::class.java, nextStarted()).setup().get()
        assertEquals("扫描结果", screen.findViewById<TextView>(R.id.tv_title).text)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.view).visibility)

        val viewer = screen.findViewById<PDFView>(R.id.myPdfview)
        // After 1900 ms nothing has been handed over, and 100 ms later it has, so the viewer gets
        // its file at the 2 s mark and not before 1.9 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(viewer.givenFile())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(pdf, viewer.givenFile())

        screen.findViewById<View>(R.id.share).performClick()
        assertShares(shadowOf(screen).nextStartedActivity, pdf)
    }
}
