/*
 * Exercises WebViewActivity and the objects it binds into its page. It checks which URL the screen
 * loads and how its WebViewClient routes links, serves local ids and injects scripts. It also
 * covers what the device-info bridge keeps across screens, the smaller bridges, back-key handling,
 * subPath routing and the start-up permission request. Results are read from the shadow WebView,
 * chiefly the last script it evaluated, and from the intents the screen started.
 */
package cn.com.garrolix.byh

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import cn.com.garrolix.byh.app.WebViewActivity
import cn.com.garrolix.byh.jsbrige.BrigeAppInfo
import cn.com.garrolix.byh.utils.CryptographyUtils
import cn.com.garrolix.byh.utils.FileUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

class WebScreenTest : AppTest() {
    /**
     * Returns the object the screen registered for the page under the given name; callers cast it
     * to the bridge type they expect.
     */
    private fun bridge(activity: WebViewActivity, name: String): Any = webView(activity).getJavascriptInterface(name)

    @Test
    fun loadsReloadUrlElseStoredWebUrlElseDefault() {
        consent()
        grant()
        // With nothing stored and no KEY_URL, the screen loads its default login page.
        assertEquals("https://portal.example/debug/#/login", webView(web()).lastLoadedUrl)
        (bridge(web(), "XrmDeviceInfo") as WebViewActivity.XrmDeviceInfo).setWebUrl("https://stored.example/")
        // A URL set through setWebUrl is kept, so a new screen loads it; a KEY_URL extra takes
        // precedence over both.
        assertEquals("https://stored.example/", webView(web()).lastLoadedUrl)
        val intent = Intent(app, WebViewActivity::class.java).putExtra(WebViewActivity.KEY_URL, "https://reload.example/")
        assertEquals("https://reload.example/", webView(web(intent)).lastLoadedUrl)
    }

    @Test
    fun clientOpensOtherSchemesServesLocalIdsAndSetsBaseOnce() {
        consent()
        grant()
        val intent = Intent(app, WebViewActivity::class.java).setData(Uri.parse("byh://open?postId=42"))
        val web = web(intent)
        val client = webView(web).webViewClient
        val view = web.findViewById<WebView>(R.id.webview)
        // Returning false lets the WebView load https itself. tel: and market: links are handed to
        // the system as view intents, and the call returns true.
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://a.example/")))
        assertTrue(client.shouldOverrideUrlLoading(view, request("tel:10086")))
        val dial = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, dial.action)
        assertEquals("tel:10086", dial.dataString)
        assertTrue(client.shouldOverrideUrlLoading(view, request("market://details?id=x")))
        assertEquals("market://details?id=x", shadowOf(web).nextStartedActivity.dataString)

        val picture = File(app.cacheDir, "p.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        FileUtils.copyPicToLocal(picture.path, "id1", app)
        // A localid: request is answered with the bytes that copyPicToLocal stored under that id.
        val response = client.shouldInterceptRequest(view, request("localid:id1"))!!
        assertArrayEquals(byteArrayOf(1, 2, 3), response.data.readBytes())

        client.onPageFinished(view, "https://h.example/a/b?c=1")
        assertEquals("window.rt.setBaseURL('https://h.example')", lastJs(web))
        client.onPageStarted(view, "https://h.example/next", null)
        client.onPageFinished(view, "https://h.example/next")
        // The next finished page passes 42, the postId from the byh: data URI, to
        // getUrlWithDefaultBrowser.
        assertEquals("window.getUrlWithDefaultBrowser(\"42\")", lastJs(web))
        // Evaluating an empty script resets the last evaluated script, so the third finish can be
        // shown to run nothing: the base URL and the postId are each handed over only once.
        view.evaluateJavascript("", null)
        client.onPageStarted(view, "https://h.example/third", null)
        client.onPageFinished(view, "https://h.example/third")
        assertEquals("", lastJs(web))

        val local = web()
        webView(local).webViewClient.onPageFinished(view, "file:///data/h5/index.html")
        assertEquals("window.rt.setBaseURL('https://portal.example')", lastJs(local))
    }

    @Test
    fun deviceInfoIsKeptAcrossRestartsAndSetsPushAlias() {
        consent()
        grant()
        val info = bridge(web(), "XrmDeviceInfo") as WebViewActivity.XrmDeviceInfo
        info.setBaseUrl("https://api.example/")
        info.setUserToken("tok")
        info.setUserAuth("auth")
        info.setUserInfo("{\"n\":1}")
        info.setTenantCode("T1")
        info.setUserCode("u1")
        // A bridge on a fresh screen must return every value set earlier, so the values outlive
        // the screen that stored them.
        val again = bridge(web(), "XrmDeviceInfo") as WebViewActivity.XrmDeviceInfo
        assertEquals("https://api.example/", again.getBaseUrl())
        assertEquals("tok", again.getUserToken())
        assertEquals("auth", again.getUserAuth())
        assertEquals("{\"n\":1}", again.getUserInfo())
        assertEquals("T1", again.getTenantCode())
        assertEquals("u1", again.getUserCode())
        // Setting a user code broadcasts its MD5 as the push alias. An empty code broadcasts the
        // alias extra with a null value, and the bridge then reads the code back as empty.
        assertEquals(CryptographyUtils.encryptMD5("u1"), shadowOf(app).broadcastIntents.last().getStringExtra("alias"))
        again.setUserCode("")
        val deleted = shadowOf(app).broadcastIntents.last()
        assertTrue(deleted.hasExtra("alias"))
        assertNull(deleted.getStringExtra("alias"))
        assertEquals("", again.getUserCode())
    }

