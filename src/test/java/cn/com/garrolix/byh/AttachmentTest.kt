/*
 * Tests the attachment bridge of the web screen end to end. Downloads come from a MockWebServer
 * into the attachment directory, and answers reach the page as window.<callback>(json) scripts.
 * The tests cover toasts, the open-confirmation and progress dialogs, open and exist checks, and
 * the age-based cleanup when the SDKs start.
 */
package cn.com.garrolix.byh

import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import cn.com.garrolix.byh.app.Environment
import cn.com.garrolix.byh.app.WebViewActivity
import cn.com.garrolix.byh.attachment.FileDownloadTask
import cn.com.garrolix.byh.jsbrige.BrigeAttachment
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class AttachmentTest : AppTest() {
    /**
     * The bridge object the activity registered on its WebView under the name attachment.
     */
    private fun attachment(web: WebViewActivity) = webView(web).getJavascriptInterface("attachment") as BrigeAttachment

    /**
     * Clears the last evaluated script with an empty callJs first, so an answer left by an earlier
     * call with the same callback name cannot end the wait. The JSON is the text between
     * window.<callback>( and the final parenthesis.
     */
    private fun answer(web: WebViewActivity, callback: String, call: () -> Unit): JSONObject {
        web.callJs("", null)
        call()
        idleUntil { lastJs(web)!!.startsWith("window.$callback(") }
        return JSONObject(lastJs(web)!!.removePrefix("window.$callback(").removeSuffix(")"))
    }

    private fun download(web: WebViewActivity, url: String, notice: String, id: String = "f1") = answer(web, "downloadRslt") {
        attachment(web).downloadFile("{\"fileid\":\"$id\",\"fileext\":\"pdf\",\"url\":\"$url\",\"noticType\":\"$notice\"}")
    }

    @Test
    fun downloadSavesFileOnceAndAnswersPage() {
        val web = grantedWeb()
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("pdf-bytes"))
            val url = server.url("/files/f1").toString()
            val answer = download(web, url, "0")
            assertEquals(1, answer.getInt("rslt"))
            assertEquals(url, answer.getString("url"))
            assertEquals("文件下载完成！", toast())
            assertEquals("pdf-bytes", File(Environment.getAttachmentDirectory(app), "f1.pdf").readText())
            // The second download of the same id answers 1 from the saved file: the server, given
            // one response, sees one request.
            assertEquals(1, download(web, url, "0").getInt("rslt"))
            assertEquals(1, server.requestCount)
        }
    }

    @Test
    fun missingIdsAndFailedDownloadsAnswerZeroWithoutFile() {
        val web = grantedWeb()
        val missing = answer(web, "downloadRslt") { attachment(web).downloadFile("{\"fileext\":\"pdf\",\"url\":\"http://x\"}") }
        assertEquals(0, missing.getInt("rslt"))
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setResponseCode(404).setBody("gone"))
            assertEquals(0, download(web, server.url("/gone").toString(), "0", "f2").getInt("rslt"))
            assertEquals("文件下载失败！", toast())
            assertFalse(File(Environment.getAttachmentDirectory(app), "f2.pdf").exists())
            // After shutdown the connection itself fails, a different path from the 404, and it
            // still answers 0.
            server.shutdown()
            assertEquals(0, download(web, server.url("/down").toString(), "0", "f3").getInt("rslt"))
        }
    }

    @Test
    fun noticeOneShowsProgressThenOffersToOpen() {
        val web = grantedWeb()
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("doc"))
            assertEquals(1, download(web, server.url("/f4").toString(), "1", "f4").getInt("rslt"))
        }
        // Waits until the latest dialog has the MyDialog positive button, because the confirmation
        // can appear after the download answer.
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.my_dialog_positive) != null }
        val ask = ShadowDialog.getLatestDialog()
        assertTrue(ask.isShowing)
        ask.findViewById<View>(R.id.my_dialog_positive).performClick()
        val open = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        // A FileProvider content URI, whose path shows the file kept as .Attachment/f4.pdf under
        // the external cache root.
        assertEquals("content://cn.com.garrolix.byh.fileprovider/external_cache/.Attachment/f4.pdf", open.dataString)
    }

    @Test
    fun progressShowsCurrentSizeAgainstTotal() {
        consent()
        val web = web()
        val task = FileDownloadTask(web, app.cacheDir.path, "p", true, null)
        task.onPreExecute()
        // onProgressUpdate is protected, so reflection calls it with one Long array, the vararg
        // form. With 50 of 200 the bar shows 25 percent.
        FileDownloadTask::class.java.getDeclaredMethod("onProgressUpdate", Array<Long>::class.java)
            .apply { isAccessible = true }.invoke(task, arrayOf(1L, 50L, 200L))
        assertEquals(25, ShadowDialog.getLatestDialog().findViewById<ProgressBar>(R.id.progress_bar).progress)
    }

    @Test
    fun openAndExistAnswerWhetherTheAttachmentIsThere() {
        val web = grantedWeb()
        // The attachment's file name is fileid, a dot and fileext.
        File(Environment.getAttachmentDirectory(app), "f5.pdf").writeText("x")
        val opened = answer(web, "openFileRslt") { attachment(web).openFile("{\"fileid\":\"f5\",\"fileext\":\"pdf\"}") }
        assertTrue(opened.getBoolean("rslt"))
        val view = shadowOf(web).nextStartedActivity
        assertEquals("application/pdf", view.type)
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals("content", view.data!!.scheme)

        assertFalse(answer(web, "openFileRslt") { attachment(web).openFile("{\"fileid\":\"nope\",\"fileext\":\"pdf\"}") }.getBoolean("rslt"))
        assertEquals(app.getString(R.string.openFail), toast())
        // A fileext of .pdf still finds f5.pdf, so a leading dot in the extension is accepted.
        assertTrue(answer(web, "existFileRslt") { attachment(web).existFile("{\"fileid\":\"f5\",\"fileext\":\".pdf\"}") }.getBoolean("rslt"))
        assertFalse(answer(web, "existFileRslt") { attachment(web).existFile("{\"fileid\":\"nope\",\"fileext\":\"pdf\"}") }.getBoolean("rslt"))
    }

    @Test
    fun startingSdksCleansAttachmentsOlderThanThreeMonths() {
        val dir = Environment.getAttachmentDirectory(app)
        // 100L makes the product a Long, since 100*24*3600*1000 = 8,640,000,000 ms overflows Int.
        // A file 100 days old is removed and one 80 days old is kept, so the cutoff lies between.
        val old = File(dir, "old.pdf").apply { writeText("o"); setLastModified(System.currentTimeMillis() - 100L * 24 * 3600 * 1000) }
        val recent = File(dir, "new.pdf").apply { writeText("n"); setLastModified(System.currentTimeMillis() - 80L * 24 * 3600 * 1000) }
        // A directory with modification time 0 survives, so only files are subject to the age
        // check.
        val folder = File(dir, "sub").apply { mkdir(); setLastModified(0) }
        // Cleanup runs inside consent(), which calls initDependencies.
        consent()
        assertFalse(old.exists())
        assertTrue(recent.exists())
        assertTrue(folder.exists())
    }
}
