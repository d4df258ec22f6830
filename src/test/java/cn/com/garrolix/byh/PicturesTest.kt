/*
 * Drives the XrmImageData bridge of WebViewActivity through the camera, picker, upload, avatar and
 * gallery-save flows. Each flow starts with a bridge call. The screen then starts an activity or
 * asks for a permission, and the test answers through Robolectric shadows. Each flow ends in a
 * window callback script, read with lastJs. Stored pictures are looked up again through FileUtils
 * by the id the page received, which pins both the id format and where the bytes land.
 */
package cn.com.garrolix.byh

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import cn.com.garrolix.byh.app.WebViewActivity
import cn.com.garrolix.byh.utils.AppUtils
import cn.com.garrolix.byh.utils.FileUtils
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.json.JSONArray
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class PicturesTest : AppTest() {
    /**
     * Looks up the object the screen registered for the page under XrmImageData; the cast fails if
     * a different type is bound to that name.
     */
    private fun images(web: WebViewActivity) = webView(web).getJavascriptInterface("XrmImageData") as WebViewActivity.XrmImageData

    /**
     * Writes a fresh picture into cacheDir and returns a content URI of the kind a picker hands
     * back. getUriForFile throws unless this authority matches a declared provider whose paths
     * cover cacheDir.
     */
    private fun cacheUri(name: String): Uri =
        FileProvider.getUriForFile(app, "cn.com.garrolix.byh.fileprovider", File(app.cacheDir, name).apply { writeBytes(picture()) })

    /**
     * Strips the call prefix and the closing parenthesis, then reads either a JSON array or one
     * quoted string. For example, window.onAppImageTaked(["localId:a","localId:b"]) gives
     * [localId:a, localId:b], and window.onAppImageTaked("localId:x") gives [localId:x].
     */
    private fun storedIds(js: String, prefix: String = "window.onAppImageTaked("): List<String> {
        val arg = js.removePrefix(prefix).removeSuffix(")")
        return if (arg.startsWith("[")) JSONArray(arg).let { a -> (0 until a.length()).map { a.getString(it) } } else listOf(arg.trim('"'))
    }

    @Test
    fun takePhotoStoresPictureUnderLocalIdOrCancelsWithoutPermission() {
        // Consent is recorded but no permission is granted, so a camera denial under request code
        // 10002 must reach the page as a cancel.
        consent()
        val web = web()
        images(web).takePhoto()
        web.onRequestPermissionsResult(10002, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("window.onAppImageCanceled()", lastJs(web))

        grant()
        images(web).takeVuePhoto("camera", 0)
        val camera = nextForResult(web).intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val taken = picture()
        // Plays the camera app by writing the bytes to the EXTRA_OUTPUT URI. RESULT_OK carries no
        // data here, so the screen must read the picture back from that URI.
        app.contentResolver.openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(taken) }
        shadowOf(web).receiveResult(camera, Activity.RESULT_OK, null)
        val ids = storedIds(lastJs(web)!!)
        assertEquals(1, ids.size)
        // One shot is answered as a single id: localId: followed by a 36-character UUID-shaped
        // string. The part after the prefix is the key FileUtils stores the bytes under.
        assertTrue(ids[0].matches(Regex("localId:[0-9a-f-]{36}")))
        assertArrayEquals(taken, FileUtils.getFileById(ids[0].removePrefix("localId:"), app)!!.readBytes())
    }

    @Test
    fun choosePhotoAnswersArrayForSeveralAndCancelReachesPage() {
        val web = grantedWeb()
        images(web).choosePhoto(3)
        val picker = nextForResult(web).intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        // Several picks arrive in clipData rather than in data; both must be copied and answered
        // as an array.
        val chosen = ClipData.newRawUri("", cacheUri("a.jpg")).apply { addItem(ClipData.Item(cacheUri("b.jpg"))) }
        shadowOf(web).receiveResult(picker, Activity.RESULT_OK, Intent().apply { clipData = chosen })
        val ids = storedIds(lastJs(web)!!)
        assertEquals(2, ids.size)
        ids.forEach { assertNotNull(FileUtils.getFileById(it.removePrefix("localId:"), app)) }

        images(web).chooseVuePhoto("1")
        val single = nextForResult(web).intent
        // The default here is true, so this only passes if the screen explicitly puts
        // EXTRA_ALLOW_MULTIPLE as false for a count of 1.
        assertFalse(single.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true))
        shadowOf(web).receiveResult(single, Activity.RESULT_CANCELED, null)
        assertEquals("window.onAppImageCanceled()", lastJs(web))
    }

    @Test
    fun uploadPostsFormWithHeadersAndAnswersPage() {
        val web = grantedWeb()
        File(app.cacheDir, "src.jpg").writeBytes(picture())
        // Stores the picture under id img1, which the page then names as localId:img1 in the
        // upload list.
        FileUtils.copyPicToLocal(File(app.cacheDir, "src.jpg").path, "img1", app)
        AppUtils.setUserToken(app, "tok")
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("ok"))
            server.enqueue(MockResponse().setResponseCode(500).setBody("server broke"))
            AppUtils.setBaseServerUrl(app, server.url("/api/").toString())
            AppUtils.setTenantCode(app, "T1")

            // An explicit URL wins over the stored base URL. The reply comes later, so the test
            // idles until the success callback appears before reading the request.
            images(web).uploadPhoto("[\"localId:img1\"]", "{\"k\":1}", server.url("/up").toString())
            idleUntil { lastJs(web) == "window.onImageUploaded()" }
            val request = server.takeRequest()
            assertEquals("/up", request.path)
            assertEquals("Basic tok", request.getHeader("Authorization"))
            assertTrue(request.getHeader("User-Agent")!!.contains("\"appVersion\":\"2.4.5.22033001\""))
            val body = request.body.readUtf8()
            assertTrue(body.contains("name=\"data\"") && body.contains("{\"k\":1}"))
            assertTrue(body.contains("name=\"file\"; filename=\"img1\""))

            // An empty URL falls back to the stored base URL plus MultiplyFileUploadHandler.ashx,
            // with the tenant code as the query. The body of the 500 response is passed to
            // onImageUploadedError.
            images(web).uploadPhoto("[\"localId:img1\"]", "{}", "")
            idleUntil { lastJs(web)!!.startsWith("window.onImageUploadedError") }
            assertEquals("/api/MultiplyFileUploadHandler.ashx?tenantcode=T1", server.takeRequest().path)
            assertEquals("window.onImageUploadedError(\"server broke\")", lastJs(web))
        }
    }

    @Test
    fun avatarFromCameraIsCroppedAndAnsweredAsBase64() {
        val web = grantedWeb()
        // Item 0 of the two-item dialog starts request code 10005 and item 1 starts 10006. A
        // camera RESULT_OK then leads to the crop action rather than straight back to the page.
        images(web).getAvatar()
        val choice = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("拍照", choice.listView.adapter.getItem(0))
        assertEquals("选择照片", choice.listView.adapter.getItem(1))
        shadowOf(choice).clickOnItem(0)
        val camera = nextForResult(web)
        assertEquals(10005, camera.requestCode)
        shadowOf(web).receiveResult(camera.intent, Activity.RESULT_OK, null)
        val crop = nextForResult(web)
        assertEquals("com.android.camera.action.CROP", crop.intent.action)
        // The crop result is read from crop_img.jpg in cacheDir, so the test writes that file
        // first. The screen answers the page with the picture as base64 and then deletes the file.
        File(app.cacheDir, "crop_img.jpg").writeBytes(picture())
        shadowOf(web).receiveResult(crop.intent, Activity.RESULT_OK, null)
        val js = lastJs(web)!!
        assertTrue(js.startsWith("window.onAvatarChoosed({\"base64\":\""))
        assertFalse(File(app.cacheDir, "crop_img.jpg").exists())

        images(web).getAvatar()
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(1)
        val gallery = nextForResult(web)
        assertEquals(10006, gallery.requestCode)
        shadowOf(web).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null)
        assertEquals("window.onAppImageCanceled()", lastJs(web))
    }

    @Test
    fun imageToLocalDownloadsAndSavesIntoGallery() {
        val web = grantedWeb()
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody(Buffer().write(picture())))
            images(web).setImageToLocal(server.url("/pic.jpg").toString())
            assertEquals("/pic.jpg", server.takeRequest().path)
        }
        assertEquals("图片已存至相册", toast())
    }
}