    @Test
    fun appInfoStatusBarAndBrowserBridges() {
        val web = grantedWeb()
        (bridge(web, BrigeAppInfo.BRIGE_NAME) as BrigeAppInfo).getVersionName()
        assertEquals("window.getVersitonRslt({\"versionName\":\"2.4.5.22033001\"})", lastJs(web))

        val statusBar = bridge(web, "XrmStatusBar") as WebViewActivity.XrmStatusBar
        web.window.decorView.systemUiVisibility = 0
        statusBar.setStatusBar()
        // setStatusBar turns on the light status bar flag from a cleared state, and the reported
        // height must be positive.
        assertTrue(web.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)
        assertTrue(statusBar.getStatusBarHeight() > 0)

        (bridge(web, "openWeb") as WebViewActivity.OpenWeb).openWebByUrl("https://b.example/")
        val browser = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE))
        assertEquals("https://b.example/", browser.dataString)
    }

    @Test
    fun backAsksPageThenGoesBackThenNeedsSecondPress() {
        val web = grantedWeb()
        val back = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)
        web.dispatchKeyEvent(back)
        // Back is first offered to the page as key code 4 and action 1, which are Android's
        // KEYCODE_BACK and ACTION_UP; the page's answer arrives in the callback.
        assertEquals("window.dispatchKeyEvent(4,1)", lastJs(web))
        // The answer true means the page handled the key. false, null and empty are treated as
        // unhandled: the screen goes back in history when it can, else warns with a toast, then
        // finishes on the next unhandled answer.
        webView(web).lastEvaluatedJavascriptCallback.onReceiveValue("true")
        assertEquals(0, webView(web).goBackInvocations)
        webView(web).setCanGoBack(true)
        webView(web).lastEvaluatedJavascriptCallback.onReceiveValue("false")
        assertEquals(1, webView(web).goBackInvocations)
        webView(web).setCanGoBack(false)
        webView(web).lastEvaluatedJavascriptCallback.onReceiveValue("null")
        assertEquals("再按一次返回键退出程序", toast())
        assertFalse(web.isFinishing)
        webView(web).lastEvaluatedJavascriptCallback.onReceiveValue("")
        assertTrue(web.isFinishing)
    }

    @Test
    fun subPathRoutesOnNewIntentAndAfterFirstPage() {
        consent()
        grant()
        val route = "{\"subPath\":\"/msg/1\"}"
        val controller = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent(app, WebViewActivity::class.java).putExtra(WebViewActivity.KEY_SUB_PATH, route)).setup()
        val web = controller.get()
        webView(web).webViewClient.onPageFinished(web.findViewById(R.id.webview), "file:///index.html")
        // Routing waits for the first finished page and arrives later, so the test idles; a later
        // intent is routed at once.
        idleUntil { lastJs(web)!!.startsWith("window.pushRouterView") }
        assertEquals("window.pushRouterView(\"\\/msg\\/1\")", lastJs(web))

        controller.newIntent(Intent(app, WebViewActivity::class.java).putExtra(WebViewActivity.KEY_SUB_PATH, "{\"subPath\":\"/x\"}"))
        assertEquals("window.pushRouterView(\"\\/x\")", lastJs(web))
    }

    @Test
    fun permissionsAskedAtStartAndDenialGoesToPageThenSettings() {
        consent()
        val web = web()
        val asked = shadowOf(web).lastRequestedPermission
        assertEquals(127, asked.requestCode)
        assertTrue(asked.requestedPermissions.toList().containsAll(listOf(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)))

        val denied = intArrayOf(PackageManager.PERMISSION_DENIED)
        val camera = arrayOf(Manifest.permission.CAMERA)
        web.onRequestPermissionsResult(10002, camera, denied)
        assertEquals("window.onAppImageCanceled()", lastJs(web))
        // While startTime is recent, a camera denial reaches the page as a cancel. With startTime
        // 31 seconds back, the same denial opens the EasyPermissions settings dialog instead.
        web.startTime = System.currentTimeMillis() - 31000
        web.onRequestPermissionsResult(10002, camera, denied)
        assertEquals("pub.devrel.easypermissions.AppSettingsDialogHolderActivity",
            shadowOf(web).nextStartedActivity.component!!.className)
    }
}
